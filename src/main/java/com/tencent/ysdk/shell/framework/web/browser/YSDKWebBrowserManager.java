/*
 * Builds each YSDKWebBrowser through one of two factories and records it in a static map keyed by
 * its view. The game's resume, pause and activity-result events are then passed on to every
 * recorded browser. An entry leaves the map only through remove, given the same view.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建浏览器并保存打开中的浏览器，把游戏的生命周期转给它们
 */
public class YSDKWebBrowserManager {
    /**
     * 打开中的浏览器，以其页面为键；关闭后移除
     */
    private static final Map<View, YSDKWebBrowser> sBrowsers = new HashMap<>();

    public static YSDKWebBrowser getInstance(int webViewType, WebBrowserView view) {
        return keep(new YSDKWebBrowser(view, webViewType));
    }

    public static YSDKWebBrowser getInstance(Context context, float widthPercent, float heightPercent, int webViewType) {
        return keep(new YSDKWebBrowser(context, widthPercent, heightPercent, webViewType));
    }

    private static YSDKWebBrowser keep(YSDKWebBrowser browser) {
        // The key is getView() at creation time, so a second browser with an equal view replaces
        // the first in the map.
        sBrowsers.put(browser.getView(), browser);
        return browser;
    }

    static void remove(View view) {
        sBrowsers.remove(view);
    }

    public static void onResume() {
        // The loop runs over a copy, so a browser that calls remove during its callback does not
        // disturb the iteration.
        for (YSDKWebBrowser browser : new ArrayList<>(sBrowsers.values())) {
            browser.onResume();
        }
    }

    public static void onPause() {
        for (YSDKWebBrowser browser : new ArrayList<>(sBrowsers.values())) {
            browser.onPause();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (YSDKWebBrowser browser : new ArrayList<>(sBrowsers.values())) {
            browser.onActivityResult(requestCode, resultCode, data);
        }
    }
}
