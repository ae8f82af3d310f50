/*
 * Empty marker class; no details of the change travel with it.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 设备状态改变
 */
public class DeviceStateChangedEvent {

    public DeviceStateChangedEvent() {

    }
}
