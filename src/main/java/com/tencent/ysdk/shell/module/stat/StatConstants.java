package com.tencent.ysdk.shell.module.stat;

public class StatConstants {
    /**
     * What the user did with a reported target.
     */
    public enum EventType {
        Click, Show
    }

    /**
     * The page a reported event happened on.
     */
    public enum PageType {
        FloatWindow
    }
}
