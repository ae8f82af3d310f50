/*
 * Bridges the IWakeup contract to SpeechStandIn wake listening. init only sets a flag and ignores
 * the credentials, and start does nothing until that flag is set. Heard wake words go to whatever
 * listener is current at that moment, so a listener set after start still gets them.
 */
package com.misalin.teabuddy.ai;

import android.app.Application;

import com.mimenix.ai_core.wakeup.IWakeup;
import com.mimenix.ai_core.wakeup.WakeupListener;

import standin.speech.SpeechStandIn;

/**
 * 语音唤醒(唤醒词“小密”)。唤醒引擎由 SpeechStandIn 代替。
 * release 之后需要重新 init 才能再次唤醒
 */
public class WakeupManager implements IWakeup {
    private static WakeupManager instance;
    private WakeupListener wakeupListener;
    private boolean inited;

    public static synchronized WakeupManager getInstance() {
        if (instance == null) {
            instance = new WakeupManager();
        }
        return instance;
    }

    @Override
    public void init(Application app, String appID, String appKey, String appSecret) {
        inited = true;
    }

    @Override
    public void setWakeupListener(WakeupListener wakeupListener) {
        this.wakeupListener = wakeupListener;
    }

    @Override
    public void start() {
        // Before init, or after release, start returns quietly and no listening begins.
        if (!inited) {
            return;
        }
        SpeechStandIn.get().startWakeListening(new SpeechStandIn.WakeListener() {
            @Override
            public void onWakeup(String words) {
                if (wakeupListener != null) {
                    wakeupListener.onWakeup(words);
                }
            }
        });
    }

    @Override
    public void stop() {
        // Stops listening whether or not init ran.
        SpeechStandIn.get().stopWakeListening();
    }

    @Override
    public void release() {
        stop();
        inited = false;
    }
}
