/*
 * Edits one WindowManager.LayoutParams object, shared with the icon window, in place and applies
 * it through IconManager's window manager. show makes the bubble visible and sizes the window to
 * fit it. hide fades the bubble out, restores the icon-only size once the fade ends, and then runs
 * the caller's callback.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;

/**
 * Widens the icon's window (the shared layout params) to hold the bubble and fades the bubble in;
 * on hide fades it out and gives the window back the icon's own size.
 */
public class ShowHideIconBubbleAnimatorImpl {
    private static final long TIME_FADE_BUBBLE = 300;

    private WindowManager.LayoutParams mParams;

    public ShowHideIconBubbleAnimatorImpl(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /**
     * The icon and its bubble are moved fully onto the screen at full opacity.
     */
    public void show(IconViewInterface iconView, View bubble) {
        View view = iconView.getIconView();
        bubble.setVisibility(View.VISIBLE);
        // The bubble is made visible first so this measure includes it, since a GONE child adds no
        // size. UNSPECIFIED lets the icon and bubble take their natural size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mParams.width = view.getMeasuredWidth();
        mParams.height = view.getMeasuredHeight();
        Rect rect = iconView.getIconViewTouchStrategy().getScreenRect();
        // The window is clamped after it grows. For example, with a right edge of 1080, a width of
        // 400 and x=900, x becomes min(900, 680) = 680.
        mParams.x = Math.max(rect.left, Math.min(mParams.x, rect.right - mParams.width));
        mParams.y = Math.max(rect.top, Math.min(mParams.y, rect.bottom - mParams.height));
        // Resets any alpha that earlier animations left on the icon.
        view.setAlpha(1);
        IconManager.getInstance().getWindowManager().updateViewLayout(view, mParams);
        Animator fadeIn = FloatingWindowAnimatorUtils.getAlphaAnimator(bubble, 0, 1);
        fadeIn.setDuration(TIME_FADE_BUBBLE);
        fadeIn.start();
    }

    public void hide(final IconViewInterface iconView, final View bubble, final Runnable onHidden) {
        Animator fadeOut = FloatingWindowAnimatorUtils.getAlphaAnimator(bubble, 1, 0);
        fadeOut.setDuration(TIME_FADE_BUBBLE);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd when the animator is cancelled, so this
                // restore runs in that case too.
                bubble.setVisibility(View.GONE);
                mParams.width = iconView.getLayoutViewWidth();
                mParams.height = iconView.getLayoutViewHeight();
                IconManager.getInstance().getWindowManager().updateViewLayout(iconView.getIconView(), mParams);
                // onHidden runs after the window has shrunk back, so the caller starts from the
                // icon-only size.
                onHidden.run();
            }
        });
        fadeOut.start();
    }
}
