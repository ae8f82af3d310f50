/*
 * Edits two permissions for one friend with one switch each: whether drink history is shared and
 * whether drink status is pushed. initView reads the SocialUserDetail passed as Extra_FriendDetail
 * and seeds the switches from its 0/1 fields before attaching the listeners, so seeding does not
 * count as a change. The title bar's right action saves. With no change it just finishes;
 * otherwise it posts both switch states and, on rcode 1, returns them as RESULT_OK extras and
 * finishes. UI work triggered from the network callbacks goes through runOnUiThread and is skipped
 * once the activity is finishing.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.object.social.SocialUserDetail;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Function: 好友权限
 */
public class SocialPermissionActivity extends MyActivity {

    @BindView(R.id.switch_history)
    Switch switch_history;
    @BindView(R.id.switch_push)
    Switch switch_push;

    SocialUserDetail friendDetail;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRightClick(View view) {
        completeAction();
    }

    @Override
    protected void initView() {
        setLeftIcon(null);
        setStatusBarTransparent();
        // Requires the Extra_FriendDetail extra. Each flag maps 1 to on and any other value to
        // off.
        friendDetail = (SocialUserDetail) getIntent().getSerializableExtra("Extra_FriendDetail");
        boolean historyVal = friendDetail.is_allow_drink_log == 1;
        boolean pushVal = friendDetail.is_push_drink_status == 1;

        switch_history.setChecked(historyVal);
        switch_push.setChecked(pushVal);

        switch_history.setOnCheckedChangeListener(onCheckedChangeListener);
        switch_push.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any toggle sets the flag, even one switched back to its original value. The flag is
            // never reset, so the save still posts.
            changed = true;
        }
    };

    private void completeAction() {
        if (!changed) {
            finish();
            return;
        }
        // If there is a change but friendDetail is null, nothing happens and the screen stays
        // open.
        if (friendDetail != null) {
            savePermission();
        }
    }

    /**
     * True once either switch has been toggled after initView attached the listeners.
     */
    boolean changed;

    private void savePermission() {
        if (friendDetail == null) {
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("is_allow_drink_log", switch_history.isChecked() ? "1" : "0");
        params.put("is_push_drink_status", switch_push.isChecked() ? "1" : "0");
        // Test builds use test_server_2; otherwise the configured server URL has server2.php
        // replaced by server.php.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        // The friend's userid goes in the query string, while the two flags go in the POST body as
        // "1" or "0".
        url += "?type=friends_update_auth&userid=" + friendDetail.userid;
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }
                BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                // A response whose rcode is not 1 shows no message and leaves the screen open;
                // only onComplete's showComplete runs.
                if (response.rcode == 1) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent rstIntent = new Intent();
                            // The extras carry the switch states as read at this moment on the UI
                            // thread.
                            rstIntent.putExtra("Extra_Friend_Permission_History", switch_history.isChecked());
                            rstIntent.putExtra("Extra_Friend_Permission_Push", switch_push.isChecked());
                            setResult(Activity.RESULT_OK, rstIntent);
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                showSaveFailed();
            }

            @Override
            public void noNetwork() {
                showSaveFailed();
            }
        });
    }

    /**
     * Both onFailure and noNetwork end here, and the toast is skipped once the activity is
     * finishing.
     */
    private void showSaveFailed() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SocialPermissionActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_permission;
    }

    @Override
    protected void initData() {

    }
}
