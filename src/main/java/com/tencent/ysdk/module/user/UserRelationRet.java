package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Result of a user info query: ret 0 is success; info_type 1 means persons holds the signed-in
 * user's own info.
 */
public class UserRelationRet {
    /**
     * ret starts at -1, so a result that is never filled reads as a failure.
     */
    public int ret = -1;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<>();
}
