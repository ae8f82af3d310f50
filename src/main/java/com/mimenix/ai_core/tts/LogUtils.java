/*
 * Error-level logging helpers that drop every message while the static open flag is false.
 */
package com.mimenix.ai_core.tts;

import android.util.Log;

// 调试用的工具类
public class LogUtils {

  public static boolean open = true ;
  public static void e(String TAG, String msg){
    if(!open) return ;
    Log.e(TAG,msg);
  }
  /**
   * Logs under the fixed tag "TTS".
   */
  public static void e(String msg){
    if(!open) return ;
    Log.e("TTS",msg);
  }
}
