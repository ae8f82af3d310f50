/*
 * Static checks for blank text and for an eleven-digit number starting with 1, plus dp-to-pixel
 * conversion.
 */
package com.misalin.teabuddy.utils;

import android.content.Context;

/**
 * Input checks and size conversion used by the older shop screens.
 */
public class CommonUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isPhoneNumber(String str) {
        // Requires a 1 followed by exactly ten digits: 1 plus ten zeros passes, while a string
        // that is ten or twelve digits long fails.
        return str != null && str.matches("^1\\d{10}$");
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // and adding 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
