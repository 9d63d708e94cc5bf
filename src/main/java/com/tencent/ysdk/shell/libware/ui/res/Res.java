/*
 * Resolves resource ids by name and type through getIdentifier, using the plugin context's
 * resources and package name as YSDKSystem supplies them. getIdentifier returns 0 when nothing
 * matches.
 */
package com.tencent.ysdk.shell.libware.ui.res;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * Resource ids found by name in the plugin context's package.
 */
public class Res {
    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }

    private static int get(String name, String type) {
        Context context = YSDKSystem.getInstance().getPluginContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
