/*
 * Runs an online diagnostic screen for the connected device. A timer fills a progress bar from 1
 * to 99 percent. The activity then sends a device-check command through application.bleDevice and
 * waits up to five seconds for a reply. A returned code is posted to the server as a log, and a
 * success response swaps the debugging panel for the success panel; a timeout instead shows a
 * failure dialog that closes the screen. The shared process counter drives both the animation and
 * the back-button lock, and both posted runnables are removed when the activity is destroyed.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.callback.DeviceCheckCallBack;
import com.misalin.teabuddy.object.BaseJson;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

public class OnlineCheckStep2Activity extends BaseAPPActivity {

    ImageView image_device;

    private ProgressBar progressBar;

    TextView progressBarTextview;

    LinearLayout title_success_line_id;
    LinearLayout title_line_debug_id;


    /**
     * Main-thread handler that schedules both the progress tick and the reply timeout, so
     * onDestroy can cancel both from one place.
     */
    final Handler writehandler = new Handler();

    /**
     * Percentage shown by the progress bar. It starts at 1 to match the bar's initial value and
     * reaches 100 when the tick loop stops, which is also when back navigation is unlocked.
     */
    int process = 1;

    private String logResult = "";

    @Override
    public void setContentLayout() {
        setContentView(R.layout.cm_onlinedebug_two);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        initUi();
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.white);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.left_title_line:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending ticks and the timeout so neither touches views or shows a dialog after
        // the activity is gone.
        writehandler.removeCallbacks(overTimeRunnable);
        writehandler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        // While the progress animation is running (process 1 to 99), leaving is refused with a
        // toast; once process reaches 100 the check command has been sent and back works normally.
        if (process > 0 && process < 100) {
            showDialogToast(false, getString(R.string.diagnosticing_please_wait));
            return;
        }


        super.onBackPressed();
    }


    public void initUi() {
        RelativeLayout mainTitle = (RelativeLayout) findViewById(R.id.main_title_id);


        //左边的区域
        ImageView iconLeft = (ImageView) findViewById(R.id.left_title_icon);
        iconLeft.setVisibility(View.VISIBLE);
        iconLeft.setImageDrawable(getResources().getDrawable(R.drawable.topbar_btn_bank));
        //右边的区域
        ImageView rightIcon = (ImageView) findViewById(R.id.right_title_icon);
        rightIcon.setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.fix_online));
        title.setTextColor(getResources().getColor(R.color.black));

        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        findViewById(R.id.right_title_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        title_success_line_id = (LinearLayout) findViewById(R.id.title_success_line_id);

        title_line_debug_id = (LinearLayout) findViewById(R.id.title_line_debug_id);

        // The debug panel is shown first; only a successful log upload in sendCheckLog hides it
        // and reveals the success panel.
        title_success_line_id.setVisibility(View.GONE);

        title_line_debug_id.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarTextview = (TextView) findViewById(R.id.progressBarTextview);

        progressBar.setProgress(1);
        progressBarTextview.setText(getString(R.string.fix_tip_2) + process + "%");

        // Starts the tick loop immediately; the first run draws 1%.
        writehandler.post(runnable);


        image_device = (ImageView) findViewById(R.id.image_device);

        DeviceType chooseType = App.getInstance().getCurrentDeviceType();

        // Picks the illustration from the current device type: T_Nova and T_SpaceWalk get the new
        // cup icon, the three Master types get the teapot, and every other type gets the default
        // cup.
        if (chooseType == DeviceType.T_Nova || chooseType == DeviceType.T_SpaceWalk) {
            image_device.setImageResource(R.drawable.icon_new_cup);
        } else if (chooseType == DeviceType.T_Master || chooseType == DeviceType.T_Master_Pro
                || chooseType == DeviceType.T_Master_2_3) {
            image_device.setImageResource(R.drawable.icon_teapot);
        } else {
            image_device.setImageResource(R.drawable.icon_cup);
        }

    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick draws the current value, reschedules itself 130 ms later and then
            // increments. The bar therefore steps through 1..99 over about 99 × 130 ms ≈ 12.9 s
            // before the else branch runs once with process at 100.
            if (process < 100) {
                progressBar.setProgress(process);
                progressBarTextview.setText(getString(R.string.fix_tip_2) + process + "%");
                writehandler.postDelayed(this, 130);
                process++;
            } else {
                writehandler.removeCallbacks(runnable);
                //进度跑完，那么就发送了
                showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

                // The success callback cancels the timeout and uploads the returned code. The
                // failure and over-time callbacks do nothing, so in those cases the 5-second
                // overTimeRunnable is what ends the wait.
                application.bleDevice.sendDeviceCheckCmd(new DeviceCheckCallBack() {
                    @Override
                    public void onSuccess(String code) {
                        writehandler.removeCallbacks(overTimeRunnable);
                        sendCheckLog(code);
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onOverTime() {

                    }
                });
                // Armed right after the command is sent; if no success arrives within 5000 ms,
                // overTime() dismisses the loading dialog and shows the failure dialog.
                writehandler.postDelayed(overTimeRunnable, 5000);

            }

        }
    };
    Runnable overTimeRunnable = new Runnable() {
        @Override
        public void run() {
            overTime();
        }
    };

    private void overTime() {

        dismissProgressDialog();
        // Single-button dialog: the right button text is blanked, and the left confirm button both
        // dismisses the dialog and finishes the activity.
        final MyDialog dialog = new MyDialog(OnlineCheckStep2Activity.this);
        dialog.setTitle("");
        dialog.setContent(getString(R.string.fix_failed_retry));
        dialog.setLeftButtonText(getString(R.string.warning_sure));

        dialog.setRightButtonText("");
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


    public void sendCheckLog(String logContent) {

        // The stored MAC is lowercased and stripped of colons, e.g. AA:BB:CC:DD:EE:FF becomes
        // aabbccddeeff. The check code is appended as the bytes query parameter, and no parameter
        // map is passed to the POST.
        String http = MConfig.server + "?type=logwx&mac="
                + mySharedPreferences.getuserDeviceMac().toLowerCase().replace(":", "") + "&bytes=" + logContent;
        MyHttpUtil.doPost(http, null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                // Every outcome is posted back with runOnUiThread before touching the dialog or
                // views, because the HTTP callback is not assumed to run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            Gson gson = new Gson();
                            BaseJson baseJson = gson.fromJson(resp, BaseJson.class);
                            // Only rcode 1 counts as success. A different code, an empty body, no
                            // network or a failure just closes the loading dialog and leaves the
                            // debug panel visible.
                            if (Integer.valueOf(baseJson.rcode) == 1) {

                                title_success_line_id.setVisibility(View.VISIBLE);

                                title_line_debug_id.setVisibility(View.GONE);

                            }
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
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


    @Override
    public boolean isFullScreen() {
        return false;
    }

}
