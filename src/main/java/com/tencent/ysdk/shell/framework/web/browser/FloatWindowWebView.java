/*
 * A WebBrowserView whose buildWindow does nothing because it is shown inside the menu's layout;
 * removeView unregisters it and frees its WebView.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 浮层菜单里的浏览器页面，放在菜单的布局中，不单独添加窗口
 */
public class FloatWindowWebView extends WebBrowserView {

    public FloatWindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void buildWindow() {
        // 页面随浮层菜单的窗口显示
    }

    /**
     * 菜单移除时销毁 WebView，之后不能再使用
     */
    public void removeView() {
        YSDKWebBrowserManager.remove(this);
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            // Clearing the field makes a second removeView skip the WebView steps.
            mWebView = null;
        }
    }
}
