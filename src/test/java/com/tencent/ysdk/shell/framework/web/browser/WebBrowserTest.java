/*
 * Robolectric tests of the in-game web panel opened through IntentRouter.commonJump. They cover
 * placement and sizing from extra parameters, delayed showing, panels that are not added to a
 * window, the four close triggers, error-page retry, share scenes, and forwarding of lifecycle and
 * file-chooser results. setUp starts the game and clears recorded events; tearDown closes every
 * panel opened through open() and clears the window-size property. mListener records page start,
 * page finish and close triggers, which tests compare as lists, and load() drives page start and
 * finish through the WebView client directly instead of over the network.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import static com.tencent.ysdk.shell.SdkTestSupport.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.tencent.ysdk.shell.SdkTestSupport;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.stub.BeaconStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    /**
     * ShadowWebView only records the loaded URL, so page events come from load(), not from
     * fetching this address.
     */
    private static final String URL = "http://127.0.0.1/page/a.html";
    /**
     * Robolectric's window manager reads this property. tearDown clears it, so only the test that
     * sets it lays windows out at their requested size.
     */
    private static final String REQUESTED_SIZE = "robolectric.windowManager.useRequestedSize";
    private Activity mActivity;
    /**
     * Stays null unless a test fills it; it is passed to commonJump as the scene configs.
     */
    private HashMap<String, String> mScenes;
    private final List<String> mPages = new ArrayList<>();
    private final List<Integer> mCloses = new ArrayList<>();
    /**
     * Every panel made by open() is recorded here for tearDown; panels from direct commonJump
     * calls are not.
     */
    private final List<YSDKWebBrowser> mOpened = new ArrayList<>();

    private final YSDKWebBrowser.OnBrowserStateChangeListener mListener = new YSDKWebBrowser.OnBrowserStateChangeListener() {
        public void onPageStart() { mPages.add("start"); }
        public void onPageFinish() { mPages.add("finish"); }
        public void onClose(int trigger) { mCloses.add(trigger); }
    };

    @Before
    public void setUp() {
        mActivity = SdkTestSupport.startGame();
        BeaconStub.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(REQUESTED_SIZE);
        for (YSDKWebBrowser b : mOpened) {
            b.closeFromOuter();
        }
        idle();
    }

    /**
     * Arguments come in key-value pairs at even and odd positions, so open("a", "1") sends {a=1};
     * an odd count throws. Every panel opened here is type 2 and gets the shared listener.
     */
    private YSDKWebBrowser open(String... kv) {
        HashMap<String, String> extra = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            extra.put(kv[i], kv[i + 1]);
        }
        YSDKWebBrowser b = IntentRouter.commonJump(mActivity, URL, mScenes, 2, extra, mListener);
        mOpened.add(b);
        idle();
        return b;
    }

    private static WebBrowserView view(YSDKWebBrowser b) {
        return (WebBrowserView) b.getView();
    }

    private static ShadowWebView web(YSDKWebBrowser b) {
        return shadowOf((WebView) view(b).getWebView());
    }

    private static View find(YSDKWebBrowser b, String id) {
        return b.getView().findViewById(Res.id(id));
    }

    /**
     * Calls start and then finish, in that order, which the listener records as "start", "finish"
     * and which also produces the load stat events.
     */
    private static void load(YSDKWebBrowser b) {
        WebView w = view(b).getWebView();
        shadowOf(w).getWebViewClient().onPageStarted(w, URL, null);
        shadowOf(w).getWebViewClient().onPageFinished(w, URL);
    }

    private static long count(String event) {
        return BeaconStub.events().stream().filter(e -> e.name.equals(event)).count();
    }

    /**
     * Compares container width and height with the window's x and y as one list, so a failure
     * shows all four values together.
     */
    private static void assertSize(YSDKWebBrowser b, int w, int h, int x, int y) {
        ViewGroup.LayoutParams c = find(b, "com_tencent_ysdk_icon_h5_container").getLayoutParams();
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) b.getView().getLayoutParams();
        assertEquals(asList(w, h, x, y), asList(c.width, c.height, p.x, p.y));
    }

    @Test
    public void openAddsCentredSizedWindowLoadsAndReports() {
        // Robolectric then lays windows out as Android does, pulling a full-screen window to (0,0).
        System.setProperty(REQUESTED_SIZE, "true");
        // 80 and 50 are percentages of screen width and height, so a 480-pixel-wide screen gives a
        // 384-pixel container.
        YSDKWebBrowser b = open("webview_portrait_width", "80", "webview_portrait_height", "50");
        assertNotNull(b.getView().getParent());
        int sw = ViewUtils.getScreenWindowWidth(mActivity);
        View container = find(b, "com_tencent_ysdk_icon_h5_container");
        int[] at = new int[2];
        container.getLocationOnScreen(at);
        assertEquals(sw * 80 / 100, container.getWidth());
        // The left margin equals the right margin, meaning the container is centred horizontally.
        assertEquals(at[0], sw - at[0] - container.getWidth());
        assertEquals(URL, web(b).getLastLoadedUrl());
        load(b);
        assertEquals(asList("start", "finish"), mPages);
        assertEquals(1, count(WebViewStatHelper.EVENT_LOAD_START));
        assertEquals(1, count(WebViewStatHelper.EVENT_LOAD_TIME));

        // With the showed-delay flag, the panel stays out of the window until load() finishes its
        // page.
        YSDKWebBrowser delayed = open("webview_showed_delay", "true");
        assertNull(delayed.getView().getParent());
        load(delayed);
        assertNotNull(delayed.getView().getParent());
    }

    /** A game whose window is gone: Android refuses to add panels to it. */
    public static class GoneGame extends Activity {
        /**
         * Only the window service is wrapped. addView throws the BadTokenException Android raises
         * for a window that is gone, and every other call goes to the real WindowManager.
         */
        @Override
        public Object getSystemService(String name) {
            Object wm = super.getSystemService(name);
            return !WINDOW_SERVICE.equals(name) ? wm : Proxy.newProxyInstance(getClassLoader(),
                    new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("addView")) {
                            throw new WindowManager.BadTokenException("is your activity running?");
                        }
                        return method.invoke(wm, args);
                    });
        }
    }

    @Test
    public void panelsNotAddedToWindowOpenAndCloseWithoutError() {
        // Type 16 is not added to a window: the game puts the page in its own layout.
        YSDKWebBrowser inLayout = IntentRouter.commonJump(mActivity, URL, mScenes, 16, null, mListener);
        // A type 16 panel comes back with no parent; the test adds it to the activity's content
        // view itself.
        assertNull(inLayout.getView().getParent());
        // visible() attaches the activity's window, so adding to the content view lays the panel
        // out.
        SdkTestSupport.controller().visible();
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(inLayout.getView());
        idle();
        // Closing from outside reports trigger 4, and the WebView is released afterwards.
        inLayout.closeFromOuter();
        idle();
        assertEquals(asList(4), mCloses);
        assertNull(view(inLayout).getWebView());

        // commonJump on this activity must not throw; it still returns a panel, which just has no
        // parent.
        Activity gone = Robolectric.buildActivity(GoneGame.class).create().start().resume().get();
        assertNull(IntentRouter.commonJump(gone, URL, mScenes, 2, null, mListener).getView().getParent());
    }

    @Test
    public void everyCloseWayClosesOnceAndReports() {
        // Triggers run in order: 1 close button, 2 tap on the panel's root view outside the page,
        // 3 back key, 4 closeFromOuter. mCloses must list them in that same order.
        for (int trigger = 1; trigger <= 4; trigger++) {
            YSDKWebBrowser b = open();
            load(b);
            if (trigger == 1) {
                view(b).mCloseBtn.performClick();
            } else if (trigger == 2) {
                b.getView().performClick();
            } else if (trigger == 3) {
                KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // When the page can go back, back navigates instead of closing; only the second
                // back press, with no history, closes the panel.
                web(b).setCanGoBack(true);
                b.getView().dispatchKeyEvent(back);
                assertEquals(1, web(b).getGoBackInvocations());
                web(b).setCanGoBack(false);
                b.getView().dispatchKeyEvent(back);
            } else {
                b.closeFromOuter();
            }
            idle();
            // A second close after each first one must add nothing, which the counts of 4 below
            // check.
            b.closeFromOuter();
            idle();
            assertNull(b.getView().getParent());
        }
        assertEquals(asList(1, 2, 3, 4), mCloses);
        assertEquals(4, count(WebViewStatHelper.EVENT_CLOSE));
        assertEquals(4, count(WebViewStatHelper.EVENT_DURATION));
    }

    @Test
    public void errorPageRetryReloadsOwnPageOrFailingUrl() {
        YSDKWebBrowser b = open();
        WebView w = view(b).getWebView();
        View error = find(b, "com_tencent_ysdk_icon_errorpage");
        // The error page shows and the WebView becomes INVISIBLE; retry on the panel's own error
        // page reloads the current page.
        b.showErrorPage(true);
        assertEquals(asList(View.VISIBLE, View.INVISIBLE), asList(error.getVisibility(), w.getVisibility()));
        find(b, "com_tencent_ysdk_errorpage_retry").performClick();
        assertEquals(asList(View.GONE, View.VISIBLE, 1), asList(error.getVisibility(), w.getVisibility(),
                web(b).getReloadInvocations()));

        String failing = "http://127.0.0.1/page/missing.html";
        // After a load error on another URL, retry loads that failing URL instead of reloading, as
        // the last loaded URL shows.
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net error", failing);
        assertEquals(asList(View.VISIBLE, View.INVISIBLE), asList(error.getVisibility(), w.getVisibility()));
        assertEquals(1, count(StatEvent.EVENT_WEBVIEW_LOAD_ERROR));
        find(b, "com_tencent_ysdk_errorpage_retry").performClick();
        assertEquals(asList(View.GONE, View.VISIBLE), asList(error.getVisibility(), w.getVisibility()));
        assertEquals(failing, web(b).getLastLoadedUrl());
    }

    @Test
    public void pageShareReachesRegisteredManagerWithSceneConfig() {
        mScenes = new HashMap<>();
        // The scene config string must reach the manager unchanged, and the manager can be
        // registered after the panel is open.
        mScenes.put("invite", "{\"title\":\"Join\"}");
        YSDKWebBrowser b = open();
        List<String> shared = new ArrayList<>();
        b.regOnShareSceneManager((scene, config) -> shared.add(scene + config));
        ((YSDKJsBridge) web(b).getJavascriptInterface(YSDKJsBridge.NAME)).share("invite");
        assertEquals(asList("invite{\"title\":\"Join\"}"), shared);
    }

    @Test
    public void otherPublicCallsAndLifecycleReachOpenPanel() {
        YSDKWebBrowser b = open();
        WebView w = view(b).getWebView();
        int sw = ViewUtils.getScreenWindowWidth(mActivity);
        // -1 for both sizes makes the container and the window as wide as the screen.
        b.setSize(-1, -1);
        b.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);
        b.loadURL(URL);
        assertEquals(sw, find(b, "com_tencent_ysdk_icon_h5_container").getLayoutParams().width);
        assertEquals(sw, b.getView().getLayoutParams().width);
        b.hideCloseButton();
        b.setVisibility(View.GONE);
        idle();
        assertEquals(asList(View.GONE, View.GONE), asList(view(b).mCloseBtn.getVisibility(), b.getView().getVisibility()));

        // Pause and resume of the activity must reach this panel's WebView.
        SdkTestSupport.controller().pause();
        SdkTestSupport.controller().resume();
        assertEquals(asList(true, true), asList(shadowOf(w).wasOnPauseCalled(), shadowOf(w).wasOnResumeCalled()));

        Uri[][] chosen = new Uri[1][];
        // The file chooser starts an activity for result. Passing its request code to
        // YSDKLifeCycle.onActivityResult is what delivers the chosen Uri to the page's callback.
        shadowOf(w).getWebChromeClient().onShowFileChooser(w, uris -> chosen[0] = uris, null);
        int requestCode = shadowOf(mActivity).getNextStartedActivityForResult().requestCode;
        Uri file = Uri.parse("content://files/1");
        YSDKLifeCycle.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }

    @Test
    public void setSizeRulesAndOutsideTapRule() {
        int sw = ViewUtils.getScreenWindowWidth(mActivity);
        int sh = ViewUtils.getScreenWindowHeightByActivity(mActivity);
        YSDKWebBrowser b = open("webview_outer_close", "false");
        // The portrait default is 90% by 70%, centred, so x is half of the 10% left over. For a
        // 480 by 800 screen: 432 by 560 at 24, 120.
        assertSize(b, sw * 90 / 100, sh * 70 / 100, sw * 10 / 200, sh * 30 / 200);
        // With outer close set to false, neither a tap on the root view nor one on the container
        // closes the panel.
        b.getView().performClick();
        find(b, "com_tencent_ysdk_icon_h5_container").performClick();
        idle();
        assertEquals(0, mCloses.size());
        // Width -1 makes the panel fill the screen at 0,0 even with height 50.
        assertSize(open("webview_portrait_width", "-1", "webview_portrait_height", "50"), sw, sh, 0, 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void setSizeDefaultInLandscape() {
        int sw = ViewUtils.getScreenWindowWidth(mActivity);
        int sh = ViewUtils.getScreenWindowHeightByActivity(mActivity);
        // The landscape default is 70% by 85%, centred. For an 800 by 480 screen: 560 by 408 at
        // 120, 36.
        assertSize(open(), sw * 70 / 100, sh * 85 / 100, sw * 30 / 200, sh * 15 / 200);
    }
}
