// Stand-in for ViseLog (not served): the two e(...) forms the app calls, written to android.util.Log.
package com.vise.log;

import android.util.Log;

public class ViseLog {
    private static final String TAG = "ViseLog";

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
