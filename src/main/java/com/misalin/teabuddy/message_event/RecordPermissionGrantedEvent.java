package com.misalin.teabuddy.message_event;

/**
 * 获得麦克风权限的消息
 */
public class RecordPermissionGrantedEvent {
}
