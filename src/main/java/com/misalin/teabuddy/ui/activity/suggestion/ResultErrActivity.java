/*
 * Shows the suggestion error layout with three ways out: retake through the inherited reStart,
 * open FeedBackActivity, or return to MainActivity; the back key is ignored.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.mine.FeedBackActivity;

public class ResultErrActivity extends BaseSuggestionStepActivity{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_result_error);
        // All three views use this activity as listener, and clickEvent dispatches them by id.
        findViewById(R.id.reCalculateAction_id).setOnClickListener(this);
        findViewById(R.id.feedBackAction_id).setOnClickListener(this);
        findViewById(R.id.layout_bottom).setOnClickListener(this);
    }

    @Override
    public void clickEvent(View v) {
        switch (v.getId()){
            case R.id.feedBackAction_id:
                feedBackAction(v);
                break;
            case R.id.layout_bottom:
                backToMainAction(v);
                break;
            case R.id.reCalculateAction_id:
                reCalculateAction(v);
                break;
        }
    }

    /**
     * Starts MainActivity without finishing, so this screen stays on the back stack.
     */
    public void backToMainAction(View view){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void reCalculateAction(View view){
        reStart();
    }

    public void feedBackAction(View view){
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    /**
     * Leaving goes only through the three action views.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

}
