/*
 * Base for the steps of a multi-step suggestion questionnaire. It carries a SuggestionTestInfo
 * holding nine step answers from step to step in an intent extra, and loads the saved answers when
 * none is passed. Open steps coordinate through two broadcasts kept inside the app:
 * "SuggestionExit" closes them all, and "ReStart" closes every step except one whose class name
 * contains SuggestonStepActivity, which takes the answers sent with the broadcast. It also handles
 * status bar styling, a progress dialog and a network error overlay. Clicks are debounced and then
 * passed to the clickEvent and reloadClick hooks.
 */
package com.misalin.teabuddy.ui.activity.suggestion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mimenix.okble.common.LogUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.SuggestionTestInfo;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyProgressDialog;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;

public class BaseSuggestionStepActivity extends AppCompatActivity implements View.OnClickListener {
    private MyProgressDialog myProgressDialog;
    /**
     * Looked up by id the first time any network-view method needs it.
     */
    public View layout_network_error;
    public SuggestionTestInfo suggestionTestInfo;
    /**
     * Subclasses set this once their data has loaded; endLoading reads it to decide whether to
     * show the error overlay.
     */
    public boolean dataSuccess;
    public boolean PushCalculateActivity;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SuggestionExit finishes every step that has this receiver registered, including the
            // sender.
            if (action.equals("SuggestionExit")) {
                finish();
            } else if (action.equals("ReStart")) {
                // On ReStart, only an activity whose simple class name contains
                // SuggestonStepActivity stays open and takes the broadcast's answers; every other
                // step finishes.
                if (BaseSuggestionStepActivity.this.getClass().getSimpleName().contains("SuggestonStepActivity")) {
                    suggestionTestInfo = (SuggestionTestInfo) intent.getSerializableExtra("SuggestionTestInfo");
                } else {
                    finish();
                }
            }
        }
    };

    public void setStatusBarColor(int color) {
        // Needs mImmersionBar, which setContentView creates, so call it only after the content
        // view is set.
        mImmersionBar.fitsSystemWindows(true).statusBarColor(color).statusBarDarkFont(true)
                .init();
    }

    protected ImmersionBar mImmersionBar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        ToastUtils.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Answers passed by the previous step come first. Only when none arrive, for example on
        // the first step, are the nine saved answers read from preferences.
        suggestionTestInfo = (SuggestionTestInfo) getIntent().getSerializableExtra("SuggestionTestInfo");
        if (suggestionTestInfo == null) {
            suggestionTestInfo = new SuggestionTestInfo();
            suggestionTestInfo.stepAnswerString_1 = MySharedPreferences.getInstance(this).getSuggestionAnswer_1();
            suggestionTestInfo.stepAnswerString_2 = MySharedPreferences.getInstance(this).getSuggestionAnswer_2();
            suggestionTestInfo.stepAnswerString_3 = MySharedPreferences.getInstance(this).getSuggestionAnswer_3();
            suggestionTestInfo.stepAnswerString_4 = MySharedPreferences.getInstance(this).getSuggestionAnswer_4();
            suggestionTestInfo.stepAnswerString_5 = MySharedPreferences.getInstance(this).getSuggestionAnswer_5();
            suggestionTestInfo.stepAnswerString_6 = MySharedPreferences.getInstance(this).getSuggestionAnswer_6();
            suggestionTestInfo.stepAnswerString_7 = MySharedPreferences.getInstance(this).getSuggestionAnswer_7();
            suggestionTestInfo.stepAnswerString_8 = MySharedPreferences.getInstance(this).getSuggestionAnswer_8();
            suggestionTestInfo.stepAnswerString_9 = MySharedPreferences.getInstance(this).getSuggestionAnswer_9();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ReStart");
        intentFilter.addAction("SuggestionExit");
        // From API 33 (TIRAMISU), the receiver is registered as not exported, so other apps cannot
        // send it these actions; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Tying status bar setup to setContentView gives every subclass a white bar with dark text
        // once its layout is set.
        mImmersionBar = ImmersionBar.with(this);
        setStatusBarColor(R.color.white);
    }

    public void reStart() {
        Intent intent = new Intent("ReStart");
        // Limiting the broadcast to this package matches the receiver, which only expects
        // broadcasts from this app.
        intent.setPackage(getPackageName());
        intent.putExtra("SuggestionTestInfo", suggestionTestInfo);
        sendBroadcast(intent);
    }

    public void exitAction(View view) {
        MyDialog myDialog = new MyDialog(this);
        myDialog.setTitle("");
        myDialog.setContent(getString(R.string.suggestion_exit_warning_title));
        myDialog.getLeftButton().setText(getString(R.string.suggestion_exit_warning_sure));
        myDialog.getRightButton().setText(getString(R.string.suggestion_exit_warning_cancel));
        // The confirm button broadcasts SuggestionExit, which finishes every step, including this
        // one, so the dialog is not dismissed here.
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("SuggestionExit").setPackage(getPackageName()));
            }
        });
        myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from a step attaches the current answers, which the next step's onCreate
        // reads back; startActivity_2 launches without them.
        LogUtils.e("Robin", " suggestionTestInfo:" + suggestionTestInfo.toString());
        intent.putExtra("SuggestionTestInfo", suggestionTestInfo);
        super.startActivity(intent);
    }

    /**
     * Skips the answer extra that the override above adds.
     */
    public void startActivity_2(Intent intent) {
        super.startActivity(intent);
    }

    public void showProgressDialog(String tip, int cancancel) {
        // A dialog is built only when none is held. A second show before dismissal reuses it and
        // keeps the first tip and cancel setting.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this, tip, cancancel);
        }
        myProgressDialog.show();
    }


    public void dismissProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
        // Dropping the reference makes the next showProgressDialog build a new dialog with its own
        // tip.
        myProgressDialog = null;
    }

    /**
     * From a request's callback: closes the progress dialog and, while nothing has loaded yet,
     * shows the network error view; once data has loaded, a failed reload leaves it on screen.
     */
    public void endLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (!dataSuccess) {
                    showNetworkErrorView();
                }
            }
        });
    }

    public void showDialogToast(boolean success, String message) {
        FoxToastInterface foxToastInterface = new FoxToastInterface();
        foxToastInterface.startProgressBar(success, this, message, null);
    }

    @Override
    public void onClick(View v) {
        // Clicks that MyUtils.isFastClick flags are dropped. Other clicks always reach clickEvent,
        // and the reload button also triggers reloadClick.
        if (!MyUtils.isFastClick()) {
            clickEvent(v);
            if (v.getId() == R.id.layout_reload) {
                reloadClick();
            }
        }
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    public void clickEvent(View v) {

    }

    /**
     * Hook for subclasses, called after clickEvent when the reload button is tapped.
     */
    public void reloadClick() {

    }

    //无网络连接
    public void updateNetworkViewBlackStyle() {
        // Dark artwork and text on a white background; also routes the reload button to onClick so
        // reloadClick fires.
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        layout_network_error.setBackgroundColor(Color.WHITE);
        ImageView image_error = findViewById(R.id.image_error);
        image_error.setImageResource(R.drawable.image_network_error_black);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setTextColor(getResources().getColor(R.color.color_1a1a1a));
        ImageView icon_reload = findViewById(R.id.icon_reload);
        icon_reload.setImageResource(R.drawable.icon_reload_black);
        TextView tv_reconnect = findViewById(R.id.tv_reconnect);
        tv_reconnect.setTextColor(Color.BLACK);
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }

    /**
     * Light artwork and white text; unlike the dark style, this leaves the background as the
     * layout defines it.
     */
    public void updateNetworkViewWhiteStyle() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        ImageView image_error = findViewById(R.id.image_error);
        image_error.setImageResource(R.drawable.image_network_error_white);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setTextColor(Color.WHITE);
        ImageView icon_reload = findViewById(R.id.icon_reload);
        icon_reload.setImageResource(R.drawable.icon_reload_white);
        TextView tv_reconnect = findViewById(R.id.tv_reconnect);
        tv_reconnect.setTextColor(Color.WHITE);
        findViewById(R.id.layout_reload).setOnClickListener(this);
    }

    public void showNetworkErrorView() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        // An empty listener makes the overlay take taps, so the views under it do not respond
        // while it is shown.
        layout_network_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        layout_network_error.setVisibility(View.VISIBLE);
    }

    public void hideNetworkErrorView() {
        if (layout_network_error == null) {
            layout_network_error = findViewById(R.id.layout_network_error);
        }
        // Hides the overlay without removing its listeners.
        layout_network_error.setVisibility(View.GONE);
    }
}
