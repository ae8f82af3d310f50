/*
 * Fetches the health questionnaire from the server and shows an intro screen in front of it.
 * beforeInitView sets the app-wide inHealthQA flag. afterInitView requests the question list and
 * stores it on the App singleton as healthQAModelList. It then shows three text lines on the UI
 * thread, with wording that depends on whether a questionnaire was started before, and marks one
 * as started. When MConfig.NeedHealthQATTS is set, the lines are spoken and a voice handler is
 * installed whose nextStep acts like the next button. onPause stops speech and drops that handler.
 */
package com.misalin.teabuddy.ui.activity.healthqa;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ai.AlphaTea;
import com.misalin.teabuddy.ai.handler.HealthQAHandler;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.HealthQAModel;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthQAActivity extends BaseScreenAdapterActivity {
    /**
     * Set visible only once the question list has loaded; tv_1 keeps its layout text, which is
     * also read aloud as the first part of the spoken intro.
     */
    TextView tv_1,tv_2,tv_3;
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_healthqa);
    }

    @Override
    public void beforeInitView() {
        // Set before the views are built; it is cleared by the skip buttons on this screen, the
        // question screens and the result screen.
        App.getInstance().inHealthQA=true;
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        ImageView iv_head = (ImageView) findViewById(R.id.iv_head);
        // The avatar comes from the image URL stored in shared preferences.
        Glide.with(this).load(mySharedPreferences.getHeadImageURL()).into(iv_head);
        findViewById(R.id.btn_skip).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        tv_1=findViewById(R.id.tv_1);
        tv_2=findViewById(R.id.tv_2);
        tv_3=findViewById(R.id.tv_3);
    }

    @Override
    public void afterInitView() {
        // Runs after initView because the response callback writes into tv_1..tv_3, which must
        // already be bound.
        getHealthQAData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping speech, ending listening and clearing the handler keeps voice intents from
        // reaching this screen while it is not in front; onResume does not restart the intro
        // speech.
        App.getInstance().alphaTea.stopTTS();
        App.getInstance().alphaTea.endSpeak();
        App.getInstance().alphaTea.setHealthQAHandler(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    public void onClickEvent(View view) {
            switch (view.getId()){
                case R.id.btn_skip:{
                    // The flag is cleared before finishing, so the app no longer treats the
                    // questionnaire as in progress.
                    App.getInstance().inHealthQA=false;
                    finish();
                    break;
                }
                case R.id.btn_next:{
                    nextAction();

                    break;
                }
            }
    }

    private void nextAction(){
        // healthQAModelList is null until the fetch succeeds, so pressing next earlier, or after
        // an empty list, does nothing.
        if(App.getInstance().healthQAModelList!=null&&!App.getInstance().healthQAModelList.isEmpty()) {
            Intent intent = new Intent(mContext, HealthQAProgressingActivity.class);
            // Step 0 is the first question; each question screen launches the next one with its
            // own step plus one.
            intent.putExtra("Extra_HealthQAStep", 0);
            startActivity(intent);
        }
    }

    private void getHealthQAData(){
        Map<String,String> paramMap =new HashMap<>();
        paramMap.put("type","get_question");
        paramMap.put("app_version", MyUtils.getAppVersionName(this));

        // Uses the test server when TEST_Server is set; otherwise it uses the production URL with
        // "server2.php" replaced by "server.php".
        MyHttpUtil.doGet(MConfig.TEST_Server?MConfig.test_server_2:MConfig.server.replace("server2.php","server.php"), paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                final BaseResponse baseResponse = GsonUtils.fromJson(resp, BaseResponse.class);
                // The reply is parsed twice: first as BaseResponse to check rcode, then as a typed
                // list. Any rcode other than 1 leaves the screen unchanged.
                if (baseResponse.rcode==1){
                    BaseListJson<HealthQAModel> baseListJson= GsonUtils.fromJson(resp
                            , new TypeToken<BaseListJson<HealthQAModel>>(){}.getType());
                    if(baseListJson!=null){
                        final List<HealthQAModel> healthQAModelList =baseListJson.data;
                        if (healthQAModelList!=null){
                            // Stored on the App singleton so the question and result screens read
                            // the same list; this assignment happens on the callback thread,
                            // before the UI runnable runs.
                            App.getInstance().healthQAModelList=healthQAModelList;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_1.setVisibility(View.VISIBLE);
                                    tv_2.setVisibility(View.VISIBLE);
                                    tv_3.setVisibility(View.VISIBLE);

                                    // The started flag is read before it is saved as true below,
                                    // so the "unfinished" wording appears on every load after the
                                    // first one.
                                    if(mySharedPreferences.getHealthQAStarted()){
                                        tv_2.setText("上次的问题您还没答完，喝茶前能麻烦主人先把它完成吗？");
                                        tv_3.setText("因为主人健康永远是小密最大的心愿！");
                                    }else{
                                        // The count is the list size; for example, 5 questions
                                        // produce "喝茶前回答5个问题 …".
                                        tv_2.setText(String.format("喝茶前回答%d个问题 小密将能更好地为主人" +
                                                "您提供服务哦~~~：)",healthQAModelList.size()));
                                        tv_3.setText("主人健康永远是小密最大的心愿！");
                                    }

                                    mySharedPreferences.saveHealthQAStarted(true);

                                    if(MConfig.NeedHealthQATTS) {
                                        // The three visible texts are joined with commas into a
                                        // single utterance.
                                        String ttsStr = tv_1.getText().toString() + "," + tv_2.getText().toString()+ "," + tv_3.getText().toString();
                                        App.getInstance().alphaTea.startTTS_2(ttsStr);
                                        // Only nextStep and noIntent do anything here; the other
                                        // voice intents are ignored on the intro screen.
                                        App.getInstance().alphaTea.setHealthQAHandler(new HealthQAHandler() {
                                            @Override
                                            public void nextStep() {
                                                nextAction();
                                            }

                                            @Override
                                            public void previousStep() {

                                            }

                                            @Override
                                            public void answerYes() {
                                            }

                                            @Override
                                            public void answerNo() {

                                            }

                                            @Override
                                            public void noIntent() {
                                                // After the retry prompt finishes, listening
                                                // restarts only if the finished utterance is exactly
                                                // this prompt, so the completion of other speech
                                                // does not trigger it.
                                                App.getInstance().alphaTea.startTTS_2("未听清，请主人重新说一遍");
                                                App.getInstance().alphaTea.setTTSCompleteListener(new AlphaTea.TTSCompleteListener() {
                                                    @Override
                                                    public void onTTSComplete(String finishStr) {
                                                        if (finishStr.equals("未听清，请主人重新说一遍")) {
                                                            App.getInstance().alphaTea.playStartAudioAndStartUserSpeaking();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // With no network or on failure nothing is shown, and the text lines stay as they
            // were.
            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
