package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's settings: key=value lines from the game's config file (assets/ysdkconf.ini), loaded by
 * the start. Keys: YSDK_SERVER_URL (the server's base URL), YSDK_ANTIADDICTION_SWITCH,
 * YSDK_ICON_NOTCH_SUPPORT_STATUS, YSDK_SANDBOX_SWITCH.
 */
public class Config {
    private static final String TAG = "YSDK_System";
    /**
     * Concurrent map: load fills it during init, and worker threads such as YSDKServer's read it.
     */
    private static final Map<String, String> sValues = new ConcurrentHashMap<>();

    /**
     * Lines read here replace the same keys loaded before; other keys stay.
     */
    public static void load(InputStream in) {
        Properties properties = new Properties();
        try {
            // A failed parse returns before any key is copied, so the earlier values stay whole.
            properties.load(in);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return;
        }
        for (String key : properties.stringPropertyNames()) {
            // Properties keeps trailing spaces; the trim makes "1 " count as on.
            sValues.put(key, properties.getProperty(key).trim());
        }
        Logger.d(TAG, "config loaded: " + properties.stringPropertyNames());
    }

    public static String readConfig(String key, String defaultValue) {
        String value = sValues.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * "true" or "1" is on; an absent key gives defaultValue; anything else is off.
     */
    public static boolean isSwitchEnabled(String key, boolean defaultValue) {
        String value = sValues.get(key);
        if (value == null) {
            return defaultValue;
        }
        // Case is ignored only for true: "TRUE" is on, while "01", "yes" and "" are off.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
