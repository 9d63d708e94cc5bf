/*
 * Lets callers build an IconViewTouchStrategy, whose constructor is package-private. Each call
 * returns a new instance.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.framework.YSDKSystem;

public class IconViewTouchStrategyFactory {

    public static IconViewTouchStrategy getCommonTouchStrategy(YSDKSystem system,
            IconViewTouchStrategy.IconViewTouchCallback callback) {
        return new IconViewTouchStrategy(system, callback);
    }
}
