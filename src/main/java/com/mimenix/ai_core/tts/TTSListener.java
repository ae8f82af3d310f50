package com.mimenix.ai_core.tts;

//TTS listener，语音合成的状态回调
public interface TTSListener {

  //合成开始
  void onSpeakBegin();

  //合成完成
  void onSpeakCompleted();

  //合成暂停
  void onSpeakPaused();

  //合成恢复
  void onSpeakResumed();

  //合成进度
  void onSpeakProgress(float percent);
}
