/*
 * Holds one private active flag, readable only through isActive.
 */
package com.misalin.teabuddy.message_event;

public class ReceivedBatteryEvent {
    private boolean active;

    public boolean isActive() {
        return active;
    }
}
