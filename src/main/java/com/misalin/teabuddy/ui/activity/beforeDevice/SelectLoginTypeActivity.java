/*
 * Offers two login routes. The phone button opens the SMS-code login screen and closes this one.
 * The WeChat button sends an authorization request through the WeChat Open SDK, but only after
 * checking that WeChat is installed. A message passed in the launching intent is shown in a
 * one-button dialog once the views are set up.
 */
package com.misalin.teabuddy.ui.activity.beforeDevice;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ui.activity.new_login.LoginByPhoneCodeActivity;
import com.misalin.teabuddy.utils.MyUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Login chooser: phone number with SMS code, or WeChat. Opened after this account was logged in
 * on another phone; the reason (EXTRA_Dialog_Content) is shown in a dialog first.
 */
public class SelectLoginTypeActivity extends BaseAPPActivity {

    /**
     * The key is prefixed with the class name so it cannot clash with extras used by other
     * screens.
     */
    public static final String EXTRA_Dialog_Content = SelectLoginTypeActivity.class.getName() + ".EXTRA_Dialog_Content";

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_select_login_type);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        // Both buttons report to this activity, and onClickEvent tells them apart by view id.
        findViewById(R.id.btn_login_phone_code).setOnClickListener(this);
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.white);
        String content = getIntent().getStringExtra(EXTRA_Dialog_Content);
        // Null or empty content skips the dialog.
        if (!TextUtils.isEmpty(content)) {
            showOneButtonDialog(content, getString(R.string.warning_sure));
        }
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_login_phone_code:
                startActivity(LoginByPhoneCodeActivity.class);
                // Finishing here means back from the phone login does not return to this screen;
                // the WeChat branch keeps this screen open.
                finish();
                break;
            case R.id.btn_login_wechat:
                wxLoginAction();
                break;
        }
    }

    /**
     * 微信登录
     */
    private void wxLoginAction() {
        // Prefers the app-wide API object. When that is null, a new one is created and registered
        // here; it is used only for this request and is not stored back.
        IWXAPI api = application.api;
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, application.WX_APP_ID, false);
            api.registerApp(application.WX_APP_ID);
        }
        // Stops with a toast before any request is built when WeChat is not available.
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
}
