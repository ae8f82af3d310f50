/*
 * One hook for the shutdown intent, given a tts string.
 */
package com.misalin.teabuddy.ai.handler;

/**
 * 关机
 */
public interface ShutdownHandler {
    void shouldShutdown(String tts);
}
