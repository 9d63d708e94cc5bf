/*
 * Robolectric tests cover the floating icon and its menu: showing the icon from the server's icon
 * config, opening the menu by clicking the icon, switching tabs, and every way of closing. Checks
 * cover window layout, loaded URLs, red points and the beacon events each step reports. Helpers
 * find the first view of a type among the icon manager's windows, send MotionEvents directly, and
 * advance the main looper two seconds so animations and delayed posts finish. serve() writes a
 * temporary config file and points the SDK at a new ServerStub for configs the default server does
 * not give. tearDown closes every icon view so each test starts with none attached.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.shell.SdkTestSupport;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.stub.BeaconStub;
import com.tencent.ysdk.stub.ServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    /**
     * The game activity; closing the menu, the back key included, must never finish it.
     */
    private Activity mGame;

    @Before
    public void setUp() {
        mGame = SdkTestSupport.startGame();
        BeaconStub.clear();
    }

    @After
    public void tearDown() {
        // Removes icon and menu windows so a later test's window() lookups do not find this test's
        // views.
        IconManager.getInstance().closeAllView();
    }

    /**
     * Returns the first attached view of the type, or null; showing is asynchronous, so callers
     * await a non-null result.
     */
    private static <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(IconManager.getInstance().getWindowManager());
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static boolean reported(String name, String key, String value) {
        // Calling equals on the expected value means an event lacking the parameter simply does
        // not match.
        return BeaconStub.events().stream().anyMatch(e -> e.name.equals(name) && value.equals(e.params.get(key)));
    }

    private static void settle() {
        // Runs every main-looper task due within two seconds of simulated time, so timed
        // animations and delayed posts have completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static <T extends View> T find(View root, String id) {
        return root.findViewById(Res.id(id));
    }

    /** A server stand-in whose icon config is the given JSON, with no users. */
    private static ServerStub serve(String icon) throws Exception {
        File data = File.createTempFile("icon", ".json");
        // The file is removed when the test JVM exits.
        data.deleteOnExit();
        // Users is an empty map, so only the icon part of the reply comes from the argument.
        Files.write(data.toPath(), ("{\"users\":{},\"icon\":" + icon + "}").getBytes());
        ServerStub server = new ServerStub(data);
        // Port 0 lets the system pick a free port, which url() then reports for the config.
        server.start(0);
        // Callers stop the server; the default server URL has to be loaded again before the
        // default config applies.
        SdkTestSupport.loadConfig("YSDK_SERVER_URL=" + server.url());
        return server;
    }

    private static IconView showIcon() {
        // The config is fetched before the icon is added, so the window appears only later.
        IconApiImpl.getInstance().showIcon();
        SdkTestSupport.await(() -> window(IconView.class) != null);
        return window(IconView.class);
    }

    private static void touch(View v, int action, int x, int y, long time) {
        // Down time and event time are both set to time, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private static FloatMenuView clickIcon(IconView icon) {
        // A down and up at the same point and time counts as a click, not a drag.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10, 0);
        touch(icon, MotionEvent.ACTION_UP, 10, 10, 0);
        SdkTestSupport.await(() -> window(FloatMenuView.class) != null);
        // Settling after the menu window appears lets its tabs, profile and page load.
        settle();
        return window(FloatMenuView.class);
    }

    private static String loaded(FloatMenuView menu) {
        // The last URL the menu's tab browser loaded, read through the Robolectric web view
        // shadow.
        WebBrowserView web = find(menu, "com_tencent_ysdk_icon_web_browser_view");
        return shadowOf((android.webkit.WebView) web.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void showAddsTuckedIconWithConfigPictureAndRedPoint() throws Exception {
        IconView icon = showIcon();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(-lp.width / 2, lp.x);
        assertEquals(92, lp.y);
        ImageView ball = (ImageView) icon.getIconBall();
        SdkTestSupport.await(() -> ball.getDrawable() instanceof BitmapDrawable);
        // The centre pixel of the downloaded picture is compared with the colour expected from the
        // served image.
        assertEquals(0xFF1E88E5, ((BitmapDrawable) ball.getDrawable()).getBitmap().getPixel(24, 24));
        assertEquals(View.VISIBLE, find(icon, "com_tencent_ysdk_icon_icon_redr").getVisibility());
        assertTrue(reported(StatEvent.EVENT_ICON_REQUEST, "param_FailCode", "0"));
        assertTrue(reported(StatEvent.EVENT_ICON_RESPONSE, "param_FailCode", "0"));
        assertTrue(reported("YSDK_Icon_SHOW_ICON", "icon_source", "1"));

        // A config that asks for the preload but has no tabs still shows the icon.
        IconManager.getInstance().closeAllView();
        ServerStub server = serve("{\"show\":true,\"sandboxShow\":true,\"preload\":true,\"pic\":\"icon.png\"}");
        IconView bare = showIcon();
        settle();
        assertNotNull(bare.getParent());
        server.stop();
    }

    @Test
    public void configThatHidesOrIsEmptyAddsNoIcon() throws Exception {
        // A config with show false is answered with FailCode 0, an empty one with 1003, and in
        // both cases no icon is added.
        String[] icons = {"{\"show\":false,\"pic\":\"icon.png\"}", "{}"};
        String[] flags = {"0", "1003"};
        for (int i = 0; i < icons.length; i++) {
            ServerStub server = serve(icons[i]);
            IconApiImpl.getInstance().showIcon();
            String flag = flags[i];
            SdkTestSupport.await(() -> reported(StatEvent.EVENT_ICON_RESPONSE, "param_FailCode", flag));
            // Each server is stopped before the next config is served.
            server.stop();
        }
        SdkTestSupport.await(() -> ShadowLog.getLogsForTag("YSDK MyWindowManager").stream()
                .anyMatch(l -> l.msg.equals("icon can't be showed by config ")));
        // Settling makes sure any delayed add would already have happened before asserting there
        // is no icon.
        settle();
        assertNull(window(IconView.class));
        // Once the config lets it show, the icon that the blocked call built is added.
        SdkTestSupport.loadConfig("YSDK_SERVER_URL=" + SdkTestSupport.server().url());
        assertNotNull(showIcon().getParent());
    }

    @Test
    public void iconClickOpensMenuAndTabClickSwitchesPage() {
        IconView icon = showIcon();
        FloatMenuView menu = clickIcon(icon);
        TextView nick = find(menu, "com_tencent_ysdk_float_window_nick_name");
        ImageView head = find(menu, "com_tencent_ysdk_icon_xiaoxi_icon");
        SdkTestSupport.await(() -> "Example Player".equals(nick.getText().toString())
                && head.getDrawable() instanceof BitmapDrawable);
        ViewGroup tabs = find(menu, "com_tencent_ysdk_icon_float_view_vertical_Item");
        assertEquals(2, tabs.getChildCount());
        MenuItemView news = (MenuItemView) tabs.getChildAt(0);
        MenuItemView gift = (MenuItemView) tabs.getChildAt(1);
        assertEquals("News", news.itemWord.getText().toString());
        // The tab's picture replaces its placeholder once downloaded.
        SdkTestSupport.await(() -> news.picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(news.isSelected() && !gift.isSelected());
        assertEquals(View.GONE, news.redPoint.getVisibility());
        assertEquals(View.VISIBLE, gift.redPoint.getVisibility());
        String url = loaded(menu);
        assertTrue(url, url.startsWith(SdkTestSupport.server().url() + "/page/news?isPreloadUrl=0&uniq_id=1001"));
        assertTrue(url, url.contains("&version=20240601&pkgname=" + menu.getContext().getPackageName()));

        // Clicking the second tab selects it, clears its red point, loads its page and reports its
        // name; with no tab new any more, the icon's red point turns invisible.
        gift.performClick();
        assertTrue(gift.isSelected() && !news.isSelected());
        assertEquals(View.GONE, gift.redPoint.getVisibility());
        assertTrue(loaded(menu).startsWith(SdkTestSupport.server().url() + "/page/gift?"));
        assertTrue(reported("YSDK_Icon_ITEM_ONCLICK", "iconName", "Gifts"));
        assertEquals(View.INVISIBLE, find(icon, "com_tencent_ysdk_icon_icon_redr").getVisibility());
        // Tabs seen at their ts are not new when the config is read again.
        List<MenuItem> items = FloatMenu.getMenuInstance().getMenuItems();
        IconApiImpl.getInstance().showIcon();
        SdkTestSupport.await(() -> FloatMenu.getMenuInstance().getMenuItems() != items);
        // Both tabs were seen at their current ts, so the icon is no longer marked new.
        assertFalse(FloatMenu.getMenuInstance().getIconIsNew());
    }

    @Test
    public void eachWayOfClosingRemovesMenuShowsIconAndReports() {
        IconView icon = showIcon();
        String[] closeTypes = {"1", "2", "3", "2", "2"};
        for (int way = 0; way < closeTypes.length; way++) {
            FloatMenuView menu = clickIcon(icon);
            // Cleared after the menu opens so each round only sees the events from its own close.
            BeaconStub.clear();
            Rect tabs = new Rect();
            // The tab column's place on screen, so the swipe and tap can be aimed relative to it.
            find(menu, "com_tencent_ysdk_icon_float_view_vertical_Item").getGlobalVisibleRect(tabs);
            // Uptime is used as event time so the swipe's speed is measured on the system clock:
            // 50 pixels left in 10 ms.
            long t = SystemClock.uptimeMillis();
            if (way == 0) {
                find(menu, "com_tencent_ysdk_float_window_close_button").performClick();
            } else if (way == 1) {
                find(menu, "com_tencent_ysdk_float_window_empty_area").performClick();
            } else if (way == 2) {
                // As the system delivers it: to the focused window.
                ShadowUiAutomation.injectInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                ShadowUiAutomation.injectInputEvent(new KeyEvent(t, t + 10, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            } else if (way == 3) {
                // A fast swipe left inside the tab column, right of the tabs.
                touch(menu, MotionEvent.ACTION_DOWN, tabs.right - 10, tabs.centerY(), t);
                touch(menu, MotionEvent.ACTION_MOVE, tabs.right - 60, tabs.centerY(), t + 10);
                touch(menu, MotionEvent.ACTION_UP, tabs.right - 60, tabs.centerY(), t + 20);
            } else {
                // A tap above the tab column, on the nickname.
                touch(menu, MotionEvent.ACTION_DOWN, tabs.left + 60, tabs.top - 30, t);
                touch(menu, MotionEvent.ACTION_UP, tabs.left + 60, tabs.top - 30, t + 50);
            }
            settle();
            String closeType = closeTypes[way];
            SdkTestSupport.await(() -> reported("YSDK_Icon_FLOAT_CLOSE", "closeType", closeType));
            assertTrue(reported("YSDK_Icon_FLOAT_TAB_DURATION", "iconName", "News"));
            assertNull(menu.getParent());
            // Alpha above zero means the icon was shown again after the menu closed.
            assertTrue(icon.getAlpha() > 0);
            assertFalse(mGame.isFinishing());
        }
    }

    @Test
    public void browserCloseTypesMapToMenuCloseTypes() {
        IconView icon = showIcon();
        int[] triggers = {3, 2, 4};
        String[] closeTypes = {"3", "2", "1"};
        for (int i = 0; i < triggers.length; i++) {
            WebBrowserView web = find(clickIcon(icon), "com_tencent_ysdk_icon_web_browser_view");
            web.closeH5(triggers[i]);
            String closeType = closeTypes[i];
            SdkTestSupport.await(() -> reported("YSDK_Icon_FLOAT_CLOSE", "closeType", closeType));
            // Closing destroys the menu's web view, so the next round starts with new views.
            settle();
            // Views are rebuilt each round; showIconWindow adds the icon without waiting, so it is
            // read back at once.
            IconManager.getInstance().closeAllView();
            IconManager.getInstance().showIconWindow(null);
            icon = window(IconView.class);
        }
    }
}
