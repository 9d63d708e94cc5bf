package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Set by the game to receive anti-addiction instructions, on the UI thread.
 */
public interface AntiAddictListener {

  void onLoginLimitNotify(AntiAddictRet ret);

  /**
   * ret also carries the trace id of the reply the instruction came in.
   */
  void onTimeLimitNotify(AntiAddictRet ret);
}
