/*
 * Receives the push library's broadcasts and branches on the intent action string. A custom
 * message posts its whole bundle as an event and can log this device out into the login-type
 * screen. An arriving notification's JSON extra picks a local notification: an ad, a URL push, a
 * new-friend request, a drinking friend, or a plain message. The ad, URL and plain branches also
 * post an arrival event and signal a bound watch through sendMsgReceivedCommand. Each call to
 * onReceive saves its context in a field that the helpers read later.
 */
package com.misalin.teabuddy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.message_event.GetPushNotificationEvent;
import com.misalin.teabuddy.message_event.JMsgEvent;
import com.misalin.teabuddy.message_event.LogOutEvent;
import com.misalin.teabuddy.message_event.NewFriendEvent;
import com.misalin.teabuddy.ui.activity.beforeDevice.SelectLoginTypeActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.vise.log.ViseLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Saved MAC of the bound device, read from preferences only while it is still empty; being
     * non-empty is what allows the watch to be signalled.
     */
    private String deviceMac;
    /**
     * Overwritten at the start of every onReceive; sendMsgReceivedCommand and processCustomMessage
     * read it, so they must run inside that call.
     */
    private Context contextm;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.contextm = context;
        Bundle bundle = intent.getExtras();
        if (TextUtils.isEmpty(deviceMac)) {
            deviceMac = MySharedPreferences.getInstance(context).getuserDeviceMac();
        }
        // A locale-change broadcast ends handling here, before the bundle is logged or any push
        // action is matched.
        if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
            LogUtils.e(" -----语言切换------");
            Intent itt = new Intent();
            itt.putExtra("", "");
            return;
        }
        Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // Subscribers get the raw bundle before processCustomMessage checks it for a logout.
            EventBus.getDefault().post(new JMsgEvent(bundle));
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.e(TAG, "[MyReceiver] 接收到推送下来的通知");

            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            //{"content":"www.baidu.com","url":"blog"}
            if (!TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    // A "url" key takes priority over "type": "getad" shows the ad notification
                    // with the alert text as its message, and any other URL needs both a title and
                    // alert text.
                    if (json.has("url")) {//特殊推送

                        String uri = json.optString("url");
                        if (uri.equals("getad")) {//接收广告通知，立即去拉广告
                            LogUtils.e("---广告通知，打开广告 ");
                            NotificationUtils.notifyAD(contextm, bundle.getString("cn.jpush.android.ALERT"));

                            EventBus.getDefault().post(new GetPushNotificationEvent());
                            if (!TextUtils.isEmpty(deviceMac)) {//已绑定设备，发送未读消息到手表
                                sendMsgReceivedCommand();
                            }
                        } else {
                            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                            String content = bundle.getString("cn.jpush.android.ALERT");
                            LogUtils.e("---健康问答推送 " + title + " " + content);
                            if (MyUtils.isValidString(title) && MyUtils.isValidString(content)) {

                                NotificationUtils.notifyPush(contextm, title, content, json.getString("url"));
                                EventBus.getDefault().post(new GetPushNotificationEvent());
                                if (!TextUtils.isEmpty(deviceMac)) {//已绑定设备，发送未读消息到手表
                                    sendMsgReceivedCommand();
                                }
                            }
                        }
                    } else {

                        // A missing type reads as "" and falls through to the plain branch.
                        String type = json.optString("type", "");

                        // A new-friend push notifies subscribers and shows a notification that
                        // opens the new friends' list.
                        if(type.equals("new_friends")){
                            EventBus.getDefault().post(new NewFriendEvent());
                            NotificationUtils.notifyFriendRequest(contextm, bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"), bundle.getString("cn.jpush.android.ALERT"));
                        }else if (type.equals("is_drinking")) {//某个朋友倒茶
                            String friendID = json.optString("userid");
                            if (MyUtils.isValidString(friendID)) {

                                NotificationUtils.notifyFriendDrinking(contextm, bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"), bundle.getString("cn.jpush.android.ALERT"), friendID);
                            }
                        } else {
                            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                            String content = bundle.getString("cn.jpush.android.ALERT");
                            LogUtils.e("---不带url的推送 [" + title + "] [" + content + "]");
                            if (MyUtils.isValidString(title) && MyUtils.isValidString(content)) {

                                NotificationUtils.notifyPush(contextm, title, content, null);
                                EventBus.getDefault().post(new GetPushNotificationEvent());
                                if (!TextUtils.isEmpty(deviceMac)) {//已绑定设备，发送未读消息到手表
                                    sendMsgReceivedCommand();
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed extra JSON is logged and no notification is shown.
                    Log.e(TAG, "Get message extra JSON error!");
                }
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.e(TAG, "[MyReceiver] 用户点击打开了通知");

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());

        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per key: the notification ID is read as an int, the connection flag as a
        // boolean, other keys as strings, and the extra is expanded one line per JSON field, e.g.
        // {"url":"getad"} gives "key:cn.jpush.android.EXTRA, value: [url - getad]".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra is logged and skipped, so it adds no line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.e(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


    private void forceStopAPP(String pkgName) {
        Process process = null;
        DataOutputStream outputStream = null;
        try {
            process = Runtime.getRuntime().exec("su");
            outputStream = new DataOutputStream(process.getOutputStream());
            outputStream.writeBytes("am force-stop " + pkgName + "\n");
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same logout checks as the custom-message handler in JpushReceiver. On a match it
     * removes the device and posts LogOutEvent, but it does not reset preferences or finish
     * activities; instead it opens the login-type screen carrying the notice text.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String msg = bundle.getString("cn.jpush.android.MESSAGE");
        try {
            // A missing extra becomes "{}", so its type is "" and nothing happens.
            JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", "{}"));
            ViseLog.e("自定义消息 :" + json.toString());
            String type = json.optString("type", "");
            if (type.equals("1")) {
                if (!MConfig.ENABLE_KICK) {
                    return;
                }

                String msgServerID = json.optString("userid", "");

                String content_en = json.optString("content_en", "");
                MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(context);
                String clientid = mySharedPreferences.getPushClientId();
                String newClientID = json.optString("new_registrationID", "");
                if (clientid.equals(newClientID)) {//登录的正是这台设备，所以不推送退出
                    return;
                }

                String u = mySharedPreferences.getUserPhonenum();
                String ps = mySharedPreferences.getPasswdMD5();
                String union = mySharedPreferences.getUnionId();

                // With no saved phone and password hash and no union ID, there is no login to end
                // and the method returns.
                if (MyUtils.isValidString(u) && MyUtils.isValidString(ps)) {
                    ViseLog.e(" 本地有手机号码 且有密码,说明用手机密码登录过 ");
                } else if (MyUtils.isValidString(union)) {
                    ViseLog.e(" 本地有unionid,说明用微信登录过 ");
                } else {
                    return;
                }

                //根据服务器ID
                if (msgServerID == null || msgServerID.equals("")) {
                    return;
                } else {
                    if (msgServerID.equals(mySharedPreferences.getuserId())) {
                        // Uses the field rather than the parameter; both hold the context passed
                        // to onReceive.
                        App app = ((App) contextm.getApplicationContext());
                        app.bleDevice.remove();

                        EventBus.getDefault().post(new LogOutEvent());

                        // Chinese locales see the message body; others see content_en.
                        String toast = msg;
                        if (!MyUtils.isChineseLanguage(context)) {
                            toast = content_en;
                        }

                        // The notice is passed as the dialog content extra, and CLEAR_TASK with
                        // NEW_TASK leaves this screen alone in a new task.
                        Intent intent = new Intent(context, SelectLoginTypeActivity.class);
                        intent.putExtra(SelectLoginTypeActivity.EXTRA_Dialog_Content,toast);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

            }
        } catch (JSONException e) {

        }
    }


    public void sendMsgReceivedCommand() {
        // Sends the unread command only to a connected device (state 2) that is not in OAD or a
        // music download. The speech is started whether or not the command was sent.
        App app = ((App) contextm.getApplicationContext());
        // 2 = 设备已连接
        if (app.bleDevice.getDeviceState() == 2
                && !app.bleDevice.getIsOADing() && !app.bleDevice.getIsDownloadingMusic()) {
            app.bleDevice.sendNewsUnreadCmd();
        }

        app.alphaTea.startTTS(contextm.getString(R.string.tts_new_msg));
    }
}
