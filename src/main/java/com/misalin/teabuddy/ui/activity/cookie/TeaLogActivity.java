/*
 * A screen where the user types three hex fields that are joined into one byte string and uploaded
 * to the server's log endpoint. Listeners are attached to several inputs and buttons, but
 * onClickEvent reacts only to btn_id_up, which calls saveLog. saveLog checks each field's length,
 * adds fixed hex segments and posts the device id and app version in the query string. Only rcode
 * 1 in the reply shows a notification and a toast; other outcomes give no feedback.
 */
package com.misalin.teabuddy.ui.activity.cookie;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaLogActivity extends BaseScreenAdapterActivity {

    TextView edit_start_id,edit_tea_id;
    EditText edit_interval;
    TextView edit_default;
    CheckBox checkbox;
    Button btn_start,btn_stop;

    @Override
    public void beforeInitView() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_tea_log);
    }

    @Override
    public void initView() {
        edit_start_id=(TextView) findViewById(R.id.edit_start_id);
        edit_tea_id=(TextView) findViewById(R.id.edit_tea_id);
        edit_interval=(EditText)findViewById(R.id.edit_interval);
        edit_default=(TextView) findViewById(R.id.edit_default);

        checkbox=(CheckBox)findViewById(R.id.checkbox);

        btn_start=(Button) findViewById(R.id.btn_start);
        btn_stop=(Button)findViewById(R.id.btn_stop);
    }

    @Override
    public void afterInitView() {
        edit_start_id.setOnClickListener(this);
        edit_tea_id.setOnClickListener(this);
        edit_interval.setOnClickListener(this);
        edit_default.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_stop.setOnClickListener(this);

        findViewById(R.id.btn_id_up).setOnClickListener(this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClickEvent(View view) {
        if (view.getId() == R.id.btn_id_up) {
            saveLog();
        }
    }

    /**
     * 上传log
     */
    private void saveLog() {
        String start_id=edit_start_id.getText().toString();
        // Requires exactly 8 hex digits (4 bytes). For example, "0A1B2C3D" passes and "0A1B2C3" is
        // rejected with a toast.
        if(start_id==null||!start_id.matches("[0-9A-Fa-f]{8}")){
            ToastUtils.showToast(mContext,"输入4个字节的序列号",2000);
            return;
        }

        String tea_id=edit_tea_id.getText().toString();
        // Requires exactly 10 hex digits, which is 5 bytes.
        if(tea_id==null||!tea_id.matches("[0-9A-Fa-f]{10}")){
            ToastUtils.showToast(mContext,"输入5个字节的tea id",2000);
            return;
        }
        String deault=edit_default.getText().toString();
        if(deault==null||!deault.matches("[0-9A-Fa-f]{10}")){
            ToastUtils.showToast(mContext,"输入5个字节的保留数据",2000);
            return;
        }

        // The layout is a fixed "EC02", then the tea id (10), a fixed "0001", the reserved field
        // (10) and the serial (8), giving 36 hex characters, or 18 bytes.
        String value="EC02"+tea_id+"0001"+deault+start_id;

        LogUtils.e("---- value:"+value);
        // The validated value contains only hex characters, so it goes into the query string
        // without escaping.
        String url=MConfig.server + "?type=logsave2&deviceid=" + mySharedPreferences.getuserDeviceId() + "&bytes=" + value+"&app_version="+ MyUtils.getAppVersionName(this);
        // All data travels in the URL; the request body is null.
        MyHttpUtil.doPost(url, null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String jsonStr) {
                if (jsonStr != null && !jsonStr.equals("")) {
                    try {
                        JSONObject respJson = new JSONObject(jsonStr);
                        // A missing rcode defaults to 0 and, like any value other than 1, is
                        // ignored.
                        int rcode = respJson.optInt("rcode",0);
                        if(rcode==Integer.valueOf(1)){


                            // The notification and toast run through runOnUiThread because the
                            // callback may arrive off the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationUtils.notifyTeaReady(mContext);
                                    ToastUtils.showToast(mContext,"提交成功",2000);

                                }
                            });

                        }

                    } catch (JSONException e) {
                        // A malformed reply is only printed; the user sees no message.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception ex) {

            }
        });

    }


}
