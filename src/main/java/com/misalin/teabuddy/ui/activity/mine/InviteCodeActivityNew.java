/*
 * Invite-code screen that can be skipped and that closes itself once a code is accepted. The user
 * submits with the keyboard's Done action. bindCode posts the code to a shop endpoint derived from
 * the server URL, and an rcode of 1 shows the tick and finishes the activity. Each call to finish,
 * whether from the skip button or after a success, posts an InviteCodeFinishEvent on the default
 * EventBus.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.InviteCodeFinishEvent;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeActivityNew extends MyActivity {


    /**
     * These fields and the skip click are wired by InviteCodeActivityNew_ViewBinding.
     */
    @BindView(R.id.edit_code)
    EditText edit_code;
    @BindView(R.id.iv_right)
    ImageView iv_right;

    @BindView(R.id.iv_error)
    ImageView iv_error;
    @BindView(R.id.tv_error)
    TextView tv_error;

    /**
     * Skipping goes through the overridden finish, so the finish event is posted here as well.
     */
    @Override
    @OnClick({R.id.btn_skip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_skip:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        edit_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A code that MyUtils.isValidString rejects is not sent, yet the keyboard is
                // hidden either way. Returning false leaves the editor's default handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String code = edit_code.getText().toString().trim();
                    if (MyUtils.isValidString(code)) {
                        bindCode(code);
                    }
                    hideSoftKeyboard();
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // The marks begin hidden; INVISIBLE keeps their layout space.
        iv_right.setVisibility(View.INVISIBLE);
        iv_error.setVisibility(View.INVISIBLE);
        tv_error.setVisibility(View.INVISIBLE);
    }

    /**
     * Overridden so that any call to finish, from skip or after a successful bind, posts
     * InviteCodeFinishEvent right after the activity starts finishing.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post(new InviteCodeFinishEvent());
    }

    private void bindCode(String code) {
        // server.php or server2.php in the main server URL is swapped for shop.php; other URLs
        // pass through unchanged.
        String url = MConfig.server.replace("server.php", "shop.php")
                .replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        // The type travels in the query string, and the code travels in the parameter map.
        MyHttpUtil.doPost(url + "?type=binding_share_code", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                // A null response leaves the screen unchanged.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // optInt returns 0 for a missing or non-numeric rcode, which takes the
                        // error branch.
                        int rcode = object.optInt("rcode");
                        if (rcode == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_error.setVisibility(View.INVISIBLE);
                                    tv_error.setVisibility(View.INVISIBLE);
                                    iv_right.setVisibility(View.VISIBLE);
                                    edit_code.setEnabled(false);
                                    // finish runs right after the tick appears, so the success
                                    // state shows only until the activity closes. Through the
                                    // override, finish also posts the finish event.
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_error.setVisibility(View.VISIBLE);
                                    tv_error.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed reply shows the same error marks as a rejected code.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_error.setVisibility(View.VISIBLE);
                                tv_error.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }

            // No network and request failure leave the screen as it is, with no message.
            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code_new;
    }

}
