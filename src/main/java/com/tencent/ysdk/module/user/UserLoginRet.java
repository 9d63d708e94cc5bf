package com.tencent.ysdk.module.user;

/**
 * The record a sign-in produces.
 */
public class UserLoginRet {
    /**
     * When unset, the strings are empty, platform is 0 (ePlatform None) and login_type is 0.
     */
    public String open_id = "";
    /**
     * An ePlatform value.
     */
    public int platform;
    public int login_type;
    public String access_token = "";

    public int getLoginType() {
        return login_type;
    }

    public String getAccessToken() {
        return access_token;
    }
}
