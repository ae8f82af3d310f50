/*
 * A password reset screen that sends a verification code and then posts a new password. initView
 * styles the code button and shows the stored phone number, and initData fetches account info to
 * fill in the country code. A tap on the country code loads the supported codes into a selection
 * dialog, and a tap on the code button asks the server to send a code. onRightClick checks the
 * form and posts the password, code and country code, then closes the screen when the server
 * accepts. Each request calls showLoading first and calls showComplete from onComplete on the UI
 * thread. The "+code" text on btn_country_code is the state shared by all three flows.
 */
package com.misalin.teabuddy.ui.activity.new_login;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mimenix.okble.common.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.CountyCodeJson;
import com.misalin.teabuddy.ui.customViews.AuthButtonNew;
import com.misalin.teabuddy.ui.customViews.CountryCodeSelectDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends MyActivity {


    @BindView(R.id.edit_pwd)
    EditText edit_pwd;
    @BindView(R.id.edit_pwd2)
    EditText edit_pwd2;
    @BindView(R.id.btn_country_code)
    TextView btn_country_code;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.edit_checkcode)
    EditText edit_checkcode;
    @BindView(R.id.btn_auth_code)
    AuthButtonNew btn_auth_code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void onRightClick(View v) {
        // The right-action callback from MyActivity is how the form is submitted. All checks
        // happen inside savePWDAction.
        savePWDAction();
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        // The normal style shows the get-code label, and the countdown style swaps in the disabled
        // background. setToNormal starts the button in normal style until a code is sent.
        btn_auth_code.setNormalStyle(R.drawable.bg_btn_login, Color.WHITE, getString(R.string.get_checkcode));
        btn_auth_code.setCountdownStyle(R.drawable.bg_code_btn_disable, Color.WHITE);
        btn_auth_code.setToNormal();

        // The stored phone number is only displayed and checked for non-emptiness in
        // getCheckCodeAction. Neither POST request puts it in its parameters.
        tv_phone.setText(MySharedPreferences.getInstance(this).getUserPhonenum());

    }

    @Override
    protected void initData() {
        getAccountInfo();
    }

    @Override
    @OnClick({R.id.btn_country_code, R.id.btn_auth_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_country_code:
                getCountryCode();
                break;
            case R.id.btn_auth_code:
                getCheckCodeAction();
                break;
        }
    }

    // 获取用户信息
    private void getAccountInfo() {
        // Looks up the user by phone number with type=getuserinfo and step=mobile. On rcode 1 it
        // copies userinfo.country_code into the button, so "86" is shown as "+86". Parsing runs on
        // the callback thread, and only the text change is posted to the UI thread.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", "getuserinfo");
        params.put("step", "mobile");
        params.put("value", MySharedPreferences.getInstance(this).getUserPhonenum());
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    // An empty or null reply leaves the button text unchanged. The loading
                    // indicator is dismissed in onComplete, not here.
                    if (response == null || response.equals("")) {
                        return;
                    }
                    JSONObject rejson = new JSONObject(response);
                    // The default of 0 makes a reply without rcode count as failure, just like any
                    // value other than 1.
                    int rcode = rejson.optInt("rcode", 0);
                    if (rcode == 1) {
                        JSONObject userinfo = rejson.optJSONObject("userinfo");
                        String country_code = userinfo.optString("country_code");
                        if (MyUtils.isValidString(country_code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_country_code.setText("+" + country_code);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("Kim", " wocacacaccacaca");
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

    /**
     * 获取验证码
     */
    public void getCheckCodeAction() {
        // Strips the display prefix so "+86" is sent as "86". If getAccountInfo has not filled the
        // button yet, the layout's own text is used.
        final String phoneCodeNum = btn_country_code.getText().toString().replace("+", "");
        if (!MyUtils.isValidString(tv_phone.getText().toString())) {
            new MyToastDialog(getActivity()).show(getString(R.string.phonenum_not_right));
            return;
        }
        // On the test flag this uses test_server_2. Otherwise it rewrites the main URL's
        // "server2.php" to "server.php", so ".../server2.php" becomes ".../server.php". The action
        // name goes in the query string, and the country code goes in the form body.
        String server = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        showLoading();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("country_code", phoneCodeNum);
        MyHttpUtil.doPost(server + "?type=update_password_send_ver_code", paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                LogUtils.e("Kim", "获取到验证码:" + resp);
                // The whole reply is handled on the UI thread because success shows a dialog and
                // starts the button countdown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        try {
                            JSONObject jobj = new JSONObject(resp);
                            int rcode = jobj.optInt("rcode", 0);
                            if (rcode == 1) {
                                new MyToastDialog(getActivity()).show(getString(R.string.checkcode_sent));
                                // The countdown starts only on rcode 1. Any other reply leaves the
                                // button in normal style with no message.
                                btn_auth_code.setToCountdown();
                            }
                        } catch (JSONException e) {

                        }
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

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

    /**
     * Fetches the supported country codes with type=getsupportcountrycode and parses them with
     * Gson into CountyCodeJson. The dialog opens only when rcode parses to 1 and supportinfo has
     * at least one entry.
     */
    private void getCountryCode() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "getsupportcountrycode");
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null || response.equals("")) {
                            return;
                        }
                        CountyCodeJson countyCodeJson;
                        try {
                            countyCodeJson = new Gson().fromJson(response, CountyCodeJson.class);
                        } catch (JsonParseException e) {
                            // Malformed JSON closes the flow silently with no dialog.
                            return;
                        }
                        // rcode is a string field here, so it is converted before comparing. For
                        // example, "1" passes and "0" stops.
                        if (countyCodeJson.rcode != null && Integer.valueOf(countyCodeJson.rcode) == 1) {
                            if (countyCodeJson.supportinfo != null && countyCodeJson.supportinfo.size() > 0) {
                                // The reply arrives asynchronously. Skipping the dialog when the
                                // activity is finishing avoids attaching a window to an activity
                                // that is closing.
                                if (isFinishing()) {
                                    return;
                                }

                                // The current code is passed without its "+", in the same form as
                                // the codes in supportinfo.
                                CountryCodeSelectDialog dialog = new CountryCodeSelectDialog(getActivity()
                                    , countyCodeJson.supportinfo, btn_country_code.getText().toString().replace("+", ""));
                                dialog.setCancelable(true);
                                dialog.show();
                                // A chosen code is written back with a "+" prefix, which the two
                                // POST requests strip again.
                                dialog.setOnCodeChangedListener(new CountryCodeSelectDialog.OnCodeChangedListener() {
                                    @Override
                                    public void onCodeChanged(String phonenumcode) {
                                        btn_country_code.setText("+" + phonenumcode);
                                    }
                                });

                            }
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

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

    /**
     * Checks run in this order: both password fields must be valid, then they must match, then the
     * code must be present. Each failure shows its own toast and returns before any request is
     * made. For example, "abc" and "abd" only show the mismatch toast.
     */
    private void savePWDAction() {
        final String password = edit_pwd.getText().toString();
        final String password2 = edit_pwd2.getText().toString();
        final String checkcode = edit_checkcode.getText().toString();
        if (MyUtils.isValidString(password) && MyUtils.isValidString(password2)) {
            if (password2 == null || !password.equals(password2)) {
                new MyToastDialog(this).show(getString(R.string.two_pwd_not_match));
                return;
            }
            if (!MyUtils.isValidString(checkcode)) {
                new MyToastDialog(this).show(getString(R.string.please_input_checkcode));
                return;
            }

        } else {
            new MyToastDialog(this).show(getString(R.string.please_input_valid_pwd));
            return;
        }
        // Loading starts only after validation, so the early returns never leave a spinner
        // showing.
        showLoading();
        // The server is chosen the same way as in getCheckCodeAction. The action is
        // type=update_password, with country_code, password and ver_code in the body.
        String server = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("country_code", btn_country_code.getText().toString().replace("+", ""));
        paramMap.put("password", password);
        paramMap.put("ver_code", checkcode);
        MyHttpUtil.doPost(server + "?type=update_password", paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        try {
                            JSONObject jobj = new JSONObject(resp);
                            final int rcode = jobj.optInt("rcode", 0);
                            // The screen closes only on rcode 1. Any other reply keeps the screen
                            // open with no message.
                            if (rcode == 1) {
                                finish();
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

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
