/*
 * Shared helper for the Robolectric tests. server() starts one ServerStub per JVM from a JSON data
 * file. startGame creates an activity, initialises YSDKSystem with it, points the server URL
 * config at that server, installs a QQ login record for OPEN_ID, and only then starts and resumes
 * the activity. The controller stays in a static field so tests can pause and resume that same
 * activity later. idle drains the main looper, and await polls a condition with an idle before
 * each try.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.stub.ServerStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK the way a game does (init in onCreate, a signed-in user, then resume) against the
 * server stand-in on a free loopback port.
 */
public final class SdkTestSupport {
    public static final String OPEN_ID = "example_open_id";

    private static ServerStub sServer;
    private static ActivityController<Activity> sController;

    private SdkTestSupport() {
    }

    /**
     * Built on the first call and reused by every later test in the JVM; synchronized so two
     * callers can't start two servers. A start failure surfaces as IllegalStateException.
     */
    public static synchronized ServerStub server() {
        if (sServer == null) {
            try {
                // The path is relative to the working directory of the test run.
                sServer = new ServerStub(new File("stubs/server-data.json"));
                // Port 0 lets the system pick a free port; url() then reports the real one.
                sServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    public static Activity startGame() {
        sController = Robolectric.buildActivity(Activity.class).create();
        Activity activity = sController.get();
        YSDKSystem.getInstance().init(activity);
        // The URL and the login record are set before start and resume, so whatever the SDK does
        // on resume already sees both.
        loadConfig("YSDK_SERVER_URL=" + server().url());
        UserLoginRet record = new UserLoginRet();
        record.open_id = OPEN_ID;
        record.platform = ePlatform.QQ.val();
        UserApi.getInstance().setLoginRecord(record);
        sController.start().resume();
        // Runs the work that resume posted to the main looper before the activity is handed back.
        idle();
        return activity;
    }

    public static ActivityController<Activity> controller() {
        return sController;
    }

    public static void loadConfig(String... keyEqualsValue) {
        // For example, loadConfig("A=1", "B=2") loads the text "A=1\nB=2".
        String text = String.join("\n", keyEqualsValue);
        Config.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier cond) {
        // The deadline is 5 s from now. Each try idles first, so results that background work
        // posted to the main looper run before the check.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("condition not met within 5 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without failing, leaving the caller to
                // see the condition unmet.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
