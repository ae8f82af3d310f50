/*
 * Provides a form for adding a shipping address. The home and work checkboxes exclude each other,
 * and the radio group sets is_default. The region field opens SelectCityPop and keeps the three
 * levels it returns. The header's right button runs saveAddress. saveAddress validates the input,
 * builds form fields, posts them to the shop endpoint with type add_address, and closes the screen
 * when rcode is 1.
 */
package com.misalin.teabuddy.ui.activity.store.address;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.CityInfo;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends MyActivity {

    @BindView(R.id.edit_consignee)
    EditText edit_consignee;
    @BindView(R.id.edit_phone)
    EditText edit_phone;
    @BindView(R.id.edit_address)
    EditText edit_address;
    @BindView(R.id.check_home)
    CheckBox check_home;
    @BindView(R.id.check_work)
    CheckBox check_work;
    @BindView(R.id.radiogroup_default)
    RadioGroup radiogroup_default;
    @BindView(R.id.tv_city)
    TextView tv_city;


    //选中的城市信息
    private CityInfo cityInfo0,cityInfo1,cityInfo2;
    //是否默认地址
    int is_default = 0;

    @Override
    protected void initView() {
        setStatusBarTransparent();
        // Checking one tag box clears the other. Unchecking does nothing, so both may end up
        // unchecked, and then no tag is sent.
        check_home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) check_work.setChecked(false);
            }
        });
        check_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) check_home.setChecked(false);
            }
        });
        radiogroup_default.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves is_default unchanged.
                switch (checkedId){
                    case R.id.radio_no:
                        is_default = 0;
                        break;
                    case R.id.radio_yes:
                        is_default = 1;
                        break;
                }
            }
        });
    }


    @OnClick(R.id.tv_city)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_city:
                showCityList();
                break;
        }
    }

    /**
     * The header's right button saves the form.
     */
    @Override
    public void onRightClick(View view) {
        saveAddress();
    }

    private void showCityList(){
        // The callback stores all three levels before rebuilding the label, so saveAddress always
        // sees the latest pick.
        SelectCityPop selectCityPop = (SelectCityPop) new XPopup.Builder(this).asCustom(new SelectCityPop(this)
                .setListener(new SelectCityPop.Listener() {
                    @Override
                    public void onSelect(CityInfo listCityInfo0, CityInfo listCityInfo, CityInfo listCityInfo2) {
                        cityInfo0 = listCityInfo0;
                        cityInfo1 = listCityInfo;
                        cityInfo2 = listCityInfo2;
                        // Each non-null level name is added with a trailing space. For example,
                        // province and city with no district give "P C ", and null levels are
                        // skipped.
                        String address= "";
                        if(cityInfo0!=null){
                            address += cityInfo0.name +" ";
                        }
                        if(cityInfo1 != null){
                            address +=cityInfo1.name + " ";
                        }
                        if(cityInfo2 != null){
                            address +=cityInfo2.name + " ";
                        }
                        tv_city.setText(address);
                    }
                }));
        selectCityPop.show();
    }

    /**
     * The checks run in order: consignee, mobile number, detail address, region. The first failure
     * shows a toast and returns before any request is made.
     */
    private void saveAddress(){
        String consignee,phone,address;

        consignee = edit_consignee.getText().toString().trim();
        phone = edit_phone.getText().toString().trim();
        address = edit_address.getText().toString().trim();

        if(!MyUtils.isValidString(consignee)){
            ToastUtils.showShort("请输入收货人");
            return;
        }

        if(!MyUtils.isValidMobileNum(phone)){
            ToastUtils.showShort("请输入正确的手机号码");
            return;
        }

        if(!MyUtils.isValidString(address)){
            ToastUtils.showShort("请输入详细地址");
            return;
        }

        if(cityInfo0 == null){
            ToastUtils.showShort("请选择所在地区");
            return;
        }


        // The tag stays null and is left out of args when neither checkbox is checked.
        String tag = null;

        if(check_home.isChecked()){
            tag = "家";
        }else if(check_work.isChecked()){
            tag = "公司";
        }

        //保存地址请求
        String url = MConfig.server;
        // Both replacements run, so a base URL ending in either server.php or server2.php ends up
        // pointing at shop.php.
        url = url.replace("server.php","shop.php");
        url = url.replace("server2.php","shop.php");
        Map<String,String> args = new HashMap<>();
        // Empty strings are sent for a missing city or district, so those keys are always present,
        // while the tag key is optional.
        args.put("province_id",cityInfo0.id);
        if(cityInfo1 != null){
            args.put("city_id",cityInfo1.id);
        }else{
            args.put("city_id","");
        }
        if(cityInfo2 != null){
            args.put("district_id",cityInfo2.id);
        }else{
            args.put("district_id","");
        }

        args.put("address", address);
        args.put("mobile", phone);
        args.put("is_default", is_default+"");
        args.put("name", consignee);
        if(tag != null){
            args.put("tag", tag);
        }

        // The loading indicator shown here is cleared in onComplete.
        showLoading();
        MyHttpUtil.doPost(url + "?type=add_address", args, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                // A reply with rcode 1 closes the screen. On failure or no network the form stays
                // open and a toast is shown.
                if (data != null) {
                    try {
                        // A body that is not JSON only logs a stack trace. Any rcode other than 1
                        // leaves the form open.
                        if (new JSONObject(data).optInt("rcode") == 1) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("保存失败，请重试");
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort("网络不可用，请检查网络");
            }

            @Override
            public void onComplete() {
                // showComplete is posted to the UI thread so the indicator is cleared there,
                // whichever thread calls onComplete.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address;
    }

    /**
     * Nothing is loaded here, and all setup happens in initView.
     */
    @Override
    protected void initData() {

    }
}
