/*
 * Pairs a View, on which WebBrowserPresenter calls setPresenter, getWebView, the page and error
 * methods and buildWindow, with a Presenter that drives loading and takes onBrowserClose with the
 * close trigger.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * 浏览器界面与逻辑的约定
 */
public interface WebBrowserContract {

    interface View {
        void setSize(float widthPercent, float heightPercent);

        void setPresenter(Presenter presenter);

        void initView();

        void buildWindow();

        WebView getWebView();

        void showErrorPage(boolean show);

        void setFailingUrl(WebView view, String url);

        void closeH5(int trigger);

        void pageLoadStart(String url);

        void pageLoadFinish(long loadTime);

        void setExtraData(HashMap<String, String> extraData);

        /**
         * The return type is written out in full because View here names the nested interface.
         */
        android.view.View getView();
    }

    interface Presenter {
        void start();

        int getWebViewType();

        void onBrowserClose(int trigger);
    }
}
