/*
 * Robolectric tests cover the floating icon's bubble wrapper: dragging, snapping to an edge, the
 * stored position, the close-area dialog, hiding and showing, the red point, bubbles, display
 * cutouts, the H5 browser and its error page, and the edge and clamp rules. start() launches the
 * game, records the screen width and height, shows the icon and settles until it is tucked. lp()
 * reads the view's own params, which the SDK changes in place, while placed() reads the window
 * manager's copy. Touch helpers idle after each event so moves are applied before the asserts.
 * tearDown closes all views and clears the Robolectric sizing property.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import static com.tencent.ysdk.shell.SdkTestSupport.OPEN_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.SdkTestSupport;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;
import com.tencent.ysdk.stub.BeaconStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IconViewTest {
    /**
     * Robolectric property that sizes and places windows by their requested params; it is cleared
     * in tearDown so other tests keep the default behaviour.
     */
    private static final String REQUESTED_SIZE = "robolectric.windowManager.useRequestedSize";
    private Activity mActivity;
    /**
     * Screen width from ViewUtils, the bound that snapping and clamping are checked against.
     */
    private int mW;
    /**
     * Screen height for the same checks, taken for the activity.
     */
    private int mH;

    @After
    public void tearDown() {
        IconManager.getInstance().closeAllView();
        System.clearProperty(REQUESTED_SIZE);
    }

    /** Starts the game, runs the icon's start and waits until the icon is tucked at its edge. */
    private IconViewBubbleWrapper start() {
        mActivity = SdkTestSupport.startGame();
        mW = ViewUtils.getScreenWindowWidth(mActivity);
        mH = ViewUtils.getScreenWindowHeightByActivity(mActivity);
        IconApiImpl.getInstance().showIcon();
        SdkTestSupport.await(() -> icon() != null);
        settle();
        return icon();
    }

    private static IconViewBubbleWrapper icon() {
        return find(IconViewBubbleWrapper.class);
    }

    private static <T> T find(Class<T> type) {
        // First attached view of the type among the icon manager's windows, or null if none.
        ShadowWindowManagerImpl wm = Shadow.extract(IconManager.getInstance().getWindowManager());
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams lp(View icon) {
        return (WindowManager.LayoutParams) icon.getLayoutParams();
    }

    /** Where the window manager holds the icon's window, not the SDK's params that it changes in place. */
    private static WindowManager.LayoutParams placed(View icon) {
        return icon.getViewRootImpl().mWindowAttributes;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void touch(View icon, int action, int x, int y) {
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling after each event applies any posted position update before the caller asserts.
        SdkTestSupport.idle();
    }

    /** Drags the icon onto the close area, wherever it shows on the screen, and lets go. */
    private static void dragToCloseArea(View icon) {
        // A pointer move of d moves the window by d, so pointer x = 100 + (area x + 100 - x0)
        // places the window 100 right of the close area's left, and y likewise 10 below its top.
        int x0 = placed(icon).x;
        int y0 = placed(icon).y;
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        // This first move starts the drag; the close area's position is read only after it.
        touch(icon, MotionEvent.ACTION_MOVE, 150, 150);
        int[] area = new int[2];
        find(FloatMenuBG.class).getLocationOnScreen(area);
        int x = 100 + area[0] + 100 - x0;
        int y = 100 + area[1] + 10 - y0;
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void dragMovesSnapsStoresAndClosesOnce() {
        // Robolectric then places windows by their gravity, as Android does.
        System.setProperty(REQUESTED_SIZE, "true");
        IconViewBubbleWrapper icon = start();
        WindowManager.LayoutParams lp = placed(icon);
        int w = icon.getLayoutViewWidth();
        int x0 = lp.x;
        int y0 = lp.y;
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        touch(icon, MotionEvent.ACTION_MOVE, 180, 140);
        // Moving from (100, 100) to (180, 140) shifts the window by 80 and 40.
        assertEquals(x0 + 80, lp.x);
        assertEquals(y0 + 40, lp.y);
        // Let go near the right side: it snaps there, half outside, and the spot is stored.
        touch(icon, MotionEvent.ACTION_MOVE, 100 + mW - w - 10 - x0, 140);
        touch(icon, MotionEvent.ACTION_UP, 100 + mW - w - 10 - x0, 140);
        settle();
        assertEquals(mW - w / 2, lp.x);
        assertEquals(y0 + 40, lp.y);
        // The stored spot equals the snapped position, which is what a new icon window starts
        // from.
        assertEquals(lp.x, IconViewStorageHelper.getLocationXFromStorage(OPEN_ID));
        assertEquals(lp.y, IconViewStorageHelper.getLocationYFromStorage(OPEN_ID));
        IconManager.getInstance().closeAllView();
        IconManager.getInstance().showIconWindow(null);
        SdkTestSupport.idle();
        icon = icon();
        assertEquals(mW - w / 2, placed(icon).x);
        assertEquals(y0 + 40, placed(icon).y);

        // On the close area: the dialog asks; keep puts it back where the drag began.
        settle();
        // Captured after settling so it is the resting, tucked position, not one mid-animation.
        Point before = new Point(placed(icon).x, placed(icon).y);
        dragToCloseArea(icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(Res.id("com_tencent_ysdk_icon_close_dialog_keep")).performClick();
        settle();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(before, new Point(placed(icon).x, placed(icon).y));
        // Hide: it is hidden, and the next drop there hides it without asking.
        dragToCloseArea(icon);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(Res.id("com_tencent_ysdk_icon_close_dialog_hide")).performClick();
        assertEquals(View.GONE, icon.getVisibility());
        IconManager.getInstance().closeAllView();
        IconManager.getInstance().showIconWindow(null);
        settle();
        icon = icon();
        dragToCloseArea(icon);
        // The latest dialog is still the old one, so no new dialog was shown for this drop.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void otherPublicCalls() {
        IconViewBubbleWrapper icon = start();
        IconManager manager = IconManager.getInstance();
        WindowManager.LayoutParams lp = lp(icon);
        int w = icon.getLayoutViewWidth();
        assertEquals(-w / 2, lp.x);

        manager.hideIconWindow();
        settle();
        // Settling lets the fade finish before alpha is checked.
        assertEquals(0f, icon.getAlpha(), 0.01f);

        // Pops fully into view at full opacity, then tucks again.
        manager.resetAndShowIconWindow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, lp.x);
        assertEquals(1f, icon.getAlpha(), 0.01f);
        settle();
        assertEquals(-w / 2, lp.x);

        View red = icon.findViewById(Res.id("com_tencent_ysdk_icon_icon_redr"));
        assertEquals(View.VISIBLE, red.getVisibility());
        for (MenuItem item : FloatMenu.getMenuInstance().getMenuItems()) {
            item.setIsNew(false);
        }
        manager.updateIconViewRedPoint();
        // With no tab marked new, updating hides the red point.
        assertEquals(View.INVISIBLE, red.getVisibility());

        MsgItem msg = new MsgItem();
        msg.content = "Your gift is ready";
        manager.showIconBubble(msg);
        TextView bubble = icon.findViewById(Res.id("com_tencent_ysdk_icon_bubble_text"));
        assertEquals(msg.content, bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // While the bubble shows the icon sits at x 0, fully on screen, and the window is wider
        // than the icon.
        assertEquals(0, lp.x);
        assertTrue(lp.width > w);
        assertTrue(BeaconStub.events().stream().anyMatch(e -> e.name.equals("YSDK_Bubble_Show")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After five seconds the bubble is gone, the width returns to the icon's own, and a later
        // settle tucks it again.
        assertEquals(View.GONE, bubble.getVisibility());
        assertEquals(w, lp.width);
        settle();
        assertEquals(-w / 2, lp.x);

        // A cutout on the left keeps the icon clear of it unless the app supports the notch.
        shadowOf(mActivity.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(30, 0, 0, 0), null, null, null, null));
        manager.setNotchSupport(false);
        manager.resetAndShowIconWindow();
        settle();
        // A 30-pixel left cutout shifts the tucked x from -w / 2 to 30 - w / 2 unless notch
        // support is on.
        assertEquals(30 - w / 2, lp.x);
        manager.setNotchSupport(true);
        manager.resetAndShowIconWindow();
        settle();
        assertEquals(-w / 2, lp.x);

        YSDKWebBrowser browser = manager.loadUrlInH5("http://127.0.0.1/page/a.html");
        android.webkit.WebView web = browser.getView().findViewById(Res.id("com_tencent_ysdk_icon_webView"));
        // The page is loaded with a version parameter appended to the given URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/page/a.html?version="));
        View error = browser.getView().findViewById(Res.id("com_tencent_ysdk_icon_errorpage"));
        manager.showErrorPage(true);
        assertEquals(View.VISIBLE, error.getVisibility());
        manager.showErrorPage(false);
        assertEquals(View.GONE, error.getVisibility());

        manager.closeAllView();
        assertEquals(null, icon());
        // closeAllView also drops the manager, so getInstance returns a new one.
        assertNotSame(manager, IconManager.getInstance());
    }

    @Test
    public void edgeClampAndInitCorrectRules() {
        IconViewBubbleWrapper icon = start();
        int w = icon.getLayoutViewWidth();
        int h = icon.getLayoutViewHeight();
        Rect screen = new Rect(0, 0, 320, 470);
        assertEquals(0, IconViewUtils.getIconViewEdgeByLocation(icon, 10, 200, screen));
        assertEquals(1, IconViewUtils.getIconViewEdgeByLocation(icon, 320 - w - 10, 200, screen));
        assertEquals(2, IconViewUtils.getIconViewEdgeByLocation(icon, 150, 5, screen));
        assertEquals(3, IconViewUtils.getIconViewEdgeByLocation(icon, 150, 470 - h - 5, screen));

        IconViewTouchStrategy strategy = icon.getIconViewTouchStrategy();
        Point p = new Point(-50, -50);
        strategy.correctLocation(icon, p);
        assertEquals(new Point(0, 0), p);
        p.set(mW + 50, mH + 50);
        strategy.correctLocation(icon, p);
        assertEquals(new Point(mW - w, mH - h), p);
        p.set(40, 60);
        strategy.correctLocation(icon, p);
        assertEquals(new Point(40, 60), p);
        shadowOf(mActivity.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 24, 0, 0), null, null, null, null));
        p.set(-50, -50);
        // With a 24-pixel top cutout, forceCorrectLocation clamps y to 24 rather than 0.
        strategy.forceCorrectLocation(icon, p);
        assertEquals(new Point(0, 24), p);

        // Stored spot nearest to each edge -> tucked half outside that edge.
        int[][] stored = {{5, 200}, {mW - w / 2, 200}, {150, 1}, {150, mH - h / 2}};
        // Each stored spot keeps its other coordinate and is shown half outside the nearest edge,
        // at -w / 2, mW - w / 2, -h / 2 or mH - h / 2.
        int[][] shown = {{-w / 2, 200}, {mW - w / 2, 200}, {150, -h / 2}, {150, mH - h / 2}};
        for (int edge = 0; edge < 4; edge++) {
            IconManager.getInstance().closeAllView();
            // The spot is stored before the window is added, so the new icon starts from it.
            IconViewStorageHelper.updateIconViewLocation(OPEN_ID, stored[edge][0], stored[edge][1]);
            IconManager.getInstance().showIconWindow(null);
            WindowManager.LayoutParams lp = lp(icon());
            assertEquals("edge " + edge, new Point(shown[edge][0], shown[edge][1]), new Point(lp.x, lp.y));
        }
    }
}
