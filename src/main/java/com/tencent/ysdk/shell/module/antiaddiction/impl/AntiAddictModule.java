/*
 * Runs the anti-addiction flow: it turns login verdicts into callbacks, real-name or visitor web
 * pages and listener notices, and it times play sessions against the server. Login JSON enters
 * through checkAntiAddictionLoginRules, and each instruction is routed by executeLoginInstruction.
 * Work that touches listeners or web pages is posted as a Message to a main-looper Handler, so
 * init must run before any method that posts. setGameStart opens a timed session (fact type 11)
 * and adds a "YSDKGameDuration" task. setGameEnd or setGameBackground closes it (fact type 13)
 * with the task's duration, and resetGameStartFromBackground reopens it. The static visitor, start
 * and log flags are shared by every instance.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.QueryCertificationRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.ReportExecuteRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.InnerInstruction;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.VisitorLoginModel;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AntiAddictModule extends Module implements AntiAddictionInterface {

  /**
   * Opportunity tags sent as "Instruction_opportunity" by reportInstructions, telling
   * timing-response instructions from login-time ones.
   */
  private static final String REPORT_OPPORTUNITY_TIME = "time";
  private static final String REPORT_OPPORTUNITY_LOGIN = "login";
  /**
   * Message codes for mUiHandler; each must match a case in the switch built in init, or the
   * message falls to the default branch and is dropped.
   */
  private static final int MSG_NOTIFY_REGISTER_REAL_NAME = 1;
  private static final int MSG_NOTIFY_LOGIN_INSTRUCTION = 2;
  private static final int MSG_NOTIFY_TIME_LIMIT_INSTRUCTION = 3;
  private static final int MSG_NOTIFY_VISITOR_LOGIN = 4;
  private static final int MSG_NOTIFY_REAL_NAME_CHECK_FAILED = 5;

  private static final int MSG_NOTIFY_VISITOR_GUIDE = 6;

  /**
   * Sent as the "pushId" web page parameter, which reportWebviewBuildCost also copies into its
   * "id" stat field.
   */
  private static final String REAL_NAME_WINDOW_PUSH_ID = "YSDKRealNameRegister";

  private static final String VISITOR_GUIDE_PUSH_ID = "YSDKVisitorGuideWindow";
  private static final String VISITOR_TIPS_PUSH_ID = "YSDKVisitorWindow";

  /**
   * Created in init on the main looper, so listener callbacks and page launches posted here run on
   * the UI thread whatever thread posted them; it stays null until init.
   */
  private Handler mUiHandler;

  private AntiAddictListener mAntiAddictListener;
  private AntiRegisterWindowCloseListener mAntiRegisterWindowCloseListener;
  /**
   * Holds the most recent login instruction with its visitor model and callback;
   * executeLoginInstruction overwrites it, so visitorLogin and registerRealName act on the last
   * instruction handled.
   */
  private InnerInstruction mInnerInstruction;

  /**
   * Stays false until init reads the config switch; while false, the login check and setGameStart
   * do nothing.
   */
  private boolean mIsNeedCheckRealName = false;
  /**
   * Static, so the visitor flag outlives any one module instance; timing requests send it as
   * visitorSwitch 1 or 0.
   */
  private static boolean sIsVisitor = false;
  private static boolean sLogEnable = false;
  /**
   * Set by setGameStart and cleared only by setGameEnd, so background and foreground transitions
   * can pause and resume timing without losing the session.
   */
  private static boolean sUserSetStartGame = false;
  /**
   * Last duration from a successful timing response (ret 0); it is 0 until one arrives.
   */
  private int mDuration;


  public AntiAddictModule() {
    this.name = "antiAddiction";
  }

  @Override
  public void init() {
    super.init();
    // The switch defaults to false when the config has no value, which turns real-name and timing
    // checks off.
    mIsNeedCheckRealName = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);

    mUiHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message message) {
        switch (message.what) {
          case MSG_NOTIFY_REGISTER_REAL_NAME:
            // The instanceof check also rejects a null obj, so a malformed message is ignored
            // rather than cast.
            if (message.obj instanceof InnerInstruction) {
              InnerInstruction innerInstruction = (InnerInstruction) message.obj;
              AntiAddictRet antiRet = innerInstruction.getInstruction();
              final LoginAntiAddictCallBack loginAntiAddictCallBack = innerInstruction
                  .getLoginCallback();
              // Captured before the page opens, so the close callback uses this instruction's
              // switch value even if mInnerInstruction is replaced meanwhile.
              final int visitorSwitch = innerInstruction.getVisitorLoginModel().visitorSwitch;
              HashMap<String, String> params = new HashMap<>();
              // The outer close is turned off, and sizes are given as numbers (portrait 95 by 95,
              // landscape width 80 and height 95), so the page can close only through its own
              // content, which then triggers onClose.
              params.put("webview_outer_close", "false");
              params.put("webview_portrait_height", String.valueOf(95));
              params.put("webview_portrait_width", String.valueOf(95));

              params.put("webview_landscape_height", String.valueOf(95));
              params.put("webview_landscape_width", String.valueOf(80));
              params.put("pushId", REAL_NAME_WINDOW_PUSH_ID);
              loadUrl(antiRet.url, params, new YSDKWebBrowser.OnBrowserStateChangeListener() {
                @Override
                public void onPageStart() {
                }

                @Override
                public void onPageFinish() {
                }

                @Override
                public void onClose(int trigger) {
                  // Closing the real-name page hands control back to the login flow with the
                  // visitor switch, letting the caller retry login or enter visitor mode.
                  if (loginAntiAddictCallBack != null) {
                    loginAntiAddictCallBack.onRequestLogin(visitorSwitch);
                  }
                }
              });
              // The execution is reported as soon as the page is launched, not when it closes,
              // with the current wall-clock time.
              reportExecute(antiRet, System.currentTimeMillis());
            }
            break;
          case MSG_NOTIFY_LOGIN_INSTRUCTION:
            try {
              if (message.obj instanceof AntiAddictRet) {
                AntiAddictRet ret = (AntiAddictRet) message.obj;
                if (mAntiAddictListener != null) {
                  mAntiAddictListener.onLoginLimitNotify(ret);
                }
              }
            } catch (Throwable throwable) {
              StatHelper.reportStatError(null, throwable);
            }
            break;
          case MSG_NOTIFY_TIME_LIMIT_INSTRUCTION:
            try {
              if (message.obj instanceof AntiAddictRet) {
                AntiAddictRet ret = (AntiAddictRet) message.obj;
                if (mAntiAddictListener != null) {
                  mAntiAddictListener.onTimeLimitNotify(ret);
                }
              }
            } catch (Throwable throwable) {
              StatHelper.reportStatError(null, throwable);
            }
            break;

          case MSG_NOTIFY_VISITOR_LOGIN:
            try {
              if (message.obj instanceof InnerInstruction) {
                InnerInstruction innerInstruction = (InnerInstruction) message.obj;
                String url = innerInstruction.getVisitorLoginModel().visitorLoginUrl;
                LoginJudgeModel loginJudgeModel = innerInstruction.getVisitorLoginModel().loginJudgeModel;

                // Instructions inside the visitor model take priority: when the nested verdict is
                // not -1 and the list is non-empty, each instruction goes to the listener and no
                // visitor tips page opens.
                if (loginJudgeModel != null && loginJudgeModel.ret != -1 && loginJudgeModel.instructionList != null && loginJudgeModel.instructionList.size() > 0){
                  for (SingleInstructionModel instruction : loginJudgeModel.instructionList){
                    AntiAddictRet ret = new AntiAddictRet(instruction, loginJudgeModel.traceId);
                    mAntiAddictListener.onLoginLimitNotify(ret);
                  }
                }
                else
                {
                  // An empty or null tips URL means nothing is shown; the visitor login still
                  // counts because executeLoginInstruction already set the visitor state.
                  if( !TextUtils.isEmpty(url)){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("webview_outer_close", "false");
                    params.put("pushId", VISITOR_TIPS_PUSH_ID);
                    params.put("webview_showed_delay", "true");
                    loadUrl(url, params, null);
                  }
                }
              }
            } catch (Throwable throwable) {
              StatHelper.reportStatError(null, throwable);
            }
            break;
          // Opens the visitor guide page with the outer close turned off, but only when the model
          // has a non-empty guide URL.
          case  MSG_NOTIFY_VISITOR_GUIDE:
            if (message.obj instanceof InnerInstruction) {
              InnerInstruction innerInstruction = (InnerInstruction) message.obj;
              String url = innerInstruction.getVisitorLoginModel().visitorGuideUrl;
              if( !TextUtils.isEmpty(url)){
                HashMap<String, String> params = new HashMap<>();
                params.put("webview_outer_close", "false");
                params.put("pushId", VISITOR_GUIDE_PUSH_ID);
                loadUrl(url, params, null);
              }
            }

            break;
          case MSG_NOTIFY_REAL_NAME_CHECK_FAILED:
            try{
              // Runs on the main thread because onRegisterWindowClose posts here, so the listener
              // may touch UI; a throw from it is reported and does not escape the handler.
              if(null != mAntiRegisterWindowCloseListener){
                mAntiRegisterWindowCloseListener.onWindowClose();
              }
            } catch (Throwable throwable){
              StatHelper.reportStatError(null, throwable);
            }
            break;
          default:
            break;
        }
      }
    };
  }

  /**
   * Launches the page through the router and measures only the synchronous launch call; the
   * elapsed milliseconds are reported off the main thread.
   */
  private void loadUrl(String url, HashMap<String, String> params, YSDKWebBrowser.OnBrowserStateChangeListener onBrowserStateChangeListener) {
    long buildCostStart = System.currentTimeMillis();
    IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(), url, null,
        2, params, onBrowserStateChangeListener);
    reportWebviewBuildCost(System.currentTimeMillis() - buildCostStart, url, params);
  }

  @Override
  public void onRegisterWindowClose(){
    // Posting instead of calling the listener directly keeps the callback on the main thread, even
    // when it is called from a network or worker thread.
    Message m = Message.obtain();
    m.what = MSG_NOTIFY_REAL_NAME_CHECK_FAILED;
    mUiHandler.sendMessage(m);
  }

  @Override
  public boolean isVisitorState() {
      return sIsVisitor;
  }

  @Override
  public void setVisitorState(boolean isVisitor) {
    sIsVisitor = isVisitor;
  }

  @Override
  protected void selfCheck() {
    super.selfCheck();
  }

  @Override
  public boolean checkAntiAddictionLoginRules(JSONObject jsonResult,
       JSONObject visitorJsonResult,
                                              final LoginAntiAddictCallBack callBack,
                                              boolean needApplyRealName) {
    // With the switch off the user is never held back, and any earlier visitor flag is cleared so
    // later timing requests report visitorSwitch 0.
    if (!mIsNeedCheckRealName) {
      setVisitorState(false);
      return false;
    }
    LoginJudgeModel loginJudge = new LoginJudgeModel(jsonResult);
    // A verdict of -1 or an empty instruction list means no action is needed; returning false
    // tells the caller login may go on normally.
    if (loginJudge.ret == -1 || loginJudge.instructionList == null || loginJudge.instructionList.size() <= 0) {
      setVisitorState(false);
      return false;  // 用户不需要实名认证
    }
    // One visitor model is shared by every instruction in the list, and each instruction replaces
    // mInnerInstruction in turn.
    VisitorLoginModel visitorLoginModel = new VisitorLoginModel(visitorJsonResult);
    for (SingleInstructionModel ins : loginJudge.instructionList) {
      AntiAddictRet antiAddictRet =
          new AntiAddictRet(ins, loginJudge.traceId);
      executeLoginInstruction(antiAddictRet, visitorLoginModel, callBack, needApplyRealName);
    }
    return true;
  }

  private void reportWebviewBuildCost(final long costTime, final String url,
      final HashMap<String, String> extraData) {
    // Runs on a worker thread so the stat call never blocks the UI thread that launched the page.
    YSDKThreadManager.getInstance().start(new Runnable() {
      @Override
      public void run() {
        Map<String, String> buildCostData = new HashMap<>();
        buildCostData.put("url", url);
        buildCostData.put("duration", String.valueOf(costTime));
        if (extraData != null) {
          // Only the pushId is copied as "id"; other page parameters such as sizes are not
          // reported.
          if (extraData.containsKey("pushId")) {
            buildCostData.put("id", extraData.get("pushId"));
          }
        }
        StatHelper.reportApiEventWithDeviceInfo("ysdkAntiWebviewBuildCost", 0,
            "webview build cost", buildCostData, System.currentTimeMillis(), true);
      }
    });
  }

  @Override
  public boolean setGameStart() {
    // The three guards run in order: switch, then login (empty open_id), then foreground. Each
    // failure returns false without touching the start flag.
    if (!mIsNeedCheckRealName) {
      printLogInDebug("setGameStart false: 未开启实名认证开关");
      return false;
    }
    UserLoginRet ret = getLoginRet();
    if (TextUtils.isEmpty(ret.open_id)) {
      printLogInDebug("setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
      return false;
    }
    if (!YSDKLifeCycle.isForeground()) {
      printLogInDebug("setGameStart false: 当前应用不在前台，无法设置游戏开始");
      return false;
    }
    // The flag is set before the running-task check, so a duplicate call returns false but leaves
    // the session marked as started.
    sUserSetStartGame = true;
    if (checkGameTaskIsRunning()) {
      printLogInDebug("setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()");
      return false;
    }
    printLogInDebug("setGameStart: success");
    JudgeTimingRequestParam param = new JudgeTimingRequestParam();
    // Fact type 11 marks a session start; its response handler is also handed to the duration
    // task, so later responses reach the same listener path.
    param.factType = 11;
    param.platform = ePlatform.getEnum(ret.platform);
    param.openId = ret.open_id;
    param.visitorSwitch = sIsVisitor ? 1 : 0;
    JudgeTimingResponseHandler judgeTimingResponseHandler = new JudgeTimingResponseHandler();
    JudgeTimingRequest request = new JudgeTimingRequest(param, judgeTimingResponseHandler);
    getYSDKServer().doRequest(request);
    getTaskManager().addTask(new GameDurationTask(judgeTimingResponseHandler, sIsVisitor));
    return true;
  }

  /**
   * setGameStart, setGameEnd and checkGameTaskIsRunning fetch the login record, server and task
   * manager through these package-private methods; the background methods call the singletons
   * directly.
   */
  UserLoginRet getLoginRet() {
    return UserApi.getInstance().getLoginRecord();
  }

  YSDKServer getYSDKServer() {
    return YSDKServer.getInstance();
  }

  TaskManager getTaskManager() {
    return TaskManager.getInstance();
  }

  /**
   * An absent task gives null, and instanceof is false for null, so a missing task reads as not
   * running.
   */
  boolean checkGameTaskIsRunning() {
    return getTaskManager().getTaskByName("YSDKGameDuration")
        instanceof GameDurationTask;
  }

  class JudgeTimingResponseHandler implements HttpResponseHandler<JudgeTimingResponse> {

    @Override
    public void onResponse(JudgeTimingResponse response) {
      // Non-zero ret codes are ignored entirely, so mDuration keeps its previous value and no
      // listener is told.
      if (response.ret == 0) {
        mDuration = response.getDuration();
        if (response.getInstructionList() != null
            && response.getInstructionList().size() > 0) {
          for (SingleInstructionModel instruction : response.getInstructionList()) {
            printLogInDebug("user has time anti-addict limit");
            AntiAddictRet ret = new AntiAddictRet(instruction, response.getTraceId());
            // Each instruction is posted as its own message, so the listener gets
            // onTimeLimitNotify once per instruction on the main thread.
            Message m = Message.obtain();
            m.what = MSG_NOTIFY_TIME_LIMIT_INSTRUCTION;
            m.obj = ret;
            mUiHandler.sendMessage(m);
            reportInstructions(ret, REPORT_OPPORTUNITY_TIME);
          }
        }
      }
    }
  }

  @Override
  public boolean setGameEnd() {
    // Unlike setGameStart, this does not check the config switch, but it cannot pass without a
    // prior successful start.
    if (!sUserSetStartGame) {
      printLogInDebug("setGameEnd false: 未设置游戏开始，无法设置游戏结束");
      return false;
    }
    UserLoginRet ret = getLoginRet();
    if (TextUtils.isEmpty(ret.open_id)) {
      printLogInDebug("setGameEnd false: 用户未登录，无法设置游戏结束");
      return false;
    }
    // The flag is cleared once the login check passes, even if no task turns out to be running, so
    // a later background or foreground change will not restart timing.
    sUserSetStartGame = false;
    // The duration is read before the task is removed; after removal the name lookup would find
    // nothing.
    if (checkGameTaskIsRunning()) {
      GameDurationTask task =
          (GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration");
      int duration = task.getDuration();
      getTaskManager().removeTask("YSDKGameDuration");
      JudgeTimingRequestParam param = new JudgeTimingRequestParam();
      // Fact type 13 closes the session and carries the accumulated duration, and the response may
      // carry time-limit instructions.
      param.factType = 13;
      param.platform = ePlatform.getEnum(ret.platform);
      param.openId = ret.open_id;
      param.duration = duration;
      param.visitorSwitch = sIsVisitor ? 1 : 0;
      JudgeTimingResponseHandler judgeTimingResponseHandler = new JudgeTimingResponseHandler();
      JudgeTimingRequest request = new JudgeTimingRequest(param, judgeTimingResponseHandler);
      getYSDKServer().doRequest(request);
      printLogInDebug("setGameEnd: success");
      return true;
    } else {
      // Falling out of the else branch logs a second, generic failure line before returning false.
      printLogInDebug("setGameEnd false: 任务未开始，无需设置游戏结束");
    }
    printLogInDebug("setGameEnd false: 设置游戏结束失败");
    return false;
  }

  @Override
  public void resetGameStartFromBackground() {
    // Only a session started with setGameStart and not ended is resumed; there is no switch, login
    // or foreground check here.
    if (!sUserSetStartGame) {
      return;
    }
    printLogInDebug("resetGameStartFromBackground");
    UserLoginRet ret = UserApi.getInstance().getLoginRecord();
    // A task that is already running means the session was never paused, so no duplicate start
    // request is sent.
    if (checkGameTaskIsRunning()) {
      return;
    }
    JudgeTimingRequestParam param = new JudgeTimingRequestParam();
    param.factType = 11;
    param.platform = ePlatform.getEnum(ret.platform);
    param.openId = ret.open_id;
    param.visitorSwitch = sIsVisitor ? 1 : 0;
    JudgeTimingResponseHandler judgeTimingResponseHandler = new JudgeTimingResponseHandler();
    // This start request has no response handler, so its reply is not processed; only the new task
    // carries a handler for later responses.
    JudgeTimingRequest request = new JudgeTimingRequest(param, null);
    getYSDKServer().doRequest(request);
    getTaskManager().addTask(new GameDurationTask(judgeTimingResponseHandler, sIsVisitor));
  }

  @Override
  public void setGameBackground() {
    // Pauses timing without clearing sUserSetStartGame, so resetGameStartFromBackground can reopen
    // the session later.
    if (!sUserSetStartGame) {
      return;
    }
    printLogInDebug("setGameBackground");
    // When no task is running nothing is sent, so repeated background calls report the duration
    // only once.
    if (checkGameTaskIsRunning()) {
      GameDurationTask task =
          (GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration");
      int duration = task.getDuration();
      getTaskManager().removeTask("YSDKGameDuration");
      UserLoginRet ret = UserApi.getInstance().getLoginRecord();
      JudgeTimingRequestParam param = new JudgeTimingRequestParam();
      param.factType = 13;
      param.platform = ePlatform.getEnum(ret.platform);
      param.openId = ret.open_id;
      param.duration = duration;
      param.visitorSwitch = sIsVisitor ? 1 : 0;
      JudgeTimingRequest request = new JudgeTimingRequest(param, null);
      getYSDKServer().doRequest(request);
    }
  }

  @Override
  public void reportExecute(AntiAddictRet ret, long timestamp) {
    // A null result is skipped, so neither the server report nor the stat event is sent.
    if (ret != null) {
      ReportExecuteRequestParam param = new ReportExecuteRequestParam();
      param.instrTraceId = ret.getTraceId();
      // Milliseconds are cut to whole seconds before the int cast; for example 5432 ms gives 5.
      param.execTime = (int) (timestamp / 1000);
      param.ruleName = ret.getTraceRuleName();
      UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
      param.openId = loginRet.open_id;
      param.platform = ePlatform.getEnum(loginRet.platform);
      ReportExecuteRequest request = new ReportExecuteRequest(param);
      getYSDKServer().doRequest(request);

      // The same instruction goes to the stat channel with its rule family, rule name and trace
      // id, using the caller's timestamp.
      Map<String, String> values = new HashMap<>();
      values.put("antiAddcitRuleFamily", ret.ruleFamily);
      values.put("antiAddcitRuleName", ret.getTraceRuleName());
      values.put("antiAddcitTraceId", ret.getTraceId());
      StatHelper.reportApiEventWithDeviceInfo("YSDK_Anti_Addiction",
          0, "execute antiaddic instruction", values, timestamp,
          true);
    }
  }

  /**
   * Called when an instruction is first delivered, not when it is carried out; reportExecute
   * covers carrying it out.
   */
  private void reportInstructions(AntiAddictRet ret, String opportunity) {
    if (ret == null) {
      return;
    }
    Map<String, String> values = new HashMap<>();
    values.put("Instruction_type", String.valueOf(ret.type)); // 指令类型
    values.put("Instruction_name", ret.getTraceRuleName()); // 指令name
    values.put("Instruction_rulefamily", ret.ruleFamily); // 指令ruleFamily
    values.put("Instruction_opportunity", opportunity); // 指令触发时机
    values.put("Instruction_title", ret.title); // 指令标题
    values.put("Instruction_content", ret.content); // 指令内容
    values.put("Instruction_url", ret.url); // 指令处理地址
    StatHelper.reportApiEventWithDeviceInfo("YSDK_Instruction_Request", 0, "anti addiction instruction", values, System.currentTimeMillis(), true);

  }

  @Override
  public void setLogEnable(boolean enable) {
    sLogEnable = enable;
  }

  @Override
  public void setAntiAddictionListener(AntiAddictListener listener) {
    mAntiAddictListener = listener;
  }

  @Override
  public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
    mAntiRegisterWindowCloseListener = listener;
  }

  @Override
  public void visitorLogin() {
    if (mInnerInstruction != null){
      LoginAntiAddictCallBack callback = mInnerInstruction.getLoginCallback();
      int visitorSwitch = mInnerInstruction.getVisitorLoginModel().visitorSwitch;
      if( null != callback ){
        callback.onRequestLogin(visitorSwitch);
      }
    }
  }

  @Override
  public void registerRealName() {
    if (mInnerInstruction != null) {
      Message m = Message.obtain();
      m.what = MSG_NOTIFY_REGISTER_REAL_NAME;
      m.obj = mInnerInstruction;
      mUiHandler.sendMessage(m);
    }
  }

  @Override
  public void antiAddictionInstruct(int type, AntiAddictRet ret) {
    // With no listener set, instructions passed here are dropped; the call runs on the caller's
    // thread, not through mUiHandler.
    if (mAntiAddictListener == null) {
      return;
    }

    // 1: login limit, 2: game time limit
    if (type == 1) {
      // Type 1 means login limit and type 2 means game time limit; any other type matches neither
      // branch and is ignored.
      mAntiAddictListener.onLoginLimitNotify(ret);
    }
    if (type == 2) {
      mAntiAddictListener.onTimeLimitNotify(ret);
    }
  }


  void executeLoginInstruction(AntiAddictRet instructionInfo, VisitorLoginModel visitorLoginModel,
      LoginAntiAddictCallBack callBack,
      boolean needApplyRealName) {
    // Stored before branching, so visitorLogin and registerRealName can later act on this
    // instruction whichever branch runs.
    mInnerInstruction = new InnerInstruction(instructionInfo, visitorLoginModel, callBack);
    if (needApplyRealName) {
      // ruleFamily must be non-null, because both this equals call and the string switch below
      // dereference it.
      if (instructionInfo.ruleFamily.equals("xg_smrz")) {
        // Visitor entry needs both switch 1 and login state 0; for example switch 1 with state 1
        // falls to the failure branch.
        if(visitorLoginModel.visitorSwitch == 1 && visitorLoginModel.visitorLoginState == 0){
            setVisitorState(true);  //设置为游客模式
            callBack.onVisitorLogin();
            Message m = Message.obtain();
            m.what = MSG_NOTIFY_VISITOR_LOGIN;
            m.obj = mInnerInstruction;
            mUiHandler.sendMessage(m);
        }
        else {
          // The window-close listener is queued to the main thread before the failure callback
          // runs on this thread, so the two may run in either order.
          onRegisterWindowClose();
          callBack.onRealNameCheckFailed();
        }
      } else {
        // With needApplyRealName set, every family other than "xg_smrz" is treated as a plain
        // login limit.
        callBack.onExecuteInstruction(instructionInfo);
        printLogInDebug("user has login anti-addict limit");
        Message m = Message.obtain();
        m.what = MSG_NOTIFY_LOGIN_INSTRUCTION;
        m.obj = instructionInfo;
        mUiHandler.sendMessage(m);
        reportInstructions(instructionInfo, REPORT_OPPORTUNITY_LOGIN);
      }
    } else {
      // Without needApplyRealName, "xg_smrz" opens the real-name page directly; the named families
      // and any unknown family share the login-limit path.
      switch (instructionInfo.ruleFamily) {
        case "xg_smrz":
          callBack.onRegisterRealName();
          printLogInDebug("user need register real name");
          Message m = Message.obtain();
          m.what = MSG_NOTIFY_REGISTER_REAL_NAME;
          m.obj = mInnerInstruction;
          mUiHandler.sendMessage(m);
          reportInstructions(instructionInfo, REPORT_OPPORTUNITY_LOGIN);
          break;
        case "xg_vetoed_list":
        case "xg_spendlimit":
        case "xg_forbidden":
        default:
          callBack.onExecuteInstruction(instructionInfo);
          printLogInDebug("user has login anti-addict limit");
          // Reuses the Message variable declared in the "xg_smrz" case, which is in scope because
          // switch cases share one block.
          m = Message.obtain();
          m.what = MSG_NOTIFY_LOGIN_INSTRUCTION;
          m.obj = instructionInfo;
          mUiHandler.sendMessage(m);
          reportInstructions(instructionInfo, REPORT_OPPORTUNITY_LOGIN);
          break;
      }
    }
  }

  @Override
  public void queryCertification(final QueryCertificationCallback callback) {
    // A null callback returns before any request, so no result can be lost.
    if (callback == null) {
      return;
    }
    // Fills a fresh UserLoginRet from the stored login record, whose login type, platform, open id
    // and token go into the request.
    UserLoginRet ret = new UserLoginRet();
    UserApi.getInstance().getLoginRecord(ret);
    QueryCertificationRequest request = new QueryCertificationRequest(ret.getLoginType(),
        ret.platform, ret.open_id, ret.getAccessToken(),
        new HttpResponseHandler<QueryCertificationResponse>() {
          @Override
          public void onResponse(QueryCertificationResponse response) {
            // The handler runs on whatever thread delivers the response; it is not posted through
            // mUiHandler.
            callback.onQueryCertification(response.getCertificationRect());
          }
        });
    getYSDKServer().doRequest(request);
  }

  @Override
  public int getGameDuration() {
    // Reflects only the last successful timing response, not time counted locally by the running
    // task.
    return mDuration;
  }

  @Override
  public void printLogInDebug(String msg) {
    // Static, so setLogEnable on any instance turns debug logging on or off for all of them.
    if (sLogEnable) {
      Log.d("YSDK_AntiAddiction", msg);
    }
  }
}
