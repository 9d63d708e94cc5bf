package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

/**
 * Tucks the icon against its edge, half of it outside the screen.
 */
public interface IHideIconViewAnimator {
    /**
     * edge uses the IconViewInterface codes 0 to 3.
     */
    void startValueAnimatorByEdge(int edge, IconViewInterface iconView);

    void clearAnimator(View view);

    void cancel();
}
