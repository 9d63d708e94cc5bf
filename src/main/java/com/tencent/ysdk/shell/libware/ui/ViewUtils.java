/*
 * Holds screen-measurement and image-loading helpers. Sizes come either from resource display
 * metrics or from the activity's default display, taken as the real size or the app window size.
 * The navigation bar height is the gap between those two. Image loading runs downloadBitmap on a
 * YSDKThreadManager worker and posts a decoded bitmap to the main thread.
 */
package com.tencent.ysdk.shell.libware.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.InputStream;
import java.net.URL;

public class ViewUtils {
    private static final String TAG = "YSDK_ViewUtils";

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before the int cast: 10 dp at density 2.75 is
        // 27.5, and adding 0.5 gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWindowWidth(Activity activity) {
        return windowSize(activity, false).x;
    }

    public static int getScreenWindowHeightByActivity(Activity activity) {
        return windowSize(activity, false).y;
    }

    /**
     * The room the navigation bar takes from the display (0 when there is none).
     */
    public static int getNavigationBarHeight(Activity activity) {
        Point real = windowSize(activity, true);
        Point window = windowSize(activity, false);
        // Taking the larger gap covers a bar at the bottom or at the side: a real size of
        // 1080x2340 against a window of 1080x2214 gives 126.
        return Math.max(real.x - window.x, real.y - window.y);
    }

    private static Point windowSize(Activity activity, boolean real) {
        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (real) {
            // getRealSize includes the system decoration areas; getSize leaves them out.
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size;
    }

    /**
     * Downloads the picture on a worker thread and sets it on the UI thread.
     */
    public static void setBitmapToImageView(final ImageView view, String url) {
        YSDKThreadManager.getInstance().start(() -> downloadBitmap(url, new DownloadBitmapListener() {
            @Override
            public void onBitmapDownloadSuccess(final Bitmap bitmap) {
                // setImageBitmap touches the view, so it is posted to the main thread; on failure
                // the current image stays as it is.
                YSDKThreadManager.getInstance().runOnUIThread(() -> view.setImageBitmap(bitmap));
            }

            @Override
            public void onBitmapDownloadFail() {
            }
        }));
    }

    /**
     * Blocking: downloads and decodes the picture, then calls the listener on this thread.
     */
    public static void downloadBitmap(String url, DownloadBitmapListener listener) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream. Any exception, a malformed URL included, is logged
        // and leads to the fail callback.
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.w(TAG, "download " + url + " failed: " + e);
        }
        // decodeStream returns null for data it cannot decode, which also ends in
        // onBitmapDownloadFail.
        if (bitmap != null) {
            listener.onBitmapDownloadSuccess(bitmap);
        } else {
            listener.onBitmapDownloadFail();
        }
    }

    public interface DownloadBitmapListener {
        void onBitmapDownloadSuccess(Bitmap bitmap);

        void onBitmapDownloadFail();
    }
}
