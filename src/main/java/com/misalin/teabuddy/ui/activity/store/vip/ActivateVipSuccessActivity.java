/*
 * Shows the activation success screen with the shipping address handed over by
 * ActivateVipActivity, and closes when the finish button is tapped.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.utils.MyUtils;

public class ActivateVipSuccessActivity extends MyActivity {
    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.tv_address)
    TextView tv_address;

    /**
     * Null when the extra is missing, in which case the address views keep their layout text.
     */
    AddressInfo addressInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate_vip_success;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        // Uses the same simple class name key under which ActivateVipActivity stores the address.
        addressInfo = (AddressInfo) getIntent().getSerializableExtra(AddressInfo.class.getSimpleName());
    }

    @Override
    protected void initData() {
        updateAddressUI();
    }

    @OnClick({R.id.btn_finish})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
        }
    }

    /**
     * Fills the views in the same way as the activation screen: name and address are joined with
     * no separator, and an empty tag hides its label.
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
}
