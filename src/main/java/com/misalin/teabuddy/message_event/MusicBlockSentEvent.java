/*
 * Reports whether a block was sent, as a flag set once in the constructor and read through
 * getIsSuccess.
 */
package com.misalin.teabuddy.message_event;

public class MusicBlockSentEvent {

    private boolean success;

    public MusicBlockSentEvent(boolean success) {
        this.success = success;
    }

    public boolean getIsSuccess() {
        return success;
    }
}
