package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The login flow's side of the login rules.
 */
public interface LoginAntiAddictCallBack {

  /** Login again, after the real-name page closed or for a visitor. */
  void onRequestLogin(int visitorSwitch);

  void onVisitorLogin();

  void onRealNameCheckFailed();

  /**
   * Receives the instruction that applies to this login.
   */
  void onExecuteInstruction(AntiAddictRet ret);

  void onRegisterRealName();
}
