/*
 * Carries a position and a flag saying whether every download is done; both are set only by the
 * constructor and read through getters.
 */
package com.misalin.teabuddy.message_event;

/**
 * @Description: 音乐文件下载成功后的消息，通过
 * {@code complete} 确认是否完成全部下载
 */
public class DownloadedMusicResponseEvent {

    private int successPosition;
    /**
     * Package-private rather than private, so classes in this package can read or change it
     * directly instead of going through getComplete.
     */
    boolean complete;

    public DownloadedMusicResponseEvent(int successPosition, boolean complete) {
        this.successPosition = successPosition;
        this.complete = complete;
    }

    public boolean getComplete() {
        return complete;
    }

    public int getSuccessPosition() {
        return successPosition;
    }
}
