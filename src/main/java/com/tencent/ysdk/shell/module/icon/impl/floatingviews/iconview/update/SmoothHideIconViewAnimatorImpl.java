/*
 * Tucks the icon. It slides the icon's window to the given edge with the half-hidden flag and
 * opacity 0.35, and once the slide ends it saves the window's final x and y for the current login
 * record's open id. clearAnimator stops a running slide through EdgeSlideAnimator's cancel.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Slides the icon's window to its edge, half outside the screen, fading it to 0.35, and stores
 * where it ended under the signed-in user's open id.
 */
public class SmoothHideIconViewAnimatorImpl extends EdgeSlideAnimator implements IHideIconViewAnimator {
    private static final String TAG = "YSDK_ICON_HIDE";

    public SmoothHideIconViewAnimatorImpl(IconViewTouchStrategy strategy, WindowManager.LayoutParams params,
            WindowManager windowManager) {
        super(strategy, params, windowManager);
    }

    @Override
    public void startValueAnimatorByEdge(final int edge, IconViewInterface iconView) {
        slide(iconView.getIconView(), getEdgeLocation(edge, iconView, true), 0.35f, new Runnable() {
            @Override
            public void run() {
                // The record is read when the slide ends, not when it starts, so a sign-in during
                // the slide stores the spot under the new open id.
                String openId = UserApi.getInstance().getLoginRecord().open_id;
                // mParams is the same LayoutParams the slide moved, so these are the final tucked
                // coordinates, not the ones from the start.
                IconViewStorageHelper.updateIconViewLocation(openId, mParams.x, mParams.y);
                Logger.d(TAG, "icon tucked at edge " + edge + " : " + mParams.x + " , " + mParams.y
                        + " saved for " + openId);
            }
        });
    }

    @Override
    public void clearAnimator(View view) {
        cancel();
    }
}
