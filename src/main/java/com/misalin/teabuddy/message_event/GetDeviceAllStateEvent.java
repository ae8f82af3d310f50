/*
 * Marker with no parameters; the class itself is the whole request.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 用于提醒要获取全部的设备状态
 */
public class GetDeviceAllStateEvent {

    public GetDeviceAllStateEvent() {

    }
}
