/*
 * Builds and drives a floating side menu: a sidebar of tabs (one per configured menu item), the
 * player's avatar and nickname, and an embedded web browser that shows the selected tab's page.
 * Construction picks a landscape or portrait layout, sizes the web area and wires the close
 * actions. updateViewContent then fills in the avatar and rebuilds the tab list, and
 * updateLayoutByCloudConfig applies colours and pictures and can preload the first tab while the
 * thread is idle. Every page load goes through loadUrl, which appends shared query parameters
 * before handing the URL to the browser. The menu can be closed by the close button, the empty
 * area, a swipe, an outside tap, the back key or a browser callback; each route hides the menu
 * through IconManager and reports close and tab-duration statistics, with a close type "1", "2" or
 * "3".
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 悬浮菜单VIEW
 */
public class FloatMenuView extends RelativeLayout implements View.OnTouchListener {
    public static final int DEFAULT_MAX_NUM = 10;
    /**
     * Layout resource names, resolved at run time through Res; initView inflates one of the two
     * depending on orientation.
     */
    private static final String UI_LAYOUT_VIEW_LANDSCAPE = "com_tencent_ysdk_icon_float_menu_view_landscape";
    private static final String UI_LAYOUT_VIEW_PORTRAIT = "com_tencent_ysdk_icon_float_menu_view_portrait";

    /**
     * View ids looked up through Res.id after inflation; the views that initView and
     * initLayoutColor use without a null check must exist in whichever layout is inflated.
     */
    private static final String UI_ID_FLOAT_WINDOW = "com_tencent_ysdk_icon_floatwindow";
    private static final String UI_ID_XIAOXI_ICON = "com_tencent_ysdk_icon_xiaoxi_icon";
    private static final String UI_ID_NICK_NAME = "com_tencent_ysdk_float_window_nick_name";
    private static final String UI_ID_VERTICAL_ITEM = "com_tencent_ysdk_icon_float_view_vertical_Item";
    private static final String UI_ID_SCREEN_ICON = "com_tencent_ysdk_icon_float_view_screen_capture";
    private static final String UI_ID_SIDE_BAR_BACKGROUND = "com_tencent_ysdk_float_window_sidebar_background";
    private static final String UI_ID_CLOSE_BUTTONG = "com_tencent_ysdk_float_window_close_button";
    private static final String UI_ID_SIDE_BAR_LAYOUT = "com_tencent_ysdk_icon_sidebar";
    private static final String UI_ID_FLOAT_WEB_VIEW = "com_tencent_ysdk_icon_web_browser_view";
    private static final String UI_ID_EMPTY_AREA = "com_tencent_ysdk_float_window_empty_area";
    private static final String UI_ID_BUFU_LEVEL_IMAGEVIEW = "com_tencent_ysdk_float_window_bafu_image";
    private static final String UI_STRING_RELEASE_MEMORY_RESULT_TIPS = "floating_window_result_release_memory_tips";
    private static final String UI_COLOR_RELEASE_MEMORY_RESULT_TIPS_TEXT_HIGHLIGHT_COLOR = "floating_winddow_result_text_color_highlight";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_WHITE = "com_tencent_ysdk_float_window_background_gradient_white";
    private static final String UI_ID_SIDE_BAR_BACKGROUND_BLACK = "com_tencent_ysdk_float_window_background_gradient_black";

    // 侧边栏背景颜色
    private static final int MENU_BACKGROUND_WHITE = Color.parseColor("#F5F6F9");
    private static final int MENU_BACKGROUND_DARK = Color.parseColor("#202127");
    /**
     * Nickname text colours for light and dark sidebars; initLayoutColor picks one of the pair by
     * mIsDarkMode.
     */
    private static final int NICK_NAME_TEXT_WHITE = Color.parseColor("#A6000000");
    private static final int NICK_NAME_TEXT_DARK = Color.parseColor("#A6FFFFFF");

    /**
     * Query parameter names: loadUrl adds version, pkgname, gameScreenDir, scene, YSDKVersion and
     * isDarkMode to every page, while tabName and isPreloadUrl are added per tab, together with
     * uniq_id, before loadUrl runs.
     */
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_TAB_NAME = "tabName";
    private static final String URL_PARA_IS_PRELOAD = "isPreloadUrl";
    private static final String URL_PARA_IS_DARK_MODE = "isDarkMode";

    private static final long TIME_SHOW_JS_RESULT = 3000L;

    /**
     * 触发移除悬浮窗的速度
     */
    private static final float XSPEED = 100;
    /**
     * Minimum horizontal travel in pixels between touch-down and the last move; together with
     * XSPEED, in pixels per second because getScrollVelocity computes over 1000 ms, it decides
     * whether a leftward swipe closes the menu.
     */
    private static final float XDISMIN = 10;

    public static final String TAG = "YSDK FloatMenuView";

    private RelativeLayout mFloatWindow;
    private RelativeLayout mSideBarLayout;
    private RelativeLayout mSideBarBackGround;
    private RoundCornerImageView mXiaoxiIcon;
    private TextView mNickName;
    private LinearLayout mEmptyArea;

    private FloatWindowWebView mFloatWebView;
    private YSDKWebBrowser mFloatWebBrowser;
    private ImageView mBufuLevelImageView;

    // 刘海屏边距占位
    private View mNotchMarginView;

    /**
     * 垂直图标布局
     */
    private LinearLayout mVerticalItemLayout;

    /**
     * Index of the tab whose page is shown; it also selects the item named in the exposure and
     * close reports.
     */
    private int currentIndex = 0;
    /**
     * Index of the previously selected tab, -1 until updateVercialItem selects the first one;
     * setButtonState skips the deselect step while it is negative.
     */
    private int lastClickIndex = -1;

    private boolean needShowFirstItem = false;
    /**
     * True while the hide animation runs; onTouch and dispatchKeyEvent ignore close gestures
     * during that time so the slide-out is not started again.
     */
    private boolean isMenuMoving;

    /**
     * Horizontal velocity sampled on each ACTION_MOVE, negative when the finger moves left; it is
     * read on ACTION_UP.
     */
    private float mSpeed;
    /**
     * Touch-down coordinates relative to this view; xMove holds the x of the latest move.
     */
    private int xInView;
    private int yInView;
    private int xMove;

    /**
     * 菜单icon集合
     */
    List<MenuItem> menuItems;

    /**
     * viewItem集合
     */
    List<MenuItemView> menuItemViews;

    private VelocityTracker mVelocityTracker;
    private Context mApplication;
    private Context mPluginContext;

    private boolean mIsLandScape;

    public volatile boolean hasBenAdded = false;

    /**
     * State of the tab currently on screen, used by reportFloatTabDuration: its title, its start
     * time in milliseconds and its URL before loadUrl adds the common parameters. An empty name
     * means there is nothing to report.
     */
    private String mLastShowIconName = "";
    private long mLastShowIconTime = 0;
    private String mLastShowIconUrl = "";
    private boolean mStatNeedShowFirstItem = false;

    private boolean mIsDarkMode = true;
    /**
     * Static, so all instances share it: after updateLayoutByCloudConfig has run once, later calls
     * return early until removeView clears the flag.
     */
    private static boolean mHasInitConfig;
    /**
     * Set when updateVercialItem selects the first tab; the idle-time preload checks it and skips
     * loading once the tab list has been built.
     */
    private boolean mHasClickUrl = false;

    private Button mCloseButton;

    /**
     * The order matters: initParameter sets mIsLandScape, which initView uses to choose the
     * layout, and the later calls use views that initView looks up.
     */
    public FloatMenuView(Context context) {
        super(context);
        initParameter(context);
        initView(context);
        initOnclick();
        setOnTouchListener(this);
        initLayoutSizeInPortrait(YSDKSystem.getInstance().getActivity(), mIsLandScape);
    }

    /**
     * In portrait only, gives the web area 70% of the window height minus the sidebar's layout
     * height; a 2000 px window and a 200 px sidebar give 1400 - 200 = 1200 px. A result of 0 or
     * less leaves the layout height unchanged. It also hides the browser's own close button and
     * shows this view's button, whose click closes with type "1".
     */
    private void initLayoutSizeInPortrait(Activity activity, boolean isLandScape) {
        if (isLandScape) return;
        int height = ViewUtils.getScreenWindowHeightByActivity(activity);

        // 网页区域高度为窗口高度的70%减去侧边栏高度
        int floatWebViewHeight = (int) (height * 0.7) - mSideBarLayout.getLayoutParams().height;
        if (floatWebViewHeight > 0) {
            ViewGroup.LayoutParams lp = mFloatWebView.getLayoutParams();
            lp.height = floatWebViewHeight;
            mFloatWebView.setLayoutParams(lp);
        }
        if (mFloatWebView != null) {
            mFloatWebView.hideCloseButton();
        }

        mCloseButton = (Button) findViewById(Res.id(UI_ID_CLOSE_BUTTONG));
        mCloseButton.setVisibility(VISIBLE);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is dimmed on press; closeFloatWindow restores full opacity.
                mCloseButton.setAlpha(0.6f);
                closeFloatWindow("1");
            }
        });
    }

    private void initParameter(Context context) {
        mPluginContext = context;
        // Orientation is read from the current activity, not from the context passed in.
        mIsLandScape = isLandScape(YSDKSystem.getInstance().getActivity());
        mApplication = YSDKSystem.getInstance().getApplicationContext();
    }

    private void initView(Context context) {

        if (mIsLandScape) {
            LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW_LANDSCAPE), this);
        } else {
            LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW_PORTRAIT), this);
        }

        mFloatWindow = (RelativeLayout) findViewById(Res.id(UI_ID_FLOAT_WINDOW));
        mXiaoxiIcon = ((RoundCornerImageView) findViewById(Res.id(UI_ID_XIAOXI_ICON)));
        mNickName = ((TextView) findViewById(Res.id(UI_ID_NICK_NAME)));
        mSideBarLayout = (RelativeLayout) findViewById(Res.id(UI_ID_SIDE_BAR_LAYOUT));
        mSideBarBackGround = (RelativeLayout) findViewById(Res.id(UI_ID_SIDE_BAR_BACKGROUND));
        mFloatWebView = (FloatWindowWebView) findViewById(Res.id(UI_ID_FLOAT_WEB_VIEW));
        buildFloatWebBrowser(mFloatWebView);
        mBufuLevelImageView = (ImageView) findViewById(Res.id(UI_ID_BUFU_LEVEL_IMAGEVIEW));
        mEmptyArea = (LinearLayout) findViewById(Res.id(UI_ID_EMPTY_AREA));

        // 添加沉浸式安全区域边距占位
        mNotchMarginView = new View(context);
        LayoutParams notchLp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        mNotchMarginView.setLayoutParams(notchLp);
        mNotchMarginView.setVisibility(GONE);
        // Index 0 puts the spacer first among the children. It stays GONE with zero size until
        // adjustNotchIfExist sets its width (landscape) or height and full width (portrait).
        addView(mNotchMarginView, 0);
    }

    /**
     * Applies the dark or light palette to the sidebar, the notch spacer, the background drawable,
     * the nickname and the web view; initPic may then replace the sidebar background with a
     * picture or a configured colour.
     */
    private void initLayoutColor(boolean isDarkMode) {

        mSideBarLayout.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mNotchMarginView.setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
        mSideBarBackGround.setBackgroundResource(isDarkMode ? Res.drawable(UI_ID_SIDE_BAR_BACKGROUND_BLACK) :
                Res.drawable(UI_ID_SIDE_BAR_BACKGROUND_WHITE));
        mNickName.setTextColor(isDarkMode ? NICK_NAME_TEXT_DARK : NICK_NAME_TEXT_WHITE);
        mFloatWebView.getWebView().setBackgroundColor(isDarkMode ? MENU_BACKGROUND_DARK : MENU_BACKGROUND_WHITE);
    }

    public void updateLayoutByCloudConfig() {
        if (mHasInitConfig) {
            return;
        }
        // The dark-mode flag is read before colouring, so later loadUrl calls send a matching
        // isDarkMode value.
        mIsDarkMode = FloatMenu.getMenuInstance().isMenuDarkMode();
        initLayoutColor(mIsDarkMode);
        initPic();
        if (FloatMenu.getMenuInstance().isMenuCanBePreload()) {
            preloadUrl();
        }
        mHasInitConfig = true;
    }

    /**
     * Sets the level picture, then the sidebar background. A configured picture URL wins over a
     * colour string; with neither, the drawable set by initLayoutColor stays.
     */
    private void initPic() {
        try {
            // 设置等级图片
            final String menuBufuPicUrl = FloatMenu.getMenuInstance().getMenuBufuPicUrl();
            ViewUtils.setBitmapToImageView(mBufuLevelImageView, menuBufuPicUrl);

            // 配置需要设置的bar的背景图片
            final String backgroundPicUrl = FloatMenu.getMenuInstance().getMenuBackgroundPicUrl();
            final String backgroundColor = FloatMenu.getMenuInstance().getMenuBackgroundColor();

            if (!TextUtils.isEmpty(backgroundPicUrl)) {
                // The download runs off the UI thread and the bitmap is posted back to the view,
                // so the drawable is set on the view's thread. A failed download leaves the
                // current background.
                YSDKThreadManager.getInstance().start(
                        new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.downloadBitmap(backgroundPicUrl, new ViewUtils.DownloadBitmapListener() {
                                    @Override
                                    public void onBitmapDownloadSuccess(final Bitmap bitmap) {
                                        mSideBarBackGround.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSideBarBackGround.setBackgroundDrawable(new BitmapDrawable
                                                        (YSDKSystem.getInstance().getPluginContext().getResources
                                                                (), bitmap));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onBitmapDownloadFail() {

                                    }
                                });
                            }
                        }
                );
            } else if (!TextUtils.isEmpty(backgroundColor)) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
                // the catch below reports the error instead of failing the layout.
                mSideBarBackGround.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }
    }

    /**
     * Schedules one load of the first tab's page, marked isPreloadUrl=1, for the next time the
     * calling thread's message queue goes idle.
     */
    private void preloadUrl() {
        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        if (menuItems != null) {
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {

                @Override
                public boolean queueIdle() {
                    if (mHasClickUrl) {
                        // Returning false removes the handler after this run, so each call
                        // preloads at most once.
                        return false;
                    }
                    // get(0) relies on FloatMenu allowing the preload only when the menu has at
                    // least one item.
                    String jumpUrl = menuItems.get(0).getJumpUrl();
                    String jumpUrlNew = YSDKURLUtils.marge(jumpUrl,
                            URL_PARA_IS_PRELOAD + "=" + 1 + "&"
                                    + "uniq_id" + "=" + menuItems.get(0).getUniqId() + "&"
                                    + URL_PARA_TAB_NAME + "=" + YSDKURLUtils.encode(menuItems.get(0).getTitle())
                    );
                    loadUrl(jumpUrlNew);
                    return false;
                }
            };
            Looper.myQueue().addIdleHandler(idleHandler);
        }
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape.
     */
    public boolean isLandScape(Activity activity) {
        return DeviceUtils.getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT;
    }

    private void buildFloatWebBrowser(FloatWindowWebView floatWindowWebView) {

        // updateVercialItem calls this again, so the browser is fetched and a listener registered
        // each time the tab list is rebuilt.
        mFloatWebBrowser = YSDKWebBrowserManager.getInstance(1, floatWindowWebView);
        mFloatWebBrowser.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);

        mFloatWebBrowser.regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
            @Override
            public void onPageFinish() {
                reportFloatExposure();
            }

            @Override
            public void onClose(int closeType) {
                // Maps the browser's close type to the report string: 3 and 2 keep their value,
                // and any other number becomes "1".
                String closeTypeStr;
                if (closeType == 3) {
                    closeTypeStr = "3";
                } else if (closeType == 2) {
                    closeTypeStr = "2";
                } else {
                    closeTypeStr = "1";
                }
                closeFloatWindow(closeTypeStr);
            }

            @Override
            public void onPageStart() {
            }
        });
    }

    /**
     * Reports an exposure each time a page finishes loading; iconName and tab_source are added
     * only when currentIndex lies inside the current item list.
     */
    private void reportFloatExposure() {
        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
        params.setEventName("YSDK_Icon_FLOAT_EXPOSURE");
        params.setFlag(0);
        params.setRetDetail("exposureFloatWindow");
        params.setPageType(StatConstants.PageType.FloatWindow);
        params.setPageId("1");
        params.setEventType(StatConstants.EventType.Show);
        params.setEventTarget("floatWindow");
        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem menuItem = menuItems.get(currentIndex);
            Map<String, String> map = new HashMap<>();
            params.setEventParams(map);
            map.put("iconName", menuItem.getTitle());
            map.put("tab_source", String.valueOf(menuItem.getPicUrlSource()));
        }
        IconModuleStat.reportIconPageEvent(params);
    }

    private void closeFloatWindow() {
        closeFloatWindow("1");
    }

    /**
     * Closes without animation: hides the float window, shows the icon window again and resets the
     * close button's alpha. It then ends the tab-duration record before reporting the close.
     */
    private void closeFloatWindow(String closeType) {
        IconManager.getInstance().hideFloatWindow();
        IconManager.getInstance().showIconWindow(null);
        if (mCloseButton != null) {
            mCloseButton.setAlpha(1f);
        }

        onFloatMenuClose();

        reportFloatClose(closeType);
    }

    /**
     * Builds the event on the calling thread and sends it from a background thread. The map always
     * carries closeType, plus the current tab's name and source when currentIndex is in range.
     */
    private void reportFloatClose(final String closeType) {

        final IconModuleStat.IconEventParams iconEventParams = new IconModuleStat.IconEventParams();
        iconEventParams.setEventName("YSDK_Icon_FLOAT_CLOSE");
        iconEventParams.setFlag(0);
        iconEventParams.setRetDetail("closeFloatWindow");
        iconEventParams.setPageType(StatConstants.PageType.FloatWindow);
        iconEventParams.setPageId("1");
        iconEventParams.setEventType(StatConstants.EventType.Click);
        iconEventParams.setEventTarget("floatWindow");
        List<MenuItem> menuItems = FloatMenu.getMenuInstance().getMenuItems();
        Map<String, String> map = new HashMap<>();
        if (menuItems != null && menuItems.size() > currentIndex) {
            MenuItem menuItem = menuItems.get(currentIndex);
            map.put("iconName", menuItem.getTitle());
            map.put("tab_source", String.valueOf(menuItem.getPicUrlSource()));
        }
        map.put("closeType", closeType);
        iconEventParams.setEventParams(map);
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                IconModuleStat.reportIconPageEvent(iconEventParams);
            }
        });
    }

    /**
     * The spacer takes point.x as its width in landscape, and point.y as its height across the
     * full width in portrait. For other orientations the spacer is left unchanged.
     */
    public void adjustNotchIfExist(WindowManager.LayoutParams layoutParams, Point point) {

        int orientation = DeviceUtils.getOrientation(getContext());
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNotchMarginView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams lp = mNotchMarginView.getLayoutParams();
            lp.width = point.x;
            mNotchMarginView.setLayoutParams(lp);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNotchMarginView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams lp = mNotchMarginView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = point.y;
            mNotchMarginView.setLayoutParams(lp);
        }
    }

    private void initOnclick() {

        // Tapping the avatar only reports a statistic; it does not navigate.
        mXiaoxiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IconModuleStat.reportIconEvent("YSDK_Icon_HEAD_ONCLICK",
                        0, "head icon click", null, StatConstants.EventType.Click, "floatHead");
            }
        });

        // A tap on the empty area beside the panel closes the menu with type "2".
        mEmptyArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatWindow("2");
            }
        });
    }

    /**
     * Refreshes the avatar and nickname, then rebuilds the tab list from the current menu items.
     */
    public void updateViewContent() {
        updateUserIcon();
        updateVercialItem();
    }

    /**
     * 检查用户登陆信息，获取并设置弹窗的头像和昵称
     */
    private void updateUserIcon() {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        // If no picture URL is cached for the logged-in open id, the profile is queried
        // asynchronously and UserRelationListenerImpl fills in the views; otherwise the cached
        // head bitmap and nickname are used at once.
        if (YSDKTextUtils.ckIsEmpty(YSDKPlayer.getInstance().getPictureUrl(ret.open_id))) {
            UserApi.getInstance().queryUserInfo(
                    ePlatform.getEnum(ret.platform),
                    new UserRelationListenerImpl());
        } else {
            YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
            mNickName.setText(YSDKPlayer.getInstance().getNickname());
        }
    }

    /**
     * 根据菜单配置创建垂直图标列表
     * 动态去新建图标布局
     */
    private void updateVercialItem() {

        // Clearing the layout and recreating menuItemViews keeps each view's position equal to its
        // index in menuItems, which setButtonState relies on.
        mVerticalItemLayout = (LinearLayout) findViewById(Res.id(UI_ID_VERTICAL_ITEM));
        mVerticalItemLayout.removeAllViews();

        menuItems = FloatMenu.getMenuInstance().getMenuItems();
        menuItemViews = new ArrayList<>();
        /**
         * 初始化图标WEB
         */
        buildFloatWebBrowser(mFloatWebView);
        if (menuItems != null) {
            needShowFirstItem = true;
            mStatNeedShowFirstItem = true;
            for (int i = 0; i < menuItems.size(); i++) {
                final MenuItem item = menuItems.get(i);
                final String itemWord = item.getTitle();
                final MenuItemView menuItemView = new MenuItemView(mPluginContext, mIsLandScape);
                menuItemViews.add(menuItemView);
                menuItemView.itemWord.setText(itemWord);

                final int index = i;
                // The first tab starts selected. Its red-point state is updated, and its URL is
                // stored in mLastShowIconUrl so that showView loads it when the slide-in begins.
                if (index == 0) {   //第一个item初始化状态为选中
                    mHasClickUrl = true;
                    currentIndex = index;
                    lastClickIndex = index;
                    item.setSelected(menuItemView, true, mIsDarkMode);

                    item.setIsNew(false);
                    //这里处理下各种初始状态显示，红点等
                    IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());

                    String jumpUrl = item.getJumpUrl();
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        jumpUrl = jumpUrl.trim();
                    }
                    // For a tab titled News, the jump URL gains isPreloadUrl=0, the item's uniq_id
                    // and tabName=News; loadUrl adds the common parameters later.
                    mLastShowIconUrl = YSDKURLUtils.marge(jumpUrl,
                            URL_PARA_IS_PRELOAD + "=" + 0 + "&"
                                    + "uniq_id" + "=" + item.getUniqId() + "&"
                                    + URL_PARA_TAB_NAME + "=" + YSDKURLUtils.encode(item.getTitle())
                    );
                    mLastShowIconName = item.getTitle();
                    mLastShowIconTime = System.currentTimeMillis();
                } else {
                    item.setSelected(menuItemView, false, mIsDarkMode);
                }

                menuItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // currentIndex is updated before setButtonState and lastClickIndex after
                        // it, so the call still sees the previous tab to deselect.
                        currentIndex = index;
                        setButtonState(menuItemView, currentIndex, lastClickIndex);
                        lastClickIndex = index;
                        item.setIsNew(false);
                        IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());
                        String jumpUrl = item.getJumpUrl();
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            jumpUrl = jumpUrl.trim();
                        }
                        jumpUrl = YSDKURLUtils.marge(jumpUrl,
                                URL_PARA_IS_PRELOAD + "=" + 0 + "&"
                                        + "uniq_id" + "=" + item.getUniqId() + "&"
                                        + URL_PARA_TAB_NAME + "=" + YSDKURLUtils.encode(item.getTitle())
                        );
                        mLastShowIconUrl = jumpUrl;
                        loadUrl(jumpUrl);
                        IconModuleStat.IconEventParams params = new IconModuleStat.IconEventParams();
                        params.setEventName("YSDK_Icon_ITEM_ONCLICK");
                        params.setFlag(0);
                        params.setRetDetail("click");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("iconName", item.getTitle());
                        map.put("loadH5", String.valueOf(jumpUrl));
                        map.put("tab_source", String.valueOf(item.getPicUrlSource()));
                        params.setEventParams(map);
                        params.setPageType(StatConstants.PageType.FloatWindow);
                        params.setPageId(String.valueOf(index));
                        // Each click gets a new 32-character page-view id, made from the
                        // 36-character UUID string with its four dashes removed.
                        params.setPvId(UUID.randomUUID().toString().replace("-", ""));
                        params.setEventType(StatConstants.EventType.Click);
                        params.setEventTarget("floatTab");
                        IconModuleStat.reportIconPageEvent(params);

                        // Clicking the tab already shown does not split its duration; clicking a
                        // different tab closes the old record and starts a new one.
                        if (!mLastShowIconName.equals(item.getTitle())) {
                            reportFloatTabDuration();
                            mLastShowIconName = item.getTitle();
                            mLastShowIconTime = System.currentTimeMillis();
                        }
                    }
                });

                // Adding at index i keeps the child order the same as the menuItems order.
                mVerticalItemLayout.addView(menuItemView, i);
            }
        }
    }

    private class UserRelationListenerImpl implements UserRelationListener {

        @Override
        public void OnRelationNotify(UserRelationRet ret) {

            // Success needs ret 0 and info_type 1; firstElement throws on an empty persons list,
            // and the catch absorbs that.
            if (ret.ret == 0 && 1 == ret.info_type) {//查询成功
                try {
                    PersonInfo info = ret.persons.firstElement();
                    YSDKPlayer.getInstance().setPlayerInfo(info.openId, info.nickName, info.pictureMiddle);
                    YSDKPlayer.getInstance().setHeadBitmapToImgView(mXiaoxiIcon);
                    mNickName.setText(info.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e("query user info is bad");
            }
        }
    }

    /**
     * Returns null without loading when the URL is null or empty. Otherwise it appends the icon
     * version, package name, screen direction, scene, SDK version and isDarkMode (1 or 0), starts
     * the load and returns the browser.
     */
    public YSDKWebBrowser loadUrl(String url) {
        /**
         * url带上图标版本、包名等公共参数
         */
        if (YSDKTextUtils.ckIsEmpty(url)) {
            Logger.e(TAG, "jumpUrl is null");
            return null;
        }
        url = YSDKURLUtils.marge(url,
                URL_PARA_ICON_VERSION + "=" + IconApiImpl.getInstance().getIconVersion() + "&"
                        + URL_PARA_PKG_NAME + "=" + YSDKSystem.getInstance().getPluginContext().getPackageName()
                        + "&" + URL_PARA_GAME_SCREEN_DIR + "=" + YSDKSystem.getInstance().getGameScreenDir().val()
                        + "&" + URL_PARA_MYAPP_REPORT_ID + "=" + URL_PARA_MYAPP_REPORT_ID_VALUE
                        + "&" + URL_PARA_YSDK_VERSION + "=" + YSDKSystem.getInstance().getVersion()
                        + "&" + URL_PARA_IS_DARK_MODE + "=" + (mIsDarkMode ? 1 : 0)
        );
        Logger.d(TAG, "loadUrlInH5Async" + url);
        mFloatWebBrowser.loadURL(url);

        return mFloatWebBrowser;
    }

    public void showErrorPage(boolean canshow) {
        mFloatWebBrowser.showErrorPage(canshow);
    }

    /**
     * 设置图标状态方法 统一改变
     */
    private void setButtonState(MenuItemView itemView, int currentIndex, int lastClickIndex) {

        // Clicking the tab that is already selected changes nothing.
        if (currentIndex == lastClickIndex) {
            return;
        }

        if (menuItems != null && menuItemViews != null) {
            menuItems.get(currentIndex).setSelected(itemView, true, mIsDarkMode);

            // While lastClickIndex is -1 there is no previous tab, so only the new one is
            // selected.
            if (lastClickIndex < 0) return;
            menuItems.get(lastClickIndex).setSelected(menuItemViews.get(lastClickIndex), false, mIsDarkMode);
        }
    }

    /**
     * 启动menu侧边栏的展示动画
     *
     * @param isLeft
     */
    public void showView(boolean isLeft) {

        // The slide-in starts one full own width to the left, or one full own height below, and
        // reaches the resting position in 300 ms.
        TranslateAnimation animation = null;

        if (isLeft) {
            //从左侧滑入
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        } else {
            //从底部滑入
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        }

        animation.setDuration(300);
        animation.setRepeatCount(0);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The page starts loading as the slide begins, so it loads during the animation.
                loadUrl(mLastShowIconUrl);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        animation.setAnimationListener(animationListener);
        this.mFloatWindow.startAnimation(animation);
    }

    /**
     * 按照浮窗位置展示隐藏
     *
     * @param isShowIconView
     */
    private void hideView(final boolean isShowIconView, final String closeType) {
        final UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // The exit direction follows the stored icon x. On a 1080 px wide screen, an x of 200 is
        // below 540, so the panel slides left; an x of 700 slides it right.
        boolean toLeft = IconViewStorageHelper.getLocationXFromStorage(loginRet.open_id)
                < ViewUtils.getScreenWidth(mPluginContext) / 2;
        //动画开始，关闭按钮事件，以防多次触发动画
        for (int i = 0; i < mVerticalItemLayout.getChildCount(); i++) {
            // These disabled tab views are not re-enabled here; updateVercialItem later replaces
            // them with new clickable views.
            mVerticalItemLayout.getChildAt(i).setClickable(false);
        }
        TranslateAnimation animation;
        if (toLeft) {
            //向左滑出
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        } else {
            //向右滑出
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        }
        animation.setDuration(400);
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMenuMoving = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Teardown waits for the animation to end so the slide-out stays visible; the icon
                // window comes back only when isShowIconView is true.
                IconManager.getInstance().hideFloatWindow();
                isMenuMoving = false;
                if (isShowIconView) {
                    IconManager.getInstance().showIconWindow(null);
                }
                onFloatMenuClose();
                reportFloatClose(closeType);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        animation.setAnimationListener(animationListener);
        this.mFloatWindow.startAnimation(animation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /**
         * 垂直图片列表区域
         */
        Rect verticalItemRect = new Rect();
        // The tab list's on-screen rectangle; on ACTION_UP the touch-down point is tested against
        // it.
        mVerticalItemLayout.getGlobalVisibleRect(verticalItemRect);

        createVelocityTracker(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                xInView = (int) event.getX();
                yInView = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                xMove = (int) event.getX();
                mSpeed = getScrollVelocity();
                break;

            case MotionEvent.ACTION_UP:

                // Example: down at x=300, last move at x=250, velocity -800 px/s. The travel of 50
                // exceeds 10 and -800 is below -100, so the menu hides with type "2".
                if (!isMenuMoving) {

                    // 向左快速滑动
                    if (Math.abs(xMove - xInView) > XDISMIN && mSpeed < -XSPEED) {
                        hideView(true, "2");
                    } else {
                        // A release that is not a fast left swipe closes the menu only when the
                        // touch began outside the tab list.
                        if (!verticalItemRect.contains(xInView, yInView)) {
                            hideView(true, "2");
                        }
                    }
                }
                // The tracker is released on each ACTION_UP; createVelocityTracker obtains a new
                // one on the next event.
                recycleVelocityTracker();
                break;

            default:
                break;
        }
        // Returning false leaves the events for child views, so tabs and buttons still receive
        // their clicks.
        return false;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                //在这里需要针对动画做一个检测，检测是否处于moving状态
                if (event.getAction() == KeyEvent.ACTION_UP && !isMenuMoving) {
                    // Only the key-up of back is consumed, and only while no animation runs; the
                    // key-down and all other keys go to the default dispatch.
                    hideView(true, "3");
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private int getScrollVelocity() {
        // The value 1000 sets the units to pixels per second; leftward motion gives a negative x
        // velocity.
        mVelocityTracker.computeCurrentVelocity(1000);
        return (int) mVelocityTracker.getXVelocity();
    }

    /**
     * Returns the system status bar height, or 0 when the activity window has FLAG_FULLSCREEN. If
     * mPluginContext is not an Activity, the cast throws and the unadjusted height is returned.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Resources resources = getContext().getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                    "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
            int flags;
            try {
                flags = ((Activity) mPluginContext).getWindow().getAttributes().flags;
            } catch (Exception e) {
                Logger.e("Browser", e.toString());
                return statusBarHeight;
            }
            if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                statusBarHeight = 0;
            }
            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e1) {
            Logger.e("Browser", e1.toString());
        }
        return statusBarHeight;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        // Usable height: the display height minus the status bar, which counts as 0 in fullscreen.
        return getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Clearing the name after reporting stops a second close from reporting the same tab again.
     */
    public void onFloatMenuClose() {
        reportFloatTabDuration();
        mLastShowIconName = "";
        mLastShowIconTime = 0;
    }

    private void reportFloatTabDuration() {
        if (!TextUtils.isEmpty(mLastShowIconName)) {
            HashMap<String, String> floatTabDurationMap = new HashMap<String, String>();
            floatTabDurationMap.put("iconName", mLastShowIconName);
            // showDuration is the number of milliseconds since the tab was recorded; shown at
            // 10000 and closed at 25500 gives 15500.
            floatTabDurationMap.put("showDuration", String.valueOf(System.currentTimeMillis() - mLastShowIconTime));
            floatTabDurationMap.put("firstIconName", menuItems.get(0).getTitle());
            floatTabDurationMap.put("needShowFirstIcon", String.valueOf(mStatNeedShowFirstItem));
            floatTabDurationMap.put("loadH5", mLastShowIconUrl);
            IconModuleStat.reportIconBasicEvent("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", floatTabDurationMap);
        }
    }

    /**
     * Detaches the browser listener and releases the web view, then resets the static config flag,
     * the preload flag and the item list so a new instance starts fresh.
     */
    public void removeView() {
        if (mFloatWebBrowser != null) {
            // 注销监听
            mFloatWebBrowser.regOnBrowserStateChangeListener(null);
            mFloatWebBrowser = null;
        }
        if (mFloatWebView != null) {
            mFloatWebView.removeView();
            mFloatWebView = null;
        }
        mHasInitConfig = false;
        mHasClickUrl = false;
        menuItems = null;
    }
}
