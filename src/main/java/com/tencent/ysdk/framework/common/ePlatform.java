package com.tencent.ysdk.framework.common;

/**
 * The platform a user signed in with.
 */
public enum ePlatform {
    /**
     * UserLoginRet.platform holds these numbers and getEnum maps them back, so each must stay
     * unique.
     */
    None(0), WX(1), QQ(2), Guest(3);

    private final int mValue;

    ePlatform(int value) {
        mValue = value;
    }

    public int val() {
        return mValue;
    }

    /**
     * An unknown value gives None.
     */
    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.mValue == value) {
                return platform;
            }
        }
        return None;
    }
}
