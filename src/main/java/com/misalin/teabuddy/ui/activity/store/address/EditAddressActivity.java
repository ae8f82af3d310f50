/*
 * Lets the user edit an existing delivery address passed in by the calling screen, then save it or
 * delete it on the server. initView fills the form from the passed AddressInfo. initData then asks
 * the server for the stored region ids. showCityList can replace those ids with a region the user
 * picks. saveAddress validates the form, requires a region, and posts the fields along with the
 * tag and default flag. Both a successful save and a successful delete close the screen, and both
 * share the loading and complete calls around their requests.
 */
package com.misalin.teabuddy.ui.activity.store.address;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.CityInfo;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改收货地址
 */
public class EditAddressActivity extends MyActivity {

    /**
     * Region for the address. The getAddressInfo reply fills these with bare ids, or a pick in
     * showCityList replaces all three. saveAddress requires provinceInfo and sends the three ids.
     */
    private CityInfo provinceInfo;
    private CityInfo cityInfo;
    private CityInfo districtInfo;
    /**
     * Set once the user confirms a region in the picker. It stops a later getAddressInfo reply
     * from overwriting that choice with the stored ids.
     */
    private boolean regionPicked;

    @BindView(R.id.tv_city)
    TextView tv_city;

    /**
     * Address being edited, received as a Serializable intent extra. Its id keys every request
     * this screen sends.
     */
    AddressInfo addressInfo;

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

    /**
     * Copied from addressInfo in initView and then tracked by the radio group listener. It is sent
     * as its decimal string.
     */
    int is_default=0;//0 不是默认  1 是默认


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        // The extra is keyed by the AddressInfo class's simple name and must be present, since the
        // lines below dereference it at once.
        addressInfo= (AddressInfo) getIntent().getSerializableExtra(AddressInfo.class.getSimpleName());

        edit_consignee.setText(addressInfo.name);
        edit_phone.setText(addressInfo.mobile);
        edit_address.setText(addressInfo.address);
        tv_city.setText(addressInfo.merger_name);

        // The yes button is checked before the group listener is attached, so is_default is copied
        // here rather than set by that listener.
        is_default=addressInfo.is_default;
        if(addressInfo.is_default==1){
            RadioButton rb_yes=(RadioButton)findViewById(R.id.radio_yes) ;
            rb_yes.setChecked(true);
        }

        // A tag other than the two known strings leaves both boxes unchecked. The preset runs
        // before the listeners below are attached, so it cannot clear the other box.
        if(addressInfo.tag!=null){
            if(addressInfo.tag.equals("家")){
                check_home.setChecked(true);
            }else if(addressInfo.tag.equals("公司")){
                check_work.setChecked(true);
            }
        }


        // The two listeners make the home and work boxes mutually exclusive while still allowing
        // neither to be checked. Unchecking one leaves the other as it is.
        check_home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    check_work.setChecked(false);
                }
            }
        });

        check_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    check_home.setChecked(false);
                }
            }
        });

        radiogroup_default.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the two buttons leaves is_default unchanged.
                switch(checkedId){
                    case R.id.radio_yes:
                        is_default=1;
                        break;

                    case R.id.radio_no:
                        is_default=0;
                        break;

                    default:
                }
            }
        });
    }

    @Override
    protected void initData() {
        //获取地址信息
        getAddressInfo();
    }

    /**
     * Reached through a debounced click listener on both tv_city and btn_delete, and the id
     * decides which action runs.
     */
    @OnClick({R.id.tv_city,R.id.btn_delete})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_city:
                showCityList();
                break;
            case R.id.btn_delete:
                // Deletion starts at once on the button press, with no confirmation step.
                deleteAddress();

                break;
        }
    }

    /**
     * Saving is triggered from this override rather than from a bound button.
     */
    @Override
    public void onRightClick(View v) {
        saveAddress();
    }

    /**
     * Opens the region picker as an XPopup. On a choice it replaces all three region fields,
     * including any null the picker passes, and shows the names joined with spaces.
     */
    private void showCityList(){
        new XPopup.Builder(this)
                .asCustom(new SelectCityPop(this).setListener(new SelectCityPop.Listener() {
                    @Override
                    public void onSelect(CityInfo province, CityInfo city, CityInfo district) {
                        regionPicked=true;
                        provinceInfo=province;
                        cityInfo=city;
                        districtInfo=district;
                        // For province A, no city and district C, the label becomes "A C ", with
                        // each present name followed by one space.
                        String str="";
                        if(provinceInfo!=null){
                            str=provinceInfo.name+" ";
                        }
                        if(cityInfo!=null){
                            str=str+cityInfo.name+" ";
                        }
                        if(districtInfo!=null){
                            str=str+districtInfo.name+" ";
                        }

                        tv_city.setText(str);
                    }
                }))
                .show();
    }

    //获取地址信息
    private void getAddressInfo(){

        // Endpoint derived from the shared server URL by swapping the script name. For example, a
        // base ending in .../server2.php becomes the same path ending in .../shop.php.
        String url=MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("type","get_address_info");
        paramMap.put("id",addressInfo.id);//收货地址id

        // Changes are made only when a reply has rcode 1 and an info object. Other replies,
        // failures and no-network cases change nothing, so provinceInfo can stay null.
        MyHttpUtil.doGet(url, paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String res) {
                if(res!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        int rcode=jsonObject.optInt("rcode");
                        if(rcode==1){
                            JSONObject info=jsonObject.optJSONObject("info");
                            if(info!=null){
                                final String province_id=info.optString("province_id");
                                final String city_id=info.optString("city_id");
                                final String district_id=info.optString("district_id");

                                // Field writes are posted to the UI thread so they are ordered
                                // with the picker callback that sets regionPicked.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(regionPicked){
                                            return;
                                        }
                                        // Only ids are filled in, which is all saveAddress reads
                                        // from these objects.
                                        if(province_id!=null){
                                            provinceInfo=new CityInfo();
                                            provinceInfo.id=province_id;
                                        }
                                        if(city_id!=null){
                                            cityInfo=new CityInfo();
                                            cityInfo.id=city_id;
                                        }

                                        if(district_id!=null){
                                            districtInfo=new CityInfo();
                                            districtInfo.id=district_id;
                                        }
                                    }
                                });
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }


    //保存地址, 含标签
    private void saveAddress(){

        // Inputs are trimmed before validation and sending, so a consignee made only of spaces
        // fails the first check.
        String name=edit_consignee.getText().toString().trim();
        String mobile=edit_phone.getText().toString().trim();
        String address=edit_address.getText().toString().trim();

        // Checks run in order and stop at the first failure, each with its own toast: name,
        // mobile, detail address, then region.
        if(!MyUtils.isValidString(name)){
            ToastUtils.showShort("请输入收货人");
            return;
        }

        if(!MyUtils.isValidMobileNum(mobile)){
            ToastUtils.showShort("请输入正确的手机号码");
            return;
        }

        if(!MyUtils.isValidString(address)){
            ToastUtils.showShort("请输入详细地址");
            return;
        }

        // provinceInfo stays null until either the getAddressInfo reply arrives or the user picks
        // a region.
        if(provinceInfo==null){
            ToastUtils.showShort("请选择所在地区");
            return;
        }

        // Home wins if both boxes are checked. With neither checked, no tag parameter is sent at
        // all.
        String tag=null;
        if(check_home.isChecked()){
            tag="家";
        }else if(check_work.isChecked()){
            tag="公司";
        }
        String url=MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map<String,String> paramMap=new HashMap<>();

        paramMap.put("id",addressInfo.id);
        paramMap.put("province_id",provinceInfo.id);
        // A missing city or district is sent as an empty string, so the parameter is always
        // present.
        if(cityInfo!=null){
            paramMap.put("city_id",cityInfo.id);
        }else{
            paramMap.put("city_id","");
        }
        if(districtInfo!=null){
            paramMap.put("district_id",districtInfo.id);
        }else{
            paramMap.put("district_id","");
        }

        if(districtInfo!=null){
            paramMap.put("district_id",districtInfo.id);
        }else{
            paramMap.put("district_id","");
        }

        paramMap.put("address",address);

        paramMap.put("mobile",mobile);
        paramMap.put("is_default",is_default+"");

        paramMap.put("name",name);

        if(tag!=null){
            paramMap.put("tag",tag);
        }

        // showLoading is paired with showComplete in onComplete, which is posted back to the UI
        // thread.
        showLoading();
        // The operation type goes in the query string and the fields go in the POST body. A
        // response with rcode 1 closes the screen.
        MyHttpUtil.doPost(url+"?type=update_address", paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String res) {
                if(res!=null){
                    try {
                        // A reply that is not JSON is only logged, so the screen stays open and no
                        // toast appears.
                        if(new JSONObject(res).optInt("rcode")==1){
                            finish();
                        }else{
                            ToastUtils.showShort("保存失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {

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

            @Override
            public void noNetwork() {

            }
        });
    }

    //删除地址
    private void deleteAddress(){

        // Deletion sends only the address id as a POST field, with the operation type in the query
        // string.
        String url=MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map<String,String> paramMap=new HashMap<>();

        paramMap.put("id",addressInfo.id);

        showLoading();
        MyHttpUtil.doPost(url+"?type=del_address", paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String res) {
                if(res!=null){
                    try {
                        // Only rcode 1 closes the screen. Any other reply, a failure or no network
                        // leaves it open with no message.
                        if(new JSONObject(res).optInt("rcode")==1){
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {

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

            @Override
            public void noNetwork() {

            }
        });
    }
}
