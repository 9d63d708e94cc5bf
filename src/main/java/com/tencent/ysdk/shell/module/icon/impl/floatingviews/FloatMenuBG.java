/*
 * A layout-filling overlay that holds a close area. isInRange tests an icon window against that
 * area's position on screen, and changeFocus recolours the area. isAdded is a public flag for
 * callers to track attachment; nothing in this class sets it.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 拖动图标时显示在屏幕底部的关闭区域，把图标拖进去松手即隐藏图标。
 */
public class FloatMenuBG extends FrameLayout {
    private static final String UI_LAYOUT_BG = "com_tencent_ysdk_float_menu_bg";
    private static final String UI_ID_CLOSE_AREA = "com_tencent_ysdk_float_menu_bg_area";
    private static final int AREA_NORMAL = Color.parseColor("#99000000");
    private static final int AREA_FOCUS = Color.parseColor("#CCE53935");

    public boolean isAdded;

    private View mCloseArea;
    /**
     * A reused buffer for getLocationOnScreen, so a range check does not allocate a new location
     * array.
     */
    private int[] mLocation = new int[2];

    public FloatMenuBG(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_BG), this);
        mCloseArea = findViewById(Res.id(UI_ID_CLOSE_AREA));
    }

    /**
     * 图标窗口（取其 WindowManager.LayoutParams 的位置和大小）与关闭区域在屏幕上的矩形有重叠。
     * 关闭区域没有显示时矩形为空，不算重叠。
     */
    public boolean isInRange(View icon) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        mCloseArea.getLocationOnScreen(mLocation);
        Rect area = new Rect(mLocation[0], mLocation[1],
                mLocation[0] + mCloseArea.getWidth(), mLocation[1] + mCloseArea.getHeight());
        // Rect.intersects needs a real overlap. For example, an icon whose right side is at x=100
        // and an area whose left side is at x=100 do not intersect.
        return !area.isEmpty() && Rect.intersects(area, new Rect(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height));
    }

    /**
     * 图标在关闭区域上方时高亮
     */
    public void changeFocus(boolean focus) {
        mCloseArea.setBackgroundColor(focus ? AREA_FOCUS : AREA_NORMAL);
    }
}
