/*
 * Runs the VIP activation screen: it shows the code passed in the "code" extra, loads the user's
 * default shipping address from the shop endpoint, and lets the user pick another address through
 * AddressListActivity. Both the default-address request and the picker write the shared
 * addressInfo field, and submitAction will not send anything until that field is set. On submit it
 * posts the code, the trimmed password and the address id. If rcode is 1 it opens
 * ActivateVipSuccessActivity with the same address; any other reply shows the error tip.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateVipActivity extends MyActivity {
    @BindView(R.id.tv_code)
    TextView tv_code;
    @BindView(R.id.edit_pwd)
    EditText edit_pwd;
    @BindView(R.id.tv_error_tip)
    TextView tv_error_tip;
    @BindView(R.id.btn_add_address)
    TextView btn_add_address;
    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.tv_address)
    TextView tv_address;

    /**
     * Read once from the intent and sent unchanged as the "code" parameter, so it is null when the
     * extra is absent.
     */
    String code;
    /**
     * Address used for activation; null until the default-address reply or the picker fills it,
     * and its id becomes the "address_id" parameter.
     */
    AddressInfo addressInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate_vip;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        code = getIntent().getStringExtra("code");
        tv_code.setText(code);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it after a
        // failed submit does not shift the other views.
        tv_error_tip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        getDefaultAddress();
    }

    @OnClick({R.id.btn_submit, R.id.btn_add_address, R.id.layout_address})
    @Override
    public void onClick(View v) {
        // The tap is dropped whenever MyUtils.isFastClick returns true, before any branch runs.
        if (MyUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.btn_submit:
                submitAction();
                break;
            case R.id.btn_add_address:
                selectAddress();
                break;
            // The address row and the add button open the same picker, so tapping an already
            // filled address replaces it.
            case R.id.layout_address:
                selectAddress();
                break;
        }
    }

    /**
     * Opens the address list with ForResult set to true and reads the returned AddressInfo under
     * its simple class name; a null intent or extra returns early, so cancelling keeps the
     * previous address.
     */
    private void selectAddress() {
        Intent intent = new Intent(getActivity(), AddressListActivity.class);
        intent.putExtra("ForResult", true);
        startActivityForResult(intent, new BaseActivity.ActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data == null)
                    return;
                AddressInfo info = (AddressInfo) data.getSerializableExtra(AddressInfo.class.getSimpleName());
                if (info == null)
                    return;
                // Once an address exists the add prompt is hidden; it is only made visible again
                // by an empty default-address reply.
                btn_add_address.setVisibility(View.INVISIBLE);
                addressInfo = info;
                updateAddressUI();
            }
        });
    }


    private void getDefaultAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_default_address");
        // The shop URL comes from the main server URL by swapping the script name: "…/server.php"
        // and "…/server2.php" both become "…/shop.php". The first replace leaves "server2.php"
        // alone because that text does not contain "server.php".
        String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null)
                    return;
                try {
                    JSONObject object = new JSONObject(result);
                    // optJSONObject gives null when "info" is missing or is not an object, and
                    // that case is treated as having no default address.
                    JSONObject info = object.optJSONObject("info");
                    ViseLog.e(info);
                    if (info == null) {
                        // The visibility change is posted with runOnUiThread, so it runs on the
                        // main thread whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_add_address.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        AddressInfo addressInfo = new AddressInfo();
                        addressInfo.id = info.optString("id");
                        addressInfo.name = info.optString("name");
                        addressInfo.mobile = info.optString("mobile");
                        addressInfo.merger_name = info.optString("merger_name");
                        addressInfo.address = info.optString("address");
                        addressInfo.tag = info.optString("tag");
                        // The local variable shadows the field, so the qualified name is needed to
                        // store it. It is set on the UI thread only when no address was chosen
                        // yet, so a user's selection is kept.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivateVipActivity.this.addressInfo == null) {
                                    ActivateVipActivity.this.addressInfo = addressInfo;
                                    updateAddressUI();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, leaving the address area as
                    // laid out.
                    e.printStackTrace();
                }
            }

            // Failures and missing network leave the screen unchanged with no message; the user
            // can still pick an address by hand.
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });

    }

    /**
     * Copies the current address into the four views; merger_name and address are joined with no
     * separator, and an empty tag hides its label with GONE.
     */
    private void updateAddressUI() {
        if (addressInfo == null)
            return;
        tv_receiver_name.setText(addressInfo.name);
        tv_phone.setText(addressInfo.mobile);
        tv_address.setText(addressInfo.merger_name + addressInfo.address);
        if (TextUtils.isEmpty(addressInfo.tag)) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(addressInfo.tag);
        }
    }

    /**
     * Checks run in order, password then address, and each failure shows a toast and returns
     * before the loading state starts.
     */
    private void submitAction() {
        // Trimmed before validation, so a password of only spaces is checked as empty and
        // surrounding spaces are never sent.
        String pwd = edit_pwd.getText().toString().trim();
        if (!MyUtils.isValidString(pwd)) {
            ToastUtils.showShort("请填写密码");
            return;
        }
        if (addressInfo == null) {
            ToastUtils.showShort("请填写收货信息");
            return;
        }

        // Paired with showComplete in onComplete below, which is where the loading state is
        // cleared.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("pwd", pwd);
        params.put("address_id", addressInfo.id);
        String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        // The request type goes in the query string, while code, pwd and address_id go in the POST
        // body.
        MyHttpUtil.doPost(server + "?type=activation_vip", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null)
                    return;
                try {
                    JSONObject object = new JSONObject(result);
                    // Only rcode 1 counts as success; a missing rcode reads as 0 through optInt
                    // and shows the error tip.
                    if (object.optInt("rcode") == 1) {
                        Intent intent = new Intent(getActivity(), ActivateVipSuccessActivity.class);
                        // The address is passed under its simple class name, the same key
                        // ActivateVipSuccessActivity reads.
                        intent.putExtra(AddressInfo.class.getSimpleName(), addressInfo);
                        startActivityFinish(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_error_tip.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            // The loading state is cleared on the main thread whatever the reply was.
            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            // Failures and missing network show no tip here.
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }
}
