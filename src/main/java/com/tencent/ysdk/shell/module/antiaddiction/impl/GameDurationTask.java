package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.os.SystemClock;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.YSDKTimerTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Counts the seconds played since its last report and, every period, reports them to the server
 * (fact type 12, between the start's 11 and the end's 13), so time-limit instructions reach the
 * game while it plays.
 */
public class GameDurationTask extends YSDKTimerTask {

  public static final String NAME = "YSDKGameDuration";
  /**
   * One minute, so each run normally reports about 60 seconds.
   */
  private static final long PERIOD_MS = 60 * 1000;

  private final AntiAddictModule.JudgeTimingResponseHandler mHandler;
  private final boolean mIsVisitor;
  /**
   * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so editing
   * the device clock does not change the duration.
   */
  private long mLastReportTime = SystemClock.elapsedRealtime();

  public GameDurationTask(AntiAddictModule.JudgeTimingResponseHandler handler, boolean isVisitor) {
    super(NAME, PERIOD_MS);
    mHandler = handler;
    mIsVisitor = isVisitor;
  }

  /** Seconds played since the last report. */
  public synchronized int getDuration() {
    // Truncates to whole seconds: 61,900 ms since the last report gives 61.
    return (int) ((SystemClock.elapsedRealtime() - mLastReportTime) / 1000);
  }

  @Override
  public void run() {
    JudgeTimingRequestParam param = new JudgeTimingRequestParam();
    // Reading and advancing under one lock keeps seconds from being reported twice or dropped.
    synchronized (this) {
      // Example: at 60,700 ms elapsed, 60 is reported, the mark moves 60,000 ms and 700 ms carry
      // over.
      param.duration = getDuration();
      // Whole seconds only are taken, the rest counts into the next report.
      mLastReportTime += param.duration * 1000L;
    }
    // The login record is read on each run, so the report follows the current account.
    UserLoginRet ret = UserApi.getInstance().getLoginRecord();
    param.factType = 12;
    param.platform = ePlatform.getEnum(ret.platform);
    param.openId = ret.open_id;
    // Fixed at construction, so a change of visitor state needs a new task.
    param.visitorSwitch = mIsVisitor ? 1 : 0;
    Logger.d("YSDK_AntiAddiction", "game duration report: " + param.duration + " s");
    YSDKServer.getInstance().doRequest(new JudgeTimingRequest(param, mHandler));
  }
}
