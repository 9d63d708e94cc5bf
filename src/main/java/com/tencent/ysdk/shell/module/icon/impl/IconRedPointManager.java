/*
 * Keeps, for each tab id, the ts last marked as seen in a private SharedPreferences file. isNew
 * compares a config ts against that value, and stateUpdate records a new ts and then refreshes the
 * icon's red point.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 菜单 tab 的红点：按 tab 记下最后一次看过时的 ts，配置里 ts 更新的 tab 就是新内容。
 */
public class IconRedPointManager {
    public static final String TAG = "YSDK_ICON_RED_POINT";
    private static final String SP_NAME = "ysdk_icon_red_point";

    public static boolean isNew(String iconId, long ts) {
        // An id that was never stored reads as 0, so any positive ts counts as new. A ts equal to
        // the stored one is not new.
        return ts > getPreferences().getLong(iconId, 0);
    }

    /**
     * 记下 tab 在 ts 时被看过，再刷新图标的红点
     */
    public static void stateUpdate(String iconId, long ts) {
        Logger.d(TAG, "stateUpdate iconId : " + iconId + " , ts : " + ts);
        // apply writes to disk later but updates the in-memory value at once, so the red-point
        // refresh that follows already sees the new ts.
        getPreferences().edit().putLong(iconId, ts).apply();
        IconManager.getInstance().updateIconViewRedPoint();
    }

    private static SharedPreferences getPreferences() {
        return YSDKSystem.getInstance().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
