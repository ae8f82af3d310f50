/*
 * Form screen for entering a shipping address. initViews binds the fields and title bar and sends
 * clicks to onClickEvent, while initData builds the AddressPicker and registers this activity with
 * EventBus. Tapping the region field opens SelectAddressActivity, and any AddressSureEvent posted
 * on the bus fills the region and detail fields on the main thread. The save button runs
 * checkInput, which shows a tip for the first invalid field. The EventBus registration made in
 * initData is undone in onDestroy, so the subscription ends with the activity.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.message_event.AddressSureEvent;
import com.misalin.teabuddy.utils.CommonUtils;
import com.misalin.teabuddy.utils.picker.AddressPicker;
import com.vise.log.ViseLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：增加或编辑地址
 */
public class AddAddressActivity extends BaseAPPActivity implements AddressPicker.AddressPickerListener {


    /**
     * Flipped on each tap of the agree row and then copied to checkBox.
     */
    boolean agreeChecked;

    CheckBox checkBox;
    EditText editName;
    EditText editPhone;
    EditText editDetail;
    TextView tvRegion;
    EditText editHouseNumber;



    /**
     * Checks fields in a fixed order, name, phone format, detail, region, then house number, and
     * shows only the tip for the first that fails. For example, an empty name together with a bad
     * phone shows just the name tip. When every check passes, no tip is shown.
     */
    private void checkInput() {
        if (!CommonUtils.isNotEmpty(editName.getText().toString())) {
            showTip(false, getString(R.string.input_name_tip));
        } else if (!CommonUtils.isPhoneNumber(editPhone.getText().toString())) {
            showTip(false, getString(R.string.plz_input_right_phoneNum));
        } else if (!CommonUtils.isNotEmpty(editDetail.getText().toString())) {
            showTip(false, getString(R.string.input_address_tip));
        } else if (!CommonUtils.isNotEmpty(tvRegion.getText().toString())) {
            showTip(false, getString(R.string.plz_choose_region));
        } else if (!CommonUtils.isNotEmpty(editHouseNumber.getText().toString())) {
            showTip(false, getString(R.string.plz_input_detailed_address));
        }
    }

    /**
     * Built in initData with this activity as both context and listener; pickAddress shows it and
     * onAddressSelected receives its choice.
     */
    AddressPicker addressPicker;


    @Override
    public void onAddressSelected(AddressPicker.AddressInfo info) {

        ViseLog.e(info.toString());

        //显示到详细地址中
        if(info!=null){
            // A picker result fills only the detail field; the region field is filled only by
            // onAddressSureEvent.
            editDetail.setText(info.getDetail());
        }
    }

    @Override
    public void pickAddress() {
        addressPicker.show();
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.colorPrimary);

        addressPicker = new AddressPicker(this, this);

        // The guard stops a second initData call from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public void initViews() {
        checkBox = findViewById(R.id.checkbox);
        editName = findViewById(R.id.edit_name);
        editPhone = findViewById(R.id.edit_phone);
        editDetail = findViewById(R.id.edit_address_detail);
        tvRegion = findViewById(R.id.edit_address);
        tvRegion.setOnClickListener(this);
        editHouseNumber = findViewById(R.id.edit_house_number);
        tvRegion.setOnClickListener(this);

        // The whole agree row, not only the box, toggles agreement in onClickEvent.
        findViewById(R.id.ll_agree).setOnClickListener(this);

        ImageView btn_back = findViewById(R.id.iv_left);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        findViewById(R.id.rl_back).setOnClickListener(this);

        TextView btn_right = findViewById(R.id.tv_right);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText(R.string.save);
        btn_right.setTextColor(Color.BLACK);

        ImageView tv_right = findViewById(R.id.iv_right);
        tv_right.setVisibility(View.GONE);
        findViewById(R.id.rl_button).setOnClickListener(this);

        TextView tv_title = findViewById(R.id.title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.edit_address));
        tv_title.setTextColor(getResources().getColor(R.color.light_black));

        findViewById(R.id.rl_title).setVisibility(View.GONE);
    }



    /**
     * Runs on the main thread because it writes to views; it overwrites both region and detail
     * with the event's values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSureEvent(AddressSureEvent addressSureEvent) {
        ViseLog.e("------AddressSureEvent-------");
        tvRegion.setText(addressSureEvent.getRegion());
        editDetail.setText(addressSureEvent.getDetail());
    }

    @Override
    public void onClickEvent(View view) {
        // Every listener set in initViews is this activity, so clicks are told apart here by view
        // id.
        switch (view.getId()) {
            case R.id.rl_button:
                checkInput();
                break;
            //选择地址
            case R.id.edit_address:
                openActivity(SelectAddressActivity.class);
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_agree:
                // The flag is flipped first and then pushed to the checkbox, so the box shows the
                // new value.
                agreeChecked = !agreeChecked;
                checkBox.setChecked(agreeChecked);
                break;
        }
    }


    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_add_address);
    }

    @Override
    public void showMessage(String tipString) {

    }


    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in initData so the bus stops holding this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
