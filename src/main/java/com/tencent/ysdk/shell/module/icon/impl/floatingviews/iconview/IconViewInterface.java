/*
 * Declares the operations of the floating icon view: access to its views and layout size, its
 * current edge, content and image updates, the animators it runs, and hooks for touch moves and
 * releases. Callers such as the bubble animator work through this type rather than a concrete
 * view.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What IconManager and the animators need from the floating icon. Edges: 0 left, 1 right,
 * 2 top, 3 bottom.
 */
public interface IconViewInterface {
    View getIconView();

    void setHideIconViewAnimator(IHideIconViewAnimator animator);

    void setEdge(int edge);

    int getEdge();

    int getLayoutViewWidth();

    int getLayoutViewHeight();

    void updateViewContent(boolean showRedAlert);

    void updateIconImage(Bitmap icon);

    void clearViewAnimation();

    void clearIconLayoutAnimation();

    View getIconBall();

    void startShadowIcon();

    void moveToEdge(boolean needAnim, IconViewInterface iconView);

    void onDestroy();

    IconViewTouchStrategy getIconViewTouchStrategy();

    void fade();

    void popShow();

    void enter();

    void setPopShowIconAnimator(IPopShowIconViewAnimator animator);

    void onTouchMove();

    void onTouchUp();

    int getCurrentIconViewMode();
}
