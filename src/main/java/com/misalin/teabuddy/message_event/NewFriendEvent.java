/*
 * No friend details included; only the event type is communicated.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 有新的好友关系，需要更新列表
 */
public class NewFriendEvent {
    public NewFriendEvent() {

    }
}
