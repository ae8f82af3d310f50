package com.mimenix.ai_core.tts;

/**
 * 语音合成类型
 */
public enum TTSType {
  /**
   * Declaration order fixes the ordinal values, so reordering changes any ordinal-based storage.
   */
  Baidu,//百度
  Xunfei;//讯飞

}
