package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

import com.tencent.ysdk.framework.common.eGameScreenDir;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.stat.StatModule;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry: the game calls init(Activity) from its onCreate. It keeps the game's activity,
 * the started modules by name, and the values every part of the SDK reads.
 */
public class YSDKSystem {
    private static final String TAG = "YSDK_System";
    private static final String VERSION = "1.0.0";
    /**
     * Config file read from the game's assets at the start.
     */
    private static final String CONFIG_FILE = "ysdkconf.ini";

    private static final YSDKSystem sInstance = new YSDKSystem();

    private volatile Activity mActivity;
    private volatile Map<String, Module> mModules = new HashMap<>();

    public static YSDKSystem getInstance() {
        return sInstance;
    }

    /**
     * The start. Each call starts over: new modules and new lifecycle callbacks on the activity's
     * application. The stat module starts first so the others can report during their init.
     */
    public void init(Activity activity) {
        mActivity = activity;
        // A missing or unreadable config only logs a warning. Values loaded earlier stay, and
        // readers fall back to their defaults.
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            Config.load(in);
        } catch (Exception e) {
            Logger.w(TAG, "config " + CONFIG_FILE + " not loaded: " + e);
        }
        Map<String, Module> modules = new HashMap<>();
        // The new map is published before the modules go in, so each module's init can already
        // find the ones started before it, stat first.
        mModules = modules;
        for (Module module : new Module[] {new StatModule(), new AntiAddictModule()}) {
            modules.put(module.getName(), module);
            module.init();
            Logger.d(TAG, "module started: " + module.getName());
        }
        // Nothing here unregisters earlier callbacks, so after n inits each resume and pause
        // reaches n YSDKLifeCycle objects.
        activity.getApplication().registerActivityLifecycleCallbacks(new YSDKLifeCycle());
    }

    public Module getModule(String name) {
        return mModules.get(name);
    }

    public Activity getActivity() {
        return mActivity;
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * The SDK's resources are packaged in the game, so the game's activity is the plugin context.
     */
    public Context getPluginContext() {
        return mActivity;
    }

    public Context getApplicationContext() {
        // Null before init.
        return mActivity == null ? null : mActivity.getApplicationContext();
    }

    /**
     * Only index 0, the UI looper, exists.
     */
    public Looper getLooper(int index) {
        // The index is ignored; every index gives the main looper.
        return Looper.getMainLooper();
    }

    public eGameScreenDir getGameScreenDir() {
        // Only ORIENTATION_LANDSCAPE gives Landscape; portrait and undefined both give Portrait.
        return DeviceUtils.getOrientation(mActivity) == Configuration.ORIENTATION_LANDSCAPE
                ? eGameScreenDir.Landscape : eGameScreenDir.Portrait;
    }

    public String getVersion() {
        return VERSION;
    }
}
