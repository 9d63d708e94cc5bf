/*
 * Declares what the anti-addiction module offers other SDK code. It covers checking login rules
 * against server JSON and marking game start, end and background for time tracking. It also covers
 * reporting executed instructions, visitor and real-name flows, certification queries, and
 * listener and log settings.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * The anti-addiction module: login rules, game-time reports and certification.
 */
public interface AntiAddictionInterface {

  void onRegisterWindowClose();

  boolean isVisitorState();

  void setVisitorState(boolean isVisitor);

  /**
   * callBack receives the login flow's outcomes: a new login, a visitor login, a failed real-name
   * check, an instruction to run or a real-name registration.
   */
  boolean checkAntiAddictionLoginRules(JSONObject jsonResult, JSONObject visitorJsonResult,
      LoginAntiAddictCallBack callBack, boolean needApplyRealName);

  boolean setGameStart();

  boolean setGameEnd();

  void resetGameStartFromBackground();

  void setGameBackground();

  void reportExecute(AntiAddictRet ret, long timestamp);

  void setLogEnable(boolean enable);

  void setAntiAddictionListener(AntiAddictListener listener);

  void setRegisterWindowClose(AntiRegisterWindowCloseListener listener);

  void visitorLogin();

  void registerRealName();

  void antiAddictionInstruct(int type, AntiAddictRet ret);

  void queryCertification(QueryCertificationCallback callback);

  int getGameDuration();

  void printLogInDebug(String msg);
}
