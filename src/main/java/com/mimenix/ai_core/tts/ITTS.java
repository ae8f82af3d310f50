/*
 * Defines the interface for a speech-synthesis engine: init with app credentials, then set config
 * and listener, and start speaking, stop speaking or release.
 */
package com.mimenix.ai_core.tts;

import android.app.Application;

public interface ITTS {

  /**
   * Takes the application plus an ID, key and secret.
   */
  void init(Application app, String appID, String appKey, String appSecret);

  //设置TTS配置
  void setConfig(TTSConfig config);

  //设置TTS listener
  void setTTSListener(TTSListener listener);

  //开始合成
  void startSpeaking(String text);

  //停止合成
  void stopSpeaking();

  //释放资源
  void release();
}
