/*
 * One menu tab parsed from a JSON entry, together with its red-point flag and the way it paints a
 * MenuItemView. The flag is read from IconRedPointManager once, in the constructor, and afterwards
 * changes only through setIsNew. setSelected reads the flag to show or hide the view's red point.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import org.json.JSONObject;

/**
 * 悬浮菜单的一个 tab
 */
public class MenuItem {
    private static final int TEXT_SELECTED = Color.parseColor("#FF7A00");
    private static final int TEXT_WHITE = Color.parseColor("#A6000000");
    private static final int TEXT_DARK = Color.parseColor("#A6FFFFFF");

    private final String mIconId;
    private final String mUniqId;
    private final String mTitle;
    private final String mJumpUrl;
    private final String mPicUrl;
    private final int mPicUrlSource;
    private final long mTs;
    /**
     * volatile, so a setIsNew on one thread is seen by isNew on another.
     */
    private volatile boolean mIsNew;

    /**
     * ts 比该 tab 上次被看过时记下的 ts 新，就是新内容（红点）
     */
    MenuItem(JSONObject item) {
        // Missing keys give empty strings and 0. With a ts of 0, the tab is new only if a smaller
        // ts was stored for its id.
        mIconId = item.optString("id");
        mUniqId = item.optString("uniqId");
        mTitle = item.optString("title");
        mJumpUrl = item.optString("url");
        mPicUrl = item.optString("pic");
        mPicUrlSource = item.optInt("picSource");
        mTs = item.optLong("ts");
        mIsNew = IconRedPointManager.isNew(mIconId, mTs);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public String getUniqId() {
        return mUniqId;
    }

    public int getPicUrlSource() {
        return mPicUrlSource;
    }

    public String getIconID() {
        return mIconId;
    }

    public long getTs() {
        return mTs;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    /**
     * 选中的 tab 文字高亮、图片不透明且不显示红点；图片在下载成功前（还是占位图时）下载。
     */
    public void setSelected(MenuItemView view, boolean selected, boolean darkMode) {
        view.setSelected(selected);
        view.itemWord.setTextColor(selected ? TEXT_SELECTED : (darkMode ? TEXT_DARK : TEXT_WHITE));
        view.picture.setAlpha(selected ? 1f : 0.6f);
        // Any drawable that is not a BitmapDrawable, including no drawable, counts as not loaded.
        // The download is therefore requested again on each call until a bitmap is set.
        if (!(view.picture.getDrawable() instanceof BitmapDrawable)) {
            ViewUtils.setBitmapToImageView(view.picture, mPicUrl);
        }
        // For example, a new tab shows its dot while unselected and hides it once selected. The
        // flag itself is not cleared here.
        view.redPoint.setVisibility(mIsNew && !selected ? View.VISIBLE : View.GONE);
    }
}
