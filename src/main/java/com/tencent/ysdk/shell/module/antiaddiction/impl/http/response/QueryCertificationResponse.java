/*
 * Reads the certified and adult flags from a certification reply and packs them with the base
 * reply's ret and msg.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRet;
import com.tencent.ysdk.shell.framework.request.YSDKResponse;

import org.json.JSONObject;

public class QueryCertificationResponse extends YSDKResponse {

  private boolean mCertified;
  private boolean mAdult;

  @Override
  protected void parseBody(JSONObject json) {
    // Either flag is false when its key is absent.
    mCertified = json.optBoolean("certified");
    mAdult = json.optBoolean("adult");
  }

  public CertificationRet getCertificationRect() {
    return new CertificationRet(ret, msg, mCertified, mAdult);
  }
}
