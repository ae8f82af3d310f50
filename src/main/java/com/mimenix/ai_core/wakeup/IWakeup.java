/*
 * Defines the interface for a wakeup engine that is initialised with credentials, then started,
 * stopped and released.
 */
package com.mimenix.ai_core.wakeup;

import android.app.Application;

public interface IWakeup {

  void init(Application app, String appID, String appKey, String appSecret);


  void setWakeupListener(WakeupListener wakeupListener);

  void start();

  void stop();

  void release();
}
