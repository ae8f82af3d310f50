/*
 * Shows a full-width voice-assistant popup whose question, answer, up to three suggestion tips and
 * state icon are pushed in from outside. Each public update posts its view changes through the
 * activity's runOnUiThread. It then restarts a single five-second timer that dismisses the dialog
 * when it fires. The content view is inflated in the constructor and attached only in onCreate, so
 * updates can be applied before the dialog is first shown.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimenix.ai_core.tts.LogUtils;
import com.bumptech.glide.Glide;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ai.AIStatus;

public class AIChatDialog extends Dialog {
    TextView tv_hello;
    TextView tv_answer;
    TextView tip_1;
    TextView tip_2;
    TextView tip_3;
    ImageView imageview_state;
    Activity activity;
    FrameLayout view;

    public AIChatDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        // Inflated with a null parent and kept in a field, so the constructor can look up every
        // child view before onCreate attaches it via setContentView.
        view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.layout_ai_message_dialog, null);
        tv_hello =  view.findViewById(R.id.tv_hello);
        tv_answer =  view.findViewById(R.id.tv_answer);
        tip_1 =  view.findViewById(R.id.tip_1);
        tip_2 =  view.findViewById(R.id.tip_2);
        tip_3 =  view.findViewById(R.id.tip_3);
        imageview_state =  view.findViewById(R.id.imageview_state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the dialog window to the display's width; the height keeps whatever the
        // MyDialog style and layout give it.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }
    public void  setTipArray(String[] tipStrArray){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView[] textViews=new TextView[3];
                textViews[0] = tip_1;
                textViews[1] = tip_2;
                textViews[2] = tip_3;
                // Clears all three first so a shorter or null array leaves no tip from the
                // previous call; e.g. two tips fill tip_1 and tip_2, and tip_3 stays blank.
                tip_1.setText("");
                tip_2.setText("");
                tip_3.setText("");
                if(tipStrArray!=null){
                    for (int i=0;i< tipStrArray.length;i++){
                        // Index i maps directly onto the three tip views, so the array is expected
                        // to hold at most three entries.
                        textViews[i].setText("“"+tipStrArray[i]+"”");
                    }
                }

            }
        });
        resetDelayDissmiss();
    }
    public void  updateQuestionText(String  content){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            tv_hello.setText(content);
            // A new question blanks the previous answer until updateAnswerText supplies one.
            tv_answer.setText("");

            }
        });
        resetDelayDissmiss();
    }
    public void  updateAnswerText(String content){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_answer.setText(content);

            }
        });
        resetDelayDissmiss();
    }
    public void  updateAIStatus(AIStatus aiStatus){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(aiStatus== AIStatus.UserSpeaking){
                    LogUtils.e(" --- UserSpeaking");
                    Glide.with(activity).load(R.drawable.icon_ai_speaking).into(imageview_state);
                    resetDelayDissmiss();
                }else if(aiStatus== AIStatus.TTSing){
                    LogUtils.e(" --- TTSing");
                    Glide.with(activity).load(R.drawable.icon_ai_sleep).into(imageview_state);
                    resetDelayDissmiss();
                }else if(aiStatus== AIStatus.Sleep){
                    LogUtils.e(" --- Sleep");
                    Glide.with(activity).load(R.drawable.icon_ai_sleep).into(imageview_state);
                }else if(aiStatus== AIStatus.WakedUp){
                    LogUtils.e(" --- WakedUp");
                    Glide.with(activity).load(R.drawable.icon_ai_speaking).into(imageview_state);
                    resetDelayDissmiss();
                }
            }
        });
    }
    private Runnable delayDissmissRunnable=new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    public void resetDelayDissmiss(){
        // Removing the pending runnable first keeps only one countdown alive; otherwise an older
        // post would dismiss the dialog five seconds after an earlier update instead of after the
        // latest one.
        imageview_state.removeCallbacks(delayDissmissRunnable);
        imageview_state.postDelayed(delayDissmissRunnable,5000L);
    }

}
