/*
 * Runs a process-wide singleton that puts a draggable floating icon, a slide-out menu panel and a
 * bottom drop-target background into the host activity's window manager as application panel
 * windows. Touches on the icon come back through a touch-strategy callback. A drag moves the icon
 * window and shows the background; a drop onto the background hides the icon, optionally after a
 * close dialog; any other drop snaps it to a screen edge; a click swaps the icon for the menu. The
 * icon's window params are built once from the user's stored position and shared with the
 * animators and the touch strategy. closeAllView tears everything down and drops the singleton, so
 * the next getInstance starts fresh.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.DialogUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategyFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.IconCloseDialog;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.PopShowIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update.SmoothHideIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IconManager {

    private static final String TAG = "YSDK MyWindowManager";

    /**
     * Fallback top offset, used when no positive Y is stored for the user; at a density of 3 this
     * is roughly 276 px.
     */
    private static final int DEFAULT_FLOATING_BALL_LOCATION_Y = 92;// dp

    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    /**
     * Static, so it outlives closeAllView; it is -1 until showFloatWindow first shows the menu,
     * then holds that show's wall-clock millis.
     */
    private static long mFloatShowTime = -1;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built manager.
     */
    private volatile static IconManager instance;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mIconWindowParams;

    private IconViewInterface mIconView;
    private FloatMenuView mFloatMenuView;
    private FloatMenuBG mBackGround;
    private View mEmptyCloseButton;
    private IconViewTouchStrategy mIconViewTouchStrategy;

    /**
     * Icon window position captured when a drag starts or a bubble is shown. It is the "before"
     * position in move reports and the spot restored by onNoCloseClick and resetAndShowIconWindow.
     */
    private Point mDownLocation = new Point();

    private int mBubbleSourceSize;
    private Context mPluginContext;
    private Context mAppContext;
    private YSDKThreadManager mThreadManager;

    /**
     * Static and written from three places: the instance initializer by API level, initIconView
     * from cloud config, and setNotchSupport. The last writer wins.
     */
    private static boolean sIsSupportNotch;

	/**
	 * Guards initIconView; closeAllView clears it together with mIconView so the icon can be
	 * rebuilt.
	 */
	private boolean mIsIconViewInit;

    /**
     * Kept as a field because onClick must cancel a running hide animation before showing the
     * menu.
     */
    private IHideIconViewAnimator hideIconViewAnimator;

    {
        // Runs on every new instance before the constructor body. A manager rebuilt after
        // closeAllView therefore gets a new menu view and background, and its notch flag is reset
        // to the API default.
        mPluginContext = YSDKSystem.getInstance().getPluginContext();
        mAppContext = YSDKSystem.getInstance().getApplicationContext();
        mThreadManager = YSDKThreadManager.getInstance();
        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), 44f);
        mFloatMenuView = new FloatMenuView(mPluginContext);
        mBackGround = new FloatMenuBG(mPluginContext);
        // Default notch support is on from API 28 (P); initIconView may then override it from
        // cloud config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sIsSupportNotch = true;
        } else {
            sIsSupportNotch = false;
        }
    }

    /**
     * Receives raw touch results from the touch strategy. Down, move and up are expected in that
     * order, since onTouchUp relies on the background that onTouchMove attached.
     */
    private IconViewTouchStrategy.IconViewTouchCallback mIconViewTouchCallback = new IconViewTouchStrategy.IconViewTouchCallback() {
        @Override
        public void onTouchDown() {
            // Record the window's position, not the finger's, so a cancelled close can put the
            // icon back exactly where the drag began.
            if (mIconView != null) {
                WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
                mDownLocation.x = iconViewLayoutParams.x;
                mDownLocation.y = iconViewLayoutParams.y;
            }
        }

        @Override
        public void onTouchMove(int x, int y) {
            if (mIconView != null) {
                mIconView.onTouchMove();
            }
            // Moving the window first lets updateFloatMenuBg test overlap against the icon's new
            // position.
            updateIconViewLocation(x, y);
            updateFloatMenuBg(x, y);
        }

        @Override
        public void onTouchUp(int x, int y, int edge) {
            // A null icon means closeAllView ran mid-gesture, so there is nothing to drop.
            if (mIconView == null) {
                return;
            }
            mIconView.onTouchUp();
            mIconView.clearViewAnimation();
            // Dropping onto the background target counts as a close request instead of a
            // reposition.
            if (mBackGround.isInRange(mIconView.getIconView())) {
                IconManager.this.hideIconWindow();
                handleShowCloseIconTipsOrHide();
            } else {
                // Apply the final finger position before snapping, so moveToEdge starts from where
                // the finger was lifted.
                updateIconViewLocation(x, y);
                mIconView.setEdge(edge);
                mIconView.moveToEdge(false, mIconView);
            }

            reportIconMoveEvent();
            // The drop target is only shown during a drag, so it is removed on every release.
            changeVisibility(mBackGround, false);
        }

        @Override
        public void onCancel() {
            mIconView.clearViewAnimation();
            changeVisibility(mBackGround, false);
        }

        @Override
        public void onClick(View v) {
            Logger.d(TAG, "onClick");
            // Ignore taps while the icon is still animating, for example during its show
            // animation.
            if (v.getAnimation() != null && v.getAnimation().hasStarted()) {
                return;
            }

            // Cancel any half-done hide so it cannot keep shrinking or moving the icon after the
            // menu opens.
            hideIconViewAnimator.clearAnimator(mIconView.getIconView());
            // Restore the icon's full window and view size if it is in a non-zero (reduced) mode
            // before it is hidden.
            IconManager.this.handleIconViewSizeByMode();
            hideIconWindow();
            showFloatWindow();
            if (mIconView != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
                IconModuleStat.reportIconEvent("YSDK_Icon_CLICK_ICON",
                        0,
                        "onClick",
                        map,
                        StatConstants.EventType.Click,
                        "icon");
            }
        }
    };

    /**
     * Either hides the icon at once, or defers the choice to IconCloseDialog, whose callbacks
     * below finish the hide or undo it.
     */
    private void handleShowCloseIconTipsOrHide() {
        if (!IconCloseDialog.isNeedShowCloseIconTipsView()) {
            if (mIconView != null) {
                mIconView.getIconView().setVisibility(View.GONE);
            }
            return;
        }
        // The dialog is built on the current activity; the user's choice arrives on
        // mIconCloseTipClickCallback.
        DialogUtils.showSelf(new IconCloseDialog(YSDKSystem.getInstance().getActivity(), mIconCloseTipClickCallback));
    }

    /**
     * Answers from the close dialog; the icon was already faded by onTouchUp before the dialog
     * opened.
     */
    private OnIconCloseTipClickCallback mIconCloseTipClickCallback = new OnIconCloseTipClickCallback() {
        @Override
        public void onCloseClick() {
            // Fade again and take the icon out of view for good; the window itself stays attached.
            hideIconWindow();
            if (mIconView != null) {
                mIconView.getIconView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onNoCloseClick() {
            Logger.d(TAG, "onNoCloseClick");
            // Undo the close. Stop leftover animations, make the icon visible again, move it back
            // to the drag start, save that spot for the user and re-snap to an edge.
            mIconView.clearIconLayoutAnimation();
            mIconView.clearViewAnimation();
            mIconView.getIconView().setVisibility(View.VISIBLE);
            // Visibility must be set first, because updateIconViewLocation ignores a view that is
            // not VISIBLE.
            updateIconViewLocation(mDownLocation.x, mDownLocation.y, true, false);
            mIconView.moveToEdge(false, mIconView);
        }
    };

    private IconManager() {
    }

    /**
     * Lazily creates the manager; after closeAllView it returns a brand-new one.
     */
    public static IconManager getInstance() {
        if (instance == null) {
            synchronized (IconManager.class) {
                if (instance == null) {
                    instance = new IconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Idempotent until closeAllView clears the flag. Every public entry that touches mIconView or
     * the touch strategy calls this first.
     */
    private void initIconView() {
	    if(mIsIconViewInit){
	    	return;
	    }
        // The strategy is built first because the icon wrapper and all the animators below take it
        // as an argument.
        mIconViewTouchStrategy =
                IconViewTouchStrategyFactory.getCommonTouchStrategy(YSDKSystem.getInstance(), mIconViewTouchCallback);

        // 云端配置："1" 强制支持刘海，"2" 强制不支持
        String notchStatusFromCloudConfig = Config.readConfig("YSDK_ICON_NOTCH_SUPPORT_STATUS", "0");
        if ("1".equals(notchStatusFromCloudConfig)) {
            sIsSupportNotch = true;
        } else if ("2".equals(notchStatusFromCloudConfig)) {
            sIsSupportNotch = false;
        }
        // Push the settled notch flag into the strategy so its screen rect and corrections account
        // for a cutout.
        mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);

        // mIconView must exist before the first getIconViewLayoutParams call, which reads its
        // layout width and height.
        mIconView = new IconViewBubbleWrapper(mPluginContext, mIconViewTouchStrategy);

        // The icon starts semi-transparent at 35 % opacity.
        mIconView.getIconView().setAlpha(0.35f);
        if (mIconView instanceof IconViewBubbleWrapper) {
            // The bubble animator, hide animator, pop-show animator and touch strategy all receive
            // the single cached params object, the same one that drags update.
            ShowHideIconBubbleAnimatorImpl showIconBubbleAnimator = new ShowHideIconBubbleAnimatorImpl(getIconViewLayoutParams());
            ((IconViewBubbleWrapper) mIconView).setShowIconBubbleAnimator(showIconBubbleAnimator);
        }

        hideIconViewAnimator = new SmoothHideIconViewAnimatorImpl(mIconViewTouchStrategy, getIconViewLayoutParams(), getWindowManager());
        PopShowIconViewAnimatorImpl popShowIconViewAnimator = new PopShowIconViewAnimatorImpl(getIconViewLayoutParams(), getWindowManager(),
                mIconViewTouchStrategy);
        mIconView.setPopShowIconAnimator(popShowIconViewAnimator);
        mIconView.setHideIconViewAnimator(hideIconViewAnimator);

        mIconViewTouchStrategy.setLayoutParams(getIconViewLayoutParams());
	    
	    mIsIconViewInit = true;
    }

    /**
     * Called on each move: attach the drop target if needed and highlight it while the icon
     * overlaps it.
     */
    private void updateFloatMenuBg(int x, int y) {
        if (mBackGround == null) {
            return;
        }
        changeVisibility(mBackGround, true);
        getIconViewLayoutParams();
        boolean isInRange = mBackGround.isInRange(mIconView.getIconView());
        mBackGround.changeFocus(isInRange);

        changeVisibility(mEmptyCloseButton, true);
    }

    private Map<String, String> getMoveEventMap() {
        Map<String, String> map = new HashMap<>();

        // Positions are reported as "{x,y}" strings, e.g. a drag from (0, 276) to (1014, 500)
        // gives "{0,276}" and "{1014,500}".
        map.put("iconPrePosition", "{" + mDownLocation.x + "," + mDownLocation.y + "}");
        WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
        map.put("iconAftPosition", "{" + iconViewLayoutParams.x + "," + iconViewLayoutParams.y + "}");

        map.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        return map;
    }

    private void reportIconMoveEvent() {
        // Reported with the current time and device info on every release, whether the icon was
        // snapped or closed.
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Move_Icon", 0, "icon move",
                getMoveEventMap(), System.currentTimeMillis(), true);
    }

    /**
     * Mode 0 is left alone. For any other mode, both the window params and the view params are
     * reset to the wrapper's layout size and the window is relaid out; the result is true only in
     * that case.
     */
    private boolean handleIconViewSizeByMode() {
        boolean canBeHandled = false;
        if (mIconView.getCurrentIconViewMode() != 0) {
            WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
            iconViewLayoutParams.width = mIconView.getLayoutViewWidth();
            iconViewLayoutParams.height = mIconView.getLayoutViewHeight();
            ViewGroup.LayoutParams params = mIconView.getIconView().getLayoutParams();
            params.width = mIconView.getLayoutViewWidth();
            params.height = mIconView.getLayoutViewHeight();
            mIconView.getIconView().setLayoutParams(params);

            getWindowManager().updateViewLayout(mIconView.getIconView(), iconViewLayoutParams);
            canBeHandled = true;
        }
        return canBeHandled;
    }

    private void updateIconViewLocation(int x, int y) {
        updateIconViewLocation(x, y, false, false);
    }

    /**
     * Moves the icon window to (x, y) and refreshes its stored edge. Hidden or missing icons are
     * skipped, so a move during a close or after teardown does nothing.
     */
    private void updateIconViewLocation(int x, int y, boolean saveLocation, boolean invokeFromCorrect) {
        if (mIconView == null ||mIconView.getIconView().getVisibility() != View.VISIBLE) {
            return;
        }
        WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
        iconViewLayoutParams.x = x;
        iconViewLayoutParams.y = y;

        // Only the correction path keeps FLAG_LAYOUT_NO_LIMITS, which lets the window sit partly
        // off screen. Without it the system may keep the window inside the screen. Every call
        // shown here passes false, so the first drag drops the flag that the initial params set.
        if (invokeFromCorrect) {
            iconViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            iconViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // The edge is recomputed from the new position each time, so later snaps and hides use the
        // side nearest the last move.
        int edge =
                IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(), iconViewLayoutParams.x,
                        iconViewLayoutParams.y, mIconViewTouchStrategy.getScreenRect());
        getWindowManager().updateViewLayout(mIconView.getIconView(), iconViewLayoutParams);
        mIconView.setEdge(edge);
        // Only the dialog's undo path saves; plain drags update the window but not storage.
        if (saveLocation) {
            // 按当前登录用户的 open_id 保存位置
            IconViewStorageHelper.updateIconViewLocation(UserApi.getInstance().getLoginRecord().open_id, iconViewLayoutParams.x,
                    iconViewLayoutParams.y);
        }
    }

    /**
     * Needs mIconWindowParams, so initIconView must have run. With a null URL the icon image is
     * not reloaded.
     */
    public void resetAndShowIconWindow() {
        mIconWindowParams.x = mDownLocation.x;
        mIconWindowParams.y = mDownLocation.y;

        showIconWindow(null);
    }

    /**
     * Only the first call that gets past the config checks adds the icon window. Once it is added,
     * later calls just replay the pop-show animation and return, so the URL argument, the config
     * checks and the show report are all skipped on those calls.
     */
    public synchronized void showIconWindow(String iconUrl) {
        Logger.d(TAG, "showIconWindow");
        if (mIconView != null && mIconView.getIconView().getParent() != null) {
            mIconView.popShow();
            return;
        }

        // Runs before the config checks, so the icon view and its params exist even when showing
        // is refused.
        initIconView();

        // The menu and sandbox checks apply only on a first add; an already attached icon returned
        // above.
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by config ");
            return;
        }

        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by sandbox config ");
            return;
        }

        mFloatMenuView.updateLayoutByCloudConfig();

        // The drop target is only given params and marked here; changeVisibility attaches it when
        // a drag begins.
        WindowManager.LayoutParams backGroundLayoutParams = getBasicWindowManagerLayoutParams();
        backGroundLayoutParams.gravity = Gravity.BOTTOM;
        backGroundLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        backGroundLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mBackGround.setLayoutParams(backGroundLayoutParams);
        mBackGround.isAdded = true;


        // These params hold the stored or default position, which decides the starting edge.
        WindowManager.LayoutParams iconViewLayoutParams = getIconViewLayoutParams();
        int edge =
                IconViewUtils.getIconViewEdgeByLocation(mIconView.getIconView(), iconViewLayoutParams.x,
                        iconViewLayoutParams.y, mIconViewTouchStrategy.getScreenRect());

        mIconView.setEdge(edge);
        Point correctLocationPoint = new Point(iconViewLayoutParams.x, iconViewLayoutParams.y);
        // Snap the starting position onto that edge so the icon is half hidden from its first
        // frame.
        iconViewLocationInitCorrect(correctLocationPoint);
        iconViewLayoutParams.x = correctLocationPoint.x;
        iconViewLayoutParams.y = correctLocationPoint.y;
        // The view carries the same params, so later changeVisibility calls could add it with
        // them.
        mIconView.getIconView().setLayoutParams(iconViewLayoutParams);
        // An attached view returned above. Calling addView again on an attached view throws, so
        // an attached view would only be updated.
        if (mIconView.getIconView().getParent() != null) {
            getWindowManager().updateViewLayout(mIconView.getIconView(), iconViewLayoutParams);
        } else {
            getWindowManager().addView(mIconView.getIconView(), iconViewLayoutParams);
        }

        // Loads the image in the background after the window is added; an empty URL leaves the
        // current image.
        updateIconImage(iconUrl);

        // The red dot follows the menu's "new" flag at show time; updateIconViewRedPoint refreshes
        // it later.
        boolean showRedPoint = FloatMenu.getMenuInstance().getIconIsNew();

        mIconView.updateViewContent(showRedPoint);

        mIconView.getIconView().setVisibility(View.VISIBLE);
        // Make the icon visible before enter so its entry animation is seen.
        mIconView.enter();

        Map<String, String> map = new HashMap<String, String>();
        map.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        IconModuleStat.reportIconEvent("YSDK_Icon_SHOW_ICON",
                0,
                "showIconWindow",
                map,
                StatConstants.EventType.Show,
                "icon");
    }

    /**
     * Built once per manager and then reused and mutated by moves; the first call requires
     * mIconView to be set.
     */
    private WindowManager.LayoutParams getIconViewLayoutParams() {
        if(mIconWindowParams != null){
            return mIconWindowParams;
        }
        // getBasicWindowManagerLayoutParams uses LEFT|TOP gravity, so x and y are pixel offsets
        // from the top-left corner.
        mIconWindowParams = getBasicWindowManagerLayoutParams();
        mIconWindowParams.width = mIconView.getLayoutViewWidth();
        mIconWindowParams.height = mIconView.getLayoutViewHeight();

        // Position is stored per login open_id, so each account keeps its own icon spot.
        int locationXFromStorage = IconViewStorageHelper.getLocationXFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        int locationYFromStorage = IconViewStorageHelper.getLocationYFromStorage(UserApi.getInstance().getLoginRecord().open_id);
        // A stored Y of 0 or less counts as unset, so an icon saved at exactly the top restarts at
        // the default height.
        if(locationYFromStorage <=0 ){
            locationYFromStorage = ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), DEFAULT_FLOATING_BALL_LOCATION_Y);
        }
        mIconWindowParams.x = locationXFromStorage;
        mIconWindowParams.y = locationYFromStorage;
        Logger.d(TAG, "init x : " + mIconWindowParams.x + " , y : " + mIconWindowParams.y + " , locationXFromStorage : "
                + locationXFromStorage + " , locationYFromStorage : " + locationYFromStorage);

        // FLAG_LAYOUT_NO_LIMITS lets the initial half-off-screen placement stand until the first
        // drag replaces the flags.
        mIconWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        return mIconWindowParams;
    }

    /**
     * Pins the point against the icon's current edge, lets the touch strategy correct it, then
     * pushes half the icon past that edge.
     */
    private void iconViewLocationInitCorrect(Point location) {
        int appContextWidth =
                ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int appContextHeight =
                ViewUtils.getScreenWindowHeightByActivity(YSDKSystem.getInstance().getActivity());
        int navigationBarHeight =
                ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());
        int edge = mIconView.getEdge();
        Logger.d(TAG, "iconViewLocationInitCorrect edge = " + edge);
        // 贴边后图标一半露出屏幕外
        switch (edge) {
            // Right edge. With a 1080 px screen, a 132 px icon and no navigation bar, x becomes
            // 948; if the correction keeps it, adding 66 gives 1014.
            case 1:
                location.x =
                        appContextWidth - mIconView.getLayoutViewWidth() - navigationBarHeight;
                correctLocation(mIconView.getIconView(), location);
                location.x =
                        (int) (location.x + mIconView.getLayoutViewWidth() / 2f);
                break;
            // Top edge: start at y 0 and, after correction, move up by half the icon height.
            case 2:
                location.y = 0;
                correctLocation(mIconView.getIconView(), location);
                location.y = (int) (location.y - mIconView.getLayoutViewHeight() / 2f);
                break;
            // Bottom edge: align the icon's bottom with the screen, then move down by half its
            // height.
            case 3:
                location.y =
                        appContextHeight - mIconView.getLayoutViewHeight();
                correctLocation(mIconView.getIconView(), location);
                location.y = (int) (location.y + mIconView.getLayoutViewHeight() / 2f);
                break;
            // Any other edge value is treated as the left side: x starts at 0 and ends half a
            // width negative.
            default:
                location.x = 0;
                correctLocation(mIconView.getIconView(), location);
                location.x = (int) (location.x - mIconView.getLayoutViewWidth() / 2f);
                break;
        }
        Logger.d(TAG, "iconViewLocationInitCorrect location = " + location.toString());
    }

    /**
     * Without a touch strategy the point is left unchanged.
     */
    private void correctLocation(View v, Point location) {
        if (mIconViewTouchStrategy != null) {
            mIconViewTouchStrategy.correctLocation(v, location);
        }
    }

    private void updateIconImage(final String url) {

        // Null or empty URLs stop here, logged as errors.
        if (TextUtils.isEmpty(url)){
            Logger.e(TAG,"Icon URL is Empty can`t update");
            return;
        }

        initIconView();

        if (!TextUtils.isEmpty(url)) {
            Runnable runable = new Runnable() {
                @Override
                public void run() {
                    // The stream is closed by try-with-resources. A decode that yields null, or a
                    // manager torn down meanwhile, leaves the image as it was; any exception is
                    // only logged.
                    try (InputStream in = new URL(url).openStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null && mIconView != null) {
                            mIconView.updateIconImage(bitmap);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                }
            };
            // The download runs on the thread manager's worker thread, so the caller does not wait
            // on the network.
            mThreadManager.start(runable);
        }
    }

    public void updateIconViewRedPoint() {
        // initIconView recreates the icon after closeAllView, so this can rebuild a view that is
        // not yet attached.
        initIconView();

        if(mIconView != null){
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
            boolean showRedPoint = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(showRedPoint);
        }else {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange has no Icon to be show");
        }
    }

    public void hideIconWindow() {
        Logger.d(TAG, "hideIconWindow");
        // fade only hides the icon; the window stays attached, which is why showIconWindow can
        // later just pop it back.
        if (mIconView != null) {
            mIconView.fade();
        }

        // The removal event is reported even when no icon exists.
        Map<String, String> map = new HashMap<String, String>();
        map.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        IconModuleStat.reportIconEvent("YSDK_Icon_REMOVE_ICON",
                0,
                "removeGameAssistantAsync",
                map,
                StatConstants.EventType.Click,
                "icon");
    }

    public void showFloatWindow() {
        Logger.d(TAG, "showFloatWindow");

        // The menu follows the same cloud and sandbox switches as the icon.
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by config ");
            return;
        }

        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by sandbox config ");
            return;
        }

        // Needed because the menu placement below goes through the icon's touch strategy.
        initIconView();

        mFloatMenuView.updateViewContent();

        // A fresh params object each show, so menu settings never leak into the icon's cached
        // params.
        WindowManager.LayoutParams floatMenuLayoutParams = getBasicWindowManagerLayoutParams();

        Point initPoint = new Point();

        initPoint.x = 0;
        initPoint.y = 0;
        // Start from the top-left and let the strategy force the menu onto a valid screen position
        // before the notch adjustment.
        mIconViewTouchStrategy.forceCorrectLocation(mFloatMenuView, initPoint);
        Logger.d(TAG, initPoint.toString());
        // 有刘海时调整位置
        mFloatMenuView.adjustNotchIfExist(floatMenuLayoutParams, initPoint);
        floatMenuLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Unlike the icon, the menu window omits FLAG_NOT_FOCUSABLE, so it can take focus.
        floatMenuLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mFloatMenuView.setLayoutParams(floatMenuLayoutParams);

        mFloatMenuView.showView(isLandScape(YSDKSystem.getInstance().getActivity()));
        // Only written here; it is static, so it survives the manager being rebuilt.
        mFloatShowTime = System.currentTimeMillis();

        mFloatMenuView.hasBenAdded = true;
        changeVisibility(mFloatMenuView, true);
        // A 32-character hex page-view id, a random UUID with its dashes removed, new on every
        // show.
        String pvId = UUID.randomUUID().toString().replace("-", "");
        //拼装参数上报
        IconModuleStat.IconEventParams iconEventParams = new IconModuleStat.IconEventParams();
        iconEventParams.setEventName("YSDK_Icon_FLOAT_SHOW");
        iconEventParams.setFlag(0);
        iconEventParams.setRetDetail("showFloatWindow");
        iconEventParams.setPageType(StatConstants.PageType.FloatWindow);
        iconEventParams.setPageId("1");
        iconEventParams.setPvId(pvId);
        iconEventParams.setEventType(StatConstants.EventType.Show);
        iconEventParams.setEventTarget("floatWindow");
        List<MenuItem> menuItemList = FloatMenu.getMenuInstance().getMenuItems();
        // Only the first menu item's title and picture source are attached; an empty or null list
        // sends no extra params.
        if (menuItemList != null && menuItemList.size() > 0) {
            MenuItem menuItem = menuItemList.get(0);
            Map<String, String> map = new HashMap<String, String>();
            map.put("iconName", menuItem.getTitle());
            map.put("tab_source", String.valueOf(menuItem.getPicUrlSource()));
            iconEventParams.setEventParams(map);
        }
        IconModuleStat.reportIconPageEvent(iconEventParams);
    }

    private boolean isLandScape(Activity activity) {
        return mFloatMenuView.isLandScape(activity);
    }

    public void hideFloatWindow() {
        Logger.d(TAG, "hideFloatWindow");
        if (mFloatMenuView != null) {
            changeVisibility(mFloatMenuView, false);
        }
    }

    /**
     * Adds or removes a window idempotently, checking the parent first. Adding uses the view's own
     * params, so they must be set beforehand. Window manager failures are logged, not thrown.
     */
    public void changeVisibility(View view, boolean show) {
        if (view == null) {
            return;
        }
        try {
            if (show) {
                if (view.getParent() == null) {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } else {
                if (view.getParent() != null) {
                    getWindowManager().removeView(view);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * @return 加载该 url 的 Browser
     */
    public YSDKWebBrowser loadUrlInH5(String url) {
        // Creates the icon first if needed, then returns the browser the menu view uses for the
        // URL.
        Logger.d(TAG, "loadUrlInH5Async");
        initIconView();
        return mFloatMenuView.loadUrl(url);
    }


    public void showErrorPage(boolean show) {
        // Initialises the icon parts first, then forwards the flag to the menu view.
        initIconView();
        mFloatMenuView.showErrorPage(show);
    }

    public WindowManager getWindowManager() {
        // Fetched from the current activity on first use and cached for this manager's lifetime,
        // even if the activity changes.
        if (mWindowManager == null) {
            mWindowManager =
                    (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Lifecycle hooks only log; no window or view state changes here.
     */
    public void onResume() {
        Logger.d(TAG, "onResume");
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    /**
     * Detaches all three windows. Removal errors, such as a view that was never attached, are
     * swallowed so teardown always finishes.
     */
    public void closeAllView() {
        Logger.d(TAG, "closeAllView");
        if (mIconView != null) {
            mIconView.getIconView().setVisibility(View.GONE);
            mIconView.clearViewAnimation();
            try {
                getWindowManager().removeView(mIconView.getIconView());
            } catch (Exception ignore) {

            }
            // Clearing the init flag along with the view lets initIconView build a new icon on
            // this instance.
            mIconView = null;
            mIsIconViewInit = false;
        }
        if (mFloatMenuView != null) {
            mFloatMenuView.setVisibility(View.GONE);
            mFloatMenuView.removeView();
            try {
                getWindowManager().removeView(mFloatMenuView);
            } catch (Exception ignore) {

            }
            // After this, methods on this old instance that use the menu view have nothing to work
            // with.
            mFloatMenuView = null;
        }
        if (mBackGround != null) {
            mBackGround.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mBackGround);
            } catch (Exception ignore) {

            }
            mBackGround = null;
        }
        // The next getInstance builds a new manager, and with it new views and cached params.
        instance = null;
    }

    public WindowManager.LayoutParams getBasicWindowManagerLayoutParams() {
        // Application-panel windows attach to the activity's window, so these views live only
        // while that activity's window does.
        WindowManager.LayoutParams iconLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

        // Cutout short-edge layout is set only above API 28, letting windows extend into a notch
        // on those versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            iconLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        iconLayoutParams.format = PixelFormat.TRANSLUCENT;
        iconLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        return iconLayoutParams;
    }

    /**
     * Takes effect at once if the strategy exists. Otherwise it is stored, but initIconView may
     * still override it from cloud config.
     */
    public void setNotchSupport(boolean isSupport) {
        sIsSupportNotch = isSupport;
        if (mIconViewTouchStrategy != null) {
            mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
        }
    }

    public void showIconBubble(MsgItem msgItem) {
        if (mIconView instanceof IconViewBubbleWrapper) {
            // Remember the icon position when the bubble appears; this needs mIconWindowParams, so
            // the icon must already be initialised.
            mDownLocation.x = mIconWindowParams.x;
            mDownLocation.y = mIconWindowParams.y;
            ((IconViewBubbleWrapper) mIconView).showBubble(msgItem);
        }
    }

}
