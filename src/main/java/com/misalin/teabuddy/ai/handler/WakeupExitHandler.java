/*
 * One hook for leaving the woken state, given a tts string.
 */
package com.misalin.teabuddy.ai.handler;

/**
 * 退出唤醒
 */
public interface WakeupExitHandler {
    void shouldExit(String tts);
}
