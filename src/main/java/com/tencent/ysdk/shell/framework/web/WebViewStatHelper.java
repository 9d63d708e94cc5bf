/*
 * Each report builds a fresh parameter map with the page url, the floating flag as 1 or 0 and the
 * event's own pairs, then sends it through StatHelper with the current time. appendPushID
 * separately adds the two ids to a url.
 */
package com.tencent.ysdk.shell.framework.web;

import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 浏览器页面的统计上报，每次上报一个事件
 */
public class WebViewStatHelper {
    public static final String EVENT_LOAD_START = "YSDK_Webview_Load_Start";
    public static final String EVENT_LOAD_TIME = "YSDK_Webview_Load_Time";
    public static final String EVENT_CLOSE = "YSDK_Webview_Close";
    public static final String EVENT_DURATION = "YSDK_Webview_Duration";

    /**
     * 把非空的 pushId、businessId 作为参数加到 url 上
     */
    public static String appendPushID(String url, String pushId, String businessId) {
        // Each id goes through YSDKURLUtils.encode and then marge. An id for which ckIsEmpty holds
        // leaves url as it is, so with both ids empty the input url comes back unchanged.
        if (!YSDKTextUtils.ckIsEmpty(pushId)) {
            url = YSDKURLUtils.marge(url, "pushId=" + YSDKURLUtils.encode(pushId));
        }
        if (!YSDKTextUtils.ckIsEmpty(businessId)) {
            url = YSDKURLUtils.marge(url, "businessId=" + YSDKURLUtils.encode(businessId));
        }
        return url;
    }

    public static void reportWebviewLoadStart(String url, boolean isFloat, String loadType) {
        report(EVENT_LOAD_START, url, isFloat, "loadType", loadType);
    }

    public static void reportWebViewLoadTime(long loadTime, String url, boolean isFloat) {
        report(EVENT_LOAD_TIME, url, isFloat, "loadTime", String.valueOf(loadTime));
    }

    public static void reportWebViewClose(String url, boolean isFloat, int trigger, boolean loadFinished) {
        // Adds two pairs, and loadFinished is sent as the text true or false.
        report(EVENT_CLOSE, url, isFloat, "trigger", String.valueOf(trigger), "loadFinished", String.valueOf(loadFinished));
    }

    public static void reportWebViewDurationTime(long durationTime, String url, boolean isFloat) {
        report(EVENT_DURATION, url, isFloat, "duration", String.valueOf(durationTime));
    }

    /**
     * @param keyValues 追加的参数，键值交替
     */
    private static void report(String event, String url, boolean isFloat, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("isFloat", isFloat ? "1" : "0");
        // keyValues must have an even length: index i is a key and i + 1 is its value, so
        // ("trigger", "2") puts trigger=2.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Passes 0 where WebBrowserPresenter passes an error code, and the event name where it
        // passes the error description.
        StatHelper.reportApiEventWithDeviceInfo(event, 0, event, params, System.currentTimeMillis(), false);
    }
}
