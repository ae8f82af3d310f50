/*
 * Shows the questionnaire score and health message from the HealthQAResult passed in the intent.
 * It then queries the server with the result's id and puts the returned cz_name into a
 * recommendation sentence in tv_3. Next forwards the same result object to
 * HealthQASuggestActivity. Skip clears the inHealthQA flag and opens the main screen.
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
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class HealthQAResultActivity extends BaseScreenAdapterActivity {
    /**
     * tv_3 gets its recommendation text only after the lookup succeeds.
     */
    TextView tv_1,tv_score,tv_status,tv_3;
    HealthQAResult healthQAResult;
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_healthqa_result);
    }

    @Override
    public void beforeInitView() {
        // The extra must be present, because initView and afterInitView dereference
        // healthQAResult.
        healthQAResult=(HealthQAResult) getIntent().getSerializableExtra("Extra_HealthQAResult");
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);

        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
        Glide.with(this).load(mySharedPreferences.getHeadImageURL()).into(iv_head);
        findViewById(R.id.btn_skip).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        tv_1=findViewById(R.id.tv_1);
        // The question count comes from the shared list that the questionnaire used.
        tv_1.setText(String.format("通过评估主人您之前%d个问题的答案，小密这边对主人健康程度判断如下：",App.getInstance().healthQAModelList.size()));
        tv_score=findViewById(R.id.tv_score);
        tv_status=findViewById(R.id.tv_status);
        tv_3=(TextView)findViewById(R.id.tv_3);

        // Converting the score to a String avoids TextView.setText(int), which would treat the
        // number as a resource id.
        tv_score.setText(""+healthQAResult.score);
        tv_status.setText(healthQAResult.health_msg);
    }

    @Override
    public void afterInitView() {
        // The lookup runs after initView because the callback writes into tv_3.
        getTeaInfoByCzId(""+healthQAResult.id);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.btn_skip:{
                App.getInstance().inHealthQA=false;
                startActivity(new Intent(mContext,MainActivity.class));
                finish();
                break;
            }
            case R.id.btn_next:{
                Intent intent=new Intent(mContext,HealthQASuggestActivity.class);
                intent.putExtra("Extra_HealthQAResult",healthQAResult);
                startActivity(intent);
                break;
            }
        }
    }

    private void getTeaInfoByCzId(String czid){
        Map<String, String> paramMap = new HashMap();
        // This lookup uses type "scantea2" with step "czid", and the result id as the value.
        paramMap.put("type", "scantea2");
        paramMap.put("step", "czid");
        paramMap.put("value", czid);
        // Uses MConfig.server as-is, without the test-server choice or rewriting done by the
        // questionnaire screens.
        MyHttpUtil.doGet(MConfig.server, paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed on every outcome of the request.
                        dismissProgressDialog();
                        // A null or empty reply leaves tv_3 with its layout text.
                        if (resp == null || resp.equals("")) {
                            return;
                        } else {
                            try {
                                CzDetailInfoJson jsonObject = new Gson().fromJson(resp, CzDetailInfoJson.class);
                                // Any exception while parsing the reply or reading rcode or czinfo
                                // is caught, which leaves tv_3 unchanged.
                                if (Integer.valueOf(jsonObject.rcode).intValue() == 1) {
                                    tv_3.setText(String.format("为了让您能更加健康、增强抵抗力、提升免疫力，小密建议主人多喝%s，有兴趣请点击“看一下”！",jsonObject.czinfo.cz_name));
                                }
                            }catch (Exception e){

                            }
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
            public void onFailure(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });

    }
}
