/*
 * Describes the request behind UserApi.queryUserInfo. The /user/info path and the handler go to
 * YSDKRequest, getParams sends the open id and the platform's numeric value, and createResponse
 * supplies a UserInfoResponse whose parseBody fills its three string fields from the body.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKRequest;
import com.tencent.ysdk.shell.framework.request.YSDKResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for one user's nickname and picture.
 */
public class UserInfoRequest extends YSDKRequest<UserInfoRequest.UserInfoResponse> {
    private final String mOpenId;
    private final ePlatform mPlatform;

    public UserInfoRequest(String openId, ePlatform platform,
            HttpResponseHandler<UserInfoResponse> handler) {
        super("/user/info", handler);
        mOpenId = openId;
        mPlatform = platform;
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        // The platform must not be null, because its val() is what gets sent.
        return new JSONObject().put("openId", mOpenId).put("platform", mPlatform.val());
    }

    @Override
    protected UserInfoResponse createResponse() {
        return new UserInfoResponse();
    }

    public static class UserInfoResponse extends YSDKResponse {
        /**
         * The fields start empty instead of null, so a handler that reads a failed response never
         * meets null here.
         */
        public String openId = "";
        public String nickName = "";
        public String picture = "";

        @Override
        protected void parseBody(JSONObject json) {
            // optString also gives an empty string for a missing key, so fields absent from the
            // body stay empty, not null.
            openId = json.optString("openId");
            nickName = json.optString("nickName");
            picture = json.optString("picture");
        }
    }
}
