/*
 * Entry screen of the suggestion questionnaire: start opens SuggestonStepActivity, statement opens
 * SuggestonStatementActivity, and exit calls the inherited exitAction.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MySharedPreferences;

public class SuggestonStartActivity extends BaseSuggestionStepActivity{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_start);

        // Each button uses this activity as listener; clickEvent dispatches them by id.
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.exitAction_id).setOnClickListener(this);
        findViewById(R.id.statementAction_id).setOnClickListener(this);
    }

    @Override
    public void clickEvent(View v) {
        switch (v.getId()){
            case R.id.btn_start:
                startAction(v);
                break;
            case R.id.exitAction_id:
                exitAction(v);
                break;
            case R.id.statementAction_id:
                // Not finished here, so returning from the statement lands back on this screen.
                Intent intent = new Intent(this, SuggestonStatementActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Records that the statement has been shown, then finishes so that returning from the steps
     * does not land on this screen.
     */
    public void startAction(View view){
        MySharedPreferences myPreferences = MySharedPreferences.getInstance(this);
        myPreferences.saveHasShowSuggestionStatement(true);

        Intent intent = new Intent(this, SuggestonStepActivity.class);
        startActivity(intent);
        finish();
    }

}
