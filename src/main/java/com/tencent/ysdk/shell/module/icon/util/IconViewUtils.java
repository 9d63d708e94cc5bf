package com.tencent.ysdk.shell.module.icon.util;

import android.graphics.Rect;
import android.view.View;

public class IconViewUtils {

    /**
     * The edge nearest to a view placed at x, y inside rect: 0 left, 1 right, 2 top, 3 bottom.
     * On a tie the lower number wins.
     */
    public static int getIconViewEdgeByLocation(View view, int x, int y, Rect rect) {
        // Gap to each edge, with right and bottom measured from the view's far side. For example,
        // a view 100 wide at x 10 in 0..1080 gives 10 and 970, so the result is 0.
        int[] distances = {x - rect.left, rect.right - x - view.getWidth(), y - rect.top,
                rect.bottom - y - view.getHeight()};
        int edge = 0;
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < distances[edge]) {
                edge = i;
            }
        }
        return edge;
    }
}
