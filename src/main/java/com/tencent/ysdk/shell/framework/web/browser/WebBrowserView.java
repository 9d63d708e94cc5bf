/*
 * Shows a web page inside a panel window added through the WindowManager, acting as the view half
 * of a presenter contract. A constructor inflates the layout, then setSize turns width and height
 * percentages into pixel sizes and margins. buildWindow later uses those values to add or update
 * the window and size the inner container, so setSize and setScene must come before buildWindow.
 * Presenter load callbacks record when a page finished. Every close path (button, outside tap,
 * Back key, outer call) goes through closeH5, which reports stats, tears down the WebView and
 * removes the window; mExtraData and the load-finish time are shared by the reporting methods and
 * reset on close.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class WebBrowserView extends RelativeLayout implements View.OnClickListener, WebBrowserContract.View {
    private static final String UI_LAYOUT_SAMPLE = "com_tencent_ysdk_icon_sample";
    private static final String UI_ID_WEBVIEW = "com_tencent_ysdk_icon_webView";
    private static final String UI_ID_H5_CLOSE = "com_tencent_ysdk_icon_h5_xx";
    private static final String UI_ID_H5_CONTAINER = "com_tencent_ysdk_icon_h5_container";
    private static final String UI_ID_ERROR_PAGE = "com_tencent_ysdk_icon_errorpage";

    private RelativeLayout mContainer;
    private WindowManager mWindowManager;

    /**
     * Pixel size of the inner container, set by setSize. The three constructors without
     * percentages pass these while they are still 0, which makes setSize pick the orientation
     * defaults.
     */
    private int width;
    private int height;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mStatusBarHeight;
    /**
     * Offsets handed to the window as x and y in buildWindow: half of the screen space the
     * container leaves over, or 0 in full screen.
     */
    private int mMarginTop;
    private int mMarginLeft;
    
    private Context mContext;

    public WebView mWebView;

    protected Button mCloseBtn;

    private ErrorPageView mErrorPageView;

    protected WebBrowserContract.Presenter mPresenter;


    /**
     * Percentage value that makes setSize use the whole screen width and height; either argument
     * equal to it is enough.
     */
    protected static final int FULL_SCREEN_WEBVIEW_SIZE = -1;

    private boolean isFullScreen = false;

    /**
     * 浏览器启动的业务场景
     */
    private YSDKWebBrowser.BrowserScene mScene;

    /**
     * 浏览器页面加载结束的时间
     */
    private long webviewLoadFinishTime = -1;

    /**
     * 加载完成默认是false
     */
    private boolean mIsWebviewLoadFinished = false;

    /**
     * 业务透传过来的数据
     */
    private HashMap<String, String> mExtraData;

    public WebBrowserView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        setSize(width, height);
    }

    public WebBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
        setSize(width, height);
    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        setSize(width, height);
    }

    /**
     * Takes caller-given percentages: 0 for either one falls back to the defaults, and -1 gives
     * full screen.
     */
    public WebBrowserView(Context context, float widthPercent, float heightPercent) {
        super(context);
        this.mContext = context;
        initView();
        setSize(widthPercent, heightPercent);
    }

    @Override
    public void setSize(float widthPercent, float heightPercent) {
        mScreenWidth = getScreenWidth();
        mStatusBarHeight = getStatusBarHeight();
        mScreenHeight = ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
        // 未指定大小时按屏幕方向取默认百分比
        if (widthPercent == 0 || heightPercent == 0) {
            // Both values are replaced even if only one was 0, so (0, -1) yields the default size,
            // not full screen.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                widthPercent = 90;
                heightPercent = 70;
            } else {
                heightPercent = 85;
                widthPercent = 70;
            }
        }

        if (widthPercent == FULL_SCREEN_WEBVIEW_SIZE || heightPercent == FULL_SCREEN_WEBVIEW_SIZE) {
            width = mScreenWidth;
            height = mScreenHeight;
            isFullScreen = true;

            mMarginLeft = 0;
            mMarginTop = 0;

        } else {
            // Example: a 1080x1920 screen with the portrait defaults 90 and 70 gives a 972x1344
            // container; the int cast truncates the float result.
            width = (int) (mScreenWidth * widthPercent / 100);
            height = (int) (mScreenHeight * heightPercent / 100);
            isFullScreen = false;

            // Half the leftover space centers the container: 1080 * (100 - 90) / 200 = 54 pixels
            // on the left, 1920 * (100 - 70) / 200 = 288 pixels on top.
            mMarginLeft = (int) (mScreenWidth * (100 - widthPercent) / 200);
            mMarginTop = (int) (mScreenHeight * (100 - heightPercent) / 200);
        }
    }

    public void setScene(YSDKWebBrowser.BrowserScene scene) {
        this.mScene = scene;
    }

    /**
     * 处理webView关闭
     */
    protected void onWebViewClose() {
        // -1 means no page has finished loading since the last reset, so a page that never
        // finished reports no duration.
        if (webviewLoadFinishTime == -1) {
            return;
        }
        long durationTime = SystemClock.elapsedRealtime() - webviewLoadFinishTime;
        WebViewStatHelper.reportWebViewDurationTime(durationTime, getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
        // 环境复位
        webviewLoadFinishTime = -1;
        mIsWebviewLoadFinished = false;
        // Clearing the extra data also stops getUrl from appending the push and business ids from
        // here on.
        mExtraData = null;
    }

    @Override
    public void setPresenter(WebBrowserContract.Presenter presenter) {
        mPresenter = presenter;
        // start runs right away, so the presenter must be fully built before it is attached here.
        mPresenter.start(); // 这里开始和界面建立了联系
    }


    @Override
    @SuppressWarnings("static-access")
    public void initView() {
        // The layout is inflated from the plugin context, not the constructor's context, and
        // attached directly to this view.
        LayoutInflater.from(YSDKSystem.getInstance().getPluginContext()).inflate(Res.layout(UI_LAYOUT_SAMPLE), this);
        mContainer = (RelativeLayout) findViewById(Res.id(UI_ID_H5_CONTAINER));
        mErrorPageView = (ErrorPageView) findViewById(Res.id(UI_ID_ERROR_PAGE));
        mCloseBtn = (Button) findViewById(Res.id(UI_ID_H5_CLOSE));
        mCloseBtn.setOnClickListener(this);
        // The root and the container both listen for clicks, so onClick can tell a tap outside the
        // panel (root) from one inside it (container).
        setOnClickListener(this);
        mContainer.setOnClickListener(this);

        mWebView = (WebView) findViewById(Res.id(UI_ID_WEBVIEW));
    }

    @Override
    public void buildWindow() {
        try {
            mWindowManager = getWindowManager();
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            // The float menu gets a window as wide as the container and as tall as the screen;
            // FLAG_NOT_TOUCH_MODAL lets touches outside it pass to the windows behind. Other
            // scenes cover the whole screen and show the close button.
            if (YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene ) {
                params.width = width;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            } else {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                mCloseBtn.setVisibility(View.VISIBLE);
            }

            params.format = PixelFormat.TRANSLUCENT;

            // x and y shift the window from the position chosen by the gravity, using the margins
            // computed in setSize.
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.x = mMarginLeft;
            params.y = mMarginTop;

            // A view with no parent has not been added yet, so a second call only updates the
            // layout of the existing window.
            if (this.getParent() == null) {
                // 类型16的webview不加到窗口上
                if (mPresenter.getWebViewType() != 16) {
                    mWindowManager.addView(this, params);
                }
            } else {
                mWindowManager.updateViewLayout(this, params);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            // A full-height container sits at the top; a smaller one is centered vertically inside
            // this view.
            if (height == mScreenHeight) {
                layoutParams.topMargin = 0;
            } else {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
            mContainer.setLayoutParams(layoutParams);
            setVisibility(View.VISIBLE);

            // This view needs focus for dispatchKeyEvent to receive the Back key.
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        } catch (Throwable e) {
            Logger.e("Browser", e.toString());
            // Only a view that was added has a parent, and only that one can be removed.
            if (mWindowManager != null && getParent() != null) {
                mWindowManager.removeView(this);
            }
        }
    }

    /**
     * Returns 0 when the window is full screen or the resource lookup fails. When mContext is not
     * an Activity, the resource height is returned as it is.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        try {
            Resources resources = getContext().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
            int flags = ((Activity) this.mContext).getWindow().getAttributes().flags;
            // 全屏时没有状态栏
            if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e) {
            Logger.e("Browser",e.toString());
        }

        return statusBarHeight;
    }

    /**
     * 隐藏关闭按钮
     */
    public void hideCloseButton() {
        // Posted to the button's queue so the change runs on the UI thread, whichever thread calls
        // this.
        mCloseBtn.post(new Runnable() {
            @Override
            public void run() {
                mCloseBtn.setVisibility(View.GONE);
            }
        });
    }

    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        try {
            Resources resources = getContext().getResources();
            boolean hasNavigationBar = false;
            // Starts from the platform's config_showNavigationBar flag when that resource exists.
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id);
            }

            try {
                // The hidden SystemProperties class is reached by reflection. A qemu.hw.mainkeys
                // value of 1 forces no bar and 0 forces a bar; any other value keeps the resource
                // flag, and a failed lookup only logs.
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception e) {
                Logger.w("Browser", e.toString());
            }

            if (hasNavigationBar) {
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                Logger.w("Browser", "navigation_bar_height:" + navigationBarHeight);
            } else {
                Logger.w("Browser", "No Navigation Bar");
            }
        } catch (Exception e) {
            Logger.e("Browser",e.toString());
        }
        return navigationBarHeight;
    }

    private int getScreenWidth() {
        // An Activity is measured by its window, any other context by the screen.
        if (mContext instanceof Activity) {
            return ViewUtils.getScreenWindowWidth((Activity) mContext);
        }
        return ViewUtils.getScreenWidth(mContext);
    }

    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            // Taken from the current activity held by YSDKSystem, not from mContext, and cached
            // after the first call.
            mWindowManager = (WindowManager)(YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE));
        }
        return mWindowManager;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void showErrorPage(boolean show) {
        // The WebView is made INVISIBLE rather than GONE, so it keeps its place in the layout
        // while the error page shows.
        if (mWebView != null) {
            mWebView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
        if (mErrorPageView != null) {
            mErrorPageView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFailingUrl(WebView view, String url) {
        mErrorPageView.setFailingUrl(view, url);
    }

    @Override
    public void closeH5(final int trigger) {
        // Once a close has finished mWebView is null, so later close calls do nothing.
        if (mWebView == null){
            return;
        }
        // The teardown runs later on the WebView's queue, so closeH5 returns before any of it
        // happens.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 上传上报数据
                    WebViewStatHelper.reportWebViewClose(getUrl(),YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene, trigger, mIsWebviewLoadFinished);

                    // 上传webView使用的时长数据
                    onWebViewClose();

                    // Both reports above must run before this. onWebViewClose clears the load flag
                    // and extra data the close report reads, and getUrl returns an empty string
                    // once the WebView is gone.
                    mWebView.stopLoading();
                    mWebView.clearHistory();

                    // Clears a static sConfigCallback field in the platform webkit classes by
                    // reflection. Before JELLY_BEAN it is reached through the types of nested
                    // fields starting from WebView, later through BrowserFrame by name; if the
                    // field or class does not exist, the exception is ignored.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        try {
                            Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType().getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
                            sConfigCallback.setAccessible(true);
                            sConfigCallback.set(null, null);
                        } catch (NoSuchFieldException e) {
                            // ignored
                        } catch (IllegalAccessException e) {
                            // ignored
                        }
                    } else {
                        try {
                            Class browserFrameClass = Class.forName("android.webkit.BrowserFrame");
                            Field sConfigCallback = browserFrameClass.getDeclaredField("sConfigCallback");
                            if (sConfigCallback != null) {
                                sConfigCallback.setAccessible(true);
                                sConfigCallback.set(null, null);
                            }
                        } catch (NoSuchFieldException e) {
                            // ignored
                        } catch (ClassNotFoundException e) {
                            // ignored
                        } catch (IllegalAccessException e) {
                            // ignored
                        }
                    }
                    // The presenter gets the trigger (1 button, 2 outside tap, 3 Back, 4 outer
                    // call) before the window is removed.
                    mPresenter.onBrowserClose(trigger);
                    // buildWindow never adds a type 16 view to the window, so it is not removed.
                    // mWindowManager is only set by buildWindow. Without it this throws, the catch
                    // swallows it, and the WebView is left undestroyed.
                    if (mPresenter.getWebViewType() != 16) {
                        mWindowManager.removeView(WebBrowserView.this);
                    }

                    // Nulling the field after destroy makes getUrl, showErrorPage and
                    // dispatchKeyEvent treat the browser as closed.
                    mWebView.destroy();
                    mWebView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 页面加载开始，上报数据
     */
    @Override
    public void pageLoadStart(String url) {
        if (this.mExtraData != null) {
            // With extra data, the reported url carries the pushId and businessId values; a
            // missing key passes null to appendPushID.
            url = WebViewStatHelper.appendPushID(url,mExtraData.get("pushId"),mExtraData.get("businessId"));
        }
        WebViewStatHelper.reportWebviewLoadStart(url, YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene, "3");
    }

    /**
     * 页面加载结束，上报数据
     * @param loadTime
     */
    @Override
    public void pageLoadFinish(long loadTime) {
        webviewLoadFinishTime = SystemClock.elapsedRealtime(); // 获取返回启动到现在的毫秒数，使用系统启动时间所以不容易受用户设置时间的影响
        // Only this marks a page as finished: closeH5 reports the flag, and onWebViewClose
        // measures the duration from the time above.
        mIsWebviewLoadFinished = true;
        WebViewStatHelper.reportWebViewLoadTime(loadTime, getUrl(), YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
    }

    private String getUrl() {
        if (mWebView == null) {
            return "";
        }
        // Reports the original url, with the same ids appended as in pageLoadStart.
        String url = mWebView.getOriginalUrl();
        if (mExtraData != null) {
            url = WebViewStatHelper.appendPushID(url, mExtraData.get("pushId"), mExtraData.get("businessId"));
        }
        return url;
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView == mCloseBtn) {
            // The close button acts only above GINGERBREAD_MR1, where View.setAlpha exists; on
            // older systems tapping it does nothing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mCloseBtn.setAlpha(0.6f);
                closeH5(1);
            }
        } else if (clickedView == mContainer) { // 点击了浮层，不处理
        } else {
            boolean isOuterClose = true;
            // Outside taps close by default. The webview_outer_close entry turns this off unless
            // its value is "true" (any case), since Boolean.valueOf reads anything else, null
            // included, as false.
            if (mExtraData != null && mExtraData.containsKey("webview_outer_close")) {
                isOuterClose = Boolean.valueOf(mExtraData.get("webview_outer_close"));
            }

            if (isOuterClose) {
                closeH5(2);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only the key-down half of Back is handled, so the up event still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (this.mWebView != null) {
                    if (this.mWebView.canGoBack()) {
                        this.mWebView.goBack();
                    } else {
                        this.closeH5(3);
                    }
                    // The event is consumed only while a WebView exists; after close it falls
                    // through to normal dispatch.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setExtraData(HashMap<String, String> extraData) {
        // Read by pageLoadStart, getUrl and onClick; onWebViewClose sets it back to null.
        this.mExtraData = extraData;
    }

    @Override
    public View getView() {
        return this;
    }
}
