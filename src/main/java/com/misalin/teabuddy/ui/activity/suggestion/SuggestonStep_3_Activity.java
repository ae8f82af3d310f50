/*
 * Third questionnaire step: two radio buttons choose a gender code held in gender, which is
 * restored from and saved to suggestionTestInfo.stepAnswerString_3 before moving on to
 * SuggestonStep_4_Activity. The two listeners uncheck each other, so only one choice is set at a
 * time.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.misalin.teabuddy.R;

//新版测茶的第三步，性别测试
public class SuggestonStep_3_Activity extends BaseSuggestionStepActivity {
    // 1: 男, 2: 女
    int gender = 1;
    private RadioButton radio_man,radio_female;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_3);
        radio_man = (RadioButton) findViewById(R.id.radio_man);
        radio_female = (RadioButton) findViewById(R.id.radio_female);

        // A saved "1" checks the man button and any other saved number checks the female button.
        // With no saved answer, no button is set here and gender keeps its default of 1.
        if (suggestionTestInfo.stepAnswerString_3 != null && suggestionTestInfo.stepAnswerString_3.length() > 0) {
            gender = Integer.valueOf(suggestionTestInfo.stepAnswerString_3);
            if(gender==1){
                radio_man.setChecked(true);
                radio_female.setChecked(false);
            }else {
                radio_man.setChecked(false);
                radio_female.setChecked(true);
            }
        }

        radio_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts, clearing the other and setting the code, so
                // an uncheck event leaves gender as it was.
                if(isChecked){
                    radio_female.setChecked(false);
                    gender =1;
                }
            }
        });
        radio_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    radio_man.setChecked(false);
                    gender =2;
                }
            }
        });

        findViewById(R.id.backAction_id).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void clickEvent(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.backAction_id:
                backAction(v);
                break;
            case R.id.btn_next:
                nextAction(v);
                break;
            case R.id.exitAction_id:
                exitAction(v);
                break;
            default:
                break;
        }
    }

    public void nextAction(View view) {
        // Stored as the string "1" or "2", and Next also works when no button was tapped, saving
        // the default 1.
        suggestionTestInfo.stepAnswerString_3 = gender + "";
        startActivity(new Intent(this, SuggestonStep_4_Activity.class));
    }
}
