/*
 * Defines an AI session: set a callback, start or stop speaking, and release.
 */
package com.mimenix.ai_lib;

public interface IAI {

    void release();
    void startSpeak();
    boolean stopSpeak( );
    void setCallback(AICallback callback);
    void fakeAIUIText(String text);
}
