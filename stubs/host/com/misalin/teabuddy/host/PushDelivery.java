// Stand-in for the JPush service's delivery (the push service can't be had): a push reaches the app as JPush hands
// it over, a broadcast to the app's receivers with JPush's action and extras: a notification (title, alert and the
// extras' JSON) or a custom message (message and the extras' JSON).
package com.misalin.teabuddy.host;

import android.content.Context;
import android.content.Intent;

public class PushDelivery {

    private static int nextNotificationId = 1;

    /** A notification push, as JPush broadcasts it when it arrives. */
    public static void notification(Context context, String title, String alert, String extras) {
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        intent.putExtra("cn.jpush.android.ALERT", alert);
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", nextNotificationId++);
        deliver(context, intent);
    }

    /** A custom (pass-through) message, as JPush broadcasts it. */
    public static void message(Context context, String message, String extras) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        deliver(context, intent);
    }

    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
