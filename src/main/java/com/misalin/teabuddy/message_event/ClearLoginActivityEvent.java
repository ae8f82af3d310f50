/*
 * Empty marker type; an instance holds no state, and only its class matters.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 清除LoginActivity
 */
public class ClearLoginActivityEvent {
    public ClearLoginActivityEvent() {

    }
}
