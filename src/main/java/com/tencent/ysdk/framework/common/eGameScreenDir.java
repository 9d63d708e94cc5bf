package com.tencent.ysdk.framework.common;

/**
 * The game's screen direction, passed to the SDK's pages.
 */
public enum eGameScreenDir {
    /**
     * val() returns these numbers, so keep them fixed.
     */
    Landscape(1), Portrait(2);

    private final int mValue;

    eGameScreenDir(int value) {
        mValue = value;
    }

    public int val() {
        return mValue;
    }
}
