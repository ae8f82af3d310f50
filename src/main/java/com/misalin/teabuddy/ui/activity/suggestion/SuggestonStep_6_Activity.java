/*
 * Offers three body-type choices as images and saves the chosen one as "1", "2" or "3" for step 6
 * before opening step 7. Each clickAction handler sets selectInfo and swaps the three image
 * drawables so only the chosen one shows as selected. onCreate restores a saved answer by calling
 * the matching handler before the click listeners are attached.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.misalin.teabuddy.R;

public class SuggestonStep_6_Activity extends BaseSuggestionStepActivity
{

    private ImageView image_1, image_2, image_3;
    /**
     * Starts at "2", so Next stores "2" when no option has been tapped and no answer was saved.
     */
    private String    selectInfo = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_6);
        image_1 = (ImageView) findViewById(R.id.image_1);
        image_2 = (ImageView) findViewById(R.id.image_2);
        image_3 = (ImageView) findViewById(R.id.image_3);
        if ((suggestionTestInfo.stepAnswerString_6 != null) && (suggestionTestInfo.stepAnswerString_6.length() > 0))
        {
            // The handlers do not read their View argument, so passing the image view here works
            // the same as a real click.
            if (suggestionTestInfo.stepAnswerString_6.equals("1"))
            {
                clickAction_1(image_1);
            } else if (suggestionTestInfo.stepAnswerString_6.equals("2"))
            {
                clickAction_2(image_2);
            } else if (suggestionTestInfo.stepAnswerString_6.equals("3"))
            {
                clickAction_3(image_3);
            }
        }


        findViewById(R.id.clickAction_1_id).setOnClickListener(this);
        findViewById(R.id.clickAction_2_id).setOnClickListener(this);
        findViewById(R.id.clickAction_3_id).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.backAction_id).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);

    }

    @Override
    public void backAction(View view)
    {
        super.backAction(view);
    }

    @Override
    public void clickEvent(View view)
    {

        switch (view.getId())
        {
            case R.id.backAction_id:
                backAction(view);
                break;
            case R.id.btn_next:
                nextAction(view);
                break;
            // The clickable areas have their own IDs and are routed to the same handlers used for
            // restoring.
            case R.id.clickAction_1_id:
                clickAction_1(view);
                break;
            case R.id.clickAction_2_id:
                clickAction_2(view);
                break;
            case R.id.clickAction_3_id:
                clickAction_3(view);
                break;
            case R.id.exitAction_id:
                exitAction(view);
                break;

            default:
                break;
        }
    }


    public void nextAction(View view)
    {
        // Saves whatever selectInfo holds at this moment, either the last tapped option or the
        // restored or default one.
        suggestionTestInfo.stepAnswerString_6 = selectInfo;
        startActivity(new Intent(this, SuggestonStep_7_Activity.class));
    }

    /**
     * Each handler sets all three images, so switching from any option leaves exactly one selected
     * drawable.
     */
    public void clickAction_1(View view)
    {
        selectInfo = "1";
        image_1.setImageResource(R.drawable.icon_body_skim_selected);
        image_2.setImageResource(R.drawable.icon_body_regular_normal);
        image_3.setImageResource(R.drawable.icon_body_fat_normal);

    }

    public void clickAction_2(View view)
    {
        selectInfo = "2";
        image_1.setImageResource(R.drawable.icon_body_skim_normal);
        image_2.setImageResource(R.drawable.icon_body_regular_selected);
        image_3.setImageResource(R.drawable.icon_body_fat_normal);
    }

    public void clickAction_3(View view)
    {
        selectInfo = "3";
        image_1.setImageResource(R.drawable.icon_body_skim_normal);
        image_2.setImageResource(R.drawable.icon_body_regular_normal);
        image_3.setImageResource(R.drawable.icon_body_fat_selected);
    }
}
