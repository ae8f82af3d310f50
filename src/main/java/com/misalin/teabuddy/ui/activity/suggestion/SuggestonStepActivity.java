/*
 * First step of the suggestion questionnaire. Five checkboxes are restored from
 * suggestionTestInfo.stepAnswerString_1, and once the user taps, the listener lets only one of
 * them stay checked. On Next the selection is written back as a letter string and
 * SuggestonStep_2_Activity is started. onCreate also reads two intent extras, which can open a
 * start-tip dialog or push CalcuteActivity at once. Back, exit and next clicks all go through
 * clickEvent.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;

import java.util.ArrayList;

public class SuggestonStepActivity extends BaseSuggestionStepActivity {
    private CheckBox checkbox_a, checkbox_b, checkbox_c, checkbox_d, checkbox_e;
    /**
     * Holds the same five boxes in A to E order, and the listener walks this list to uncheck every
     * box except the one just checked.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_1);

        checkbox_a = (CheckBox) findViewById(R.id.checkbox_a);
        checkbox_b = (CheckBox) findViewById(R.id.checkbox_b);
        checkbox_c = (CheckBox) findViewById(R.id.checkbox_c);
        checkbox_d = (CheckBox) findViewById(R.id.checkbox_d);
        checkbox_e = (CheckBox) findViewById(R.id.checkbox_e);





        checkBoxes.add(checkbox_a);
        checkBoxes.add(checkbox_b);
        checkBoxes.add(checkbox_c);
        checkBoxes.add(checkbox_d);
        checkBoxes.add(checkbox_e);

        // NeedDialog defaults to true, so the start tip is shown unless the caller passes false,
        // while PushCalculateActivity defaults to false.
        boolean NeedDialog = getIntent().getBooleanExtra("NeedDialog", true);
        PushCalculateActivity = getIntent().getBooleanExtra("PushCalculateActivity", false);


        // The restore runs before the listeners are attached, so a stored answer such as "A|C"
        // checks both boxes without one unchecking the other.
        if (suggestionTestInfo.stepAnswerString_1 != null && suggestionTestInfo.stepAnswerString_1.length() > 0) {
            if (suggestionTestInfo.stepAnswerString_1.contains("A")) {
                checkbox_a.setChecked(true);
            }
            if (suggestionTestInfo.stepAnswerString_1.contains("B")) {
                checkbox_b.setChecked(true);
            }
            if (suggestionTestInfo.stepAnswerString_1.contains("C")) {
                checkbox_c.setChecked(true);
            }
            if (suggestionTestInfo.stepAnswerString_1.contains("D")) {
                checkbox_d.setChecked(true);
            }
            if (suggestionTestInfo.stepAnswerString_1.contains("E")) {
                checkbox_e.setChecked(true);
            }

        }

        // When this is requested, CalcuteActivity opens on top right away and this step is not
        // finished.
        if (PushCalculateActivity) {
            startActivity(new Intent(this, CalcuteActivity.class));
        }
        if (NeedDialog) {
            MyDialog myDialog = new MyDialog(SuggestonStepActivity.this);
            // The dialog gets an empty title and empty right-button text, so it shows only the
            // start tip and the left "known" button.
            myDialog.setTitle("");
            myDialog.setRightButtonText("");
            myDialog.setContent(getString(R.string.suggestion_start_tip));
            myDialog.setLeftButtonText(getString(R.string.suggestion_start_tip_known));
            myDialog.show();
        }
        // The listeners are attached last so that the restore above does not trigger them.
        checkbox_a.setOnCheckedChangeListener(onCheckedChangeListener);
        checkbox_b.setOnCheckedChangeListener(onCheckedChangeListener);
        checkbox_c.setOnCheckedChangeListener(onCheckedChangeListener);
        checkbox_d.setOnCheckedChangeListener(onCheckedChangeListener);
        checkbox_e.setOnCheckedChangeListener(onCheckedChangeListener);


        findViewById(R.id.backAction_id).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }


    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking does nothing, so the user can clear every box, and checking one clears
            // the rest, so at most one box stays selected after any tap.
            if(isChecked) {
                for (CheckBox checkBox : checkBoxes) {
                    if(buttonView.getId()==checkBox.getId()){
                        continue;
                    }else {
                        checkBox.setChecked(false);
                    }
                }
            }

        }
    };
    @Override
    public void clickEvent(View view) {
        int id = view.getId();
        if (id == R.id.backAction_id) {
            backAction(view);
        } else if (id == R.id.btn_next) {
            nextAction(view);
        } else if (id == R.id.exitAction_id) {
            exitAction(view);
        }
    }


    public void nextAction(View view) {
        // Builds the answer in A to E order, adding "|" after each checked letter and then
        // dropping the final "|". For example, only B checked gives "B|" and then "B", while a
        // restored A and C give "A|C".
        String answer = "";
        if (checkbox_a.isChecked()) {
            answer += "A|";
        }
        if (checkbox_b.isChecked()) {
            answer += "B|";
        }
        if (checkbox_c.isChecked()) {
            answer += "C|";
        }
        if (checkbox_d.isChecked()) {
            answer += "D|";
        }
        if (checkbox_e.isChecked()) {
            answer += "E|";
        }

        if (answer.length() > 0) {
            answer = answer.substring(0, answer.length() - 1);
        }
        // With nothing checked, a toast is shown and both the saved answer and the screen stay
        // unchanged.
        if (answer.equals("")) {
            new MyToastDialog(SuggestonStepActivity.this).show(this.getString(R.string.no_target_selected_tip));
            return;
        }
        suggestionTestInfo.stepAnswerString_1 = answer;
        startActivity(new Intent(this, SuggestonStep_2_Activity.class));
    }
}
