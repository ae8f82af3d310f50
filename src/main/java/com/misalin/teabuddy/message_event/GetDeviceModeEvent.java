/*
 * Carries no parameters; instances differ only by identity, never by content.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 用于提醒要获取模式
 */
public class GetDeviceModeEvent {

    public GetDeviceModeEvent() {

    }
}
