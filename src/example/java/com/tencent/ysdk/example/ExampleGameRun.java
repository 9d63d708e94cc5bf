package com.tencent.ysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Runs the example game on Robolectric's Android for a few seconds, with the log on stdout, so the
 * SDK's start, its requests to the server stand-in and the icon window can be seen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    private static final long PLAY_MS = 4000;

    @Test
    public void play() throws InterruptedException {
        // Sends android.util.Log output to stdout, so the SDK's log shows in the launcher's
        // console.
        ShadowLog.stream = System.out;
        ActivityController<ExampleGameActivity> game =
                Robolectric.buildActivity(ExampleGameActivity.class).setup();
        long end = System.currentTimeMillis() + PLAY_MS;
        // Wall-clock loop that idles the main looper every 50 ms. Work the SDK posts to the UI
        // thread from worker threads then runs during the 4 s; one idle would miss replies that
        // arrive later.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        WindowManager windowManager =
                (WindowManager) game.get().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
        // Lists every window added through the window manager, the icon's included.
        for (View window : windows.getViews()) {
            System.out.println("ExampleGame: window " + window.getClass().getSimpleName()
                    + " at " + window.getLayoutParams());
        }
        // The full teardown also delivers the pause to YSDKLifeCycle.
        game.pause().stop().destroy();
    }
}
