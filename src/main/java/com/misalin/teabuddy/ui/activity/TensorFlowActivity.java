/*
 * Collects a form with a brewing method id, the current brew count, province, city and area, the
 * water temperature, three earlier temperature readings and a device id, then sends them as a GET
 * request tagged TFHC. Several fields are prefilled from the connected device state and stored
 * preferences. Each response, failure or no-network notice is appended to an on-screen log, which
 * a clear button resets.
 */
package com.misalin.teabuddy.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class TensorFlowActivity extends BaseScreenAdapterActivity {

    TextView tv_log;
    /**
     * Holds the whole log text; addLog appends to it and copies it into tv_log, and btn_clear
     * empties both.
     */
    StringBuffer stringBuffer = new StringBuffer();
    EditText edit_count;
    EditText edit_pfid;
    EditText edit_province;
    EditText edit_city;
    EditText edit_area;
    EditText edit_wd;
    EditText edit_wd_one;
    EditText edit_wd_two;
    EditText edit_wd_three;
    EditText edit_deviceid;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_tensorflow);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        tv_log = findViewById(R.id.tv_log);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);

        edit_pfid = findViewById(R.id.edit_pfid);
        edit_count = findViewById(R.id.edit_count);
        edit_province = findViewById(R.id.edit_province);
        edit_city = findViewById(R.id.edit_city);
        edit_area = findViewById(R.id.edit_area);
        edit_wd = findViewById(R.id.edit_wd);
        edit_deviceid = findViewById(R.id.edit_deviceid);
        edit_wd_one = findViewById(R.id.edit_wd_one);
        edit_wd_two = findViewById(R.id.edit_wd_two);
        edit_wd_three = findViewById(R.id.edit_wd_three);

        // The prefill needs application.bleDevice and its paofaDetailInfo to be non-null.
        // Concatenating with "" turns the numeric fields into text.
        edit_pfid.setText(application.bleDevice.paofaId + "");
        edit_count.setText(application.bleDevice.teaCount+"");
        edit_deviceid.setText(mySharedPreferences.getuserDeviceId());
        edit_wd.setText(application.bleDevice.paofaDetailInfo.wd);

    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                stringBuffer.setLength(0);
                tv_log.setText("");
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }


    private void addLog(String log) {
        // runOnUiThread keeps the append and the view update on the main thread, whichever thread
        // calls addLog, and each entry starts on a new line.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stringBuffer.append("\n" + log);
                tv_log.setText(stringBuffer.toString());
            }
        });
    }




    /**
     * Reads the ten fields in order and stops at the first one MyUtils.isValidString rejects,
     * showing a toast with duration 2000 that names that field. The query is built only when all
     * ten pass.
     */
    private void submit() {
        String pfid = edit_pfid.getText().toString();
        if (!MyUtils.isValidString(pfid)) {
            ToastUtils.showToast(mContext, "泡法id 为空", 2000);
            return;
        }
        String usedCount = edit_count.getText().toString();
        if (!MyUtils.isValidString(usedCount)) {
            ToastUtils.showToast(mContext, "当前泡数 为空", 2000);
            return;
        }
        String province = edit_province.getText().toString();
        if (!MyUtils.isValidString(province)) {
            ToastUtils.showToast(mContext, "省 为空", 2000);
            return;
        }
        String city = edit_city.getText().toString();
        if (!MyUtils.isValidString(city)) {
            ToastUtils.showToast(mContext, "市 为空", 2000);
            return;
        }
        String area = edit_area.getText().toString();
        if (!MyUtils.isValidString(area)) {
            ToastUtils.showToast(mContext, "区 为空", 2000);
            return;
        }
        String wd = edit_wd.getText().toString();
        if (!MyUtils.isValidString(wd)) {
            ToastUtils.showToast(mContext, "入水温度 为空", 2000);
            return;
        }
        String wdOne = edit_wd_one.getText().toString();
        if (!MyUtils.isValidString(wdOne)) {
            ToastUtils.showToast(mContext, "1s前温度 为空", 2000);
            return;
        }
        String wdTwo = edit_wd_two.getText().toString();
        if (!MyUtils.isValidString(wdTwo)) {
            ToastUtils.showToast(mContext, "2s前温度 为空", 2000);
            return;
        }
        String wdThree = edit_wd_three.getText().toString();
        if (!MyUtils.isValidString(wdThree)) {
            ToastUtils.showToast(mContext, "3s前温度 为空", 2000);
            return;
        }
        String deviceid = edit_deviceid.getText().toString();
        if (!MyUtils.isValidString(deviceid)) {
            ToastUtils.showToast(mContext, "deviceid 为空", 2000);
            return;
        }


        // Keys are the query parameter names; the brew count is sent as p_order and the earlier
        // readings as one_ago_wd through three_ago_wd.
        Map<String,String> hashMap = new HashMap<>();
        hashMap.put("type", "TFHC");
        hashMap.put("pfid",pfid);
        hashMap.put("p_order",usedCount);
        hashMap.put("province",province);
        hashMap.put("city",city);
        hashMap.put("area",area);
        hashMap.put("wd",wd);
        hashMap.put("one_ago_wd",wdOne);
        hashMap.put("two_ago_wd",wdTwo);
        hashMap.put("three_ago_wd",wdThree);
        hashMap.put("deviceid",deviceid);

        // In test mode the request goes to test_server_2. Otherwise it goes to MConfig.server with
        // server2.php replaced by server.php, so .../server2.php becomes .../server.php, and a URL
        // without that text is used unchanged.
        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), hashMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                // Only a non-null response is appended here; failures and no-network are logged
                // by their own callbacks.
                if (data!=null){
                    addLog(data);
                }
            }



            @Override
            public void onFailure(Exception e) {
                // A null exception logs the prefix followed by an empty message.
                addLog("请求失败: " + (e != null ? e.getMessage() : ""));
            }

            @Override
            public void noNetwork() {
                addLog("无网络");
            }
        });
    }


    @Override
    public boolean isFullScreen() {
        return false;
    }
}
