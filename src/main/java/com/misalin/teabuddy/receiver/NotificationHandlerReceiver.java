/*
 * Handles the app's notification broadcasts: when the action matches Action_NotificationHandler,
 * the integer Extra_ActionType picks one of three branches. Type 1 brings the app to the front if
 * it is not already in the foreground. Type 3 opens WebViewActivity with the Extra_URL string.
 * Type 2 requests one ad from the server and opens AdActivity with it, but only if the response is
 * well formed and the current time falls between the ad's start and end times. The receiving
 * context is kept in mContext so that startWebActivity and the asynchronous ad callback can start
 * activities from it.
 */
package com.misalin.teabuddy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.object.AdInfo;
import com.misalin.teabuddy.ui.activity.AdActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandlerReceiver extends BroadcastReceiver {
    /**
     * Action and extra keys are prefixed with this class's fully qualified name, which keeps them
     * apart from keys used by other intents.
     */
    public static final String Action_NotificationHandler=NotificationHandlerReceiver.class.getName()+".Action_NotificationHandler";
    public static final String Extra_ActionType=NotificationHandlerReceiver.class.getName()+".Extra_ActionType";
    public static final int ActionType_Foreground=1;
    public static final int ActionType_AD=2;
    public static final int ActionType_PushURL=3;
    public static final String Extra_URL=NotificationHandlerReceiver.class.getName()+".Extra_URL";
    /**
     * Overwritten on every onReceive and read later by startWebActivity and the ad callback, so it
     * always holds the most recently received context.
     */
    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action_str=intent.getAction();
        mContext=context;
        LogUtils.e(" --- action:"+action_str);
        if (action_str.equals(Action_NotificationHandler)){
            // A missing extra gives -1, which matches no case, so such a broadcast does nothing.
            int actionType=intent.getIntExtra(Extra_ActionType,-1);
            switch (actionType){
                case ActionType_Foreground:
                    if (!MyUtils.isRunningForeground(context))
                        MyUtils.setTopApp(context);
                    break;
                case ActionType_AD:
                    getAd();
                    break;
                case ActionType_PushURL:
                    String url=intent.getStringExtra(Extra_URL);
                    startWebActivity(url);
                    break;
            }
        }
    }

    /**
     * Relies on mContext having been set by onReceive; FLAG_ACTIVITY_NEW_TASK is needed because
     * the context here is not an activity.
     */
    public void startWebActivity(String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void getAd() {
        Map<String,String> params=new HashMap<>();
        params.put("type","ad");
        params.put("count","1");
        // With TEST_Server set the test address is used; otherwise the normal server address has
        // server2.php replaced by server.php, e.g. a path ending in server2.php ends in server.php
        // instead.
        String server= MConfig.TEST_Server?MConfig.test_server_2: MConfig.server.replace("server2.php","server.php");
        // The failure and no-network callbacks are empty, so a failed request simply shows no ad.
        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception ex) {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String result) {
                LogUtils.e("获取到广告："+result);
                if (result!=null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int rcode = jsonObject.optInt("rcode");
                        // Only rcode 1 counts as success; optInt yields 0 when rcode is absent, so
                        // such responses are skipped.
                        if (rcode == 1) {
                            // If data is absent, getJSONArray throws and the catch below drops the
                            // response silently.
                            JSONArray array = jsonObject.getJSONArray("data");
                            if (array != null && array.length() > 0) {
                                // Only the first entry is used, matching the count of 1 requested.
                                JSONObject object = array.getJSONObject(0);
                                String url = object.optString("url");
                                String start_time = object.optString("start_time");
                                String end_time = object.optString("end_time");
                                String pic = object.optString("pic");

                                AdInfo adInfo = new AdInfo();
                                adInfo.end_time = end_time;
                                adInfo.start_time = start_time;
                                adInfo.pic = pic;
                                adInfo.url = url;
                                // Both times must be present, and the ad is shown only when start
                                // < now < end, with both bounds exclusive.
                                if (MyUtils.isValidString(adInfo.end_time) && MyUtils.isValidString(adInfo.start_time)) {
                                    long end = MyUtils.formatTimeToLong(adInfo.end_time);
                                    long start = MyUtils.formatTimeToLong(adInfo.start_time);
                                    long current = System.currentTimeMillis();
                                    LogUtils.e("current:" + current + " start:" + start + " end:" + end);
                                    if (start < current && current < end) {
                                        Intent mint = new Intent(mContext, AdActivity.class);
                                        mint.putExtra(AdActivity.Extra_AdInfo, adInfo);
                                        // setFlags replaces any existing flags; a new task is
                                        // required because the ad is started from a receiver
                                        // context.
                                        mint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(mint);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

        });
    }
}
