package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Brings a tucked icon fully into view at its edge, then lets it tuck again.
 */
public interface IPopShowIconViewAnimator {
    /**
     * edge uses the IconViewInterface codes 0 to 3.
     */
    void popShow(int edge, IconViewInterface iconView);

    void cancel();
}
