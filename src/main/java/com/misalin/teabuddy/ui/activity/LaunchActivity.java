/*
 * Runs the splash screen: shows a locale-dependent image, waits two seconds, fetches the current
 * server address, checks the app version and logs in again with the stored phone number and
 * password hash before opening the main screen. Two flags, animationFinished and
 * serverInitComplete, are set by the delayed initRunnable and by the initServerIP callback, and
 * the one set last lets doInit start. The login chain then runs doInit, doLogin, registerJPushId
 * and handleLogin, each passing the login response on through HTTP callbacks. Any network or
 * server-address failure ends in showNoNetwork, and reloadClick starts again from initServerIP.
 */
package com.misalin.teabuddy.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.DeviceInfoObj;
import com.misalin.teabuddy.ui.activity.new_login.LoginByPhoneCodeActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyProgressDialog;
import com.misalin.teabuddy.utils.DeviceListGetHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseAPPActivity {

    String bingdingdevice;
    /**
     * Splash image view; it is also the view that posts and later removes the delayed
     * initRunnable.
     */
    ImageView imageview_splash;
    /**
     * While true, onPause does not finish the activity; it starts as false.
     */
    private boolean inPermissionRequest;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_launch);
    }

    @Override
    public void beforeInitView() {
        // Clears the stored device MAC and id on each launch, so the device selection is always
        // filled in again from the login response or the device list in handleLogin.
        mySharedPreferences.saveuserDeviceMac("");
        mySharedPreferences.saveuserDeviceId("");
        mySharedPreferences.saveLastDeviceTypeToDefault();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity finishes only once the server address is known, so leaving the screen
        // during the splash wait or on the network-error view keeps it alive.
        if (!inPermissionRequest && serverInitComplete)
            finish();
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        imageview_splash = findViewById(R.id.imageview_splash);

        // For a non-Chinese locale the splash text is hidden and the English splash image replaces
        // the default one.
        if (!MyUtils.isChineseLanguage(this)) {
            TextView tv_splash = findViewById(R.id.tv_splash);
            tv_splash.setVisibility(View.GONE);
            imageview_splash.setImageResource(R.drawable.image_splash_en);
        }
    }

    @Override
    public void afterInitView() {
        updateNetworkViewBlackStyle();
        // The voice language is taken from the system locale only the first time, and the init
        // flag stops later launches from overwriting the user's choice.
        if (!mySharedPreferences.getVoiceLanguageInit()) {
            mySharedPreferences.saveVoiceIsCN(MyUtils.isChineseLanguage(mContext));
            mySharedPreferences.saveVoiceLanguageInit(true);
        }
        // Starts the two-second splash wait; initRunnable then decides whether to log in or fetch
        // the server address first.
        imageview_splash.postDelayed(initRunnable, 2000);

        LinearLayout ll_text = new LinearLayout(this);
        ll_text.setOrientation(LinearLayout.VERTICAL);
        TextView tv_helo = new TextView(this);
        tv_helo.setText("Hi,");
        tv_helo.setTextColor(Color.BLACK);
        tv_helo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        ll_text.addView(tv_helo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tv_hello = new TextView(this);
        tv_hello.setText("欢迎来到AI的世界!");
        tv_hello.setTextColor(Color.BLACK);
        tv_hello.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        ll_text.addView(tv_hello, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams params_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_layout.topMargin = AutoSizeUtils.dp2px(this, 30);
        params_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ll_text.setLayoutParams(params_layout);

        LinearLayout ll_wx = new LinearLayout(this);
        ll_wx.setOrientation(LinearLayout.VERTICAL);
        ll_wx.setGravity(Gravity.CENTER);
        ImageView iv_wx = new ImageView(this);
        int px = AutoSizeUtils.dp2px(this, 43);
        ll_wx.addView(iv_wx, new LinearLayout.LayoutParams(px, px));
        iv_wx.setImageResource(R.drawable.icon_weixin);
        TextView tv_wx = new TextView(this);
        tv_wx.setText(getString(R.string.login_by_wechat_2));
        tv_wx.setTextColor(Color.parseColor("#231815"));
        tv_wx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        ll_wx.addView(tv_wx, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams layout_params_wx = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_params_wx.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout_params_wx.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_params_wx.bottomMargin = AutoSizeUtils.dp2px(this, 90);
        ll_wx.setLayoutParams(layout_params_wx);

        Button btn_one = new Button(this);
        btn_one.setBackgroundColor(Color.TRANSPARENT);
        btn_one.setText("其他登录方式");
        btn_one.setTextColor(Color.BLACK);
        btn_one.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams layout_params_one = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout_params_one.topMargin = AutoSizeUtils.dp2px(this, 280);
        layout_params_one.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn_one.setLayoutParams(layout_params_one);

        ImageView iv_back = new ImageView(this);
        iv_back.setPadding(60, 30, 60, 30);
        iv_back.setImageResource(R.drawable.icon_back_gray);


        ScreenUtils.getScreenWidth();
        ScreenUtils.getScreenDensity();


    }

    /**
     * 微信登陆
     */
    private void wxLoginAction() {
        IWXAPI api = application.api;
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, application.WX_APP_ID, false);
            api.registerApp(application.WX_APP_ID);
        }

        if (!MyUtils.isWebchatAvaliable(this)) {
            Toast.makeText(this, getString(R.string.install_wechat_first), Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    Runnable initRunnable = new Runnable() {

        public void run() {
            // Marks the splash wait as over; if initServerIP finishes later, its callback sees
            // this flag and calls doInit itself.
            animationFinished = true;
            // When the server address is already known, login starts at once; otherwise the
            // address request is made, and its success path calls doInit because animationFinished
            // is now true.
            if (serverInitComplete) {
                doInit();
            } else {
                initServerIP();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending initRunnable so it cannot start network work after the activity is
        // destroyed.
        imageview_splash.removeCallbacks(initRunnable);
    }

    @Override
    public void onClickEvent(View v) {
    }


    /**
     * Set only by initRunnable; read by the initServerIP callback to decide whether it should
     * start doInit.
     */
    boolean animationFinished;
    /**
     * Becomes true once a server address has been saved to MConfig.server, which doInit, doLogin
     * and registerJPushId all build their URLs from.
     */
    boolean serverInitComplete = false;
    /**
     * Progress dialog created lazily by showLoading and dismissed by showComplete.
     */
    private MyProgressDialog mDialog;

    /**
     * Auto-login needs both a stored phone number and a stored password hash; without them the
     * user goes to the phone-code login screen. With them, a version check runs first, and every
     * outcome except a required update or no network goes on to doLogin.
     */
    public void doInit() {
        String cellPhone = mySharedPreferences.getUserPhonenum();
        String password = mySharedPreferences.getPasswdMD5();
        mySharedPreferences.getUnionId();
        if (MyUtils.isValidString(cellPhone) && MyUtils.isValidString(password)) {


            ViseLog.e(" 本地有手机号码 且有密码,说明用手机密码登录过,重启APP再次登录一下");

            Map<String, String> map = new HashMap<String, String>();
            // Query parameters for the version endpoint; the server replies with rcode, and when
            // rcode is 1, an obj holding version and mustupdate.
            map.put("type", "version");
            map.put("step", "android");

            MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    // A missing response is not treated as an error here; login goes ahead without
                    // the version check.
                    if (response == null) {
                        doLogin(cellPhone, password);
                        return;
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        int rcode = jsonObject.optInt("rcode", 0);


                        if (rcode == Integer.valueOf(1)) {

                            JSONObject obj = jsonObject.getJSONObject("obj");

                            String newVer = obj.getString("version");
                            String currentVer = MyUtils.getAppVersionName(mContext);


                            String[] newVerArray = newVer.split("\\.");
                            String[] arrayCurrent = currentVer.split("\\.");

                            // Both versions are padded to three parts, so "2" becomes "2.0.0" and
                            // "2.1" becomes "2.1.0" before comparison.
                            if (newVerArray.length == 1) {
                                newVer = newVer + ".0.0";
                            } else if (newVerArray.length == 2) {
                                newVer = newVer + ".0";
                            }

                            if (arrayCurrent.length == 1) {
                                currentVer = currentVer + ".0.0";

                            } else if (arrayCurrent.length == 2) {

                                currentVer = currentVer + ".0";

                            }

                            // mustupdate arrives as a string; a non-numeric value throws
                            // NumberFormatException, and the catch below then logs in normally.
                            int mustupdateInt = Integer.parseInt(obj.getString("mustupdate"));


                            // A dialog is shown only when the installed version is older and the
                            // update is required. For example, current "1.9.3" against new "2.0.0"
                            // gives compareVersion -1, and with mustupdate 1 login stops here.
                            if (compareVersion(currentVer, newVer) < 0 && mustupdateInt == 1) {
                                // The HTTP callback may not run on the UI thread, so the dialog is
                                // posted to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateDialog(true);
                                    }
                                });
                                return;

                            } else {
                                doLogin(cellPhone, password);

                            }

                        } else {
                            doLogin(cellPhone, password);
                        }


                    } catch (JSONException | NumberFormatException e) {
                        doLogin(cellPhone, password);
                    }

                }

                @Override
                public void noNetwork() {
                    // No network at all shows the error view, whose reload button restarts from
                    // initServerIP.
                    showNoNetwork();
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed version request still tries to log in; doLogin has its own failure
                    // handling.
                    doLogin(cellPhone, password);

                }
            });


        } else {
            ViseLog.e(" 无登录信息,进入登录页面");
            startActivity(LoginByPhoneCodeActivity.class);
            finish();
        }
    }


    /**
     * 初始化服务器ip
     * 获取最新的服务器地址.
     */
    private void initServerIP() {
        // Asks the configuration endpoint for the current server host. On success it builds the
        // full server script URL, saves it, and starts doInit if the splash wait is already over.
        // On any other outcome it shows the network-error view.
        MyHttpUtil.doPost(MConfig.InitServerIP, null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null response is handled like a network failure here, unlike in doInit's
                // version check.
                if (response == null) {
                    showNoNetwork();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rCode = jsonObject.optInt("rcode", 0);
                    int success = 1;
                    if (rCode == Integer.valueOf(success)) {
                        String urlPath = jsonObject.getString("url");
                        if (!urlPath.startsWith("http")) {
                            urlPath = "http://" + urlPath;
                        }
                        if (!urlPath.endsWith("/")) {
                            urlPath += "/appadmin/server2.php";
                        } else {
                            urlPath += "appadmin/server2.php";
                        }
                        // The test flag replaces the fetched address with the fixed test server
                        // and its share URL, ignoring the URL just built.
                        if (MConfig.TEST_Server) {
                            MConfig.server = MConfig.test_server;
                            MConfig.share_url = MConfig.share_url_testserver;
                        } else {
                            MConfig.server = urlPath;
                            MConfig.share_url = MConfig.share_url_release;
                        }
                        // Both URLs are saved to preferences as well as to the static MConfig
                        // fields.
                        mySharedPreferences.saveServerURL(MConfig.server);
                        mySharedPreferences.saveShareURL(MConfig.share_url);
                        ViseLog.e("server url:" + MConfig.server);
                        // Set before the animationFinished check, so that if initRunnable runs
                        // later it sees this flag and calls doInit directly.
                        serverInitComplete = true;
                        if (animationFinished) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doInit();
                                }
                            });
                        }
                    } else {
                        showNoNetwork();
                    }
                } catch (JSONException e) {
                    showNoNetwork();
                }
            }

            @Override
            public void noNetwork() {
                showNoNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                showNoNetwork();
            }
        });
    }


    /**
     * Dismisses any loading dialog and shows the network-error view on the UI thread, so callers
     * can use it from HTTP callbacks.
     */
    private void showNoNetwork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                showNetworkErrorView();
            }
        });

    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (MyUtils.hasNetwork(mContext)) { //有网络
                initServerIP();
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // A result code of 1 from request 1 retries the server-address request.
                    initServerIP();
                }
                break;
        }
    }

    /**
     * 登录接口
     */
    private void doLogin(String phoneNumber, String password) {

        String url;
        if (MConfig.TEST_Server) {
            url = MConfig.test_server_2;
        } else {
            // The login endpoint comes from the saved server URL by swapping "server2.php" for
            // "server.php"; if the saved URL lacks that text, it is used unchanged.
            url = MConfig.server.replace("server2.php", "server.php");
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNumber);
        map.put("password", password);

        MyHttpUtil.doPost(url + "?type=login&step=user", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                registerJPushId(response);
            }

            @Override
            public void noNetwork() {

                showNoNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                showNoNetwork();
            }
        });

    }

    /**
     * 快速登录token登录.
     *
     * @param loginToken 一键登录的用户信息
     */
    private void doLoginByToken(String loginToken) {
        showLoading(ActivityUtils.getTopActivity());
        String url;
        if (MConfig.TEST_Server) {
            url = MConfig.test_server_2;
        } else {
            url = MConfig.server.replace("server2.php", "server.php");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginToken", loginToken);
        MyHttpUtil.doPost(url + "?type=login&step=quick", map, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String response) {

                registerJPushId(response);
            }

            @Override
            public void noNetwork() {
                showNoNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                showNoNetwork();
            }
        });
    }


    /**
     * Parses the login reply and, when rcode is 1 and an info object is present, stores the
     * account and device fields and opens MainActivity. A null or empty reply only dismisses the
     * loading dialog.
     */
    private void handleLogin(String response) {
        // Posted to the UI thread because this method is reached from HTTP callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();

            }
        });
        if (response == null || response.equals("")) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.optInt("rcode", 0);
            if (result == 1) {
                LogUtils.e("Alan", "ccccc ");
                JSONObject obj = jsonObject.optJSONObject("info");
                if (obj != null) {

                    int isNew = obj.optInt("is_new", 0);
                    if (isNew == 1) {
                        // Only ever sets the flag to true; an is_new of 0 leaves any earlier value
                        // in place.
                        App.getInstance().isNewUser = true;
                    }

                    String mac = obj.optString("mac", "");
                    String deviceid = obj.optString("deviceid", "");
                    String mobile = obj.optString("mobile", "");
                    String userid = obj.optString("userid", "");

                    // A JSON null can come back from optString as the text "null", so it is turned
                    // into an empty string before being stored.
                    if (deviceid != null && deviceid.equals("null")) {
                        deviceid = "";
                    }
                    if (mac != null && mac.equals("null")) {
                        mac = "";
                        // With no MAC the device id is also cleared, so the stored MAC and id are
                        // either both set or both empty.
                        deviceid = "";
                    }

                    MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(LaunchActivity.this);
                    mySharedPreferences.savePasswdMD5(obj.optString("password", ""));
                    mySharedPreferences.saveuserDeviceMac(mac);
                    mySharedPreferences.saveuserDeviceId(deviceid);
                    mySharedPreferences.saveUserPhonenum(mobile);
                    mySharedPreferences.saveuserId(userid);
                    // Both ids must be valid to go straight to MainActivity; otherwise the first
                    // device in the user's list becomes the current one.
                    if (MyUtils.isValidString(deviceid) && MyUtils.isValidString(mac)) {
                        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        //没有设备的情况下, 请求设备列表,
                        // 附与设备列表中的第一台为当前使用的设备

                        DeviceListGetHelper mDeviceListGetHelper = new DeviceListGetHelper();
                        mDeviceListGetHelper.setCallback(new DeviceListGetHelper.Callback() {
                            @Override
                            public void onGet(List<DeviceInfoObj> list) {
                                // An empty or null list leaves the MAC and id empty, and
                                // MainActivity is opened anyway.
                                if (list != null && !list.isEmpty()) {
                                    DeviceInfoObj deviceInfoObj = list.get(0);
                                    mySharedPreferences.saveuserDeviceMac(deviceInfoObj.mac);
                                    mySharedPreferences.saveuserDeviceId(deviceInfoObj.deviceid);
                                }
                                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                                startActivity(intent);
                                LaunchActivity.this.finish();
                            }

                        }).get();
                    }

                    ViseLog.e("---dismissLoginAuthActivity 2222");

                }
            }

        } catch (JSONException e) {
            LogUtils.e("Alan", " ggasdwe");
            // A malformed login reply shows the network-error view, whose reload button restarts
            // from initServerIP.
            showNoNetwork();
        }
    }


    /**
     * Registers this install's JPush id and device description with the server, then decides
     * whether to finish the login passed in as loginResponse. When kick checking is on, a status
     * of 2 means another device was logged in: the user sees a notice and the launch screen
     * restarts.
     */
    public void registerJPushId(final String loginResponse) {

        String jPushId = JPushInterface.getRegistrationID(this);
        // The registration id is saved locally before the request, whatever the request's outcome.
        mySharedPreferences.savePushClientId(jPushId);
        Map<String, String> map = new HashMap<String, String>();
        map.put("registrationID", jPushId);
        map.put("mobiletype", "android");
        // Device description sent to the server, in the form brand-model.
        map.put("mobiledesc", Build.BRAND + "-" + Build.MODEL);

        LogUtils.e(" registrationID:" + jPushId);

        MyHttpUtil.doPost(MConfig.server + "?type=registrationIDsave", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                LogUtils.e("jupsh response:" + response);
                // With kick checking off, the registration reply is ignored and login finishes
                // straight away.
                if (!MConfig.ENABLE_KICK) {

                    // 不做踢人判断，直接登录
                    handleLogin(loginResponse);
                    return;
                }
                if (response == null) {
                    showNoNetwork();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.optInt("rcode", 0);
                        int NoNeedRelogin = 1;
                        if (result == Integer.valueOf(NoNeedRelogin)) {
                            int status = jsonObject.getInt("status");
                            int other_device_logined = 2;

                            if (status == other_device_logined) {

                                String tips = "";
                                // The same format string takes its three values in a different
                                // order per locale: time, type and description for Chinese, and
                                // type, description and time otherwise.
                                if (MyUtils.isChineseLanguage(LaunchActivity.this)) {
                                    tips = String.format(getString(R.string.login_dialog), jsonObject.getString("lasttime"), jsonObject.getString("mobiletype"), jsonObject.getString("mobiledesc"));

                                } else {
                                    tips = String.format(getString(R.string.login_dialog), jsonObject.getString("mobiletype"), jsonObject.getString("mobiledesc"), jsonObject.getString("lasttime"));

                                }

                                ToastUtils.showToastDialog(LaunchActivity.this, tips, 2000);
                                // A fresh LaunchActivity is started and this one finished, so the
                                // whole server, version and login sequence runs again.
                                Intent intent = new Intent(LaunchActivity.this, LaunchActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                handleLogin(loginResponse);
                            }

                        }
                    } catch (JSONException e) {
                        handleLogin(loginResponse);
                    }
                }

            }

            @Override
            public void noNetwork() {
                showNoNetwork();
            }

            @Override
            public void onFailure(Exception e) {
                showNoNetwork();
            }
        });
    }

    @Override
    public void reloadClick() {
        // The progress dialog is kept up for 300 ms before the server-address request is repeated,
        // so the retry is visible to the user.
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                initServerIP();
            }
        }, 300);
    }

    /**
     * =====================================操作弹出框====================================
     *
     */
    private void showUpdateDialog(boolean mustupdate) {
        MyDialog myDialog = new MyDialog(mContext);
        myDialog.setTitle("");
        myDialog.setContent(getString(R.string.app_has_new_version));
        myDialog.setLeftButtonText(getString(R.string.update_now));
        if (mustupdate) {
            myDialog.setRightButtonText("");
        } else {
            myDialog.setRightButtonText(getString(R.string.update_later));
            myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }

        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mustupdate) {
                    myDialog.dismiss();
                }
                MyUtils.goToMarket(mContext);
            }
        });
        myDialog.show();
    }


    /**
     * The dialog is created once, bound to the first activity passed in, and reused on later
     * calls; it is not shown when that activity is null or finishing.
     */
    private void showLoading(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (mDialog == null) {
                mDialog = new MyProgressDialog(activity, getString(R.string.loading), 0);
            }
            mDialog.show();
        }
    }

    /**
     * Does nothing if showLoading never created the dialog.
     */
    private void showComplete() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Compares dot-separated numeric versions part by part, treating missing parts as 0, and
     * returns -1, 0 or 1. For example, "1.2" against "1.10.0": part 0 is 1 = 1, part 1 is 2 < 10,
     * so the result is -1. A non-numeric part throws NumberFormatException.
     */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private void loadOneKeyLogin() {

    }
}
