package com.tencent.ysdk.shell.module.share.impl;

/**
 * 页面分享回调，通过 YSDKWebBrowser.regOnShareSceneManager 注册
 */
public interface ShareManagerBBS {
    /**
     * 页面通过 JS 桥发起分享
     * @param scene 页面给出的分享场景
     * @param sceneConfig 该场景在 scenesConfig 中的配置，没有配置时为 null
     */
    void onShareScene(String scene, String sceneConfig);
}
