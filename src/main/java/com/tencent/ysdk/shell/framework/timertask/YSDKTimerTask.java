package com.tencent.ysdk.shell.framework.timertask;

/**
 * A task that {@link TaskManager} runs by its name, every period, on its worker thread.
 */
public abstract class YSDKTimerTask implements Runnable {

  private final String mName;
  private final long mPeriodMs;

  /**
   * periodMs must be above 0 or TaskManager.addTask throws; the first run waits one full period.
   */
  protected YSDKTimerTask(String name, long periodMs) {
    mName = name;
    mPeriodMs = periodMs;
  }

  public String getName() {
    return mName;
  }

  public long getPeriodMs() {
    return mPeriodMs;
  }
}
