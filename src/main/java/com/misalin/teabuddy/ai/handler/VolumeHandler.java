/*
 * Three volume hooks, each with a 0 to 100 level and optional message.
 */
package com.misalin.teabuddy.ai.handler;

/**
 * 音量调节，音量范围0-100，ttsMsg 为要播报的话(可为空)
 */
public interface VolumeHandler {
    void volumeUp(int volume, String ttsMsg);

    void volumeDown(int volume, String ttsMsg);

    void volumeTo(int volume, String ttsMsg);
}
