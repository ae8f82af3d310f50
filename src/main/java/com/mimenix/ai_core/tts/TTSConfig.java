package com.mimenix.ai_core.tts;

/**
 * TTS配置(发音人、语速等)，各引擎自行扩展
 */
public class TTSConfig {
}
