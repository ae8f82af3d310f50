/*
 * Adapts an AIChatMessage to the chat list adapter. Content and item type are read from the
 * wrapped message on each call, so its updates show without a new object.
 */
package com.misalin.teabuddy.ai;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mimenix.ai_lib.AIChatMessage;

/**
 * 对话列表的一条消息，内容随 AIChatMessage 更新
 * itemType: 1 小密的回答, 2 用户说的话
 */
public class ChatMessage implements MultiItemEntity {
    private AIChatMessage message;

    public ChatMessage(AIChatMessage message) {
        this.message = message;
    }

    public String getContent() {
        return message.getContent();
    }

    @Override
    public int getItemType() {
        return message.getType();
    }
}
