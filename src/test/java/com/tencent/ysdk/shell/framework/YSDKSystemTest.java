/*
 * Robolectric tests of the SDK's startup and of paths across modules: module lookup and lifecycle
 * forwarding to the anti-addiction timer and to an open web panel, StatHelper's fields arriving at
 * BeaconStub, queryUserInfo against the test server, and the defaults of Config and the URL
 * helper. Config, the singletons and the recorded events outlive a test, so tearDown ends the
 * anti-addiction game, closes any panel in mBrowser and the icon views, switches anti-addiction
 * and sandbox back off, and clears events. Without that reset, switches set by one test would leak
 * into the next.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.SdkTestSupport;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.stub.BeaconStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class YSDKSystemTest {
    /**
     * Only the lifecycle test opens a panel here; tearDown closes it when set.
     */
    private YSDKWebBrowser mBrowser;

    @After
    public void tearDown() {
        // Checked for null, since the lookup can find no module under this name.
        AntiAddictModule anti = (AntiAddictModule) YSDKSystem.getInstance().getModule("antiAddiction");
        if (anti != null) {
            anti.setGameEnd();
        }
        if (mBrowser != null) {
            mBrowser.closeFromOuter();
            SdkTestSupport.idle();
        }
        IconManager.getInstance().closeAllView();
        // Both switches go back to off, so the next test's startGame sees them disabled unless it
        // loads its own values first.
        SdkTestSupport.loadConfig("YSDK_ANTIADDICTION_SWITCH=0", "YSDK_SANDBOX_SWITCH=0");
        BeaconStub.clear();
    }

    @Test
    public void startFindsModulesAndPassesLifecycleOn() {
        // Loaded before startGame, so the switch is already on when the SDK starts and the
        // activity resumes.
        SdkTestSupport.loadConfig("YSDK_ANTIADDICTION_SWITCH=1");
        Activity activity = SdkTestSupport.startGame();
        YSDKSystem system = YSDKSystem.getInstance();
        assertTrue(system.getModule("stat") instanceof StatInterface);
        AntiAddictModule anti = (AntiAddictModule) system.getModule("antiAddiction");
        assertTrue(YSDKLifeCycle.isForeground());
        // The game is started while in the foreground, so the pause and resume below can be
        // checked against the YSDKGameDuration task.
        assertTrue(anti.setGameStart());
        // A panel is opened so the pause and resume below can be checked against its WebView's
        // pause and resume calls.
        mBrowser = YSDKWebBrowserManager.getInstance(activity, 0, 0, 2);
        ShadowWebView web = shadowOf(((WebBrowserView) mBrowser.getView()).getWebView());

        SdkTestSupport.controller().pause();
        assertFalse(YSDKLifeCycle.isForeground());
        assertNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
        assertTrue(web.wasOnPauseCalled());

        SdkTestSupport.controller().resume();
        assertTrue(YSDKLifeCycle.isForeground());
        assertNotNull(TaskManager.getInstance().getTaskByName("YSDKGameDuration"));
        assertTrue(web.wasOnResumeCalled());
    }

    @Test
    public void statHelperReachesCarrierWithDeviceFields() {
        // Written as "true" rather than 1. StatModule's init passes this switch to
        // BeaconStub.setSandbox, and event.sandbox below shows that it arrived.
        SdkTestSupport.loadConfig("YSDK_SANDBOX_SWITCH=true");
        Activity activity = SdkTestSupport.startGame();
        // The permission and device id are set after startGame because getIMEI reads them at
        // report time. clear() then drops events recorded during startup.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        BeaconStub.clear();

        // Flag 3 and timestamp 42 come back as the strings "3" and "42" below.
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Test_Event", 3, "test detail",
                Collections.singletonMap("k", "v"), 42L, true);

        BeaconStub.Event event = BeaconStub.events().stream()
                .filter(e -> e.name.equals("YSDK_Test_Event")).findFirst().get();
        Map<String, String> p = event.params;
        assertTrue(event.sandbox);
        assertTrue(event.realTime);
        assertEquals("v", p.get("k"));
        assertEquals("3", p.get(StatInterface.EVENT_PARAM_ERRORCODE));
        assertEquals("test detail", p.get(StatInterface.EVENT_PARAM_DETAILMSG));
        assertEquals("42", p.get(StatInterface.LOG_PARAM_TIMESTAMP));
        assertEquals("860000000000001", p.get(StatInterface.LOG_PARAM_IMEI));
        assertEquals(SdkTestSupport.OPEN_ID, p.get(StatInterface.LOG_PARAM_OPEN_ID));
        assertEquals(YSDKSystem.getInstance().getVersion(), p.get(StatInterface.LOG_DEVICE_PARAM_YSDK_VERSION));
        // Brand, model, OS version and resolution depend on the Robolectric device, so only their
        // presence is checked.
        for (String key : new String[] {StatInterface.LOG_DEVICE_PARAM_BRAND, StatInterface.LOG_DEVICE_PARAM_MODEL,
                StatInterface.LOG_DEVICE_PARAM_OS_VERSION, StatInterface.LOG_DEVICE_PARAM_RESOLUTION}) {
            assertNotNull(key, p.get(key));
        }
    }

    @Test
    public void queryUserInfoGivesServerUserOnUiThreadOrFailure() {
        // The first query goes to the test server set up by startGame; the expected nickname and
        // picture come from its data file.
        SdkTestSupport.startGame();
        UserRelationRet ret = queryUserInfo();
        assertEquals(0, ret.ret);
        assertEquals(1, ret.info_type);
        assertEquals(1, ret.persons.size());
        PersonInfo info = ret.persons.firstElement();
        assertEquals("Example Player", info.nickName);
        assertEquals(SdkTestSupport.server().url() + "/pic/head.png", info.pictureMiddle);

        // Changed after start, and the next request follows it. Port 1 on loopback is expected to
        // refuse the connection, yet the listener is still called with a non-zero ret.
        SdkTestSupport.loadConfig("YSDK_SERVER_URL=http://127.0.0.1:1");
        assertNotEquals(0, queryUserInfo().ret);
    }

    private static UserRelationRet queryUserInfo() {
        AtomicReference<UserRelationRet> got = new AtomicReference<>();
        // The callback runs while await idles the main looper, so a failed looper assertion
        // surfaces through await and fails the test.
        UserApi.getInstance().queryUserInfo(ePlatform.QQ, r -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            got.set(r);
        });
        SdkTestSupport.await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void configDefaultsAndUrlMerge() {
        // Absent keys fall back to the defaults given: true for a switch, "def" for a value.
        assertTrue(Config.isSwitchEnabled("YSDK_ABSENT_KEY", true));
        assertEquals("def", Config.readConfig("YSDK_ABSENT_KEY", "def"));
        // marge joins with "?" when the URL has no query and with "&" when it has one; an empty
        // base URL stays empty instead of becoming a bare query.
        assertEquals("http://h/p?a=1&b=2", YSDKURLUtils.marge("http://h/p", "a=1&b=2"));
        assertEquals("http://h/p?x=0&a=1", YSDKURLUtils.marge("http://h/p?x=0", "a=1"));
        assertEquals("", YSDKURLUtils.marge("", "a=1"));
    }
}
