/*
 * No fields or logic; receiving an instance of this type is the whole message.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 更换设备的时候使用
 */
public class ChangeDeviceEvent {

    public ChangeDeviceEvent() {

    }
}
