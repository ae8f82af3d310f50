/*
 * Detects a shake from accelerometer readings and opens LogActivity. The constructor registers a
 * listener at normal sensor delay. Each reading at least UPDATE_INTERVAL ms after the last
 * accepted one is compared with that one, and the scaled rate of change is tested against
 * shakeThreshold. A background thread clears isShaked after three seconds, so one shake opens the
 * screen only once.
 */
package com.misalin.teabuddy.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.LogActivity;

public class ShakeManager {

    /**
     * Compared with the scaled change rate from onSensorChanged; lowering it makes a shake easier
     * to trigger.
     */
    public int shakeThreshold=1500;

    static final int UPDATE_INTERVAL = 100;// ms
    /**
     * State of the last accepted reading, starting at zero; the first reading therefore has a gap
     * equal to the whole current time in ms, giving a speed near zero that cannot trigger.
     */
    long mLastUpdateTime;
    float mLastX, mLastY, mLastZ;
    SensorManager manager;

    public ShakeManager(Context context) {
        manager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        SensorEventListener sensorListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                final int type = event.sensor.getType();
                final float[] values = event.values;
                if (type == Sensor.TYPE_ACCELEROMETER) {
                    long currentTime = System.currentTimeMillis();
                    long gap = currentTime - mLastUpdateTime;
                    // Readings less than 100 ms after the last accepted one are dropped without
                    // updating the stored values.
                    if (gap < UPDATE_INTERVAL) {
                        return;
                    }
                    mLastUpdateTime = currentTime;
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    float deltaX = x - mLastX;
                    float deltaY = y - mLastY;
                    float deltaZ = z - mLastZ;
                    mLastX = x;
                    mLastY = y;
                    mLastZ = z;
                    double t = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                    // Change in acceleration per ms, times 10000; e.g. deltas (3,4,0) over 100 ms
                    // give 5/100*10000 = 500, and even a magnitude of 15 gives exactly 1500, which
                    // is not above the threshold.
                    float speed = (float) (t / gap * 10000);
                    if (speed>shakeThreshold){
                        // While isShaked is set, further shakes return early; the thread below
                        // resets it after 3000 ms.
                        if (isShaked) return;
                        isShaked=true;
                        // ignore further shakes for 3 seconds
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    isShaked=false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        LogUtils.e("摇一摇");
                        Intent i=new Intent(context, LogActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };
        manager.registerListener(sensorListener,
                manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * True from a detected shake until the reset thread clears it.
     */
    boolean isShaked;
}
