/*
 * Runs an over-the-air firmware update of the user's paired device and shows its progress. Setup
 * builds an OADManager with this activity as its listener and reads the stored device MAC in upper
 * case. Once the views exist, it shows a blocking progress dialog and starts the transfer with a
 * bin file under the app's external files directory. The manager reports back through
 * onUpdatingProgress, failed, noOADFunction or onComplete, and each of these wraps its view work
 * in runOnUiThread. Every end state shows a one-button dialog; pressing it clears the device's OAD
 * flag, removes the device, restarts scanning and opens MainActivity.
 */
package com.misalin.teabuddy.ui.activity.firmware_update;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.DeviceVersionObj;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;

public class FirmwareUpdateActivity extends BaseAPPActivity implements OADManager.OADListener {
    ProgressBar mProgressBar;
    OADManager oadManager;
    RelativeLayout update_process_rel, update_process_success_rel;
    TextView update_process_sucess_text;
    TextView tv_timeleft;
    MyDialog dialog;
    /**
     * Upper-cased MAC of the stored user device, passed to OADManager.begin as the update target.
     */
    String targetMac;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_firmware_updating);
    }

    @Override
    public void beforeInitView() {
        // The manager has to exist before afterInitView calls begin and before onDestroy calls
        // stopOAD.
        oadManager = new OADManager(this);
        oadManager.setOADListener(this);
        targetMac = MyUtils.macStringToUpper(mySharedPreferences.getuserDeviceMac());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any transfer still running when the screen goes away, then drops the reference.
        oadManager.stopOAD();
        oadManager = null;
    }

    @Override
    public void noOADFunction() {
        LogUtils.e("----122222222222------");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                dialog = new MyDialog(FirmwareUpdateActivity.this);
                dialog.setTitle("");
                dialog.setContent(getString(R.string.firmware_update_failed));
                dialog.setLeftButtonText(getString(R.string.warning_sure));
                dialog.setRightButtonText("");
                dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialog = null;
                        application.bleDevice.setIsOADing(false);
                        application.bleDevice.remove();
                        application.mainService.startScanToConnect();
                        startActivity(new Intent(mContext, MainActivity.class));
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void initView() {
        int resId = getColorResIdByDeviceId();
        View rootView = findViewById(R.id.rootview);
        rootView.setBackgroundColor(getResources().getColor(resId));

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView tea_os_version = (TextView) findViewById(R.id.tea_os_version);

        update_process_sucess_text = (TextView) findViewById(R.id.update_process_sucess_text);
        update_process_success_rel = (RelativeLayout) findViewById(R.id.update_process_success_rel);
        update_process_rel = (RelativeLayout) findViewById(R.id.update_process_rel);

        // Expects a DeviceVersionObj under the extra key FirmwareInfo. The version label falls
        // back to 1.0 when its ver field is null or empty.
        DeviceVersionObj mDeviceVersionObj = (DeviceVersionObj) getIntent().getSerializableExtra("FirmwareInfo");
        String firmwareVersion = mDeviceVersionObj.ver;
        if (!TextUtils.isEmpty(firmwareVersion)) {
            tea_os_version.setText("Cha OS " + firmwareVersion);
        } else {
            tea_os_version.setText("Cha OS " + "1.0");
        }
        tv_timeleft = (TextView) findViewById(R.id.tv_timeleft);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void afterInitView() {
        setStatusBarColorByDeviceType();
        // Built from the app's external files directory plus the folder and file names held in
        // MConfig.
        String binFilePath = getExternalFilesDir(null).getAbsolutePath() + "/" + MConfig.OAD_Bin_Path + "/" + MConfig.OAD_Bin_Name;
        showProgressDialog(getString(R.string.init_oad), false);//持续加载，不可关闭
        // From here on, results arrive only through the OADListener callbacks below.
        oadManager.begin(binFilePath, targetMac);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while the update runs
    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public void failed() {
        // Stops the manager before showing the dialog, so no further transfer work runs after the
        // link drops mid-update.
        oadManager.stopOAD();
        application.addLog("---固件更新失败,中途断线----");
        LogUtils.e("----333333333------");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                dialog = new MyDialog(FirmwareUpdateActivity.this);
                dialog.setTitle("");
                dialog.setContent(getString(R.string.firmware_update_failed));
                dialog.setLeftButtonText(getString(R.string.warning_sure));
                dialog.setRightButtonText("");
                dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialog = null;
                        application.bleDevice.setIsOADing(false);
                        application.bleDevice.remove();
                        application.mainService.startScanToConnect();
                        startActivity(new Intent(mContext, MainActivity.class));
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onUpdatingProgress(final float progress, final int secondLeft) {
        // Skips reports that arrive before initView has found the progress bar.
        if (mProgressBar == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // Runs on every report, so the init dialog closes as soon as progress starts
                // arriving.
                dismissProgressDialog();
                // Progress is a fraction scaled to percent, so 0.42 becomes 42. For the time,
                // secondLeft 125 gives min 2 and sec 5, shown as 02:05.
                mProgressBar.setProgress((int) (progress * 100));
                int min = secondLeft / 60;
                int sec = secondLeft % 60;
                String timeLeft = String.format("%02d:%02d", min, sec);
                // The about_time_left string is used as a format with the mm:ss text as its
                // argument.
                tv_timeleft.setText(String.format(getString(R.string.about_time_left), timeLeft));
            }
        });
    }

    @Override
    public void onComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new MyDialog(FirmwareUpdateActivity.this);
                dialog.setTitle("");
                dialog.setContent(getString(R.string.update_complete_charge_to_reset));
                dialog.setLeftButtonText(getString(R.string.warning_sure));
                dialog.setRightButtonText("");
                dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialog = null;
                        // The manager stays active while the completion dialog is shown and is
                        // stopped only here, before the same exit steps as the failure paths.
                        oadManager.stopOAD();
                        application.bleDevice.setIsOADing(false);
                        application.bleDevice.remove();
                        application.mainService.startScanToConnect();
                        startActivity(new Intent(mContext, MainActivity.class));
                    }
                });
                dialog.show();
            }
        });
    }
}
