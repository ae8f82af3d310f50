/*
 * Writes messages to the Android error log, under the fixed tag or a given one; a null message
 * prints as "null".
 */
package com.mimenix.okble.common;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    private static final String TAG = "OKBLE";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
