/*
 * Posts a record of a carried-out instruction to the reportExecute path: its trace id, execution
 * time in seconds, rule name, user and platform.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.shell.framework.request.YSDKRequest;
import com.tencent.ysdk.shell.framework.request.YSDKResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports an executed instruction; the reply is not read. */
public class ReportExecuteRequest extends YSDKRequest<YSDKResponse> {

  private final ReportExecuteRequestParam mParam;

  public ReportExecuteRequest(ReportExecuteRequestParam param) {
    super("/antiaddiction/reportExecute", null);
    mParam = param;
  }

  @Override
  protected JSONObject getParams() throws JSONException {
    // platform must be set, because val() is called on it. Null string fields are left out of the
    // body by JSONObject.put.
    return new JSONObject()
        .put("instrTraceId", mParam.instrTraceId)
        .put("execTime", mParam.execTime)
        .put("ruleName", mParam.ruleName)
        .put("openId", mParam.openId)
        .put("platform", mParam.platform.val());
  }

  @Override
  protected YSDKResponse createResponse() {
    return new YSDKResponse();
  }
}
