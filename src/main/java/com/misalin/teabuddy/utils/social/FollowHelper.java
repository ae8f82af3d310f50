/*
 * Sends a follow-style request for one user id and reduces the server reply to success or failure.
 * start builds the userid form, chooses the server URL from MConfig and posts it with the type as
 * a query parameter. The reply is parsed as BaseResponse, and only rcode 1 counts as success.
 * UnFollowHelper reuses all of this with its own type through the package-private constructor.
 */
package com.misalin.teabuddy.utils.social;

import com.blankj.utilcode.util.GsonUtils;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 关注用户：POST type=friends_follow，表单字段 userid
 */
public class FollowHelper {
    private String userid;
    private String type;

    public FollowHelper(String userid) {
        this(userid, "friends_follow");
    }

    /**
     * Package-private, so only classes in this package choose the request type.
     */
    FollowHelper(String userid, String type) {
        this.userid = userid;
        this.type = type;
    }

    /**
     * Callbacks run on the HTTP thread. onComplete comes first, then onSuccess for rcode 1 or
     * onFailed for anything else, a failure or no network.
     */
    public void start(Callback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        // Same URL rule as the other friends_* requests.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doPost(url + "?type=" + type, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                // A null body, text that is not JSON, or a parse result of null all leave response
                // null and end in onFailed.
                BaseResponse response = null;
                if (content != null) {
                    try {
                        response = GsonUtils.fromJson(content, BaseResponse.class);
                    } catch (Exception e) {
                        // not JSON: counted as failed
                    }
                }
                // Example: a reply of {"rcode":0} parses, but it is not 1, so onFailed runs.
                if (response != null && response.rcode == 1) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailed();
            }

            @Override
            public void noNetwork() {
                callback.onFailed();
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    public interface Callback {
        void onSuccess();

        void onFailed();

        void onComplete();
    }
}
