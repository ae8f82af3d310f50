/*
 * Shows four taste images, stores the chosen one as "1" to "4" in
 * suggestionTestInfo.stepAnswerString_9, and then opens CalcuteActivity. onCreate restores an
 * earlier answer by calling the matching click method. Each click method sets taste and redraws
 * all four images so only the chosen one shows its selected drawable. nextAction shows a toast and
 * stays on the screen until a taste is set.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;

public class SuggestonStep_9_Activity extends BaseSuggestionStepActivity {

    ImageView image_1;
    ImageView image_2;
    ImageView image_3;
    ImageView image_4;
    /**
     * Holds the current choice; empty or null means nothing is chosen yet.
     */
    private String taste = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_9);
        image_1 = findViewById(R.id.image_1);
        image_2 = findViewById(R.id.image_2);
        image_3 = findViewById(R.id.image_3);
        image_4 = findViewById(R.id.image_4);
        // The images must be found before this restore, because the click methods below set their
        // drawables; any other non-empty value highlights no image.
        taste = suggestionTestInfo.stepAnswerString_9;
        if (taste != null && taste.length() > 0) {
            if (taste.equals("1")) {
                clickAction_1(image_1);
            } else if (taste.equals("2")) {
                clickAction_2(image_2);
            } else if (taste.equals("3")) {
                clickAction_3(image_3);
            } else if (taste.equals("4")) {
                clickAction_4(image_4);
            }
        }
        findViewById(R.id.backAction_id).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        findViewById(R.id.clickAction_1_id).setOnClickListener(this);
        findViewById(R.id.clickAction_2_id).setOnClickListener(this);
        findViewById(R.id.clickAction_3_id).setOnClickListener(this);
        findViewById(R.id.clickAction_4_id).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void clickEvent(View view) {
        // Dispatches taps from the back, exit, next and four taste controls to their handlers.
        switch (view.getId()) {
            case R.id.btn_next:
                nextAction(view);
                break;
            case R.id.backAction_id:
                backAction(view);
                break;
            case R.id.exitAction_id:
                exitAction(view);
                break;
            case R.id.clickAction_1_id:
                clickAction_1(view);
                break;
            case R.id.clickAction_2_id:
                clickAction_2(view);
                break;
            case R.id.clickAction_3_id:
                clickAction_3(view);
                break;
            case R.id.clickAction_4_id:
                clickAction_4(view);
                break;
            default:
                break;
        }
    }

    public void nextAction(View view) {
        // Blocks moving on while no taste is chosen, covering both null and empty values.
        if (taste == null || taste.equals("")) {
            new MyToastDialog(this).show(getString(R.string.select_your_taste_caution));
            return;
        }

        // Writes the answer back so returning to this step restores the same highlighted image.
        suggestionTestInfo.stepAnswerString_9 = taste;
        LogUtils.e("Alan", "问答完成:" + suggestionTestInfo.toString());
        startActivity(new Intent(this, CalcuteActivity.class));
    }

    /**
     * Each of the four click methods follows this pattern: set taste, mark its own image selected,
     * and reset the other three to normal.
     */
    public void clickAction_1(View view) {
        taste = "1";
        image_1.setImageResource(R.drawable.icon_taste1_selected);
        image_2.setImageResource(R.drawable.icon_tast2);
        image_3.setImageResource(R.drawable.icon_taste3);
        image_4.setImageResource(R.drawable.icon_taste4);
    }

    public void clickAction_2(View view) {
        taste = "2";
        image_1.setImageResource(R.drawable.icon_tast1);
        image_2.setImageResource(R.drawable.icon_taste2_selected);
        image_3.setImageResource(R.drawable.icon_taste3);
        image_4.setImageResource(R.drawable.icon_taste4);
    }

    public void clickAction_3(View view) {
        taste = "3";
        image_1.setImageResource(R.drawable.icon_tast1);
        image_2.setImageResource(R.drawable.icon_tast2);
        image_3.setImageResource(R.drawable.icon_taste3_selected);
        image_4.setImageResource(R.drawable.icon_taste4);
    }

    public void clickAction_4(View view) {
        taste = "4";
        image_1.setImageResource(R.drawable.icon_tast1);
        image_2.setImageResource(R.drawable.icon_tast2);
        image_3.setImageResource(R.drawable.icon_taste3);
        image_4.setImageResource(R.drawable.icon_taste4_selected);
    }
}
