/*
 * Event with no payload; a receiver learns nothing beyond the type itself.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 设备连上后的消息
 */
public class DeviceConnectedEvent {

    public DeviceConnectedEvent() {

    }
}
