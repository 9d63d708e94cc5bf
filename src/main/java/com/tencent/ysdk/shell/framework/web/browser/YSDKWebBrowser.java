/*
 * Gives callers one object for a browser panel: it builds a WebBrowserView, or takes an existing
 * one, and creates a WebBrowserPresenter around it. It then forwards size, scene, loading, close,
 * listener and lifecycle calls to one of the two. Loading, listener registration and lifecycle go
 * to the presenter, while display and close calls go to the view.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

import java.util.HashMap;

/**
 * H5浏览器
 */
public class YSDKWebBrowser {
    public static String TAG = "YSDK_Browser";

    private WebBrowserPresenter mPresenter;
    private WebBrowserView mView;

    /**
     * 初始化自定义的浏览器
     * @param widthPercent 浏览器页面宽度百分比
     * @param heightPercent 浏览器页面高度百分比
     * @param webViewType
     */
    YSDKWebBrowser(Context context, float widthPercent, float heightPercent, int webViewType) {
        // The percentages go straight to WebBrowserView's setSize: 0 picks the orientation
        // defaults and -1 gives full screen.
        mView = new WebBrowserView(context,widthPercent, heightPercent);
        mPresenter = new WebBrowserPresenter(mView, webViewType);
    }

    /**
     * 使用已有的浏览器页面初始化
     * @param view
     * @param webViewType
     */
    YSDKWebBrowser(WebBrowserView view, int webViewType) {
        // Reuses a view that already exists; only the presenter is new.
        mView = view;
        mPresenter = new WebBrowserPresenter(view, webViewType);
    }

    /**
     * 设置浏览器大小
     */
    public void setSize(float widthPercent, float heightPercent) {
        if (mView != null) {
            // Only recomputes sizes and margins; they take effect the next time buildWindow runs.
            mView.setSize(widthPercent, heightPercent);
        }
    }

    /**
     * 设置浏览器使用的业务场景，用于统计分析。
     * @param scene
     */
    public void setScene(YSDKWebBrowser.BrowserScene scene) {
        if (mView != null) {
            // FLOAT_MENU changes the window shape in buildWindow and is sent as a flag with each
            // stats report.
            mView.setScene(scene);
        }
    }

    /**
     * 加载url
     * @param url
     */
    public void loadURL(String url) {
        // Both shorter overloads end in the three-argument one, passing null for the missing maps.
        this.loadURL(url, null);
    }

    /**
     * 加载url
     *
     * @param url 打开的url
     * @param extraData 其他数据
     */
    public void loadURL(String url,HashMap<String, String> extraData) {
        this.loadURL(url, extraData, null);
    }

    /**
     * 加载url
     *
     * @param url 打开的url
     * @param extraData 其他数据
     * @param scenesConfig 分享场景信息
     */
    public void loadURL(String url,HashMap<String, String> extraData, HashMap<String, String> scenesConfig) {
        mPresenter.loadURL(url,extraData, scenesConfig);
    }

    public void setVisibility(int visibility) {
        this.mView.setVisibility(visibility);
    }

    public View getView() {
        return mView;
    }

    /**
     * 从业务方关闭浏览器
     */
    public void closeFromOuter(){
        if(mView != null) {
            // Trigger 4 marks a close requested by the caller, as listed in
            // OnBrowserStateChangeListener.onClose.
            mView.closeH5(4);
        }
    }

    /**
     * 隐藏业务的关闭按钮
     */
    public void hideCloseButton(){
        mView.hideCloseButton();
    }
    /**
     * 显示失败页面
     * @param show 是否显示
     */
    public void showErrorPage(boolean show){
        mView.showErrorPage(show);
    }

    /**
     * 注册分享回调
     *
     * @param listener
     */
    public void regOnShareSceneManager(ShareManagerBBS listener) {
        // The share manager is registered on the presenter's JS bridge.
        mPresenter.getJsBridge().regShareManagerBBS(listener);
    }

    /**
     * 注册监听页面状态的事件
     * @param listener
     */
    public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener){
        mPresenter.regOnBrowserStateChangeListener(listener);
    }

    // 生命周期包装
    void onResume() {
        // Package-private lifecycle hooks, forwarded unchanged to the presenter.
        mPresenter.onResume();
    }
    void onPause() {
        mPresenter.onPause();
    }
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *  启动浏览器的业务类型：
     *  NORMAL 普通的浏览器页面
     *  FLOAT_MENU 浮层菜单页面
     */
    public enum BrowserScene{
        NORMAL,
        FLOAT_MENU
    }

    /**
     *  用于监听页面状态的事件
     */
    public interface OnBrowserStateChangeListener{

        /**
         * 页面加载开始
         */
        void onPageStart();

        /**
         * 页面加载完成
         */
        void onPageFinish();

        /**
         * 页面关闭(所有的关闭方式都会回调)
         * @param trigger 1 关闭按钮
         *                2 点击外部关闭
         *                3 系统返回键关闭
         *                4 接口关闭
         */
        void onClose(int trigger);
    }
}
