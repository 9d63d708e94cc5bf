package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * The visitor part of a login reply. Its own ret/instructions/traceId, when present, are the
 * visitor's login instructions.
 */
public class VisitorLoginModel {

  public int visitorSwitch;
  public int visitorLoginState;
  public String visitorLoginUrl = "";
  public String visitorGuideUrl = "";
  public LoginJudgeModel loginJudgeModel;

  public VisitorLoginModel(JSONObject json) {
    // Null JSON leaves loginJudgeModel null and the ints at 0.
    if (json == null) {
      return;
    }
    visitorSwitch = json.optInt("visitorSwitch");
    visitorLoginState = json.optInt("visitorLoginState");
    visitorLoginUrl = json.optString("visitorLoginUrl");
    visitorGuideUrl = json.optString("visitorGuideUrl");
    // Reads the same object, so ret, instructions and traceId sit beside the visitor fields.
    loginJudgeModel = new LoginJudgeModel(json);
  }
}
