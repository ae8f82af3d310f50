/*
 * Fetches one paofa detail from the server in a single GET and splits the reply into the detail
 * object and a separate time-list object. get builds the query and parses the body with Gson. On
 * success it copies the status fields and the data list into a PaofaTimeInfoJson, then calls
 * onGetPaofaDetail. Every failure path (empty body, parse error, missing obj, an rcode other than
 * 1, or an HTTP error) goes through callbackFailure, while noNetwork is passed on separately.
 */
package com.misalin.teabuddy.utils;

import com.google.gson.Gson;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取泡法详情：一次请求取回泡法信息（obj）和每一泡的时间（data）
 */
public class GetPaofaDetailHelper {
    /**
     * May be null; every use below checks it first.
     */
    private PaofaDetailCallback callback;

    public GetPaofaDetailHelper(PaofaDetailCallback callback) {
        this.callback = callback;
    }

    /**
     * Callbacks run on the HTTP thread. Only rcode 1 with an obj is a success; anything else is
     * reported as onFailure.
     */
    public void get(String pfId) {
        Map<String, String> paramsMap = new HashMap<>();
        // type selects the pfdetail request; id is sent exactly as given.
        paramsMap.put("type", "pfdetail");
        paramsMap.put("id", pfId);
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null || result.equals("")) {
                    callbackFailure();
                    return;
                }
                PaofaDetailInfoJson detailJson;
                try {
                    // Gson throws on malformed JSON; catching it turns a bad body into onFailure
                    // instead of an exception on the HTTP thread.
                    detailJson = new Gson().fromJson(result, PaofaDetailInfoJson.class);
                } catch (Exception e) {
                    ViseLog.e("泡法详情解析失败:" + e);
                    callbackFailure();
                    return;
                }
                // rcode is compared as the string "1"; a missing rcode is null and counts as a
                // failure.
                if (detailJson == null || detailJson.obj == null || !"1".equals(detailJson.rcode)) {
                    callbackFailure();
                    return;
                }
                // 每一泡的时间放进 PaofaTimeInfoJson
                PaofaTimeInfoJson timeJson = new PaofaTimeInfoJson();
                timeJson.rcode = detailJson.rcode;
                timeJson.rmsg = detailJson.rmsg;
                timeJson.rmsg_en = detailJson.rmsg_en;
                // A missing data array becomes an empty list, so the receiver always gets a
                // non-null obj on success.
                timeJson.obj = detailJson.data != null ? detailJson.data : new ArrayList<>();
                if (callback != null) {
                    callback.onGetPaofaDetail(detailJson, timeJson);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callbackFailure();
            }

            // No-network is reported apart from other failures, so callers can tell the two apart.
            @Override
            public void noNetwork() {
                if (callback != null) {
                    callback.noNetwork();
                }
            }
        });
    }

    private void callbackFailure() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    public interface PaofaDetailCallback {
        void onGetPaofaDetail(PaofaDetailInfoJson paofaDetailInfo, PaofaTimeInfoJson paofaTimeInfoList);

        void onFailure();

        void noNetwork();
    }
}
