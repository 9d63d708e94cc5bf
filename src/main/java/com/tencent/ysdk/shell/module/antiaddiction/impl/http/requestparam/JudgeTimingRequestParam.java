package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * A game-time report. factType: 11 start, 12 while playing, 13 end; duration in seconds.
 */
public class JudgeTimingRequestParam {

  public int factType;
  public ePlatform platform;
  public String openId;
  /**
   * 1 when the user is a visitor, otherwise 0.
   */
  public int visitorSwitch;
  public int duration;
}
