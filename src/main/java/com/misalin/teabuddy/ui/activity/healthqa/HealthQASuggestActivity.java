/*
 * Shows the tea suggested by the health questionnaire. It reads a HealthQAResult from the
 * launching intent, asks the server for that tea's details by its id, and fills in a head image
 * and a tea name from the reply. The shared inHealthQA flag is cleared before any view exists. The
 * request is sent only in afterInitView, after initView has bound iv_head and tv_tea_name, because
 * the reply handler writes to them. The "more" button opens the tea detail screen for the same id,
 * and "next" returns to MainActivity and closes this screen.
 */
package com.misalin.teabuddy.ui.activity.healthqa;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.CzDetailInfoJson;
import com.misalin.teabuddy.object.HealthQAResult;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class HealthQASuggestActivity extends BaseScreenAdapterActivity {


    /**
     * Filled from the "Extra_HealthQAResult" extra in beforeInitView; its id is read later with no
     * null check, so the launching intent must carry this extra.
     */
    HealthQAResult healthQAResult;


    ImageView iv_head;
    TextView tv_tea_name;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_healthqa_suggest);
    }

    @Override
    public void beforeInitView() {
        // Clears the flag on the App singleton as soon as the suggestion screen starts, before the
        // result is even read.
        App.getInstance().inHealthQA = false;
        healthQAResult = (HealthQAResult) getIntent().getSerializableExtra("Extra_HealthQAResult");
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        iv_head = findViewById(R.id.iv_head);
        findViewById(R.id.btn_next).setOnClickListener(this);
        tv_tea_name = findViewById(R.id.tv_tea_name);
        findViewById(R.id.btn_more).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        // The numeric id is turned into a string by appending "", so an id of 12 is sent as "12".
        getTeaInfoByCzId(healthQAResult.id+"");
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_more:
                Intent intent = new Intent(mContext, TealeafDetailActivity.class);
                intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                // Passes the same id string that the request used, so the detail screen shows the
                // same tea as this one.
                intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, healthQAResult.id+"");
                startActivity(intent);
                overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
                break;
            case R.id.btn_next:
                startActivity(new Intent(mContext, MainActivity.class));
                // Finishing here means that pressing back on the main screen does not return to
                // the suggestion.
                finish();
                break;
        }
    }
    /**
     * Sends a GET to MConfig.server with type "scantea2", step "czid" and the id as value. Every
     * callback hops to the UI thread and dismisses the progress dialog. Only a reply whose rcode
     * is 1 changes the views; an empty reply, a parse error, no network or a failure leaves them
     * as laid out.
     */
    private void getTeaInfoByCzId(String czid) {
        Map<String,String> params = new HashMap<>();
        params.put("type","scantea2");
        params.put("step","czid");
        params.put("value",czid);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (response == null || response.equals("")) {
                            return;
                        }
                        try {
                            CzDetailInfoJson czDetailInfoJson = new Gson().fromJson(response, CzDetailInfoJson.class);
                            // rcode is parsed with Integer.valueOf, so a missing or non-numeric
                            // code throws inside the try and the reply is silently ignored.
                            if (Integer.valueOf(czDetailInfoJson.rcode) == 1) {
                                Glide.with(HealthQASuggestActivity.this).load(czDetailInfoJson.czinfo.headimgurl).into(iv_head);
                                tv_tea_name.setText(czDetailInfoJson.czinfo.cz_name);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(final Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
