/*
 * Adds shared fields to an event and hands it to the module registered as stat in YSDKSystem. If
 * that module is absent, the event is logged and dropped. reportStatError builds its own map and
 * goes through the same path with flag 1 and realTime set. The path reads YSDKSystem's application
 * context and the current login record, so the system must be initialised first.
 */
package com.tencent.ysdk.shell.module.stat;

import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports events through the stat module, with the result, time and device fields added.
 */
public class StatHelper {
    private static final String TAG = "YSDK_Stat";

    public static void reportApiEventWithDeviceInfo(String event, int flag, String detail,
            Map<String, String> params, long timestamp, boolean realTime) {
        YSDKSystem system = YSDKSystem.getInstance();
        StatInterface stat = (StatInterface) system.getModule("stat");
        // Checked before anything is built, so without a started stat module no device field or
        // IMEI is read.
        if (stat == null) {
            Logger.w(TAG, "stat module not started, event dropped: " + event);
            return;
        }
        // Works on a copy, so the fields added below never change the caller's map; a null map
        // starts empty. A caller key with the same name as an added field is overwritten by that
        // field.
        Map<String, String> values = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        // The flag travels as text, so 3 becomes "3".
        values.put(StatInterface.EVENT_PARAM_ERRORCODE, String.valueOf(flag));
        values.put(StatInterface.EVENT_PARAM_DETAILMSG, detail);
        values.put(StatInterface.LOG_PARAM_TIMESTAMP, String.valueOf(timestamp));
        values.put(StatInterface.LOG_DEVICE_PARAM_BRAND, Build.BRAND);
        values.put(StatInterface.LOG_DEVICE_PARAM_MODEL, Build.MODEL);
        values.put(StatInterface.LOG_DEVICE_PARAM_OS_VERSION, Build.VERSION.RELEASE);
        DisplayMetrics metrics = system.getApplicationContext().getResources().getDisplayMetrics();
        // Pixel width then height of the current display, for example "1080*2340".
        values.put(StatInterface.LOG_DEVICE_PARAM_RESOLUTION, metrics.widthPixels + "*" + metrics.heightPixels);
        values.put(StatInterface.LOG_PARAM_IMEI, stat.getIMEI());
        // getLoginRecord never returns null, so this also works before sign-in, using the empty
        // record.
        values.put(StatInterface.LOG_PARAM_OPEN_ID, UserApi.getInstance().getLoginRecord().open_id);
        values.put(StatInterface.LOG_DEVICE_PARAM_YSDK_VERSION, system.getVersion());
        stat.reportEvent(event, values, realTime);
    }

    /**
     * Reports an error met while reporting or handling eventName (may be null).
     */
    public static void reportStatError(String eventName, Throwable throwable) {
        Map<String, String> values = new HashMap<>();
        // Without an event name, the failed-name field is left out instead of being stored as
        // null.
        if (eventName != null) {
            values.put(StatInterface.EVENT_PARAM_REPORT_FAILED_NAME, eventName);
        }
        values.put(StatInterface.EVENT_PARAM_REPORT_FAILED_MESSAGE, String.valueOf(throwable));
        // The throwable's text goes into both the detail and the failed-message field;
        // String.valueOf turns a null throwable into "null". The report is stamped with the
        // current time.
        reportApiEventWithDeviceInfo(StatEvent.EVENT_REPORT_ERROR, 1, String.valueOf(throwable),
                values, System.currentTimeMillis(), true);
    }
}
