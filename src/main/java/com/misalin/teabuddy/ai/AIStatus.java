package com.misalin.teabuddy.ai;

/**
 * 语音助手状态
 */
public enum AIStatus {
    Sleep,//休眠，等待唤醒
    WakedUp,//已唤醒
    TTSing,//正在播报
    UserSpeaking//用户说话中(录音)
}
