/*
 * Pops the tucked icon out. popShow slides the icon's window to its fully visible spot on the
 * given edge at opacity 1, using the slide, layout params and window manager held by
 * EdgeSlideAnimator. When the slide ends, it calls moveToEdge on the icon, so the icon tucks
 * itself again.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.view.WindowManager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IPopShowIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;

/**
 * Slides the tucked icon fully into view at its edge at full opacity, then asks the icon to tuck
 * itself again.
 */
public class PopShowIconViewAnimatorImpl extends EdgeSlideAnimator implements IPopShowIconViewAnimator {
    private static final String TAG = "YSDK_ICON_POP";

    public PopShowIconViewAnimatorImpl(WindowManager.LayoutParams params, WindowManager windowManager,
            IconViewTouchStrategy strategy) {
        // EdgeSlideAnimator takes the strategy first, while this constructor takes it last, the
        // opposite of SmoothHideIconViewAnimatorImpl's order.
        super(strategy, params, windowManager);
    }

    @Override
    public void popShow(int edge, final IconViewInterface iconView) {
        Logger.d(TAG, "popShow edge : " + edge);
        // false here, against true in the hide animator, asks getEdgeLocation for the spot where
        // the icon is fully shown.
        slide(iconView.getIconView(), getEdgeLocation(edge, iconView, false), 1f, new Runnable() {
            @Override
            public void run() {
                iconView.moveToEdge(true, iconView);
            }
        });
    }
}
