/*
 * Contains no fields; the event type is its only information.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 是否开启声音
 */
public class DeviceRingStateChangedEvent {

    public DeviceRingStateChangedEvent() {

    }
}
