/*
 * Extends the icon view with a TextView bubble that is inflated once and added again on each
 * showBubble. showBubble stops running view animations and any pending hide, inserts the bubble,
 * passes it to the bubble animator, reports a show event and schedules mHideBubble. That runnable
 * fades the bubble out and then asks IconManager to reset and show the icon window.
 * setShowIconBubbleAnimator must be called before showBubble, because mBubbleAnimator starts null.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.bubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The icon with a message bubble beside it. The bubble shows for a few seconds, then the icon is
 * put back where it was and tucks again.
 */
public class IconViewBubbleWrapper extends IconView {
    private static final String TAG = "YSDK_ICON_BUBBLE";
    private static final String UI_LAYOUT_BUBBLE = "com_tencent_ysdk_icon_bubble";
    private static final long TIME_BUBBLE_SHOW = 4000;

    private TextView mBubble;
    private ShowHideIconBubbleAnimatorImpl mBubbleAnimator;

    /**
     * A single instance is posted to this view's queue, so removeCallbacks with the same object
     * cancels it.
     */
    private Runnable mHideBubble = new Runnable() {
        @Override
        public void run() {
            mBubbleAnimator.hide(IconViewBubbleWrapper.this, mBubble, new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "bubble hidden");
                    IconManager.getInstance().resetAndShowIconWindow();
                }
            });
        }
    };

    public IconViewBubbleWrapper(Context context, IconViewTouchStrategy touchStrategy) {
        super(context, touchStrategy);
        // With attachToRoot false the bubble is only inflated against this view's layout params.
        // showBubble adds it later.
        mBubble = (TextView) LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_BUBBLE), this, false);
        mBubble.setVisibility(GONE);
    }

    public void setShowIconBubbleAnimator(ShowHideIconBubbleAnimatorImpl animator) {
        mBubbleAnimator = animator;
    }

    public void showBubble(MsgItem msgItem) {
        Logger.d(TAG, "showBubble : " + msgItem.content);
        clearViewAnimation();
        // Cancelling the earlier hide makes a second message restart the full display time instead
        // of being cut short.
        removeCallbacks(mHideBubble);
        // The bubble is removed first because adding a view that already has a parent throws. On
        // edge 1 it is then inserted at index 0, before the icon; on other edges it is appended
        // after the icon.
        removeView(mBubble);
        // The bubble goes on the side of the icon that faces the screen.
        addView(mBubble, getEdge() == 1 ? 0 : getChildCount());
        mBubble.setText(msgItem.content);
        mBubbleAnimator.show(this, mBubble);

        Map<String, String> map = new HashMap<String, String>();
        map.put("msgId", msgItem.msgId);
        // This event goes straight through StatHelper, not IconModuleStat, so it carries only
        // msgId and no event type or target.
        StatHelper.reportApiEventWithDeviceInfo(StatEvent.EVENT_BUBBLE_SHOW, 0, "showBubble", map,
                System.currentTimeMillis(), true);
        // The 4000 ms start when showBubble runs, so they include the 300 ms fade-in.
        postDelayed(mHideBubble, TIME_BUBBLE_SHOW);
    }

    @Override
    protected void onDetachedFromWindow() {
        // closeAllView removes the window; the pending hide must not bring the icon back.
        removeCallbacks(mHideBubble);
        super.onDetachedFromWindow();
    }
}
