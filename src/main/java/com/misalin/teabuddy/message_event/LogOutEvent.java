/*
 * No fields; instances of this class carry nothing beyond their type.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: LogOut事件
 */
public class LogOutEvent {

    public LogOutEvent() {

    }
}
