/*
 * Empty marker type with a no-argument constructor and nothing else.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 获取推送通知
 */
public class GetPushNotificationEvent {

    public GetPushNotificationEvent() {

    }
}
