/*
 * Describes the request for a user's icon configuration. The /icon/config path and the handler go
 * to YSDKRequest, getParams sends open id, platform number and version as one JSON object, and
 * createResponse supplies the IconConfigResponse that the reply is parsed into.
 */
package com.tencent.ysdk.shell.module.icon.impl.http;

import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取登录用户的图标配置
 */
public class IconConfigRequest extends YSDKRequest<IconConfigResponse> {
    private final String mOpenId;
    private final int mPlatform;
    private final String mVersion;

    public IconConfigRequest(String openId, int platform, String version,
                             HttpResponseHandler<IconConfigResponse> handler) {
        super("/icon/config", handler);
        mOpenId = openId;
        mPlatform = platform;
        mVersion = version;
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        // org.json's put removes the key for a null value, so a null open id or version is left
        // out of the body instead of being sent as null.
        return new JSONObject().put("openId", mOpenId).put("platform", mPlatform).put("version", mVersion);
    }

    @Override
    protected IconConfigResponse createResponse() {
        return new IconConfigResponse();
    }
}
