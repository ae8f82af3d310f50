/*
 * Fetches up to 50 devices from the server's device list and hands them to Callback.onGet. The
 * callback fires only for rcode 1. Other codes, no network and request failures make no call at
 * all, so a caller waiting on onGet is never told the request failed.
 */
package com.misalin.teabuddy.utils;

import com.google.gson.Gson;
import com.misalin.teabuddy.object.DeviceInfoObj;
import com.misalin.teabuddy.object.DeviceListJson;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListGetHelper {
    private Callback callback;

    /**
     * Must be set before the response arrives; with a null callback the fetched list is discarded.
     */
    public DeviceListGetHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void get() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "getdevicelist");
        paramsMap.put("start", "0");
        paramsMap.put("count", "50");
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                DeviceListJson json = new Gson().fromJson(result, DeviceListJson.class);
                int rcode = Integer.valueOf(json.rcode);
                if (rcode == 1) {
                    if (callback != null) {
                        callback.onGet(json.devicelist);
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public interface Callback {
        void onGet(List<DeviceInfoObj> deviceInfoObjs);
    }
}
