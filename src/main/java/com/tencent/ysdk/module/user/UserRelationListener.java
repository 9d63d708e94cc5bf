package com.tencent.ysdk.module.user;

/**
 * Receives the result of a user info query as a UserRelationRet.
 */
public interface UserRelationListener {
    /**
     * Called on the UI thread.
     */
    void OnRelationNotify(UserRelationRet ret);
}
