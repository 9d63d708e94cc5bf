/*
 * Treats a null string and an empty one alike.
 */
package com.tencent.ysdk.shell.libware.util;

public class YSDKTextUtils {
    /**
     * True for null or "".
     */
    public static boolean ckIsEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
