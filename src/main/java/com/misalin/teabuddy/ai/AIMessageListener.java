package com.misalin.teabuddy.ai;

/**
 * 对话消息回调
 */
public interface AIMessageListener {
    //新增一条消息
    void addMessage(ChatMessage chatMessage);

    //最后一条消息内容更新了
    void updateMessage();
}
