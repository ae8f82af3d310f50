/*
 * A gender choice screen. A tap on either of two image views toggles that view's selected state
 * and posts a matching sex value to the server. On rcode 1 the value is saved to
 * MySharedPreferences, the activities held by ActivityStackManager are finished and MainActivity
 * is opened. showLoading runs before the request, and showComplete runs from onComplete on the UI
 * thread.
 */
package com.misalin.teabuddy.ui.activity.new_login;

import android.view.View;

import butterknife.OnClick;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGenderActivity extends MyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_gender;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Nothing needs loading up front, so setup is limited to the status bar style. initData is
        // empty.
        setStatusBarWhite();
    }

    @Override
    @OnClick({R.id.iv_gender_0, R.id.iv_gender_1})
    public void onClick(View view) {
        switch (view.getId()) {
            // iv_gender_0 sends "1" and iv_gender_1 sends "0". Each tap sends a request, and
            // repeated taps send repeated requests.
            case R.id.iv_gender_0:
                view.setSelected(!view.isSelected());
                updateUserInfo("sex", "1");
                break;
            case R.id.iv_gender_1:
                view.setSelected(!view.isSelected());
                updateUserInfo("sex", "0");
                break;
        }

    }

    /**
     * key is used both as the step in the query and as the body field name. For key "sex" and
     * value "1", the URL ends with "?type=saveuser&step=sex&app_version=<app version>" and the
     * body holds sex=1.
     */
    private void updateUserInfo(final String key, final String value) {
        showLoading();

        Map<String, String> paramMap = new HashMap<>();
        String parmstr = "?type=saveuser&step=" + key + "&app_version=" + MyUtils.getAppVersionName(this);
        paramMap.put(key, value);
        ViseLog.e(paramMap);
        MyHttpUtil.doPost(MConfig.server + parmstr, paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                LogUtils.e("更新用户信息 回复:" + response);
                // Parsing runs on the callback thread. Only the success work is posted to the UI
                // thread, because it touches preferences and activities.
                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject rejson = new JSONObject(response);
                        int rcode = rejson.optInt("rcode", 0);
                        if (rcode == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the "sex" key triggers saving and navigation. Any other
                                    // key would just hide the loading indicator.
                                    if (key.equals("sex")) {
                                        MySharedPreferences myShared = MySharedPreferences.getInstance(getActivity());
                                        myShared.saveGender(value);
                                        // The activities tracked by ActivityStackManager are
                                        // finished before startActivityFinish opens MainActivity.
                                        ActivityStackManager.getInstance().finishAllActivities();
                                        startActivityFinish(MainActivity.class);
                                    }
                                }
                            });

                        }
                    } catch (JSONException e) {

                    }
                }
            }


            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(final Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }
}
