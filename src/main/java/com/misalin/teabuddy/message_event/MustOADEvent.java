/*
 * Carries a DeviceVersionObj in a public, non-final field that receivers read directly, since the
 * class has no getter.
 */
package com.misalin.teabuddy.message_event;

import com.misalin.teabuddy.object.DeviceVersionObj;

/**
 * @Description: 设备必须OAD升级的消息
 */
public class MustOADEvent {

    public DeviceVersionObj deviceVersionObj;

    public MustOADEvent(DeviceVersionObj deviceVersionObj) {
        this.deviceVersionObj = deviceVersionObj;
    }
}
