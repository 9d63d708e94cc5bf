/*
 * Sends a game-time report to the judgeTiming path as a JSON body built from a
 * JudgeTimingRequestParam. The base request is given a JudgeTimingResponse to hold the reply's
 * duration and instructions.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeTimingRequest extends YSDKRequest<JudgeTimingResponse> {

  private final JudgeTimingRequestParam mParam;

  public JudgeTimingRequest(JudgeTimingRequestParam param,
      HttpResponseHandler<JudgeTimingResponse> handler) {
    super("/antiaddiction/judgeTiming", handler);
    mParam = param;
  }

  @Override
  protected JSONObject getParams() throws JSONException {
    // platform must be set, because val() is called on it to send the enum's value; duration is
    // sent as whole seconds.
    return new JSONObject()
        .put("factType", mParam.factType)
        .put("platform", mParam.platform.val())
        .put("openId", mParam.openId)
        .put("visitorSwitch", mParam.visitorSwitch)
        .put("duration", mParam.duration);
  }

  @Override
  protected JudgeTimingResponse createResponse() {
    return new JudgeTimingResponse();
  }
}
