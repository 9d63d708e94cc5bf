package com.tencent.ysdk.shell.libware.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class FloatingWindowAnimatorUtils {
    /**
     * An animator of the view's alpha from from to to; the caller sets the duration and starts it.
     */
    public static Animator getAlphaAnimator(View view, float from, float to) {
        // "alpha" is resolved by name to setAlpha. The animator holds a reference to the view.
        return ObjectAnimator.ofFloat(view, "alpha", from, to);
    }
}
