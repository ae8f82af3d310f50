/*
 * Signal with no payload, so no details of the failure travel with it.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: DIY语音设置失败的消息
 */
public class DIYVoiceSetFailedEvent {

    public DIYVoiceSetFailedEvent() {

    }
}
