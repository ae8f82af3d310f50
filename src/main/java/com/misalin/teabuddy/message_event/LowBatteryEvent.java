/*
 * Marker without a battery level; the type alone conveys the condition.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 低电量
 */
public class LowBatteryEvent {

    public LowBatteryEvent() {

    }
}
