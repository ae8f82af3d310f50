/*
 * Empty marker; no updated count is attached to the event.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 用于提醒需要重新获取冲泡杯数
 */
public class NeedUpdateCupCountEvent {

    public NeedUpdateCupCountEvent() {

    }
}
