/*
 * Robolectric tests drive the anti-addiction module through login-rule checks, game-time tracking,
 * certification queries and instruction handling, and check what reaches its callbacks, the local
 * server and the beacon reporter. Each test starts a game with the switch on, fetches the module
 * from YSDKSystem, initialises it and registers one Recorder as both listener and window-close
 * listener. Recorder appends a short tag for each callback to the shared calls list, so tests can
 * assert the exact order of notifications. Server replies are counted through YSDK_Server log
 * lines, and open panels are found among the activity window manager's views.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import static com.tencent.ysdk.shell.SdkTestSupport.await;
import static com.tencent.ysdk.shell.SdkTestSupport.idle;
import static com.tencent.ysdk.shell.SdkTestSupport.server;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.SdkTestSupport;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.stub.BeaconStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictModuleTest {
  /**
   * Endpoint that game-time reports go to; handled(TIMING) counts how many of its replies have
   * been fully processed.
   */
  private static final String TIMING = "/antiaddiction/judgeTiming";
  /**
   * Name under which the game-duration task is registered in TaskManager; tests fetch it to run it
   * by hand or check that it was removed.
   */
  private static final String TASK = "YSDKGameDuration";

  /**
   * Synchronized because callbacks can arrive on worker threads while the test thread reads the
   * list; entries are tags such as "loginLimit:xg_forbidden", kept in arrival order.
   */
  private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
  /**
   * Every AntiAddictRet passed to onExecuteInstruction, so a test can reuse a real instruction
   * object in later calls.
   */
  private final List<AntiAddictRet> rets = Collections.synchronizedList(new ArrayList<>());
  /**
   * One object serves as anti-addict listener, window-close listener, login callback and
   * certification callback, so all callbacks land in the same list.
   */
  private final Recorder cb = new Recorder();
  private Activity activity;
  private AntiAddictModule module;

  /**
   * The config is loaded before init so init reads the switch as on; beacon events are cleared
   * last so events from startup and init are not counted.
   */
  @Before
  public void setUp() {
    activity = SdkTestSupport.startGame();
    SdkTestSupport.loadConfig("YSDK_ANTIADDICTION_SWITCH=true");
    module = (AntiAddictModule) YSDKSystem.getInstance().getModule("antiAddiction");
    module.init();
    module.setAntiAddictionListener(cb);
    module.setRegisterWindowClose(cb);
    BeaconStub.clear();
  }

  @After
  public void tearDown() {
    // Signing in first matters because setGameEnd returns false without an openId, as
    // setGameStartAndEndGuards shows, and the running task would stay registered.
    signIn(SdkTestSupport.OPEN_ID);
    module.setGameEnd();
    // Replies still on their way are awaited, so that the next test doesn't count them.
    await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("YSDK_Worker")));
    // Visitor state is reset so the next test starts in normal mode.
    module.setVisitorState(false);
  }

  @Test
  public void loginRulesSwitchOffOrNoInstructionReturnFalseAndClearVisitor() throws Exception {
    module.setVisitorState(true);
    assertFalse(module.checkAntiAddictionLoginRules(
        new JSONObject().put("ret", 0).put("instructions", new JSONArray()), null, cb, false));
    assertFalse(module.isVisitorState());
    module.setVisitorState(true);
    JSONObject noRet = login("xg_forbidden", "");
    // Dropping ret leaves the instruction list intact, so the false result comes from the missing
    // ret alone.
    noRet.remove("ret");
    assertFalse(module.checkAntiAddictionLoginRules(noRet, null, cb, false));
    assertFalse(module.isVisitorState());

    SdkTestSupport.loadConfig("YSDK_ANTIADDICTION_SWITCH=false");
    // init is run again because the module takes the switch value at init, not at each check.
    module.init();
    module.setVisitorState(true);
    assertFalse(module.checkAntiAddictionLoginRules(login("xg_forbidden", ""), null, cb, false));
    assertFalse(module.isVisitorState());
    // Draining the main looper lets any posted callback arrive before asserting that none came.
    idle();
    assertTrue(calls.isEmpty());
  }

  @Test
  public void loginLimitReachesCallbackAndListenerAndIsReported() throws Exception {
    assertTrue(module.checkAntiAddictionLoginRules(login("xg_forbidden", ""), null, cb, false));
    // With needApplyRealName, a family other than xg_smrz is a plain login limit as well.
    assertTrue(module.checkAntiAddictionLoginRules(login("xg_spendlimit", ""), null, cb, true));
    idle();
    assertEquals(asList("execute:xg_forbidden", "execute:xg_spendlimit",
        "loginLimit:xg_forbidden", "loginLimit:xg_spendlimit"), calls);
    await(() -> BeaconStub.events().stream()
        .filter(e -> e.name.equals("YSDK_Instruction_Request")).count() == 2);
  }

  @Test
  public void realNameWithoutApplyOpensPanelReportsAndRequestsLoginOnClose() throws Exception {
    String url = server().url() + "/page/realname.html";
    assertTrue(module.checkAntiAddictionLoginRules(login("xg_smrz", url),
        new JSONObject().put("visitorSwitch", 1), cb, false));
    assertEquals(asList("registerRealName"), calls);
    await(() -> panels().size() == 1 && executed("xg_smrz_rule"));
    assertEquals(url, panels().get(0).getWebView().getUrl());
    panels().get(0).findViewById(Res.id("com_tencent_ysdk_icon_h5_xx")).performClick();
    await(() -> calls.contains("requestLogin:1"));
  }

  @Test
  public void realNameWithApplyEntersVisitorModeOrFails() throws Exception {
    JSONObject smrz = login("xg_smrz", "");
    // The visitor payload's own instructions go to the listener.
    assertTrue(module.checkAntiAddictionLoginRules(smrz,
        login("xg_visitor", "").put("visitorSwitch", 1).put("visitorLoginState", 0), cb, true));
    assertTrue(module.isVisitorState());
    idle();
    // Without them the visitor tips page is opened.
    module.checkAntiAddictionLoginRules(smrz, new JSONObject().put("visitorSwitch", 1)
        .put("visitorLoginUrl", server().url() + "/page/visitor.html"), cb, true);
    await(() -> BeaconStub.events().stream().anyMatch(e -> "YSDKVisitorWindow".equals(e.params.get("id"))));
    // Visitor switch off: the register flow is closed.
    module.checkAntiAddictionLoginRules(smrz, new JSONObject().put("visitorSwitch", 0), cb, true);
    idle();
    assertEquals(asList("visitorLogin", "loginLimit:xg_visitor", "visitorLogin",
        "realNameCheckFailed", "windowClose"), calls);
  }

  @Test
  public void gameTimeIsReportedAndTimeLimitReachesListener() {
    int n = handled(TIMING);
    assertTrue(module.setGameStart());
    await(() -> handled(TIMING) == n + 1);
    // Baseline read after the first reply so only the seconds sent later are compared.
    int before = module.getGameDuration();
    idle();
    // Calls from the start reply are discarded so the time-limit check only sees the task's reply.
    calls.clear();
    GameDurationTask task = (GameDurationTask) TaskManager.getInstance().getTaskByName(TASK);
    ShadowSystemClock.advanceBy(Duration.ofSeconds(130));
    assertEquals(130, task.getDuration());
    task.run();
    assertEquals(0, task.getDuration());
    await(() -> handled(TIMING) == n + 2 && calls.contains("timeLimit:xg_time_limit"));
    assertEquals(before + 130, module.getGameDuration());

    // A reply with a non-zero ret (the stand-in does not know this user) changes nothing.
    signIn("unknown_open_id");
    // These 9 seconds are sent under the other openId, so the default user's total stays at before
    // + 130.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
    task.run();
    await(() -> handled(TIMING) == n + 3);
    assertEquals(before + 130, module.getGameDuration());

    signIn(SdkTestSupport.OPEN_ID);
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    // Ending sends the last 5 seconds and removes the task, giving before + 130 + 5 = before +
    // 135.
    assertTrue(module.setGameEnd());
    assertNull(TaskManager.getInstance().getTaskByName(TASK));
    await(() -> handled(TIMING) == n + 4);
    assertEquals(before + 135, module.getGameDuration());
  }

  @Test
  public void pauseSendsTimeAndStopsTaskResumeRestartsIt() {
    int n = handled(TIMING);
    assertTrue(module.setGameStart());
    await(() -> handled(TIMING) == n + 1);
    int before = module.getGameDuration();
    ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
    SdkTestSupport.controller().pause();
    assertNull(TaskManager.getInstance().getTaskByName(TASK));
    await(() -> handled(TIMING) == n + 2);
    SdkTestSupport.controller().resume();
    assertNotNull(TaskManager.getInstance().getTaskByName(TASK));
    await(() -> handled(TIMING) == n + 3);
    assertTrue(module.setGameEnd());
    await(() -> handled(TIMING) == n + 4);
    assertEquals(before + 7, module.getGameDuration());
  }

  @Test
  public void setGameStartAndEndGuards() {
    assertFalse(module.setGameEnd());
    SdkTestSupport.loadConfig("YSDK_ANTIADDICTION_SWITCH=false");
    module.init();
    assertFalse(module.setGameStart());
    SdkTestSupport.loadConfig("YSDK_ANTIADDICTION_SWITCH=true");
    module.init();
    signIn("");
    assertFalse(module.setGameStart());
    signIn(SdkTestSupport.OPEN_ID);
    SdkTestSupport.controller().pause();
    assertFalse(module.setGameStart());
    SdkTestSupport.controller().resume();
    // After resume no task exists until setGameStart is called, because the earlier start was
    // refused while paused.
    assertNull(TaskManager.getInstance().getTaskByName(TASK));
    assertTrue(module.setGameStart());
    assertFalse(module.setGameStart());
    signIn("");
    assertFalse(module.setGameEnd());
    assertNotNull(TaskManager.getInstance().getTaskByName(TASK));
  }

  @Test
  public void queryCertificationGivesTheServersAnswer() {
    module.queryCertification(cb);
    await(() -> calls.contains("cert:0 certified=true adult=false"));
  }

  @Test
  public void visitorLoginRegisterRealNameInstructAndReportExecute() throws Exception {
    String url = server().url() + "/page/realname.html";
    module.checkAntiAddictionLoginRules(login("xg_forbidden", url),
        new JSONObject().put("visitorSwitch", 1), cb, false);
    idle();
    AntiAddictRet ret = rets.get(0);
    calls.clear();
    module.visitorLogin();
    // Mode 1 reaches onLoginLimitNotify and mode 2 onTimeLimitNotify, with no idle needed, as is
    // the requestLogin:1 from visitorLogin, which repeats the earlier visitorSwitch.
    module.antiAddictionInstruct(1, ret);
    module.antiAddictionInstruct(2, ret);
    assertEquals(asList("requestLogin:1", "loginLimit:xg_forbidden", "timeLimit:xg_forbidden"),
        calls);
    module.registerRealName();
    await(() -> panels().size() == 1 && executed("xg_forbidden_rule"));
    // Given 1700000000123 ms, the server is expected to receive execTime 1700000000 in whole
    // seconds together with the instruction's trace id t-xg_forbidden.
    module.reportExecute(ret, 1700000000123L);
    await(() -> server().executions().stream().anyMatch(e -> e.optInt("execTime") == 1700000000
        && e.optString("instrTraceId").equals("t-xg_forbidden")));
  }

  /**
   * Builds a successful login reply with trace id "t-" + family and one type-1 instruction whose
   * ruleName is family + "_rule"; executed() and the execution check match on those two values.
   */
  private static JSONObject login(String family, String url) throws JSONException {
    return new JSONObject().put("ret", 0).put("traceId", "t-" + family).put("instructions",
        new JSONArray().put(new JSONObject().put("type", 1).put("title", "Limit")
            .put("content", "No play now").put("url", url).put("ruleFamily", family)
            .put("ruleName", family + "_rule")));
  }

  /** Replies to that path whose handler has run (YSDKServer logs after the handler). */
  private static int handled(String path) {
    // Counts are cumulative over the whole run, so tests take a baseline n first and wait for n +
    // k.
    return (int) ShadowLog.getLogsForTag("YSDK_Server").stream()
        .filter(l -> l.msg.startsWith("response " + path)).count();
  }

  private static boolean executed(String ruleName) {
    // True once any execution the server has recorded names this rule.
    return server().executions().stream().anyMatch(e -> ruleName.equals(e.optString("ruleName")));
  }

  /**
   * Collects every browser panel attached to the game's window manager; callers using get(0)
   * expect exactly one open.
   */
  private List<WebBrowserView> panels() {
    List<WebBrowserView> panels = new ArrayList<>();
    ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
    for (View view : wm.getViews()) {
      if (view instanceof WebBrowserView) {
        panels.add((WebBrowserView) view);
      }
    }
    return panels;
  }

  /**
   * Replaces the login record with a QQ login for openId; an empty openId acts as signed out for
   * the module's guards.
   */
  private static void signIn(String openId) {
    UserLoginRet record = new UserLoginRet();
    record.open_id = openId;
    record.platform = ePlatform.QQ.val();
    UserApi.getInstance().setLoginRecord(record);
  }

  /**
   * Each callback appends one tag to calls, and onExecuteInstruction also keeps the ret, so a test
   * can assert every notification and its order in one list.
   */
  private class Recorder implements AntiAddictListener, AntiRegisterWindowCloseListener,
      LoginAntiAddictCallBack, QueryCertificationCallback {
    public void onLoginLimitNotify(AntiAddictRet ret) {
      calls.add("loginLimit:" + ret.ruleFamily);
    }

    public void onTimeLimitNotify(AntiAddictRet ret) {
      calls.add("timeLimit:" + ret.ruleFamily);
    }

    public void onWindowClose() {
      calls.add("windowClose");
    }

    public void onRequestLogin(int visitorSwitch) {
      calls.add("requestLogin:" + visitorSwitch);
    }

    public void onVisitorLogin() {
      calls.add("visitorLogin");
    }

    public void onRealNameCheckFailed() {
      calls.add("realNameCheckFailed");
    }

    public void onExecuteInstruction(AntiAddictRet ret) {
      rets.add(ret);
      calls.add("execute:" + ret.ruleFamily);
    }

    public void onRegisterRealName() {
      calls.add("registerRealName");
    }

    public void onQueryCertification(CertificationRet ret) {
      calls.add("cert:" + ret.ret + " certified=" + ret.certified + " adult=" + ret.adult);
    }
  }
}
