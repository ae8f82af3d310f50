/*
 * Shows the available firmware version and its release notes, and drives the first half of a
 * firmware upgrade. Tapping the update button checks storage permission, the connection and the
 * battery level. After the user confirms, it switches the device into OAD mode, reboots it and
 * scans for the same MAC advertising in OAD mode. Once that device is found, the firmware file is
 * downloaded and the update screen opens with the same version object. The readingBattery flag
 * stops overlapping battery queries, and the OAD flags on the application's bleDevice decide how
 * leaving the screen is handled.
 */
package com.misalin.teabuddy.ui.activity.firmware_update;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.client.scan.BLEScanResult;
import com.mimenix.okble.client.scan.DeviceScanCallBack;
import com.mimenix.okble.client.scan.OKBLEScanManager;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.callback.BatteryCallBack;
import com.misalin.teabuddy.ble.callback.SetOADModeCallBack;
import com.misalin.teabuddy.object.DeviceVersionObj;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.One_Permission_Popwindow;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

public class FirmwareInfoActivity extends BaseAPPActivity {
    /**
     * Version details passed in under the "FirmwareInfo" extra; used for the display and the
     * download URL, and handed on to the update screen.
     */
    DeviceVersionObj deviceVersionObj;
    /**
     * When true, the back arrow is hidden and the back key is ignored, so the user cannot leave
     * before updating.
     */
    boolean must_update;
    TextView one_text_line;

    OKBLEScanManager scanManager;
    MyDialog resetDialog;

    /**
     * Bound device MAC converted to upper case, compared against scan results to recognise the
     * same device once it restarts in OAD mode.
     */
    String targetMac;

    /**
     * Set while a battery query is in flight so repeated taps send only one query; every success,
     * failure and timeout path clears it.
     */
    boolean readingBattery;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_firmwareinfo);
    }

    @Override
    public void beforeInitView() {
        targetMac = MyUtils.macStringToUpper(mySharedPreferences.getuserDeviceMac());
        // The scan manager is created and wired here, before any click can start a scan; onDestroy
        // stops it.
        scanManager = new OKBLEScanManager(this);
        scanManager.setScanCallBack(scanCallBack);

        Intent intent = getIntent();
        // The caller must supply this extra, because initView reads its fields directly.
        deviceVersionObj = (DeviceVersionObj) intent.getSerializableExtra("FirmwareInfo");
        must_update = intent.getBooleanExtra("must_update", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        scanManager.stopScan();
        super.onDestroy();
    }

    @Override
    public void initView() {
        int colorResId = getColorResIdByDeviceId();
        findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(colorResId));

        one_text_line = (TextView) findViewById(R.id.one_text_line);
        one_text_line.setOnClickListener(this);
        LinearLayout left_title_line = (LinearLayout) (findViewById(R.id.left_title_line));
        left_title_line.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the arrow's space in the title bar while removing the
        // way back.
        if (must_update) {
            left_title_line.setVisibility(View.INVISIBLE);
        }
        RelativeLayout main_title_id = (RelativeLayout) (findViewById(R.id.main_title_id));

        ImageView left_title_icon = (ImageView) (findViewById(R.id.left_title_icon));
        left_title_icon.setVisibility(View.VISIBLE);
        ImageView right_title_icon = (ImageView) (findViewById(R.id.right_title_icon));
        right_title_icon.setVisibility(View.GONE);
        TextView title_name_id = (TextView) (findViewById(R.id.title));
        title_name_id.setVisibility(View.VISIBLE);
        title_name_id.setText(getString(R.string.firmware_update));
        title_name_id.setTextColor(getResources().getColor(R.color.white));
        View title_line_id = findViewById(R.id.title_line_id);
        title_line_id.setVisibility(View.GONE);



        TextView tea_os_version = (TextView) (findViewById(R.id.tea_os_version));
        TextView text_db_size = (TextView) (findViewById(R.id.text_db_size));
        TextView comment_content_id = (TextView) (findViewById(R.id.comment_content_id));

        String db_size = deviceVersionObj.downloadsize;
        String Tea_os_version = deviceVersionObj.ver;
        String comment_content_id_text = MyUtils.decodeUnicode(deviceVersionObj.content);
        // With no version string the screen shows a fixed "1.0", "0kb" and the default notes; the
        // received size and notes are only used when a version is present.
        if (!TextUtils.isEmpty(Tea_os_version)) {
            tea_os_version.setText("Cha OS " + Tea_os_version);
            text_db_size.setText(db_size);
            comment_content_id.setText(comment_content_id_text);

        } else {
            tea_os_version.setText("Cha OS " + "1.0");
            text_db_size.setText("0kb");
            comment_content_id.setText(getString(R.string.update_default_content));
        }

    }

    @Override
    public void afterInitView() {
        setStatusBarColorByDeviceType();
    }

    @Override
    public void onClickEvent(View v) {

        if (v.getId() == R.id.left_title_line) {
            finishRequest();
        } else if (v.getId() == R.id.one_text_line) {
            // 另外 读取电量 需要判断 是否具有读取SD卡的权限
            if (!isAllPermissionGrant()) {
                // The tap ends here, and the user must tap again after granting access.
                checkPermission();
                return;
            }


            // 2: 已连接
            if (application.bleDevice.getDeviceState() != 2) {
                showDialogToast(false, getString(R.string.please_connect_device_first));
                return;
            }
            if (readingBattery) {
                return;
            }
            readingBattery = true;
            application.bleDevice.sendQueryBatteryCmd(new BatteryCallBack() {
                @Override
                public void onSuccess(int battery) {
                    // Stored on the shared device object, and the check below reads it back from
                    // there together with batteryState.
                    application.bleDevice.battery = battery;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // batteryState 1: 充电中
                            if (application.bleDevice.battery < 50 && application.bleDevice.batteryState != 1) {
                                showDialogToast(false, getString(R.string.low_battery));
                            } else {
                                //弹出进入OAD升级的警告.
                                One_Permission_Popwindow canclebind_Popwindow = new One_Permission_Popwindow();
                                // The warning popup anchors on the update button; only confirm
                                // continues, and cancel does nothing.
                                canclebind_Popwindow.showPopwindow(FirmwareInfoActivity.this, one_text_line, getString(R.string.device_update_warning_title), getString(R.string.warning_sure), getString(R.string.warning_cancel), new One_Permission_Popwindow.CallBackPayWindow() {
                                    @Override
                                    public void handleCallBackSure() {
                                        // 先发送OAD模式命令, 成功后重启设备并扫描OAD模式的目标设备
                                        application.addLog("------点击确定OAD,发送OAD模式命令-------");

                                        showProgressDialog(getString(R.string.loading), -1);

                                        application.bleDevice.sendSetOADModeCmd(true, new SetOADModeCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                ViseLog.e("------ 提示需要插电复位-------");
                                                application.addLog("------OAD准备页面中,设备模式切换成功 提示需要插电复位-------");
                                                // Reboot is sent as soon as the mode switch
                                                // succeeds, and the dialog then asks the user to
                                                // power-cycle the device so it comes back in OAD
                                                // mode.
                                                application.bleDevice.sendReboot();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        resetDialog = new MyDialog(FirmwareInfoActivity.this, getString(R.string.charge_to_reset_to_oad));
                                                        resetDialog.show();
                                                    }
                                                });

                                                // 标记OAD中, 退出页面时会弹出警告
                                                application.bleDevice.setIsOADing(true);

                                                // The scan starts one second later on the main
                                                // thread, through the button view's handler, giving
                                                // the reboot that second before scanning begins.
                                                one_text_line.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        scanManager.startScan();
                                                    }
                                                }, 1000);
                                            }

                                            @Override
                                            public void onFailed() {
                                                // Failure and timeout are handled the same way: the
                                                // progress dialog closes and the update is reported
                                                // failed, with no reboot or scan.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        showDialogToast(false, getString(R.string.firmware_update_failed));
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onOverTime() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        showDialogToast(false, getString(R.string.firmware_update_failed));
                                                    }
                                                });
                                            }
                                        });

                                    }

                                    @Override
                                    public void handleCallBackCancel() {

                                    }
                                });


                            }
                            // Cleared on the UI thread after either branch, so a new tap is
                            // accepted once the toast or the warning is shown.
                            readingBattery = false;
                        }
                    });
                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogToast(false, getString(R.string.battery_read_failed));
                        }
                    });
                    readingBattery = false;
                }

                @Override
                public void onOverTime() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogToast(false, getString(R.string.battery_read_failed));
                        }
                    });

                    readingBattery = false;
                }
            });

        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely during a forced update.
        if (must_update) {
            return;
        }
        finishRequest();
    }

    /**
     * If an OAD run has been marked as started, leaving needs confirmation in a popup. Otherwise,
     * when the device reports it is in OAD mode, mainService.changeDevice is called before the
     * screen closes.
     */
    public void finishRequest() {
        if (application.bleDevice.getIsOADing()) {
            One_Permission_Popwindow canclebind_Popwindow = new One_Permission_Popwindow();
            canclebind_Popwindow.showPopwindow(FirmwareInfoActivity.this, one_text_line, getString(R.string.device_update_exit_warning_title), getString(R.string.warning_sure), getString(R.string.warning_cancel), new One_Permission_Popwindow.CallBackPayWindow() {
                @Override
                public void handleCallBackSure() {
                    finish();
                }

                @Override
                public void handleCallBackCancel() {

                }
            });
        } else {
            if (application.bleDevice.getInOADMode()) {
                application.mainService.changeDevice();
            }
            finish();
        }
    }

    /**
     * Downloads the bin from the version URL to the fixed OAD path and file name. On success it
     * waits three seconds, closes the progress dialog, passes the same version object to
     * FirmwareUpdateActivity and finishes, so back does not return here.
     */
    public void downFirmwareFile() {
        LogUtils.e("------downFirmwareFile-----");
        MyHttpUtil.download(deviceVersionObj.url, MConfig.OAD_Bin_Path, MConfig.OAD_Bin_Name, new MyHttpUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                // Posted through the button view so the hand-off runs on the main thread after the
                // 3000 ms delay.
                one_text_line.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Intent intent = new Intent(FirmwareInfoActivity.this, FirmwareUpdateActivity.class);
                        intent.putExtra("FirmwareInfo", deviceVersionObj);
                        startActivity(intent);
                        finish();
                    }
                }, 3000);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showDialogToast(false, getString(R.string.firmware_update_failed));
                    }
                });

            }
        });
    }

    /**
     * Registered in beforeInitView. Scanning starts only after the reboot command, and ends when
     * the target is found or the screen is destroyed.
     */
    DeviceScanCallBack scanCallBack = new DeviceScanCallBack() {


        @Override
        public void onStartSuccess() {

        }

        @Override
        public void onBLEDeviceScan(BLEScanResult scanResult, int rssi) {
            BluetoothDevice bluetoothDevice = scanResult.getBluetoothDevice();
            if (bluetoothDevice == null) return;
            String deviceName = bluetoothDevice.getName();
            if (deviceName == null) return;
            if (deviceName.contains("TeaBuddy")) {//过滤出我们设备名称所包含的关键词
                SparseArray<byte[]> sparseArray = scanResult.getManufacturerSpecificData();
                if (sparseArray != null && sparseArray.size() > 0) {
                    String hex = OKBLEDataUtils.BytesToHexString(sparseArray.valueAt(0));
                    LogUtils.e("222222222", "扫描到设备 mac:" + bluetoothDevice.getAddress() + " targetMac:" + targetMac + "  " + bluetoothDevice.getName() + " " + hex);
                    if (hex.startsWith("00")) {//判断包头
                        ViseLog.e("扫描到 OAD模式 mac:%s", scanResult.getMacAddress());
                        // Only the bound device's MAC ends the scan; other devices in OAD mode are
                        // logged and skipped.
                        if (targetMac.equals(scanResult.getMacAddress())) {
                            scanManager.stopScan();
                            ViseLog.e("扫描到 目标设备,停止扫描,准备进入OAD", scanResult.getMacAddress());
                            application.addLog("------扫描到OAD模式的目标设备,停止扫描,下载bin文件准备进入OAD-------");
                            resetDialog.dismiss();
                            // Scan callbacks may arrive off the main thread, so the progress
                            // dialog is shown through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(getString(R.string.reading_oad_data), -1);
                                }
                            });

                            // 下载固件bin文件
                            downFirmwareFile();
                        }
                    } else if (hex.startsWith("01")) {
                    }

                }
            }

        }

        @Override
        public void onFailed(int failedCode) {
        }
    };

    /**
     * 检查是否 需要动态请求权限 主要是读写权限的请求
     */
    private void checkPermission() {

        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(mContext, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Storage, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        }

    }


    /**
     * True only when external storage write and read are both granted.
     */
    public boolean isAllPermissionGrant() {
        return PermissionUtils.isGranted(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE

        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the permission screen returns its exit result, this screen closes too; any other
        // result leaves it open so the user can tap update again.
        if (requestCode == RequestPermissionActivity.Request_Code) {
            if (resultCode == RequestPermissionActivity.Result_Code_Exit) {
                finish();
            }
        }
    }

}
