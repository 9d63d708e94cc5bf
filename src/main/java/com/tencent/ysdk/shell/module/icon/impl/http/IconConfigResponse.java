/*
 * Keeps the body's icon entry as a JSONObject; optJSONObject also gives null when that entry is
 * present but is not an object.
 */
package com.tencent.ysdk.shell.module.icon.impl.http;

import com.tencent.ysdk.shell.framework.request.YSDKResponse;

import org.json.JSONObject;

public class IconConfigResponse extends YSDKResponse {
    /** 图标配置，没有时为 null */
    public JSONObject icon;

    @Override
    protected void parseBody(JSONObject body) {
        icon = body.optJSONObject("icon");
    }
}
