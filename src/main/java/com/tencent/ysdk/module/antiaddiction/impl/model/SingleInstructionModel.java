package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * One anti-addiction instruction of a server reply.
 */
public class SingleInstructionModel {

  /** 1: login limit, 2: game time limit. */
  public int type;
  public String title;
  public String content;
  public String url;
  public String ruleFamily;
  public String ruleName;

  /**
   * Missing keys give type 0 and empty strings, not an error, as optInt and optString do.
   */
  public SingleInstructionModel(JSONObject json) {
    type = json.optInt("type");
    title = json.optString("title");
    content = json.optString("content");
    url = json.optString("url");
    ruleFamily = json.optString("ruleFamily");
    ruleName = json.optString("ruleName");
  }
}
