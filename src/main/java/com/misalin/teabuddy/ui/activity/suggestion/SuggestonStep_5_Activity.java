/*
 * Lets the user pick a cost band on a progress bar split into 16 equal buckets and stores it as
 * the step 5 answer. onCreate builds the bucket labels and turns a saved answer back into a
 * progress fraction. onProgressing converts each progress change into a bucket index and shows its
 * label. nextAction saves that index's value and opens step 6.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.CostProgressView;

public class SuggestonStep_5_Activity extends BaseSuggestionStepActivity implements CostProgressView.OnProgressListener
{

    CostProgressView progressView;
    String[]         progressTexts;
    /**
     * Bucket chosen by the last onProgressing call; it is 0 until that callback runs.
     */
    int              index;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_step_5);
        // Slots 0 and 15 hold the end labels; slots 1 to 14 are filled by the loop below.
        progressTexts = new String[16];
        progressTexts[0] = "0-100";
        progressTexts[15] = ">3000";
        String answerStr = suggestionTestInfo.stepAnswerString_5;
        float percent = 0;
        // The end buckets are saved as "100" and "3000", so they are matched here; any other saved
        // value is matched by the loop.
        if (answerStr != null && (suggestionTestInfo.stepAnswerString_5.length() > 0))
        {
            answerStr = suggestionTestInfo.stepAnswerString_5;
            if (answerStr.equals("100"))
            {
                percent = 0f;
            } else if (answerStr.equals("3000"))
            {
                percent = 1f;
            }
        }

        // 16 steps, each 1/16 of the progress bar
        for (int i = 1; i < 15; i++)
        {
            // Gives 300 for i = 1 up to 2900 for i = 14, in steps of 200.
            progressTexts[i] = (200 * i + 100) + "";
            if (answerStr != null && answerStr.length() > 0)
            {
                if (progressTexts[i].equals(answerStr))
                {
                    // A saved "700" matches i = 3, so the bar starts at 0.1875.
                    percent = 0.0625f * i;
                }
            }
        }

        progressView = (CostProgressView) findViewById(R.id.progress);
        progressView.setOnProgressListener(this);
        progressView.setProgress(percent);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.backAction_id).setOnClickListener(this);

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
            case R.id.exitAction_id:
                exitAction(view);
                break;

            default:
                break;
        }
    }


    /**
     * The two end buckets are saved as plain numbers rather than their labels, which is the form
     * onCreate checks for when restoring.
     */
    public void nextAction(View view)
    {
        if (index == 0)
        {
            suggestionTestInfo.stepAnswerString_5 = "100";
        } else if (index == 15)
        {
            suggestionTestInfo.stepAnswerString_5 = "3000";
        } else
        {
            suggestionTestInfo.stepAnswerString_5 = progressTexts[index];
        }
        startActivity(new Intent(this, SuggestonStep_6_Activity.class));
    }

    @Override
    public void onProgressing(float progress, boolean isTouchProgress)
    {
        LogUtils.e("Robin", " progress:" + progress + " fromUser:" + isTouchProgress);
        // Progress 0.2 gives 3.2, truncated to bucket 3 and label "700"; progress 1.0 gives 16,
        // which the check below caps at 15.
        index = (int) (progress / 0.0625f);
        if (index > 15)
        {
            index = 15;
        }
        if (index < 0)
        {
            index = 0;
        }
        progressView.setProgressText(progressTexts[index]);
    }
}
