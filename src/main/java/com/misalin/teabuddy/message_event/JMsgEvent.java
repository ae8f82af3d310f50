/*
 * Wraps a Bundle so any key-value content can travel in one event; getBundle returns the same
 * reference the constructor received, so changes to it are shared.
 */
package com.misalin.teabuddy.message_event;

import android.os.Bundle;

/**
 * @Description: 消息事件，内容放在Bundle中
 */
public class JMsgEvent {

    private Bundle bundle;

    public JMsgEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
