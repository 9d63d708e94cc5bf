package com.tencent.ysdk.shell.libware.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the SDK's work off and on the UI thread.
 */
public class YSDKThreadManager {
    private static final YSDKThreadManager sInstance = new YSDKThreadManager();

    public static YSDKThreadManager getInstance() {
        return sInstance;
    }

    /**
     * Runs task on a new worker thread.
     */
    public void start(Runnable task) {
        Thread thread = new Thread(task, "YSDK_Worker");
        // Daemon, so a running task does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public void runOnUIThread(Runnable task) {
        // Always posts, even from the UI thread, so the task runs later and never inline.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
