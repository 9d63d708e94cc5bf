/*
 * Stores the x and y for each open id under that id plus an "_x" or "_y" suffix, in a private
 * SharedPreferences file.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * Keeps the icon's window position per open id in SharedPreferences, so it survives restarts.
 * Nothing stored reads as 0.
 */
public class IconViewStorageHelper {
    private static final String SP_NAME = "com_tencent_ysdk_icon_location";

    public static int getLocationXFromStorage(String openId) {
        // A null openId gives the key "null_x", so every call without an id shares one slot.
        return getSp().getInt(openId + "_x", 0);
    }

    public static int getLocationYFromStorage(String openId) {
        return getSp().getInt(openId + "_y", 0);
    }

    public static void updateIconViewLocation(String openId, int x, int y) {
        // Both ints go through one editor with a single apply, so a reader never sees this call's
        // new x paired with an old y.
        getSp().edit().putInt(openId + "_x", x).putInt(openId + "_y", y).apply();
    }

    private static SharedPreferences getSp() {
        return YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
