package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;

/**
 * Slides the icon's window (the shared layout params, changed in place) to a point while fading
 * it; the base of the hide and pop-show animators.
 */
abstract class EdgeSlideAnimator {
    /**
     * Milliseconds for every slide, tucked or not.
     */
    private static final long TIME_SLIDE = 300;

    protected IconViewTouchStrategy mStrategy;
    protected WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private ValueAnimator mAnimator;

    EdgeSlideAnimator(IconViewTouchStrategy strategy, WindowManager.LayoutParams params,
            WindowManager windowManager) {
        mStrategy = strategy;
        mParams = params;
        mWindowManager = windowManager;
    }

    /**
     * Where the icon rests against the edge: its other coordinate kept on the screen, and either
     * half of it outside (tucked) or all of it inside.
     */
    protected Point getEdgeLocation(int edge, IconViewInterface iconView, boolean tucked) {
        Rect rect = mStrategy.getScreenRect();
        int width = iconView.getLayoutViewWidth();
        int height = iconView.getLayoutViewHeight();
        Point point = new Point(mParams.x, mParams.y);
        // Keeps the other coordinate inside the usable area, using the view's current size and the
        // notch setting.
        mStrategy.correctLocation(iconView.getIconView(), point);
        // Example: width 120 and rect.right 1080 on edge 1 give x 1020 when tucked (half outside),
        // or 960 when not.
        int dx = tucked ? width / 2 : 0;
        int dy = tucked ? height / 2 : 0;
        switch (edge) {
            case 1:
                point.x = rect.right - width + dx;
                break;
            case 2:
                point.y = rect.top - dy;
                break;
            case 3:
                point.y = rect.bottom - height + dy;
                break;
            // Edge 0 and any unknown code go to the left edge.
            default:
                point.x = rect.left - dx;
                break;
        }
        return point;
    }

    /**
     * The first frame runs at once, so a view that is not in the window manager throws
     * IllegalArgumentException from here. onEnd does not run when the slide is cancelled.
     */
    protected void slide(final View view, final Point to, final float toAlpha, final Runnable onEnd) {
        // One slide at a time on the shared params. The one stopped here never runs its onEnd.
        cancel();
        // Starts from the current position, so an interrupted slide continues from where it
        // stopped.
        final int fromX = mParams.x;
        final int fromY = mParams.y;
        final float fromAlpha = view.getAlpha();
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(TIME_SLIDE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Linear in the fraction, cut to int. From 0 to 1020 at 0.5, x is 510.
                mParams.x = (int) (fromX + (to.x - fromX) * f);
                mParams.y = (int) (fromY + (to.y - fromY) * f);
                view.setAlpha(fromAlpha + (toAlpha - fromAlpha) * f);
                mWindowManager.updateViewLayout(view, mParams);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onEnd must not be null.
                onEnd.run();
            }
        });
        mAnimator.start();
    }

    public void cancel() {
        if (mAnimator != null) {
            // Listeners go first because cancel would otherwise fire onAnimationEnd and run onEnd.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
