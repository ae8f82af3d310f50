/*
 * Holds nothing, so each instance is interchangeable with any other of this class.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 设备不存在
 */
public class DeviceNotExistEvent {

    public DeviceNotExistEvent() {

    }
}
