/*
 * Singleton front for the speech-understanding engine, which is the XunFeiAIUI instance. init
 * hands the application and params to that engine and setCallback registers the receiver of its
 * results. startSpeak and stopSpeak bracket one recording, and fakeAIUIText passes text straight
 * to the engine.
 */
package com.misalin.teabuddy.ai;

import android.app.Application;

import com.mimenix.ai_lib.AICallback;
import com.mimenix.ai_lib.IAI;
import com.mimenix.ai_lib.xunfei.XunFeiAIUI;

/**
 * 语义理解引擎的入口，当前使用讯飞AIUI
 */
public class AIManager {
    private static AIManager instance;
    private final IAI ai = XunFeiAIUI.getInstance();

    public static synchronized AIManager getInstance() {
        if (instance == null) {
            instance = new AIManager();
        }
        return instance;
    }

    public void init(Application application, String params) {
        XunFeiAIUI.getInstance().init(application, params);
    }

    public void setCallback(AICallback callback) {
        ai.setCallback(callback);
    }

    //开始录音，说完后返回识别和语义结果
    public void startSpeak() {
        ai.startSpeak();
    }

    //结束录音，没有在录音时返回false
    public boolean stopSpeak() {
        return ai.stopSpeak();
    }

    public void fakeAIUIText(String text) {
        ai.fakeAIUIText(text);
    }
}
