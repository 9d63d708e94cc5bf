package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

/**
 * Turns touches on the icon into drags of its window and clicks. The area the icon may use is the
 * current activity's window, less the display cutout unless the app draws into it.
 */
public class IconViewTouchStrategy {
    private static final String TAG = "YSDK_ICON_TOUCH";

    public interface IconViewTouchCallback {
        void onTouchDown();

        void onTouchMove(int x, int y);

        void onTouchUp(int x, int y, int edge);

        void onCancel();

        void onClick(View v);
    }

    private YSDKSystem mSystem;
    private IconViewTouchCallback mCallback;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * False until set, so the cutout is left out of the usable area by default.
     */
    private boolean mAppNotchSupport;

    private float mDownRawX;
    private float mDownRawY;
    private int mStartX;
    private int mStartY;
    private boolean mIsDragging;

    IconViewTouchStrategy(YSDKSystem system, IconViewTouchCallback callback) {
        mSystem = system;
        mCallback = callback;
    }

    /**
     * A press becomes a drag once the finger has travelled past the touch slop; from then on the
     * window follows the finger. A release without a drag is a click.
     */
    public void handleTouchEvent(View v, MotionEvent ev) {
        // This is the finger's offset since the press, added to where the window was then. It
        // follows the finger wherever the icon was grabbed. Example: press at raw 100 with x at
        // 20, move to raw 130, and x becomes 50. On ACTION_DOWN these values are stale and unused.
        int x = mStartX + (int) (ev.getRawX() - mDownRawX);
        int y = mStartY + (int) (ev.getRawY() - mDownRawY);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = ev.getRawX();
                mDownRawY = ev.getRawY();
                // setLayoutParams must be called before the first touch, or this throws
                // NullPointerException.
                mStartX = mLayoutParams.x;
                mStartY = mLayoutParams.y;
                mIsDragging = false;
                mCallback.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is in pixels. With a slop of 16, moving 10 by 10 (about 14.1) is not yet a
                // drag. Once dragging, moving back inside the slop does not undo it until the next
                // press.
                if (!mIsDragging && Math.hypot(x - mStartX, y - mStartY)
                        > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    mCallback.onTouchMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click skips clamping and onTouchUp.
                if (!mIsDragging) {
                    mCallback.onClick(v);
                    break;
                }
                Point point = new Point(x, y);
                // Clamped before choosing the edge, so the edge comes from a position the window
                // can really take.
                correctLocation(v, point);
                int edge = IconViewUtils.getIconViewEdgeByLocation(v, point.x, point.y, getScreenRect());
                Logger.d(TAG, "drag end x : " + point.x + " , y : " + point.y + " , edge : " + edge);
                mCallback.onTouchUp(point.x, point.y, edge);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture gives neither a click nor onTouchUp.
                mCallback.onCancel();
                break;
            default:
                break;
        }
    }

    /**
     * The icon's window params; the strategy reads the drag's start position from them.
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        mLayoutParams = layoutParams;
    }

    public void setAppNotchSupport(boolean support) {
        mAppNotchSupport = support;
    }

    public Rect getScreenRect() {
        return getScreenRect(mAppNotchSupport);
    }

    /**
     * Clamps the point so that the view placed there stays inside getScreenRect.
     */
    public void correctLocation(View v, Point location) {
        clamp(v, location, getScreenRect());
    }

    /**
     * The same clamp, always clear of the display cutout.
     */
    public void forceCorrectLocation(View v, Point location) {
        // Ignores setAppNotchSupport.
        clamp(v, location, getScreenRect(false));
    }

    private Rect getScreenRect(boolean notchSupport) {
        Activity activity = mSystem.getActivity();
        Rect rect = new Rect(0, 0, ViewUtils.getScreenWindowWidth(activity),
                ViewUtils.getScreenWindowHeightByActivity(activity));
        // Display.getCutout exists only from API 29. Below that the cutout is never taken off,
        // whatever notchSupport is.
        if (!notchSupport && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            if (cutout != null) {
                rect.left += cutout.getSafeInsetLeft();
                rect.top += cutout.getSafeInsetTop();
                rect.right -= cutout.getSafeInsetRight();
                rect.bottom -= cutout.getSafeInsetBottom();
            }
        }
        return rect;
    }

    private static void clamp(View v, Point location, Rect rect) {
        // max is applied last, so a view larger than the rect lines up with the left or top edge.
        // Example: rect 0 to 1080 with a 120-wide view: x 1000 becomes 960, and x -30 becomes 0.
        location.x = Math.max(rect.left, Math.min(location.x, rect.right - v.getWidth()));
        location.y = Math.max(rect.top, Math.min(location.y, rect.bottom - v.getHeight()));
    }
}
