/*
 * Holds the latest icon and floating-menu settings in one shared instance. update parses a JSON
 * object into the fields, builds a fresh MenuItem list and swaps it in as a whole. Most getters
 * return fields directly; three combine them with other state: the sandbox switch, each item's new
 * flag, and whether the list is empty. Each MenuItem reads its red-point state when it is built,
 * so that state reflects the seen-ts store as it was at update time.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.framework.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标与悬浮菜单的配置，由 IconApiImpl 用服务器下发的图标配置填充（字段见各 key）。
 */
public class FloatMenu {
    private static final FloatMenu instance = new FloatMenu();

    private boolean mIconCanBeShowed;
    private boolean mSandboxIconCanBeShowed;
    private String mIconPicUrl = "";
    private int mIconPicSource;
    private int mIconSizeWidth;
    private int mIconSizeHeight;
    private boolean mMenuDarkMode;
    private boolean mMenuCanBePreload;
    private String mMenuBufuPicUrl = "";
    private String mMenuBackgroundPicUrl = "";
    private String mMenuBackgroundColor = "";
    /**
     * This class never modifies a published list. update builds a new one and replaces the
     * reference, and volatile makes the new list visible to readers on other threads.
     */
    private volatile List<MenuItem> mMenuItems = new ArrayList<>();

    private FloatMenu() {
    }

    public static FloatMenu getMenuInstance() {
        return instance;
    }

    /**
     * 每次拉到配置都整体替换；菜单最多取 FloatMenuView.DEFAULT_MAX_NUM 项。
     */
    public void update(JSONObject icon) {
        // Missing keys fall back to org.json defaults (false, 0 or an empty string), so a partial
        // config clears the earlier values.
        mIconCanBeShowed = icon.optBoolean("show");
        mSandboxIconCanBeShowed = icon.optBoolean("sandboxShow");
        mIconPicUrl = icon.optString("pic");
        mIconPicSource = icon.optInt("picSource");
        mIconSizeWidth = icon.optInt("width");
        mIconSizeHeight = icon.optInt("height");
        mMenuDarkMode = icon.optBoolean("darkMode");
        mMenuCanBePreload = icon.optBoolean("preload");
        mMenuBufuPicUrl = icon.optString("levelPic");
        mMenuBackgroundPicUrl = icon.optString("bgPic");
        mMenuBackgroundColor = icon.optString("bgColor");
        List<MenuItem> items = new ArrayList<>();
        JSONArray menu = icon.optJSONArray("menu");
        // A missing or non-array "menu" gives an empty list. For example, with 8 entries and a cap
        // of 5, only entries 0 to 4 are kept.
        for (int i = 0; menu != null && i < menu.length() && i < FloatMenuView.DEFAULT_MAX_NUM; i++) {
            items.add(new MenuItem(menu.optJSONObject(i)));
        }
        mMenuItems = items;
    }

    public boolean isIconCanBeShowed() {
        return mIconCanBeShowed;
    }

    /**
     * 只在沙箱环境（YSDK_SANDBOX_SWITCH）下受 sandboxShow 限制
     */
    public boolean isSandboxIconCanBeShowed() {
        // With the switch off this is always true. With the switch on it is true only when
        // sandboxShow was true.
        return mSandboxIconCanBeShowed || !Config.isSwitchEnabled("YSDK_SANDBOX_SWITCH", false);
    }

    public String getIconPicUrl() {
        return mIconPicUrl;
    }

    public int getIconPicSource() {
        return mIconPicSource;
    }

    /**
     * 任一菜单项有新内容时图标显示红点
     */
    public boolean getIconIsNew() {
        // Reads each item's current flag, which setIsNew can clear after the menu is built.
        for (MenuItem item : mMenuItems) {
            if (item.isNew()) {
                return true;
            }
        }
        return false;
    }

    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    public boolean isMenuDarkMode() {
        return mMenuDarkMode;
    }

    public String getMenuBufuPicUrl() {
        return mMenuBufuPicUrl;
    }

    public String getMenuBackgroundPicUrl() {
        return mMenuBackgroundPicUrl;
    }

    public String getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    /**
     * 预加载第一个菜单项的页面，没有菜单项时不预加载
     */
    public boolean isMenuCanBePreload() {
        return mMenuCanBePreload && !mMenuItems.isEmpty();
    }

    /** dp，0 表示用布局里的大小 */
    public int getIconSizeWidth() {
        return mIconSizeWidth;
    }

    public int getIconSizeHeight() {
        return mIconSizeHeight;
    }
}
