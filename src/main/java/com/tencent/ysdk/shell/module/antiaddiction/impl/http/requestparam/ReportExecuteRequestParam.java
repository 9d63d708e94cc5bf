package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Tells the server that an instruction was carried out; execTime in seconds.
 */
public class ReportExecuteRequestParam {

  public String instrTraceId;
  public int execTime;
  public String ruleName;
  public String openId;
  /**
   * Must be set: the request calls platform.val().
   */
  public ePlatform platform;
}
