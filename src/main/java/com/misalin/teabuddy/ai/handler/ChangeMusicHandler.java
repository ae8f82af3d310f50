/*
 * One no-argument hook for switching to another tea music.
 */
package com.misalin.teabuddy.ai.handler;

/**
 * 换一首泡茶音乐
 */
public interface ChangeMusicHandler {
    void shouldChangeMusic();
}
