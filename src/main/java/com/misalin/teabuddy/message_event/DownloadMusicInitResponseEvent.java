/*
 * Holds a single success flag, fixed at construction and with no setter, read back through
 * getIsSuccess.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 音乐下载初始化的结果
 */
public class DownloadMusicInitResponseEvent {

    private boolean success;

    public DownloadMusicInitResponseEvent(boolean success) {
        this.success = success;
    }

    public boolean getIsSuccess() {
        return success;
    }
}
