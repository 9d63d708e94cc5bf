/*
 * Inflates its layout by resource name through the plugin context and sets itself as the retry
 * button's listener. WebBrowserPresenter calls setFailingUrl right after showing this view to
 * supply the WebView and url for the retry.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 页面加载失败时盖在 WebView 上的错误页，重试按钮重新加载失败的 url；没有失败的 url 时（只由
 * showErrorPage(true) 显示）重新加载面板自己的 WebView
 */
public class ErrorPageView extends LinearLayout implements View.OnClickListener {
    private static final String UI_LAYOUT_ERROR_PAGE = "com_tencent_ysdk_errorpage";
    private static final String UI_ID_RETRY = "com_tencent_ysdk_errorpage_retry";
    private static final String UI_ID_WEBVIEW = "com_tencent_ysdk_icon_webView";

    private WebView mWebView;
    private String mFailingUrl;

    public ErrorPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate with this as root attaches the layout's views as children of this view.
        LayoutInflater.from(YSDKSystem.getInstance().getPluginContext()).inflate(Res.layout(UI_LAYOUT_ERROR_PAGE), this);
        findViewById(Res.id(UI_ID_RETRY)).setOnClickListener(this);
    }

    public void setFailingUrl(WebView view, String url) {
        mWebView = view;
        mFailingUrl = url;
    }

    @Override
    public void onClick(View v) {
        Logger.d(YSDKWebBrowser.TAG, "retry:" + mFailingUrl);
        setVisibility(View.GONE);
        // When setFailingUrl never supplied a WebView, the view with id
        // com_tencent_ysdk_icon_webView is looked up in the parent, so this view has to sit beside
        // it.
        WebView webView = mWebView != null ? mWebView : (WebView) ((View) getParent()).findViewById(Res.id(UI_ID_WEBVIEW));
        webView.setVisibility(View.VISIBLE);
        // A null url, as when setFailingUrl was never called, reloads the current page instead of
        // loading a given one.
        if (mFailingUrl == null) {
            webView.reload();
        } else {
            webView.loadUrl(mFailingUrl);
        }
    }
}
