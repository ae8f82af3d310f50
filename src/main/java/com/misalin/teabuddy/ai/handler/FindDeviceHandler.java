/*
 * One hook for the find-device intent, given a tts string.
 */
package com.misalin.teabuddy.ai.handler;

/**
 * 查找设备
 */
public interface FindDeviceHandler {
    void shouldFindDevice(String tts);
}
