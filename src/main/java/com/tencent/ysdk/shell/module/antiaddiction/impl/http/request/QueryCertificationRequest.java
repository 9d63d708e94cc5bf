/*
 * Asks the queryCertification path whether a logged-in user is certified and an adult. It sends
 * the login type, platform, open id and access token, and reads the answer into a
 * QueryCertificationResponse.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCertificationRequest extends YSDKRequest<QueryCertificationResponse> {

  private final int mLoginType;
  private final int mPlatform;
  private final String mOpenId;
  private final String mAccessToken;

  /**
   * platform is already an int here, unlike the ePlatform enum used by the other anti-addiction
   * requests.
   */
  public QueryCertificationRequest(int loginType, int platform, String openId,
      String accessToken, HttpResponseHandler<QueryCertificationResponse> handler) {
    super("/antiaddiction/queryCertification", handler);
    mLoginType = loginType;
    mPlatform = platform;
    mOpenId = openId;
    mAccessToken = accessToken;
  }

  @Override
  protected JSONObject getParams() throws JSONException {
    // Values go in as given; JSONObject.put drops a key whose value is null, so a null open id or
    // token is simply left out of the body.
    return new JSONObject()
        .put("loginType", mLoginType)
        .put("platform", mPlatform)
        .put("openId", mOpenId)
        .put("accessToken", mAccessToken);
  }

  @Override
  protected QueryCertificationResponse createResponse() {
    return new QueryCertificationResponse();
  }
}
