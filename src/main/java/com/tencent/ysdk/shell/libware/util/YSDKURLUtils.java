package com.tencent.ysdk.shell.libware.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YSDKURLUtils {
    /**
     * Appends params ("a=1&b=2") to url's query, after '?' or, when url has a query, '&'. An empty
     * url stays empty.
     */
    public static String marge(String url, String params) {
        if (YSDKTextUtils.ckIsEmpty(url) || YSDKTextUtils.ckIsEmpty(params)) {
            return url;
        }
        // Example: "a?x=1" with "b=2" gives "a?x=1&b=2", and "a" with "b=2" gives "a?b=2".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /**
     * UTF-8 URL encoding; null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Spaces become '+', as form query values expect. UTF-8 is always present in Java, so
            // the catch is not expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
