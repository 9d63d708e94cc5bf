package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * An anti-addiction instruction handed to the game, with the trace of the reply it came in.
 */
public class AntiAddictRet {

  /** 1: login limit, 2: game time limit. */
  public int type;
  public String title;
  public String content;
  public String url;
  public String ruleFamily;
  private final String mRuleName;
  private final String mTraceId;

  /**
   * Each field is copied once; ruleName and the trace id are readable only through the getters.
   */
  public AntiAddictRet(SingleInstructionModel instruction, String traceId) {
    type = instruction.type;
    title = instruction.title;
    content = instruction.content;
    url = instruction.url;
    ruleFamily = instruction.ruleFamily;
    mRuleName = instruction.ruleName;
    mTraceId = traceId;
  }

  public String getTraceId() {
    return mTraceId;
  }

  public String getTraceRuleName() {
    return mRuleName;
  }
}
