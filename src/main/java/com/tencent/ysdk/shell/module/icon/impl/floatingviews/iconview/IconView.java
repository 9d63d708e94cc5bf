/*
 * Implements a floating icon that inflates its layout, sizes itself, shows a single red alert dot
 * chosen by the docked edge, and drives its animations. Timed actions (shadow, hide to edge, pop
 * show, enter) are posted as messages to mUiHandler and run later on that handler's looper, while
 * fade runs at once on the calling thread. The hide and pop-show motions are delegated to
 * animators injected through setHideIconViewAnimator and setPopShowIconAnimator; until those are
 * set, moveToEdge, popShow and enter reach their handlers but do nothing visible. Touch events
 * cancel those animators and go to the IconViewTouchStrategy given at construction.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;

public class IconView extends LinearLayout implements IconViewInterface {
    private static final String TAG = "YSDK_ICON_VIEW";
    private static final String UI_LAYOUT_ICON_VIEW = "com_tencent_ysdk_icon_icon_view";
    private static final String UI_ID_ICON_VIEW = "com_tencent_ysdk_icon_icon_layout";
    private static final String UI_ID_ICON = "com_tencent_ysdk_icon_icon";

    private static final String UI_ID_RED_RIGHT = "com_tencent_ysdk_icon_icon_redr";
    private static final String UI_ID_RED_LEFT = "com_tencent_ysdk_icon_icon_redl";
    private static final String UI_ID_RED_UP = "com_tencent_ysdk_icon_icon_redu";
    private static final String UI_ID_RED_DOWN = "com_tencent_ysdk_icon_icon_redd";
    /**
     * Message codes and delays for mUiHandler; a delay of 0 still queues the message behind work
     * already on the looper.
     */
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_HIDE = -1;
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_SHADOW = 1;
    private static final long TIME_START_MOVE_ICON = 300;
    private static final long TIME_START_POP_DELAY_ICON = 200;
    private static final long TIME_ENTER_SHOW_ICON_DELAY_ICON = 500;
    private static final long TIME_ICON_MOVE = 800;

    private static final long TIME_DELAY_HIDE_ICON = 300;
    private static final long TIME_SHOW_HIDE_ICON = 300;

    private static final long TIME_FADE_ICON = 300;
    private static final int TIME_DELAY_SHADOW_ICON = 0;
    private static final int MSG_ENTER_SHOW_ICON = 1792;
    private static final int MSG_POP_SHOW_ICON = 896;
    private static final int MSG_FADE_ICON = 448;
    /**
     * Gates the rotation started on ACTION_DOWN; this file never sets it to true.
     */
    private boolean isNeedBallMovingAnim = false;
    private View mLayout;
    private ImageView mBallView;
    private Bitmap mIconCache;
    private Animation mIconMovingAnim;

    private ImageView mRedViewL;
    private ImageView mRedViewR;
    private ImageView mRedViewU;
    private ImageView mRedViewD;

    /**
     * Set by the first onTouchMove of a gesture and cleared by onTouchUp, so the alpha animator
     * starts once per drag.
     */
    private boolean isStartShowMoveAnimator;

    private int mViewWidth;

    private int mViewHeight;

    private int[] iconLocation = new int[2];

    /**
     * Docked edge as read by updateRedPoint and passed to both animators; starts at 0.
     */
    private int mEdge = 0;

    private Animator startMoveIconAlphaAnimator;

    /**
     * Runs on the looper returned by YSDKSystem, so posted work runs on that thread and not on the
     * caller's; a hide message whose obj is not an IconViewInterface, such as null, is dropped.
     */
    private Handler mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0)) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ICON_CHANGE_ICON_WINDOW_HIDE:
                    if (msg.obj instanceof IconViewInterface) {
                        hideIcon((IconViewInterface) msg.obj);
                    }

                    break;

                case MSG_ICON_CHANGE_ICON_WINDOW_SHADOW:
                    shadowIcon();
                    break;

                case MSG_ENTER_SHOW_ICON:
                    performEnterShow();
                    break;

                case MSG_POP_SHOW_ICON:
                    performPopShow();
                    break;

                case MSG_FADE_ICON:
                    performFade();
                    break;

                default:
                    break;
            }
        }
    };

    private YSDKThreadManager mThreadManager = YSDKThreadManager.getInstance();

    private IHideIconViewAnimator mHideIconViewAnimator;

    private IconViewTouchStrategy mTouchStrategy;
    private IPopShowIconViewAnimator popShowIconViewAnimator;

    public IconView(Context context, IconViewTouchStrategy touchStrategy) {
        super(context);
        mTouchStrategy = touchStrategy;
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_ICON_VIEW), this, true);

        mLayout = this.findViewById(Res.id(UI_ID_ICON_VIEW));
        mBallView = (ImageView) this.findViewById(Res.id(UI_ID_ICON));

        mRedViewL = (ImageView) this.findViewById(Res.id(UI_ID_RED_LEFT));
        mRedViewR = (ImageView) this.findViewById(Res.id(UI_ID_RED_RIGHT));
        mRedViewU = (ImageView) this.findViewById(Res.id(UI_ID_RED_UP));
        mRedViewD = (ImageView) this.findViewById(Res.id(UI_ID_RED_DOWN));

        // Default size comes from the inflated layout params and is replaced only when FloatMenu
        // gives a positive width and a positive height; if either is 0 or less, both layout values
        // are kept.
        mViewWidth = mLayout.getLayoutParams().width;
        mViewHeight = mLayout.getLayoutParams().height;

        FloatMenu floatMenu = FloatMenu.getMenuInstance();
        int width = floatMenu.getIconSizeWidth();
        int height = floatMenu.getIconSizeHeight();
        if (width > 0 && height > 0) {
            mViewWidth = ViewUtils.dip2px(getContext(), width);
            mViewHeight = ViewUtils.dip2px(getContext(), height);
        }

        // The resolved size is written to both the container and the ball so the image fills the
        // container.
        ViewGroup.LayoutParams lp = mLayout.getLayoutParams();
        lp.width = mViewWidth;
        lp.height = mViewHeight;

        ViewGroup.LayoutParams ballLp = mBallView.getLayoutParams();
        ballLp.width = mViewWidth;
        ballLp.height = mViewHeight;
        initIconMovingAnim();
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator animator) {
        mHideIconViewAnimator = animator;
    }

    @Override
    public void setEdge(int edge) {
        mEdge = edge;
    }

    @Override
    public int getEdge() {
        return mEdge;
    }

    @Override
    public int getLayoutViewWidth() {
        return mViewWidth;
    }

    @Override
    public int getLayoutViewHeight() {
        return mViewHeight;
    }

    @Override
    public void updateViewContent(boolean showRedAlert) {

        // Without an alert, all four dots are hidden; with one, updateRedPoint shows exactly one.
        if (showRedAlert) {
            updateRedPoint();
        } else {
            mRedViewR.setVisibility(View.INVISIBLE);
            mRedViewL.setVisibility(View.INVISIBLE);
            mRedViewU.setVisibility(View.INVISIBLE);
            mRedViewD.setVisibility(View.INVISIBLE);
        }
    }

    private void updateRedPoint() {
        // 贴边位置：0、1 为左右，2、3 为上下
        if (mEdge == 2 || mEdge == 3) {
            mRedViewR.setVisibility(View.INVISIBLE);
            mRedViewL.setVisibility(View.INVISIBLE);
            if (mEdge == 2) {
                mRedViewU.setVisibility(View.INVISIBLE);
                mRedViewD.setVisibility(View.VISIBLE);
            } else {
                mRedViewD.setVisibility(View.INVISIBLE);
                mRedViewU.setVisibility(View.VISIBLE);
            }
        } else {
            mRedViewU.setVisibility(View.INVISIBLE);
            if (mEdge == 0) {
                mRedViewL.setVisibility(View.INVISIBLE);
                mRedViewD.setVisibility(View.INVISIBLE);
                mRedViewR.setVisibility(View.VISIBLE);
            } else {
                mRedViewR.setVisibility(View.INVISIBLE);
                mRedViewD.setVisibility(View.INVISIBLE);
                mRedViewL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateIconImage(Bitmap icon) {
        // A null bitmap is logged and ignored, so the previous image stays on screen.
        if (icon == null) {
            Logger.e(TAG, "Icon bitmap is Empty can`t update");
            return;
        }
        if (mIconCache != null) {
            // 如果图片没变，不需要刷新
            if (mIconCache == icon) {
                return;
            }
        }
        mIconCache = icon;
        updateIconOnUIThread();
    }

    private void updateIconOnUIThread() {
        try {
            // 不在UI线程时切换到UI线程更新
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mBallView.setImageBitmap(mIconCache);
            } else {
                mThreadManager.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mBallView.setImageBitmap(mIconCache);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public void clearViewAnimation() {
        mBallView.clearAnimation(); // 清空大球动画

        if (mHideIconViewAnimator != null) {
            mHideIconViewAnimator.cancel();
        }
        if (popShowIconViewAnimator != null) {
            popShowIconViewAnimator.cancel();
        }
    }

    @Override
    public void clearIconLayoutAnimation() {
        // Clears only an animation that has already started; an animation that is set but not yet
        // started is left in place.
        if (mLayout.getAnimation() != null && mLayout.getAnimation().hasStarted()) {
            mLayout.clearAnimation();
        }
    }

    @Override
    public View getIconBall() {
        return mBallView;
    }

    @Override
    public void startShadowIcon() {
        // With a delay of 0, the ball fades on the handler's next pass and not inside this call.
        mUiHandler.sendEmptyMessageDelayed(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW, TIME_DELAY_SHADOW_ICON);
    }

    @Override
    public void moveToEdge(boolean needAnim, IconViewInterface iconView) {
        // The target view travels in msg.obj; with needAnim the hide starts 300 ms later, and an
        // ACTION_DOWN before then removes the message.
        Message msg = Message.obtain();
        msg.what = MSG_ICON_CHANGE_ICON_WINDOW_HIDE;
        msg.obj = iconView;
        if (needAnim) {
            mUiHandler.sendMessageDelayed(msg, TIME_DELAY_HIDE_ICON);
        } else {
            mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        // Only the shadow and hide messages are removed; pop-show, enter and fade messages are not
        // touched here.
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return mTouchStrategy;
    }

    //*****************************************************动画**********************/////////////////////////
    @Override
    public void fade() {
        Message msg = Message.obtain();
        msg.what = MSG_FADE_ICON;
        // dispatchMessage calls handleMessage directly, so the fade starts right away on the
        // calling thread instead of being queued on the handler's looper.
        mUiHandler.dispatchMessage(msg);

    }

    @Override
    public void popShow() {
        Message msg = Message.obtain();
        msg.what = MSG_POP_SHOW_ICON;
        // popShow waits 200 ms and enter waits 500 ms; both end in performPopShow.
        mUiHandler.sendMessageDelayed(msg, TIME_START_POP_DELAY_ICON);
    }

    @Override
    public void enter() {
        Logger.d(TAG, "enter");
        Message msg = Message.obtain();
        msg.what = MSG_ENTER_SHOW_ICON;
        mUiHandler.sendMessageDelayed(msg, TIME_ENTER_SHOW_ICON_DELAY_ICON);
    }

    @Override
    public void setPopShowIconAnimator(IPopShowIconViewAnimator animator) {
        popShowIconViewAnimator = animator;
    }

    @Override
    public void onTouchMove() {
        if (isStartShowMoveAnimator) {
            return;
        }
        try {
            isStartShowMoveAnimator = true;
            // Brings the whole view from 0.35 to full opacity over 300 ms; if the animator rejects
            // its arguments the exception is dropped, the flag stays set and no retry happens
            // until onTouchUp.
            startMoveIconAlphaAnimator = FloatingWindowAnimatorUtils.getAlphaAnimator(IconView.this, 0.35f, 1.0f);
            startMoveIconAlphaAnimator.setDuration(TIME_START_MOVE_ICON);
            startMoveIconAlphaAnimator.start();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onTouchUp() {
        // Resetting the flag lets the next drag start the alpha animator again; a running animator
        // is cancelled so it cannot keep changing alpha after the finger lifts.
        isStartShowMoveAnimator = false;
        if (startMoveIconAlphaAnimator != null && startMoveIconAlphaAnimator.isRunning()) {
            startMoveIconAlphaAnimator.cancel();
        }
    }

    @Override
    public int getCurrentIconViewMode() {
        // Always reports mode 0.
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event, not only ACTION_DOWN, stops any hide or pop-show motion; alpha is
        // reset to 1 only when a hide animator exists.
        if (mHideIconViewAnimator != null) {
            mHideIconViewAnimator.clearAnimator(this);
            this.setAlpha(1);
        }
        if (popShowIconViewAnimator != null) {
            popShowIconViewAnimator.cancel();
        }
        if (mTouchStrategy != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (isNeedBallMovingAnim) {
                        mBallView.startAnimation(mIconMovingAnim);
                    }
                    // Removing pending shadow and hide messages on ACTION_DOWN keeps the icon from
                    // dimming or docking while it is held; clearViewAnimation on up or cancel also
                    // removes the ball's shadow fill.
                    mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
                    mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    clearViewAnimation();
                    break;
                default:
                    break;
            }
            // The strategy receives the inner layout and the raw event; positioning is done there,
            // not in this class.
            mTouchStrategy.handleTouchEvent(mLayout, ev);
        }
        // Returning true without calling super consumes every event, so child views never receive
        // touches, even when no strategy is set.
        return true;
    }

    private void performFade() {
        // Records the window position in iconLocation before fading; nothing in this file reads it
        // afterwards.
        getLocationInWindow(iconLocation);
        // Takes the whole view from 0.35 to fully transparent over 300 ms, starting at 0.35
        // whatever the current alpha is.
        ValueAnimator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0.35f, 0);
        alpha.setDuration(TIME_FADE_ICON);
        alpha.start();
    }

    private void performPopShow() {
        try {
            if (popShowIconViewAnimator != null) {
                popShowIconViewAnimator.popShow(mEdge, IconView.this);
            }
        } catch (IllegalArgumentException e) {
            // A rejected pop-show is logged and then cancelled, so a half-started animation does
            // not remain.
            e.printStackTrace();
            if (popShowIconViewAnimator != null) {
                popShowIconViewAnimator.cancel();
            }
        }
    }

    private void performEnterShow() {
        performPopShow();
    }

    private void initIconMovingAnim() {
        if (mIconMovingAnim == null) {
            // Turns from 359 to 0 degrees around the centre, counter-clockwise, once every 800 ms;
            // an infinite repeat count makes it repeat until cleared.
            mIconMovingAnim = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            mIconMovingAnim.setInterpolator(new LinearInterpolator());
            mIconMovingAnim.setDuration(TIME_ICON_MOVE);
            mIconMovingAnim.setRepeatCount(Animation.INFINITE);
        }
    }

    private void shadowIcon() {

        // A view animation on the ball only: fillAfter holds the result at 0.5 until the ball's
        // animation is cleared, and the ball's alpha property is not changed.
        AlphaAnimation shadowAnimation = new AlphaAnimation(1.0f, 0.5f);
        shadowAnimation.setDuration(TIME_SHOW_HIDE_ICON);
        shadowAnimation.setFillAfter(true);
        mBallView.startAnimation(shadowAnimation);
    }

    private void hideIcon(IconViewInterface iconView) {
        // Sets the ball's alpha property to 1 before the hide motion; this does not remove a
        // running shadow animation.
        mBallView.setAlpha(1.0f);
        Logger.d(TAG, "hideIcon edge : " + mEdge);
        if (mHideIconViewAnimator != null) {
            // The motion is chosen from mEdge, but it runs on the view passed in, which can be a
            // different IconViewInterface from this one.
            mHideIconViewAnimator.startValueAnimatorByEdge(mEdge, iconView);
        }
    }
}
