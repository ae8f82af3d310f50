/*
 * Posts the app's system notifications and, for tea-state alerts, plays a matching voice clip. The
 * three tea-state methods share notification ID 1, so each new state replaces the one on screen.
 * They also share one lazily created SoundPoolUtils and pick a Chinese or English clip from
 * MySharedPreferences. The ad alert uses a fixed ID of its own, while health pushes and friend
 * alerts draw IDs from two static counters that rise after each post, so those notifications
 * stack. On Android O and later every method first registers a high-importance channel and lets
 * the channel carry the vibration; older versions put the vibration on the builder instead.
 */
package com.misalin.teabuddy.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.receiver.NotificationHandlerReceiver;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.friends.FriendInfoActivity;
import com.misalin.teabuddy.ui.activity.friends.NewFriendActivity;
import com.vise.log.ViseLog;

/**
 * All members are static, so the two ID counters and soundPoolUtils are shared by every caller in
 * the process and reset only when the process restarts.
 */
public class NotificationUtils {
    /**
     * One channel ID per category lets the user mute or tune each kind of alert separately in
     * system settings; the tea-state methods use the first three IDs, notifyAD the fourth,
     * notifyPush the fifth and both friend methods the last.
     */
    private static final String ChannelID_Tea_Ready = "2000";
    private static final String ChannelID_Xicha = "2001";
    private static final String ChannelID_Tea_Change = "2002";
    private static final String ChannelID_AD = "2003";
    private static final String ChannelID_HealthPush= "2004";
    private static final String ChannelID_Friend = "2005";

    /**
     * Shared by notifyTeaReady, notifyXicha and notifySwapTea. For example, a tea-ready alert
     * followed by a swap-tea alert leaves only the swap-tea one showing.
     */
    private static final int NotificationID_Tea_State = 1;
    /**
     * Serves both as the ad's notification ID and as the request code of its PendingIntent, which
     * keeps that PendingIntent apart from the request-code-0 broadcast used by the tea-state
     * alerts.
     */
    private static final int NotificationID_AD = 2;

    /**
     * Starts at 30000 and rises by one after each notifyPush, so pushes get 30000, 30001 and so on
     * and none replaces another; the value lives only in memory.
     */
    private static int NotificationID_Health = 30000;
    /**
     * Shared by notifyFriendRequest and notifyFriendDrinking: a request posted as 40000 and then a
     * drinking alert take 40000 and 40001.
     */
    private static int NotificationID_Friend = 40000;
    /**
     * Created on the first tea-state call by initSoundPoolUtils and reused afterwards; notifyAD,
     * notifyPush and the friend methods never touch it.
     */
    private static SoundPoolUtils soundPoolUtils;


    /**
     * Posts the "tea ready" alert under the shared tea-state ID and then plays the tea-ready clip
     * in the language chosen in preferences.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void notifyTeaReady(Context context) {
        // Must run before playMusic at the end, since soundPoolUtils stays null until the first
        // tea-state call creates it.
        initSoundPoolUtils(context);
        Intent intent = new Intent(NotificationHandlerReceiver.Action_NotificationHandler);
        intent.putExtra(NotificationHandlerReceiver.Extra_ActionType, NotificationHandlerReceiver.ActionType_Foreground);
        // Request code 0 with the same action gives the three tea-state notifications one shared
        // PendingIntent. Extras are not part of its identity, and FLAG_UPDATE_CURRENT overwrites
        // them; all three carry action type 1. notifyAD uses its own request code.
        PendingIntent resultPendingIntent =
                PendingIntent.getBroadcast(context,0, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri=null;
        // The default is the Chinese clip; both branches below overwrite it, so the preference
        // alone decides which clip plays.
        int rawAudio = R.raw.tea_ready_cn;
        boolean isShowCNAudio = MySharedPreferences.getInstance(context).getVoiceIsCN();
        if(isShowCNAudio==true){
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tea_ready_cn);
            rawAudio = R.raw.tea_ready_cn;
        }else{
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tea_ready_en);
            rawAudio = R.raw.tea_ready_en;
        }
        // Android reads this as alternating off and on times in milliseconds: wait 100, vibrate
        // 300, three times over, about 1.2 seconds in all.
        long[] pattern = { 100, 300, 100, 300, 100, 300 };

        Notification notification;
        // Channels exist only from Android O. There the vibration is set on the channel; below O
        // the builder's setVibrate does the same job.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.paocha_state_fine);
            NotificationChannel channel = new NotificationChannel(ChannelID_Tea_Ready, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
            // If a channel with this ID already exists, Android keeps its current importance and
            // vibration settings, so the settings above take effect only when the channel is first
            // made.
            mNotificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(context, ChannelID_Tea_Ready)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(context.getString(R.string.paocha_state_fine))
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .build();

        } else {
            // The pre-O builder takes no channel, so vibration and priority come from the
            // notification itself.
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(context.getString(R.string.paocha_state_fine))
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .build();

        }
        // Posted before the sound starts, so the alert shows even if the clip fails to play.
        mNotificationManager.notify(NotificationID_Tea_State, notification);
        soundPoolUtils.playMusic(rawAudio);
    }

    /**
     * Same flow as notifyTeaReady, but for the xicha state; isEa swaps in a different title, while
     * the channel name, sound and vibration stay the same.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void notifyXicha(Context context,boolean isEa) {
        initSoundPoolUtils(context);
        LogUtils.e("--- notifyXicha===");
        Intent intent = new Intent(NotificationHandlerReceiver.Action_NotificationHandler);
        intent.putExtra(NotificationHandlerReceiver.Extra_ActionType, NotificationHandlerReceiver.ActionType_Foreground);
        PendingIntent resultPendingIntent =
                PendingIntent.getBroadcast(context,0, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri=null;
        int rawAudio = R.raw.xicha_cn;
        boolean isShowCNAudio = MySharedPreferences.getInstance(context).getVoiceIsCN();
        if(isShowCNAudio==true){
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.xicha_cn);
            rawAudio = R.raw.xicha_cn;
        }else{
            soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.xicha_en);
            rawAudio = R.raw.xicha_en;
        }
        long[] pattern = { 100, 300, 100, 300, 100, 300 };

        Notification notification;
        String title = context.getString(R.string.paocha_state_xicha);
        // Only the title changes with isEa; the channel below is always named from
        // paocha_state_xicha.
        if(isEa==true){
            title = context.getString(R.string.paocha_state_xicha_ea_notification);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.paocha_state_xicha);

            // The xicha channel is deleted and then recreated on every call, unlike the tea-ready
            // channel, which is only created.
            mNotificationManager.deleteNotificationChannel(ChannelID_Xicha);
            NotificationChannel channel = new NotificationChannel(ChannelID_Xicha, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(channel);

            notification =  new Notification.Builder(context, ChannelID_Xicha)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .build();
        }
        // Reuses the tea-state ID, so a pending tea-ready alert is replaced by this one.
        mNotificationManager.notify(NotificationID_Tea_State, notification);
        soundPoolUtils.playMusic(rawAudio);

    }

    /**
     * Posts the swap-tea alert under the shared tea-state ID. Unlike the other two tea-state
     * methods, it starts the voice clip before building the notification.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void notifySwapTea(Context context) {
        initSoundPoolUtils(context);
        int rawAudio = R.raw.swap_tea_cn;
        boolean isShowCNAudio = MySharedPreferences.getInstance(context).getVoiceIsCN();
        if(isShowCNAudio==true){
            rawAudio = R.raw.swap_tea_cn;
        }else{
            rawAudio = R.raw.swap_tea_en;
        }
        // The clip starts before the notification exists, so it plays even if the steps below
        // throw.
        soundPoolUtils.playMusic(rawAudio);

        Intent intent = new Intent(NotificationHandlerReceiver.Action_NotificationHandler);
        intent.putExtra(NotificationHandlerReceiver.Extra_ActionType, NotificationHandlerReceiver.ActionType_Foreground);
        PendingIntent resultPendingIntent =
                PendingIntent.getBroadcast(context,0, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long[] pattern = { 100, 300, 100, 300, 100, 300 };

        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.paocha_state_xicha);

            // As with xicha, this channel is deleted and recreated on each call; its visible name
            // comes from the same paocha_state_xicha string.
            mNotificationManager.deleteNotificationChannel(ChannelID_Tea_Change);
            NotificationChannel channel = new NotificationChannel(ChannelID_Tea_Change, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(channel);
            notification =  new Notification.Builder(context, ChannelID_Tea_Change)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(context.getString(R.string.paocha_success_1))
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(context.getString(R.string.paocha_success_1))
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .build();
        }
        // Same ID as the other tea-state alerts, so only the latest tea state is ever shown.
        mNotificationManager.notify(NotificationID_Tea_State, notification);

    }

    /**
     * Posts an ad alert with a caller-supplied title and no sound; a tap broadcasts ActionType_AD
     * to NotificationHandlerReceiver.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void notifyAD(Context context, String title) {
        Intent intent = new Intent(NotificationHandlerReceiver.Action_NotificationHandler);
        intent.putExtra(NotificationHandlerReceiver.Extra_ActionType, NotificationHandlerReceiver.ActionType_AD);
        // Request code NotificationID_AD differs from the tea-state code 0, so FLAG_UPDATE_CURRENT
        // here cannot overwrite the tea alerts' action-type extra, and they cannot overwrite this
        // one.
        PendingIntent resultPendingIntent =
                PendingIntent.getBroadcast(context,NotificationID_AD, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long[] pattern = { 100, 300, 100, 300, 100, 300 };

        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Deleted and recreated on each call, like the xicha and swap-tea channels.
            mNotificationManager.deleteNotificationChannel(ChannelID_AD);
            NotificationChannel channel = new NotificationChannel(ChannelID_AD, "AD", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(channel);
            notification =  new Notification.Builder(context, ChannelID_AD)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .build();
        }
        // A fixed ID, so a new ad replaces any ad still showing.
        mNotificationManager.notify(NotificationID_AD, notification);
    }

    /**
     * Shows a health push. A null title falls back to the app name and null content to an empty
     * string. A tap opens WebViewActivity when a url is given, or MainActivity when it is not.
     */
    public static void notifyPush(Context context,String title,String content,String url) {
        if(title==null){
            title = context.getString(R.string.app_name);
        }
        if(content==null){
            content = "";
        }
        Intent intent = null;
        // With no url the intent carries no extras and just opens the main screen; with a url,
        // WebViewActivity also gets the health Q&A flag.
        if(url==null){
            intent = new Intent(context,MainActivity.class);
        }else{
            intent = new Intent(context,WebViewActivity.class);
            intent.putExtra("url",url);
            intent.putExtra(WebViewActivity.Extra_FromHealthQA,true);
        }

        // The notification ID is used as the request code, so each push keeps its own
        // PendingIntent and url.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context,NotificationID_Health, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long[] pattern = { 100, 300, 100, 300, 100, 300 };

        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViseLog.e("---- notification 1111");
            // Created without a prior delete, so an existing channel keeps its current settings.
            NotificationChannel channel = new NotificationChannel(ChannelID_HealthPush, "Health", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(channel);
            notification =  new Notification.Builder(context, ChannelID_HealthPush)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .build();
        } else {
            ViseLog.e("---- notification 2222");
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .build();
        }
        // The counter is read three times, for the request code, this log and notify, and is only
        // raised after notify, so all three see the same value.
        ViseLog.e("NotificationID_Health:"+NotificationID_Health);
        mNotificationManager.notify(NotificationID_Health, notification);
        // Raising the counter after posting gives the next push a fresh ID and request code: 30000
        // now, 30001 next.
        NotificationID_Health++;
    }

    /**
     * Shows a new-friend alert whose tap opens NewFriendActivity. Null title and content fall back
     * the same way as in notifyPush.
     */
    public static void notifyFriendRequest(Context context,String title,String content) {
        if(title==null){
            title = context.getString(R.string.app_name);
        }
        if(content==null){
            content = "";
        }
        // The intent has no extras, so sharing one PendingIntent across all friend-request alerts
        // loses nothing.
        Intent intent = new Intent(context,NewFriendActivity.class);

        // Request code 0 does not collide with the tea-state PendingIntent, because an activity
        // PendingIntent and a broadcast PendingIntent are different kinds and never match each
        // other.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context,0, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long[] pattern = { 100, 300, 100, 300, 100, 300 };

        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViseLog.e("---- notification 1111");
            // The same channel ID as notifyFriendDrinking, so both kinds of friend alert share one
            // user setting.
            NotificationChannel channel = new NotificationChannel(ChannelID_Friend, "Friend", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(channel);
            notification =  new Notification.Builder(context, ChannelID_Friend)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .build();
        } else {
            ViseLog.e("---- notification 2222");
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .build();
        }
        ViseLog.e("NotificationID_Friend:"+NotificationID_Friend);
        // Taken from the counter shared with notifyFriendDrinking, so friend requests and drinking
        // alerts never reuse each other's IDs within a process run.
        mNotificationManager.notify(NotificationID_Friend, notification);
        NotificationID_Friend++;
    }

    /**
     * Shows an alert about a friend's drinking, and a tap opens FriendInfoActivity for friendID;
     * the title and content fallbacks match notifyPush.
     */
    public static void notifyFriendDrinking(Context context,String title,String content,String friendID) {
        if(title==null){
            title = context.getString(R.string.app_name);
        }
        if(content==null){
            content = "";
        }
        Intent intent = new Intent(context, FriendInfoActivity.class);
        // Each alert uses its notification ID as the request code, so it keeps its own
        // PendingIntent and friendID.
        intent.putExtra("Extra_FriendID", friendID);
        // The counter value here is the one notify uses below, before the increment. For example,
        // with the counter at 40001 the request code and the notification ID are both 40001, so
        // this alert's friendID is not overwritten by the next one.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context,NotificationID_Friend, intent,PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long[] pattern = { 100, 300, 100, 300, 100, 300 };

        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ViseLog.e("---- notification 1111");
            NotificationChannel channel = new NotificationChannel(ChannelID_Friend, "Friend", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(channel);
            notification =  new Notification.Builder(context, ChannelID_Friend)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .build();
        } else {
            ViseLog.e("---- notification 2222");
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_logo_new)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)
                    .build();
        }
        ViseLog.e("NotificationID_Friend:"+NotificationID_Friend);
        mNotificationManager.notify(NotificationID_Friend, notification);
        // After the increment the next friend alert of either kind gets 40002.
        NotificationID_Friend++;
    }

    /**
     * Creates the shared sound player once, on the first tea-state call, and reuses it afterwards,
     * so the Context passed on that first call is the one SoundPoolUtils is built with.
     */
    private static void initSoundPoolUtils(Context context){
        if(soundPoolUtils==null){
            soundPoolUtils = new SoundPoolUtils(context);
        }
    }
}
