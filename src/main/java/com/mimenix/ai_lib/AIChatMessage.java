/*
 * Holds one chat entry: who said it, fixed at construction as TYPE_AI or TYPE_USER, and its text,
 * which setContent may replace later.
 */
package com.mimenix.ai_lib;

/**
 * 对话中的一条消息
 */
public class AIChatMessage {
    public static final int TYPE_AI = 1;//AI的回答
    public static final int TYPE_USER = 2;//用户说的话

    private int type;
    private String content;

    public AIChatMessage(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
