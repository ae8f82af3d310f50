package com.mimenix.ai_lib.xunfei;

import com.mimenix.ai_core.tts.TTSListener;

/**
 * 讯飞语音合成的状态回调
 */
public interface XunFeiTTSListener extends TTSListener {
}
