package com.misalin.teabuddy.message_event;

/**
 * 获得摄像头权限的消息
 */
public class CameraPermissionGrantEvent {
}
