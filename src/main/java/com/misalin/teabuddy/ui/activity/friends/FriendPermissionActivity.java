/*
 * Lets the user view and set three on/off permissions for one friend, using the extras passed in
 * as starting values. When a FriendObj extra is present, it also loads that friend's current
 * settings from the server into the switches. On the right-hand action, result mode hands the
 * switch states back through setResult under the same extra keys and closes. Otherwise the screen
 * closes at once if no switch was touched, or posts the settings and closes only after the server
 * reports success.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendPermissionActivity extends MyActivity {

    @BindView(R.id.switch_history)
    Switch switch_history;
    @BindView(R.id.switch_push)
    Switch switch_push;
    @BindView(R.id.switch_receive)
    Switch switch_receive;

    FriendObj friendObj;
    /**
     * Read at launch from Extra_isForResult; completeAction uses it to decide whether to return
     * the values or save them.
     */
    boolean isForResult;
    /**
     * Set by any switch change once initView has attached the listener, and never reset. It lets
     * completeAction skip the network call when nothing was touched.
     */
    boolean changed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_permission;
    }

    @Override
    protected void initView() {
        setLeftIcon(null);
        setStatusBarTransparent();

        Intent intent = getIntent();
        isForResult = intent.getBooleanExtra("Extra_isForResult", false);
        boolean Extra_Friend_Permission_History = intent.getBooleanExtra("Extra_Friend_Permission_History", false);
        boolean Extra_Friend_Permission_Push = intent.getBooleanExtra("Extra_Friend_Permission_Push", false);
        boolean Extra_Friend_Permission_Receive = intent.getBooleanExtra("Extra_Friend_Permission_Receive", false);

        // The switches are set before the listener is attached, so these starting values do not
        // count as a change.
        switch_history.setChecked(Extra_Friend_Permission_History);
        switch_push.setChecked(Extra_Friend_Permission_Push);
        switch_receive.setChecked(Extra_Friend_Permission_Receive);

        switch_history.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_push.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_receive.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void initData() {
        // Without this extra no request is made, and the switches keep the values set in initView.
        friendObj = (FriendObj) getIntent().getSerializableExtra("Extra_FriendObj");
        if (friendObj!=null){
            getPermission();
        }
    }

    @Override
    public void onRightClick(View v) {
        completeAction();
    }

    private void completeAction(){
        if (isForResult){
            Intent intent = new Intent();
            intent.putExtra("Extra_Friend_Permission_History", switch_history.isChecked());
            intent.putExtra("Extra_Friend_Permission_Push", switch_push.isChecked());
            intent.putExtra("Extra_Friend_Permission_Receive", switch_receive.isChecked());
            setResult(RESULT_OK, intent);

            finish();
        }else {
            // With nothing changed there is no request. With a change, the settings are posted and
            // savePermission closes the screen on success.
            if (!changed){
                finish();
            }else {
                if (friendObj!=null){
                    savePermission();
                }
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            changed = true;
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Reads the friend's current settings. Each field of the info object becomes true only when it
     * equals 1, and optInt gives 0 for a missing field, so an absent value shows as off.
     */
    private void getPermission(){
        if (friendObj==null) return;

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_get_auth");
        params.put("userid", friendObj.userid);

        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result==null) return;

                BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                if (response!=null && response.rcode==1){
                    try {
                        JSONObject data = new JSONObject(result).optJSONObject("info");
                        if (data!=null){
                            int _history = data.optInt("is_allow_drink_log");
                            int _push = data.optInt("is_push_drink_status");
                            int _receive = data.optInt("is_receive_drink_status");

                            boolean history = _history == 1;
                            boolean push = _push == 1;
                            boolean receive = _receive == 1;

                            // isFinishing stops a late response from updating a screen that is
                            // closing.
                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch_history.setChecked(history);
                                    switch_push.setChecked(push);
                                    switch_receive.setChecked(receive);
                                }
                            });

                        }

                    } catch (JSONException e) {
                    }

                }
            }

            @Override
            public void onComplete() {
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the indicator set by showLoading at the start of the request.
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Sends each switch as "1" or "0". The request type travels in the URL query, while the user
     * id and flags go as the post parameters.
     */
    private void savePermission(){
        if (friendObj==null) return;
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("userid", friendObj.userid);
        params.put("is_allow_drink_log", switch_history.isChecked() ? "1" : "0");
        params.put("is_push_drink_status", switch_push.isChecked() ? "1" : "0");
        params.put("is_receive_drink_status", switch_receive.isChecked() ? "1" : "0");

        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        url = url + "?type=friends_update_info";
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result==null) return;

                BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                // Only rcode 1 closes the screen; any other reply keeps it open with the user's
                // choices still set.
                if (response.rcode==1){
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
