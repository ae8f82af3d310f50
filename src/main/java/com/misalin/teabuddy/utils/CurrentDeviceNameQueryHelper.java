/*
 * Looks up the alias of the device whose MAC is stored in MySharedPreferences. query requests the
 * first 50 entries of the device list from MConfig.server and normalizes the stored MAC. It passes
 * the alias of the first entry whose mac equals that MAC to QueryCallback.onSuccess. A non-1
 * rcode, no network or a request failure ends in onFailed instead.
 */
package com.misalin.teabuddy.utils;

import com.google.gson.Gson;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.object.DeviceInfoObj;
import com.misalin.teabuddy.object.DeviceListJson;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

public class CurrentDeviceNameQueryHelper {
    private QueryCallback queryCallback;

    public CurrentDeviceNameQueryHelper(QueryCallback queryCallback) {
        this.setQueryCallback(queryCallback);
    }

    public void query() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "getdevicelist");
        paramsMap.put("start", "0");
        // Only the first 50 devices are requested, so a device beyond that page can never match.
        paramsMap.put("count", "50");
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                DeviceListJson json = new Gson().fromJson(result, DeviceListJson.class);
                int rcode = Integer.valueOf(json.rcode);
                if (rcode == 1) {
                    String currentMac = MySharedPreferences.getInstance(App.getInstance()).getuserDeviceMac();
                    // Colons are removed and letters lowercased, so the check below is exact
                    // string equality with the server's mac field in that form.
                    currentMac = currentMac.replace(":", "").toLowerCase();
                    ViseLog.e(" current mac:" + currentMac);
                    // If no entry matches, onFailed is called.
                    for (DeviceInfoObj deviceInfo : json.devicelist) {
                        if (deviceInfo.mac.equals(currentMac)) {
                            if (queryCallback != null) {
                                queryCallback.onSuccess(deviceInfo.alias);
                            }
                            return;
                        }
                    }
                    callbackQueryFailed();
                } else {
                    callbackQueryFailed();
                }
            }

            @Override
            public void noNetwork() {
                callbackQueryFailed();
            }

            @Override
            public void onFailure(Exception e) {
                callbackQueryFailed();
            }
        });
    }


    public CurrentDeviceNameQueryHelper setQueryCallback(QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
        return this;
    }

    /**
     * Does nothing when the callback was set to null.
     */
    private void callbackQueryFailed() {
        if (queryCallback != null) {
            queryCallback.onFailed();
        }
    }

    public interface QueryCallback {
        void onSuccess(String deviceName);

        void onFailed();
    }
}
