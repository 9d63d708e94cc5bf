package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * The two answers of the close dialog: hide the icon, or keep it.
 */
public interface OnIconCloseTipClickCallback {
    void onCloseClick();

    void onNoCloseClick();
}
