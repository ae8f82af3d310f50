/*
 * No device data included; only the type marks the OAD-mode case.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 在oad模式下，扫描到目标设备后的消息
 */
public class ScanedTargetDeviceInOADModeEvent {

    public ScanedTargetDeviceInOADModeEvent() {

    }
}
