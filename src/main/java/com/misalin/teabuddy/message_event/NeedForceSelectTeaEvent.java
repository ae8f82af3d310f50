/*
 * Carries no tea data; only its class distinguishes it from other events.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 需要强制选茶
 */
public class NeedForceSelectTeaEvent {

    public NeedForceSelectTeaEvent() {

    }
}
