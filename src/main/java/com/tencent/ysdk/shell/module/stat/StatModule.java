package com.tencent.ysdk.shell.module.stat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.stub.BeaconStub;

import java.util.HashMap;
import java.util.Map;

/**
 * The stat module: hands every event to the analytics carrier (BeaconStub stands in for it).
 */
public class StatModule extends Module implements StatInterface {
    private static final String TAG = "YSDK_Stat";

    public StatModule() {
        this.name = "stat";
    }

    @Override
    public void init() {
        super.init();
        // Read once at init, default off. A later config change takes effect only through another
        // switchBeaconStrategy call.
        switchBeaconStrategy(Config.isSwitchEnabled("YSDK_SANDBOX_SWITCH", false));
    }

    @Override
    public void switchBeaconStrategy(boolean isSandbox) {
        Logger.d(TAG, "beacon strategy: " + (isSandbox ? "sandbox" : "normal"));
        BeaconStub.setSandbox(isSandbox);
    }

    /**
     * The device id where the platform lets the app read it, else "".
     */
    @Override
    public String getIMEI() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        // Without the permission the id is never asked for. The catch covers a refusal that comes
        // despite the check.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // The platform may give null; "" keeps a null out of the reported map.
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The carrier takes no duration or size, and no id is attached here, so those arguments are
     * not used; the two maps go as one.
     */
    @Override
    public boolean reportEvent(String event, boolean realTime, long duration, long size,
            Map<String, String> eventParam, Map<String, String> eventInfo, boolean removeOppoId) {
        Map<String, String> params = new HashMap<>();
        if (eventParam != null) {
            // eventInfo is added second, so on a shared key its value wins.
            params.putAll(eventParam);
        }
        if (eventInfo != null) {
            params.putAll(eventInfo);
        }
        return BeaconStub.report(event, params, realTime);
    }

    @Override
    public boolean reportEvent(String evName, Map<String, String> param, boolean finish) {
        // finish is passed on as realTime, with duration and size 0.
        return reportEvent(evName, finish, 0, 0, param, null, false);
    }
}
