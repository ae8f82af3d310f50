/*
 * Shows one questionnaire question per activity instance, chosen from App.healthQAModelList by the
 * step index in the intent. An answer is picked by tap or by a spoken yes or no, and it builds a
 * HealthQASubmitModel. Next stores that answer in App.healthQASubmitModelList at this step's
 * index. It then starts a new instance for the following step or, on the last step, posts all
 * answers and opens HealthQAResultActivity. Previous finishes this instance, which returns to the
 * earlier step's instance in the back stack. With TTS enabled, onResume reads the question aloud
 * and then listens for an answer; onPause tears this down.
 */
package com.misalin.teabuddy.ui.activity.healthqa;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ai.AlphaTea;
import com.misalin.teabuddy.ai.handler.HealthQAHandler;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.object.HealthQAModel;
import com.misalin.teabuddy.object.HealthQAResult;
import com.misalin.teabuddy.object.HealthQASubmitModel;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthQAProgressingActivity extends BaseScreenAdapterActivity {
    /*---变量---*/
    int currentStep;
    HealthQAModel healthQAModel;
    /**
     * Stays null until an answer is chosen; clickNext refuses to advance while it is null.
     */
    HealthQASubmitModel submitModel;
    /*---视图--*/
    TextView tv_step_title;
    TextView tv_qusetion;
    TextView tv_answer_1,tv_answer_2;
    Button btn_previous,btn_next;
    View view_space;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_healthqa_progressing);
    }

    @Override
    public void beforeInitView() {
        currentStep=getIntent().getIntExtra("Extra_HealthQAStep",0);
        // Requires the list to hold more than currentStep entries. Callers launch step 0 only for
        // a non-empty list, and step + 1 only when the current step is not the last.
        healthQAModel=App.getInstance().healthQAModelList.get(currentStep);
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.white);
        tv_step_title=(TextView)findViewById(R.id.tv_step_title);
        tv_qusetion=(TextView)findViewById(R.id.tv_qusetion);
        tv_answer_1=(TextView) findViewById(R.id.tv_answer_1);
        tv_answer_2=(TextView) findViewById(R.id.tv_answer_2);
        tv_answer_1.setOnClickListener(this);
        tv_answer_2.setOnClickListener(this);

        // For example, step index 2 of 5 questions shows "问题3/5".
        tv_step_title.setText(String.format("问题%d/%d",currentStep+1,App.getInstance().healthQAModelList.size()));
        tv_qusetion.setText(healthQAModel.question_txt);
        // The answer texts are set only when at least two answers exist; clickOne and clickTwo
        // read answers 0 and 1.
        if(healthQAModel.answer!=null&&healthQAModel.answer.size()>=2) {
            tv_answer_1.setText(healthQAModel.answer.get(0).anwer_txt);
            tv_answer_2.setText(healthQAModel.answer.get(1).anwer_txt);
        }

        findViewById(R.id.btn_skip).setOnClickListener(this);
        btn_previous=(Button)findViewById(R.id.btn_previous);
        btn_previous.setOnClickListener(this);
        btn_next=(Button)findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        view_space=findViewById(R.id.view_space);

        // There is no previous question at step 0, so the previous button and its spacer are
        // hidden.
        if(currentStep<=0) {
            btn_previous.setVisibility(View.GONE);
            view_space.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterInitView() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().alphaTea.stopTTS();
        App.getInstance().alphaTea.endSpeak();
        App.getInstance().alphaTea.setHealthQAHandler(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a later step through previous reads this
        // question again.
        if(MConfig.NeedHealthQATTS) {
            startTTS();
        }
    }

    private void startTTS(){
        String question_txt=healthQAModel.question_txt;
        // Only the spoken text gets this substitution; the question on screen is unchanged. ttsStr
        // is final so the listener below can compare against the exact text that was spoken.
        if(question_txt.contains("空调"))
            question_txt=question_txt.replace("空调","空条");
        final String ttsStr=question_txt+",请在叮声之后回答是或者不是";
        App.getInstance().alphaTea.startTTS_2(ttsStr);
        App.getInstance().alphaTea.setTTSCompleteListener(new AlphaTea.TTSCompleteListener() {
            @Override
            public void onTTSComplete(String finishStr) {
                // Matching the finished utterance ensures that only completion of this question
                // starts listening.
                if(finishStr.equals(ttsStr)){
                    //开启语音识别并回调
                    App.getInstance().alphaTea.playStartAudioAndStartUserSpeaking();
                    App.getInstance().alphaTea.setHealthQAHandler(new HealthQAHandler() {
                        @Override
                        public void nextStep() {
                            clickNext();
                        }

                        @Override
                        public void previousStep() {
                            // Ignored on the first step, in line with the hidden previous button.
                            if(currentStep>0){
                                finish();
                            }
                        }

                        @Override
                        public void answerYes() {
                            // Yes selects whichever option reads "是" or "是的". If option 1 is not
                            // one of these, option 2 is chosen; for example, with answers
                            // ["否","是"], yes picks option 2.
                            if(tv_answer_1.getText().toString().equals("是")||tv_answer_1.getText().
                                    toString().equals("是的"))
                                clickOne();
                            else
                                clickTwo();
                            // Advances 300 ms later through the answer view's message queue, after
                            // the selection has been applied.
                            tv_answer_1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickNext();
                                }
                            },300);
                        }

                        @Override
                        public void answerNo() {
                            // The mirror of answerYes: no selects option 1 only if it reads "否" or
                            // "不是", and otherwise option 2.
                            if(tv_answer_1.getText().toString().equals("否")||tv_answer_1.getText().
                                    toString().equals("不是"))
                                clickOne();
                            else
                                clickTwo();
                            tv_answer_1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickNext();
                                }
                            },300);
                        }

                        @Override
                        public void noIntent() {
                            // Speaks the retry prompt and restarts listening only when that exact
                            // prompt finishes.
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

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.btn_previous:{
                // Returns to the previous step's instance; that step's stored answer stays in the
                // array until it is overwritten.
                finish();
                break;
            }
            case R.id.btn_next:{
                clickNext();
                break;
            }
            case  R.id.tv_answer_1:{
                clickOne();
                break;
            }
            case R.id.tv_answer_2:{
                clickTwo();
                break;
            }
            case R.id.btn_skip:{
                // Clears the questionnaire flag, opens the main screen and closes this step.
                App.getInstance().inHealthQA=false;
                startActivity(new Intent(mContext,MainActivity.class));
                finish();
                break;
            }
        }
    }

    private void clickNext(){
        if(submitModel==null){
            ToastUtils.showToast(mContext,getString(R.string.please_select_ans),2000);
            return;
        }
        // The answer array is created once, sized to the question list, and kept on App.
        // Revisiting a step overwrites its slot.
        if(App.getInstance().healthQASubmitModelList==null){
            App.getInstance().healthQASubmitModelList=new HealthQASubmitModel[App.getInstance().healthQAModelList.size()];
        }
        App.getInstance().healthQASubmitModelList[currentStep]=submitModel;
        // Index size - 1 is the last question; for example, with 5 questions, step 4 submits
        // instead of opening another step.
        if(currentStep==App.getInstance().healthQAModelList.size()-1){
            submitQA();
        }else{
            Intent intent=new Intent(mContext,HealthQAProgressingActivity.class);
            intent.putExtra("Extra_HealthQAStep",currentStep+1);
            startActivity(intent);
        }
    }

    private void clickOne(){
        // The chosen option is highlighted and the other cleared, so exactly one option shows as
        // selected.
        tv_answer_1.setBackgroundColor(getResources().getColor(R.color.white_alpha40));
        // Transparent clears the other option's highlight.
        tv_answer_2.setBackgroundColor(Color.TRANSPARENT);
        // A fresh model replaces any earlier choice on this step; step is copied from the question
        // model, not from currentStep.
        submitModel=new HealthQASubmitModel();
        submitModel.qid=healthQAModel.qid;
        submitModel.aid=healthQAModel.answer.get(0).aid;
        submitModel.step=healthQAModel.step;
    }

    private void clickTwo(){
        tv_answer_2.setBackgroundColor(getResources().getColor(R.color.white_alpha40));
        tv_answer_1.setBackgroundColor(Color.TRANSPARENT);
        submitModel=new HealthQASubmitModel();
        submitModel.qid=healthQAModel.qid;
        submitModel.aid=healthQAModel.answer.get(1).aid;
        submitModel.step=healthQAModel.step;
    }

    private void submitQA(){
        showProgressDialog("", MConfig.DIALOG_DELAT_VISABLE_DURATION);
         JSONArray jsonArray=new JSONArray();
        try {
            // Builds one object per stored answer in index order, for example
            // [{"qid":…,"step":…,"aid":…}, …].
            for (HealthQASubmitModel model:App.getInstance().healthQASubmitModelList) {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("qid",model.qid);
                jsonObject.put("step",model.step);
                jsonObject.put("aid",model.aid);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {

        }

        Map<String,String> params=new HashMap<>();
        params.put("data",jsonArray.toString());
        // type and app_version go in the query string, while the answers travel in the POST body
        // under "data".
        String url=(MConfig.TEST_Server?MConfig.test_server_2:MConfig.server.replace("server2.php","server.php"))+"?type=submit_question&app_version="+MyUtils.getAppVersionName(this);
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                // Opening the result screen requires a non-null reply with rcode 1 and a non-null
                // info; the dialog is dismissed below in every case.
                if(resp!=null){
                    BaseObjJson<HealthQAResult> baseObjJson=GsonUtils.fromJson(resp,new TypeToken<BaseObjJson<HealthQAResult>>(){}.getType());
                    if(baseObjJson!=null){
                        if(baseObjJson!=null&&baseObjJson.rcode==1&&baseObjJson.info!=null){
                            HealthQAResult healthQAResult=baseObjJson.info;
                            Intent intent=new Intent(mContext,HealthQAResultActivity.class);
                            intent.putExtra("Extra_HealthQAResult",healthQAResult);
                            startActivity(intent);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void noNetwork() {
                // With no network or on failure, the dialog is dismissed and no message is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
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
