package com.tencent.ysdk.module.msgbox;

/**
 * A message for the player; the icon shows its content in a bubble.
 */
public class MsgItem {
    /**
     * Fields start empty, not null.
     */
    public String msgId = "";
    public String content = "";
}
