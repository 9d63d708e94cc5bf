/*
 * Defines the string names of statistics events as constants, plus two nested holders. PayEvent
 * keeps a single process-wide buy type in a static field, read and written through a getter and a
 * setter. LoginEvent holds login-kind codes written as decimal strings.
 */
package com.tencent.ysdk.shell.module.stat;

/**
 * Every member is static, so the class carries no instance state and callers refer to its
 * constants and nested classes through the class name.
 */
public class StatEvent {
    public static final String EVENT_SDK_LAUNCH = "YSDK_System_Launch";
    public static final String EVENT_ROLE_INFO = "YSDK_User_Role_Info";
    public static final String EVENT_REPORT_FAIL = "YSDK_Report_Fail";
    public static final String EVENT_REPORT_ERROR = "YSDK_Report_Error";
    public static final String EVENT_ICON_REQUEST = "YSDK_Icon_Request";
    public static final String EVENT_ICON_RESPONSE = "YSDK_Icon_Request_Receive";
    public static final String EVENT_BUBBLE_CLICK_FOR_HIDE = "YSDK_Bubble_Click_For_Close";
    public static final String EVENT_BUBBLE_SHOW = "YSDK_Bubble_Show";
    public static final String EVENT_ADD_FLOATING_WINDOW = "YSDK_Add_Floating_Window";
    public static final String EVENT_SHOW_FLOATING_WINDOW = "YSDK_Show_Floating_Window";
    public static final String EVENT_PAY_INIT = "YSDK_Pay_Init";
    public static final String EVENT_PAY_SUCCESS = "YSDK_Pay_Success";
    public static final String EVENT_PAY_FAIL = "YSDK_Pay_Fail";
    public static final String EVENT_PAY_ERROR = "YSDK_Pay_Error";
    public static final String EVENT_PAY_CANCEL = "YSDK_Pay_Cancel";
    public static final String EVENT_USER_LOGIN_REQUEST = "YSDK_User_Login_Request";
    public static final String EVENT_USER_LOGIN_SUCCESS = "YSDK_User_Login_Success";
    public static final String EVENT_USER_LOGIN_FAIL = "YSDK_User_Login_Fail";
    public static final String EVENT_WX_LOGIN_RESPONSE = "YSDK_Wx_Login_Response";
    public static final String EVENT_USER_LOGOUT = "YSDK_User_Logout";
    /**
     * Unlike the other event names, this value has no "YSDK_" prefix and uses camel case, so it
     * must be copied exactly wherever it is compared or matched.
     */
    public static final String EVENT_HTTP_REQUEST = "ysdkHttpRequest";
    public static final String EVENT_PLUGIN_REPORT = "YSDK_Plugin_Report";
    public static final String EVENT_PLUGIN_DISABLE = "YSDK_Plugin_Disable";
    public static final String EVENT_SWITCH_REQUEST = "YSDK_Switch_Request";
    public static final String EVENT_SWITCH_RECEIVE = "YSDK_Switch_Receive";
    public static final String EVENT_ANTI_INSTRUCTION = "YSDK_Instruction_Request";
    public static final String EVENT_ANTI_ADDICTION = "YSDK_Anti_Addiction";
    public static final String EVENT_WAKE_UP = "YSDK_Wake_Up";
    public static final String EVENT_WEBVIEW_LOAD_ERROR = "YSDK_WEBVIEW_LOAD_ERROR";


    // 购买商品/充值游戏点
    public static class PayEvent {
        /**
         * These two values are defined for the buy type, but setBuyType stores whatever string it
         * receives without checking it against them.
         */
        public static final String PAY_STAT_PARAM_BUYGOODS = "buygoods";
        public static final String PAY_STAT_PARAM_RECHARGE = "recharge";
        /**
         * This is one value for the whole process. Every caller sees the last value written, and
         * it stays null until setBuyType is first called.
         */
        private static String mBuyType = null;

        public static String getBuyType() {
            return mBuyType;
        }

        public static void setBuyType(String buyType) {
            mBuyType = buyType;
        }
    }

    /**
     * The login kinds are codes from "0" to "8" held as strings rather than ints, with "0" as the
     * default; compare them with equals, not ==.
     */
    public static class LoginEvent {
        public static final String LOGIN_STAT_PARAM_DEFAULT = "0";
        public static final String LOGIN_STAT_PARAM_FIRST_LOGIN = "1";
        public static final String LOGIN_STAT_PARAM_LOCAL_LOGIN = "2";
        public static final String LOGIN_STAT_PARAM_TIMER_LOGIN = "3"; // 定时刷票
        public static final String LOGIN_STAT_PARAM_LAUNCHER_LOGIN = "4";
        public static final String LOGIN_STAT_PARAM_SCAN_LOGIN = "5";
        public static final String LOGIN_STAT_PARAM_GUEST_LOGIN = "6";// 游客登录
        public static final String LOGIN_STAT_PARAM_AUTO_LOGIN_BY_YSDK = "7";// 自动登录
        public static final String LOGIN_STAT_PARAM_AUTO_LOGIN_BY_CP = "8";//由cp自动调用登录过程
    }
}
