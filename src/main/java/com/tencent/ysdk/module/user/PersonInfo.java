package com.tencent.ysdk.module.user;

/**
 * One user's public info.
 */
public class PersonInfo {
    /**
     * Fields start empty, not null, until something fills them.
     */
    public String openId = "";
    public String nickName = "";
    /**
     * URL of the user's picture.
     */
    public String pictureMiddle = "";
}
