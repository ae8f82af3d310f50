/*
 * Logs in with phone number and SMS code and prepares the user's data for the following screens.
 * onClick drops rapid repeat taps, then goes to the country code picker, the code request or the
 * login. A login is a chain of requests: loginAction posts number and code and passes the raw
 * reply to registerJPushId, which posts this phone's push id. When kick checking is on and the
 * push reply reports the account in use elsewhere, the chain stops with a tip; otherwise
 * handleLogin parses the login reply, stores the user data and opens the next screen. The loading
 * view opened by showLoading is closed with showComplete on the paths of each chain, and
 * inLoginActicity is true from initView until onDestroy.
 */
package com.misalin.teabuddy.ui.activity.new_login;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.CountyCodeJson;
import com.misalin.teabuddy.object.DeviceInfoObj;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.customViews.AuthButtonNew;
import com.misalin.teabuddy.ui.customViews.CountryCodeSelectDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.utils.DeviceListGetHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with phone number and SMS code: the user picks a country code, requests a code for the
 * number, and logs in with number and code. The reply is handled as on the launch screen:
 * registration id saved, kick check, user data stored, then the main screen (a new user first
 * sets the gender).
 */
public class LoginByPhoneCodeActivity extends MyActivity {

    TextView btn_country_code;
    EditText edit_phone;
    EditText edit_checkcode;
    AuthButtonNew btn_auth_code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_phone_code;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        // Lets a refused login (rcode 0) reach this screen instead of logging out
        App.getInstance().inLoginActicity = true;
        btn_country_code = findViewById(R.id.btn_country_code);
        edit_phone = findViewById(R.id.edit_phone);
        edit_checkcode = findViewById(R.id.edit_checkcode);
        btn_auth_code = findViewById(R.id.btn_auth_code);
        // The button starts in its normal style and switches to the countdown style only after the
        // server confirms a code was sent.
        btn_auth_code.setNormalStyle(R.drawable.bg_btn_login, Color.WHITE, getString(R.string.get_checkcode));
        btn_auth_code.setCountdownStyle(R.drawable.bg_code_btn_disable, Color.WHITE);
        btn_auth_code.setToNormal();
        btn_country_code.setOnClickListener(this);
        btn_auth_code.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        // The number is filled in from the one handleLogin saved at the last login.
        edit_phone.setText(MySharedPreferences.getInstance(this).getUserPhonenum());
    }

    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_country_code:
                getCountryCode();
                break;
            case R.id.btn_auth_code:
                getCheckCodeAction();
                break;
            case R.id.btn_login:
                loginAction();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is reset before the activity is destroyed.
        App.getInstance().inLoginActicity = false;
        super.onDestroy();
    }

    private String getServer() {
        // Outside test mode, "server2.php" in the configured URL becomes "server.php", so
        // ".../server2.php" turns into ".../server.php"; a URL without that name is used
        // unchanged.
        return MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
    }

    private String getPhoneCodeNum() {
        // The button text holds the code with a plus sign, for example "+86", which gives "86".
        return btn_country_code.getText().toString().replace("+", "");
    }

    /**
     * Mainland numbers must have the mainland form; others only must not be empty.
     */
    private boolean checkPhone(String phone) {
        boolean valid = "86".equals(getPhoneCodeNum()) ? MyUtils.isValidMobileNum(phone) : MyUtils.isValidString(phone);
        if (!valid) {
            new MyToastDialog(getActivity()).show(getString(R.string.phonenum_not_right));
        }
        return valid;
    }

    /**
     * 获取验证码
     */
    private void getCheckCodeAction() {
        String phone = edit_phone.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }
        showLoading();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", phone);
        paramMap.put("country_code", getPhoneCodeNum());
        // The request type goes in the query string, while the number and country code go in the
        // POST body.
        MyHttpUtil.doPost(getServer() + "?type=login_send_ver_code", paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty reply changes nothing on screen; the loading view is closed in
                        // onComplete.
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        try {
                            // A reply without rcode counts as 0, so nothing is shown and the
                            // button stays ready.
                            int rcode = new JSONObject(resp).optInt("rcode", 0);
                            // A failed request leaves the button ready for another try
                            if (rcode == 1) {
                                new MyToastDialog(getActivity()).show(getString(R.string.checkcode_sent));
                                btn_auth_code.setToCountdown();
                            }
                        } catch (JSONException e) {

                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                showNoNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                showNoNetwork();
            }

            @Override
            public void onComplete() {
                showComplete();
            }
        });
    }

    /**
     * 验证码登录
     */
    private void loginAction() {
        String phone = edit_phone.getText().toString().trim();
        String checkcode = edit_checkcode.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }
        // The phone number is checked before the code, so only the first problem is reported.
        if (!MyUtils.isValidString(checkcode)) {
            new MyToastDialog(getActivity()).show(getString(R.string.please_input_checkcode));
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("ver_code", checkcode);
        map.put("country_code", getPhoneCodeNum());
        MyHttpUtil.doPost(getServer() + "?type=login&step=code", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // The login reply is not parsed yet; it waits until the push id request has
                // answered.
                registerJPushId(response);
            }

            @Override
            public void noNetwork() {
                showComplete();
                showNoNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                showComplete();
                showNoNetwork();
            }
        });
    }

    /**
     * Saves this phone's push id with the server, then handles the login reply unless the server
     * reports the account logged in on another phone.
     */
    private void registerJPushId(final String loginResponse) {
        String jPushId = JPushInterface.getRegistrationID(this);
        // The id is stored locally before it is sent, whatever the request's result.
        MySharedPreferences.getInstance(this).savePushClientId(jPushId);
        Map<String, String> map = new HashMap<>();
        map.put("registrationID", jPushId);
        map.put("mobiletype", "android");
        // Sent as brand and model joined by a hyphen.
        map.put("mobiledesc", Build.BRAND + "-" + Build.MODEL);
        // This request uses MConfig.server as configured, not the address from getServer.
        MyHttpUtil.doPost(MConfig.server + "?type=registrationIDsave", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                LogUtils.e("jpush response:" + response);
                // With kick checking off, or with a null push reply, the login goes ahead at once.
                if (!MConfig.ENABLE_KICK || response == null) {
                    handleLogin(loginResponse);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only rcode 1 together with status 2 stops the login; any other pair, or a
                    // reply that is not JSON, falls through to handleLogin.
                    if (jsonObject.optInt("rcode", 0) == 1 && jsonObject.optInt("status", 0) == 2) {
                        // The same format string gets its values in a different order: for Chinese
                        // it is last time, phone type, phone description; otherwise type,
                        // description, last time.
                        final String tips = MyUtils.isChineseLanguage(getActivity())
                                ? String.format(getString(R.string.login_dialog), jsonObject.optString("lasttime"), jsonObject.optString("mobiletype"), jsonObject.optString("mobiledesc"))
                                : String.format(getString(R.string.login_dialog), jsonObject.optString("mobiletype"), jsonObject.optString("mobiledesc"), jsonObject.optString("lasttime"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The login reply is dropped here, so nothing is stored and the
                                // user stays on this screen.
                                showComplete();
                                ToastUtils.showToastDialog(getActivity(), tips, 2000);
                            }
                        });
                        return;
                    }
                } catch (JSONException e) {

                }
                handleLogin(loginResponse);
            }

            @Override
            public void noNetwork() {
                // A failed push request ends the chain: the loading view closes, a network toast
                // appears and the login reply is never handled.
                showComplete();
                showNoNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                showComplete();
                showNoNetwork();
            }
        });
    }

    /**
     * Reads "info" of a successful reply (is_new, mac, deviceid, mobile, userid, password), stores
     * it, and opens the next screen. Without a bound device the first device of the user's list
     * becomes the current one.
     */
    private void handleLogin(String response) {
        // The loading view is closed first, so each return below leaves it closed.
        showComplete();
        if (response == null || response.equals("")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("rcode", 0) != 1) {
                return;
            }
            JSONObject obj = jsonObject.optJSONObject("info");
            if (obj == null) {
                return;
            }
            final boolean isNew = obj.optInt("is_new", 0) == 1;
            if (isNew) {
                // The flag is only ever set to true here, never cleared.
                App.getInstance().isNewUser = true;
            }
            String mac = obj.optString("mac", "");
            String deviceid = obj.optString("deviceid", "");
            // The server can send the text "null". A "null" mac also clears the device id, so mac
            // "null" with deviceid "5" stores two empty strings.
            if ("null".equals(deviceid)) {
                deviceid = "";
            }
            if ("null".equals(mac)) {
                mac = "";
                deviceid = "";
            }
            final MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(this);
            mySharedPreferences.savePasswdMD5(obj.optString("password", ""));
            mySharedPreferences.saveuserDeviceMac(mac);
            mySharedPreferences.saveuserDeviceId(deviceid);
            mySharedPreferences.saveUserPhonenum(obj.optString("mobile", ""));
            mySharedPreferences.saveuserId(obj.optString("userid", ""));

            // A new user goes to the gender screen even with a device. Otherwise both device
            // values must be non-empty to go straight to the main screen.
            if (isNew) {
                startActivityFinish(SetGenderActivity.class);
            } else if (MyUtils.isValidString(deviceid) && MyUtils.isValidString(mac)) {
                startActivityFinish(MainActivity.class);
            } else {
                // When there is no bound device, the user's device list is fetched. The first
                // device becomes the current one, and an empty or null list still opens the main
                // screen, with no device stored.
                new DeviceListGetHelper().setCallback(new DeviceListGetHelper.Callback() {
                    @Override
                    public void onGet(List<DeviceInfoObj> list) {
                        if (list != null && !list.isEmpty()) {
                            DeviceInfoObj deviceInfoObj = list.get(0);
                            mySharedPreferences.saveuserDeviceMac(deviceInfoObj.mac);
                            mySharedPreferences.saveuserDeviceId(deviceInfoObj.deviceid);
                        }
                        startActivityFinish(MainActivity.class);
                    }
                }).get();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the user stays here with the loading view already
            // closed.
            LogUtils.e("login reply: " + e);
        }
    }

    private void showNoNetwork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getActivity(), getString(R.string.please_check_network), 2000);
            }
        });
    }

    /**
     * Fetches the supported country codes and opens a picker preselected with the current one.
     */
    private void getCountryCode() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "getsupportcountrycode");
        // This is a GET to MConfig.server unchanged, unlike the login requests.
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null || response.equals("")) {
                            return;
                        }
                        CountyCodeJson countyCodeJson = new Gson().fromJson(response, CountyCodeJson.class);
                        // isFinishing keeps the dialog from opening on an activity that is closing
                        // while the request ran.
                        if (Integer.valueOf(countyCodeJson.rcode) == 1 && countyCodeJson.supportinfo != null
                                && countyCodeJson.supportinfo.size() > 0 && !isFinishing()) {
                            CountryCodeSelectDialog dialog = new CountryCodeSelectDialog(getActivity(),
                                    countyCodeJson.supportinfo, getPhoneCodeNum());
                            dialog.setCancelable(true);
                            dialog.show();
                            dialog.setOnCodeChangedListener(new CountryCodeSelectDialog.OnCodeChangedListener() {
                                @Override
                                public void onCodeChanged(String phonenumcode) {
                                    // The plus sign is added back, and getPhoneCodeNum strips it
                                    // for later requests.
                                    btn_country_code.setText("+" + phonenumcode);
                                }
                            });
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
                // This request closes its loading view only here, as its failure callbacks do
                // nothing.
                showComplete();
            }
        });
    }
}
