/*
 * Empty marker class with only a no-argument constructor.
 */
package com.misalin.teabuddy.message_event;

public class ShakeDisconnectEvent {

    public ShakeDisconnectEvent() {

    }
}
