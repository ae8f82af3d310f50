/*
 * Turns push SDK callbacks into app actions for a custom message, an arriving notification and an
 * opened notification. Each callback saves its context in a field before calling a private
 * handler, and every later step reads that field. A custom message of type "1" for the stored user
 * logs this device out and restarts at the launch screen. An arriving notification posts an event
 * and signals a bound watch. Opening a notification shows a web page, a friend's profile, or an ad
 * fetched from the server and shown only inside its time window.
 */
package com.misalin.teabuddy.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.message_event.GetPushNotificationEvent;
import com.misalin.teabuddy.message_event.LogOutEvent;
import com.misalin.teabuddy.object.AdInfo;
import com.misalin.teabuddy.ui.activity.AdActivity;
import com.misalin.teabuddy.ui.activity.LaunchActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.social.SocialUserActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends JPushMessageReceiver {
    /**
     * Set by each callback before its handler runs; handleMsg, handReceive, handleClick,
     * sendMsgReceivedCommand and getAd all read it instead of taking a parameter.
     */
    private Context context;
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Must be assigned first, because handleMsg reads preferences and starts activities
        // through the field.
        this.context = context;
        ViseLog.e("收到自定义消息："+customMessage.toString());
        handleMsg(customMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        // handReceive runs for every notification that arrives, whether or not the user ever opens
        // it.
        this.context = context;
        ViseLog.e("推送到达："+notificationMessage.notificationTitle);
        handReceive(notificationMessage);
    }


    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // The extras logged here are the JSON string that handleClick parses.
        this.context = context;
        ViseLog.e("推送打开："+notificationMessage.notificationTitle+" "+notificationMessage.notificationExtras);

        handleClick(notificationMessage);
    }

    @Override
    public boolean isNeedShowNotification(Context context, NotificationMessage notificationMessage, String s) {
        // Returns false for every message, whatever its arguments.
        return false;
    }

    /**
     * Only type "1" custom messages act. Logout needs all of these: kicking is enabled, the
     * message's new registration ID differs from this device's push client ID, some login is saved
     * locally, and the message's user ID equals the stored user ID.
     */
    private void  handleMsg(CustomMessage message){
        String type ="";

        String ex= message.extra;
        String msg = message.message;

        // A missing or invalid extra means nothing is done; malformed JSON is caught below and
        // also does nothing.
        if(!MyUtils.isValidString(ex)){
            return;
        }else{
            try{
                JSONObject json  = new JSONObject(ex);
                type = json.optString("type","");
                if(type.equals("1")){
                    if(!MConfig.ENABLE_KICK){
                        return;
                    }

                    String msgServerID = json.optString("userid","");
                    String content_en = json.optString("content_en","");
                    MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(context);
                    String clientid = mySharedPreferences.getPushClientId();
                    String newClientID = json.optString("new_registrationID","");
                    if(clientid.equals(newClientID)){//登录的正是这台设备，所以不推送退出
                        return;
                    }

                    // A phone number with a password hash, or else a union ID, counts as a saved
                    // login; with neither there is no session to end, so the method returns.
                    String u = mySharedPreferences.getUserPhonenum();
                    String ps = mySharedPreferences.getPasswdMD5();
                    String union = mySharedPreferences.getUnionId();

                    if(MyUtils.isValidString(u) && MyUtils.isValidString(ps)){
                        ViseLog.e(" 本地有手机号码 且有密码,说明用手机密码登录过 ");
                    }else if(MyUtils.isValidString(union)){
                        ViseLog.e(" 本地有unionid,说明用微信登录过 ");
                    }else {
                        return;
                    }

                    //根据服务器ID
                    if(msgServerID ==null || msgServerID.equals("")){
                        return;
                    }else{
                        if(msgServerID.equals(mySharedPreferences.getuserId())){

                            App app = ((App)context.getApplicationContext());
                            // The device is removed and LogOutEvent posted before the preferences
                            // are reset, so subscribers still see the user data while they react.
                            app.bleDevice.remove();

                            EventBus.getDefault().post(new LogOutEvent());

                            MySharedPreferences.getInstance(context).reset();//清空用户信息



                            // The message body is shown in Chinese locales and content_en
                            // otherwise; for example, an English-locale phone shows content_en.
                            String toast = msg;
                            if(! MyUtils.isChineseLanguage(context)){
                                toast = content_en;
                            }
                            ToastUtils.showLong(toast);
                            // The stack is finished first, and then CLEAR_TASK with NEW_TASK makes
                            // LaunchActivity the only screen left.
                            ActivityStackManager.getInstance().finishAllActivities();
                            Intent intent = new Intent(context, LaunchActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }

                }
            }catch (JSONException e){

            }
        }
    }

    private void  handReceive(NotificationMessage message){
        String extra = message.notificationExtras;
        // The event is posted for every arriving notification; the watch is signalled only when a
        // device MAC is stored.
        EventBus.getDefault().post(new GetPushNotificationEvent());
        if (!TextUtils.isEmpty(MySharedPreferences.getInstance(context).getuserDeviceMac())){//通知手表收到消息
            sendMsgReceivedCommand();
        }
    }


    /**
     * With "url" in the extras, "getad" fetches an ad and any other valid value opens it in
     * WebViewActivity. Without "url", only type "is_drinking" with a valid user ID acts and opens
     * that friend's SocialUserActivity. Malformed extras do nothing.
     */
    private void handleClick(NotificationMessage message){
        String extra = message.notificationExtras;
        if(MyUtils.isValidString(extra)){
            try{
                JSONObject inner = new JSONObject(extra);
                if(inner.has("url")){

                    String uri = inner.optString("url");

                    if(uri.equals("getad")){//接收广告通知，立即去拉广告
                        LogUtils.e("---广告通知，打开广告 ");

                        getAd();
                    }else{
                        LogUtils.e("---url 推送 :"+uri);
                        if(MyUtils.isValidString(uri)){
                            Intent intent = new Intent(context,WebViewActivity.class);
                            intent.putExtra("url",uri);
                            intent.putExtra(WebViewActivity.Extra_FromHealthQA,true);
                            // NEW_TASK is needed because the receiver's context is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }else{
                    String type = inner.optString("type","");

                    if(type.equals("is_drinking")) {//某个朋友倒茶
                        String friendID =  inner.optString("userid");
                        if(MyUtils.isValidString(friendID)){
                            Intent intent = new Intent(context, SocialUserActivity.class);
                            intent.putExtra("Extra_FriendID",friendID);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            }catch (JSONException e){

            }
        }
    }


    public void sendMsgReceivedCommand() {
        // The unread command goes out only when the device state is 2 and no OAD or music download
        // is running. The new-message speech plays even when those checks fail.
        App app = ((App)context.getApplicationContext());
        // 2 = 设备已连接
        if(app.bleDevice.getDeviceState() == 2
                && !app.bleDevice.getIsOADing() && !app.bleDevice.getIsDownloadingMusic()){
            app.bleDevice.sendNewsUnreadCmd();
        }

        app.alphaTea.startTTS(context.getString(R.string.tts_new_msg));
    }

    /**
     * Asks the server for one item of type "ad"; any failure, missing network or malformed reply
     * shows nothing.
     */
    private void getAd(){
        Map<String,String> map = new HashMap<>();
        map.put("type","ad");
        map.put("count","1");

        // With the test flag off, the production URL is used with "server2.php" replaced, so
        // ".../server2.php" becomes ".../server.php".
        String link = MConfig.TEST_Server?MConfig.test_server_2:MConfig.server.replace("server2.php","server.php");
        MyHttpUtil.doGet(link, map, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.e("获取到广告："+response);
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int rCode = json.optInt("rcode");
                                // Only rcode 1 counts as success; a missing rcode reads as 0 and
                                // is ignored.
                                if (rCode == 1) {
                                    JSONArray list = json.getJSONArray("data");
                                    // Only the first entry of "data" is used.
                                    if (list != null && list.length() > 0) {                                                                                                   JSONObject jsonObject = list.getJSONObject(0);
                                        String url = jsonObject.optString("url");
                                        String start = jsonObject.optString("start_time");
                                        String end = jsonObject.optString("end_time");
                                        String pic = jsonObject.optString("pic");


                                        AdInfo adInfo = new AdInfo();
                                        adInfo.end_time = end;
                                        adInfo.start_time = start;
                                        adInfo.pic = pic;
                                        adInfo.url = url;

                                        // An ad without both times is never shown.
                                        if(MyUtils.isValidString(adInfo.end_time) && MyUtils.isValidString(adInfo.start_time)){
                                            long end_time = MyUtils.formatTimeToLong(adInfo.end_time);
                                            long start_time = MyUtils.formatTimeToLong(adInfo.start_time);
                                            long current = System.currentTimeMillis();

                                            LogUtils.e("current:"+current+" start:"+(start_time)+" end:"+(end_time));


                                            // Both bounds are exclusive: with start 1000, end 2000
                                            // and current 1500 the ad opens, but at 2000 it does
                                            // not.
                                            if(start_time < current && current < end_time){
                                                Intent intent = new Intent(context,AdActivity.class);
                                                intent.putExtra(AdActivity.Extra_AdInfo,adInfo);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException ex) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                        public void noNetwork() {

                    }
                }
        );
    }





}
