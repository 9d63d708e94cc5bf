/*
 * Exposes one JavaScript-callable method, share, that hands a page's share request to a registered
 * ShareManagerBBS together with that scene's entry from a scene-to-config map. The manager and the
 * map are both set beforehand through the two setters. Without a manager, the call only logs.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.webkit.JavascriptInterface;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;

import java.util.HashMap;

/**
 * 页面可调用的 JS 桥，页面里以 NAME 访问，例如 ysdkBridge.share("invite")
 */
public class YSDKJsBridge {
    public static final String NAME = "ysdkBridge";

    private ShareManagerBBS mShareManager;
    private HashMap<String, String> mScenesConfig;

    public void regShareManagerBBS(ShareManagerBBS shareManager) {
        mShareManager = shareManager;
    }

    void setScenesConfig(HashMap<String, String> scenesConfig) {
        mScenesConfig = scenesConfig;
    }

    /**
     * 页面发起分享。运行在浏览器的 JS 线程上，回调也在该线程。
     * @param scene 分享场景，用来取 scenesConfig 中的配置
     */
    @JavascriptInterface
    public void share(String scene) {
        Logger.d(YSDKWebBrowser.TAG, "share scene:" + scene);
        if (mShareManager != null) {
            // A missing map or an unknown scene passes null as the config.
            mShareManager.onShareScene(scene, mScenesConfig == null ? null : mScenesConfig.get(scene));
        }
    }
}
