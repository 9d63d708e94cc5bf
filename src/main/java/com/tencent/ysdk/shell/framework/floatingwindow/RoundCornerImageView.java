/*
 * Clips each draw of the image to a rounded rectangle that is rebuilt from the current size, so
 * the corners follow any resize.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片（用于悬浮菜单的头像），圆角半径为短边的四分之一
 */
public class RoundCornerImageView extends ImageView {
    private final Path mClipPath = new Path();

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 200 by 120 view gives a radius of 120 / 4 = 30 pixels.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        // The path is reused across draws, so it is reset before the new shape is added.
        mClipPath.reset();
        mClipPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }
}
