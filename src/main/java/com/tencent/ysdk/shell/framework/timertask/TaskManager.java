/*
 * Keeps tasks and their scheduled futures in two maps keyed by name, and runs each task at a fixed
 * rate on one daemon thread. addTask and removeTask are synchronized so that both maps change
 * together.
 */
package com.tencent.ysdk.shell.framework.timertask;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs named tasks at their period on one worker thread. A task added under a name that is
 * already taken replaces the old one.
 */
public class TaskManager {

  private static final String TAG = "YSDK_TaskManager";
  private static final TaskManager sInstance = new TaskManager();

  private final Map<String, YSDKTimerTask> mTasks = new ConcurrentHashMap<>();
  private final Map<String, ScheduledFuture<?>> mFutures = new ConcurrentHashMap<>();
  private final ScheduledExecutorService mExecutor = new ScheduledThreadPoolExecutor(1, r -> {
    Thread thread = new Thread(r, "YSDKTimer");
    // A daemon thread does not keep the JVM alive when only timer tasks are left.
    thread.setDaemon(true);
    return thread;
  });

  public static TaskManager getInstance() {
    return sInstance;
  }

  public synchronized void addTask(YSDKTimerTask task) {
    // Clearing any entry under the same name first cancels the earlier schedule, so it does not
    // run beside the new one.
    removeTask(task.getName());
    mTasks.put(task.getName(), task);
    // The first run comes one full period after adding: a 60000 ms period first runs after a
    // minute.
    mFutures.put(task.getName(), mExecutor.scheduleAtFixedRate(task, task.getPeriodMs(),
        task.getPeriodMs(), TimeUnit.MILLISECONDS));
    Logger.d(TAG, "task added: " + task.getName());
  }

  public YSDKTimerTask getTaskByName(String name) {
    return mTasks.get(name);
  }

  public synchronized void removeTask(String name) {
    ScheduledFuture<?> future = mFutures.remove(name);
    if (future != null) {
      // cancel(false) lets a run in progress finish but stops the runs after it.
      future.cancel(false);
      Logger.d(TAG, "task removed: " + name);
    }
    mTasks.remove(name);
  }
}
