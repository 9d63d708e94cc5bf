/*
 * An immutable holder that ties one AntiAddictRet to the visitor login data and login callback it
 * came with. Later steps can act on the instruction and still reach the callback.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

/**
 * A login instruction kept with its visitor data and the login callback, for the later steps.
 */
public class InnerInstruction {

  private final AntiAddictRet mInstruction;
  private final VisitorLoginModel mVisitorLoginModel;
  private final LoginAntiAddictCallBack mLoginCallback;

  /**
   * No null checks are made; each argument is stored and returned as given.
   */
  public InnerInstruction(AntiAddictRet instruction, VisitorLoginModel visitorLoginModel,
      LoginAntiAddictCallBack loginCallback) {
    mInstruction = instruction;
    mVisitorLoginModel = visitorLoginModel;
    mLoginCallback = loginCallback;
  }

  public AntiAddictRet getInstruction() {
    return mInstruction;
  }

  public VisitorLoginModel getVisitorLoginModel() {
    return mVisitorLoginModel;
  }

  public LoginAntiAddictCallBack getLoginCallback() {
    return mLoginCallback;
  }
}
