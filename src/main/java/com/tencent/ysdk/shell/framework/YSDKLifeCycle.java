package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;

/**
 * Follows the game's activities (registered by YSDKSystem.init) and passes resume and pause on to
 * the anti-addiction timing, the icon and the open browsers.
 */
public class YSDKLifeCycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Static and volatile so any thread can read it. The constructor resets it, so after an init
     * it stays false until a resume.
     */
    private static volatile boolean sForeground;

    YSDKLifeCycle() {
        sForeground = false;
    }

    public static boolean isForeground() {
        return sForeground;
    }

    /**
     * The game calls this from its own onActivityResult, so that pages opened in the SDK's
     * browsers get their results (a chosen file, for instance).
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        YSDKWebBrowserManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looked up on every call, since each init replaces the module map.
     */
    private static AntiAddictModule antiAddict() {
        return (AntiAddictModule) YSDKSystem.getInstance().getModule("antiAddiction");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the SDK's activity, so choosers and pages open on the one
        // in front.
        sForeground = true;
        YSDKSystem.getInstance().setActivity(activity);
        antiAddict().resetGameStartFromBackground();
        IconManager.getInstance().onResume();
        YSDKWebBrowserManager.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sForeground = false;
        antiAddict().setGameBackground();
        IconManager.getInstance().onPause();
        YSDKWebBrowserManager.onPause();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
