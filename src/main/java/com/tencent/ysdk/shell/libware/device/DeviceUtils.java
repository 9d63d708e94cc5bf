/*
 * Reads the orientation from the context's current resource configuration.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.Context;

public class DeviceUtils {
    /**
     * The configuration's orientation, a Configuration.ORIENTATION_* value.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
