/*
 * start sets up the view's WebView with JavaScript, a page client, a chrome client and the JS
 * bridge, and loadURL then loads pages into it. Page start and finish go to the view and the
 * optional listener, while load errors show the error page and are reported to StatHelper. File
 * chooser requests wait for onActivityResult. Depending on extraData, the window is built before
 * loading or on finished pages.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;

/**
 * 浏览器逻辑：设置 WebView、加载页面、把页面状态转给界面和业务的监听
 */
public class WebBrowserPresenter implements WebBrowserContract.Presenter {
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x5953;

    private final WebBrowserView mView;
    private final int mWebViewType;
    private final YSDKJsBridge mJsBridge = new YSDKJsBridge();
    private YSDKWebBrowser.OnBrowserStateChangeListener mListener;

    /**
     * Taken from elapsedRealtime, which is not affected by wall-clock changes.
     */
    private long mLoadStartTime;
    /**
     * 页面加载完成后才显示窗口
     */
    private boolean mShowAfterLoad;
    /**
     * 页面打开的文件选择，等待 onActivityResult
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public WebBrowserPresenter(WebBrowserView view, int webViewType) {
        mView = view;
        mWebViewType = webViewType;
        // The presenter registers itself in the constructor, so the view already has it before
        // start runs.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        com.tencent.smtt.sdk.WebView webView = mView.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadStartTime = SystemClock.elapsedRealtime();
                mView.pageLoadStart(url);
                if (mListener != null) {
                    mListener.onPageStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page started at elapsed 5000 ms and finished at 5750 ms gives a loadTime of
                // 750.
                long loadTime = SystemClock.elapsedRealtime() - mLoadStartTime;
                Logger.d(YSDKWebBrowser.TAG, "page finished in " + loadTime + "ms:" + url);
                mView.pageLoadFinish(loadTime);
                if (mListener != null) {
                    mListener.onPageFinish();
                }
                // While mShowAfterLoad is true, buildWindow runs here on every finished page.
                if (mShowAfterLoad) {
                    mView.buildWindow();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.e(YSDKWebBrowser.TAG, "load error " + errorCode + " " + description + ":" + failingUrl);
                // The error page is shown first, and setFailingUrl then gives it the WebView and
                // url that its retry loads.
                mView.showErrorPage(true);
                mView.setFailingUrl(mView.getWebView(), failingUrl);
                HashMap<String, String> params = new HashMap<>();
                params.put("url", failingUrl);
                StatHelper.reportApiEventWithDeviceInfo(StatEvent.EVENT_WEBVIEW_LOAD_ERROR, errorCode, description,
                        params, System.currentTimeMillis(), false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // The callback is held until onActivityResult answers it; returning true tells the
                // WebView that the chooser is handled here.
                mFilePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                // Started from the activity that YSDKSystem holds, so the result arrives in the
                // game's onActivityResult, which passes it to YSDKLifeCycle.onActivityResult.
                YSDKSystem.getInstance().getActivity().startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
                return true;
            }
        });
        webView.addJavascriptInterface(mJsBridge, YSDKJsBridge.NAME);
    }

    public void loadURL(String url, HashMap<String, String> extraData, HashMap<String, String> scenesConfig) {
        Logger.d(YSDKWebBrowser.TAG, "loadURL:" + url);
        mView.setExtraData(extraData);
        mJsBridge.setScenesConfig(scenesConfig);
        // Only the exact string true under webview_showed_delay delays the window. A null
        // extraData or any other value builds the window at once, before the url loads.
        mShowAfterLoad = extraData != null && "true".equals(extraData.get("webview_showed_delay"));
        if (!mShowAfterLoad) {
            mView.buildWindow();
        }
        mView.getWebView().loadUrl(url);
    }

    @Override
    public void onBrowserClose(int trigger) {
        Logger.d(YSDKWebBrowser.TAG, "browser closed, trigger:" + trigger);
        if (mListener != null) {
            mListener.onClose(trigger);
        }
        YSDKWebBrowserManager.remove(mView);
    }

    @Override
    public int getWebViewType() {
        return mWebViewType;
    }

    public void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        mListener = listener;
    }

    public YSDKJsBridge getJsBridge() {
        return mJsBridge;
    }

    public void onResume() {
        mView.getWebView().onResume();
    }

    public void onPause() {
        mView.getWebView().onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that have another request code, or that arrive with no chooser pending, are
        // ignored.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // A cancelled pick or missing data gives null, which tells the page that nothing was
        // chosen; a picked file gives a one-element array.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a later result with the same code cannot answer the page a second time.
        mFilePathCallback = null;
    }
}
