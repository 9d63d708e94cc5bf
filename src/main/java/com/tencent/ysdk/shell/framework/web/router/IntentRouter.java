/*
 * Opens a URL in a newly created browser sized from per-orientation percentages in extraData. It
 * picks the portrait or landscape key prefix and parses the two values. It then asks
 * YSDKWebBrowserManager for a recorded browser, sets its scene and listener, and loads the page.
 */
package com.tencent.ysdk.shell.framework.web.router;

import android.content.Context;
import android.content.res.Configuration;

import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import java.util.HashMap;

/**
 * 打开 H5 页面的入口
 */
public class IntentRouter {

    /**
     * 在新的浏览器窗口中打开 url。窗口大小取 extraData 中当前方向的
     * webview_portrait_width/height 或 webview_landscape_width/height（百分比），没有时用默认大小。
     * @return 打开的浏览器
     */
    public static YSDKWebBrowser commonJump(Context context, String url, HashMap<String, String> scenesConfig,
                                            int webViewType, HashMap<String, String> extraData,
                                            YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        // Any orientation other than portrait, including an undefined one, uses the landscape
        // keys.
        String prefix = DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT
                ? "webview_portrait_" : "webview_landscape_";
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(context,
                getPercent(extraData, prefix + "width"), getPercent(extraData, prefix + "height"), webViewType);
        browser.setScene(YSDKWebBrowser.BrowserScene.NORMAL);
        browser.regOnBrowserStateChangeListener(listener);
        browser.loadURL(url, extraData, scenesConfig);
        return browser;
    }

    private static float getPercent(HashMap<String, String> extraData, String key) {
        String value = extraData == null ? null : extraData.get(key);
        // A missing key or a null map gives 0, and a non-numeric value makes parseFloat throw
        // NumberFormatException. Example: in landscape, {"webview_landscape_width":"80"} gives
        // width 80 and height 0.
        return value == null ? 0 : Float.parseFloat(value);
    }
}
