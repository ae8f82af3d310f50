/*
 * No status value is stored; the class alone is the signal.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 接受到设备状态
 */
public class ReceivedTeaStatusEvent {

    public ReceivedTeaStatusEvent() {

    }
}
