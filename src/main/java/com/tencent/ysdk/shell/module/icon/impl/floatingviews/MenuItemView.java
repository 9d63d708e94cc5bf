/*
 * Inflates the tab layout into itself and keeps references to the word, picture and red-point
 * views for MenuItem to paint. It then sizes itself for a LinearLayout parent according to
 * orientation.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 悬浮菜单 tab 的视图：图片、文字和红点。横屏时 tab 竖排在侧栏里，竖屏时横排。
 */
public class MenuItemView extends FrameLayout {
    private static final String UI_LAYOUT_MENU_ITEM = "com_tencent_ysdk_menu_item_view";
    private static final String UI_ID_WORD = "com_tencent_ysdk_menu_item_word";
    private static final String UI_ID_PIC = "com_tencent_ysdk_menu_item_pic";
    private static final String UI_ID_RED_POINT = "com_tencent_ysdk_menu_item_red_point";

    public TextView itemWord;
    /**
     * Package-private so that MenuItem, in the same package, can set the image and the red point.
     * itemWord is public.
     */
    ImageView picture;
    View redPoint;

    public MenuItemView(Context context, boolean isLandScape) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_MENU_ITEM), this);
        itemWord = (TextView) findViewById(Res.id(UI_ID_WORD));
        picture = (ImageView) findViewById(Res.id(UI_ID_PIC));
        redPoint = findViewById(Res.id(UI_ID_RED_POINT));
        // The LinearLayout.LayoutParams expect a LinearLayout parent. Landscape uses full width
        // and 64 dp height, so tabs stack in a column. Portrait uses 72 dp width and full height,
        // so tabs line up in a row. dip2px converts these dp values to pixels for this context.
        setLayoutParams(isLandScape
                ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dip2px(context, 64))
                : new LinearLayout.LayoutParams(ViewUtils.dip2px(context, 72), LayoutParams.MATCH_PARENT));
    }
}
