package com.tencent.ysdk.shell.framework.request;

import org.json.JSONObject;

/**
 * A server reply: every reply carries ret (0 is success) and msg; subclasses read the rest.
 */
public class YSDKResponse {

  public int ret = -1;
  public String msg = "";

  public void parse(JSONObject json) {
    // A reply without ret counts as a failure, -1. parseBody runs after ret and msg are set, even
    // when ret is not 0.
    ret = json.optInt("ret", -1);
    msg = json.optString("msg", "");
    parseBody(json);
  }

  protected void parseBody(JSONObject json) {
  }
}
