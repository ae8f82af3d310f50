/*
 * Single-method callback that receives a wakeup keyword as a string.
 */
package com.mimenix.ai_core.wakeup;

public interface WakeupListener {
  void onWakeup(String keyword);

}
