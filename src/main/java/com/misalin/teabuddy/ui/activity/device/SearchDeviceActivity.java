/*
 * Runs the Bluetooth LE pairing flow. It scans for a fixed window and keeps nearby devices that
 * pass signal, name, optional type and already-bound filters. It connects to the strongest one,
 * asks it to signal, lets the user name it and posts the binding to the server. The field step
 * picks the visible layout through updateStep: 0 searching, 1 not found, 2 found, 3 several found,
 * 4 alias editing. Two Runnables posted on layout_searching drive timing: delayRunnable judges the
 * results when the scan ends, and connectOverTimeRunnable drops a device that fails to connect and
 * tries the next. AppStateMonitor callbacks pause or restart the search when network, Bluetooth or
 * location change.
 */
package com.misalin.teabuddy.ui.activity.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.client.scan.BLEScanResult;
import com.mimenix.okble.client.scan.DeviceScanCallBack;
import com.mimenix.okble.client.scan.OKBLEScanManager;
import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.DeviceVersionCallBack;
import com.misalin.teabuddy.ble.callback.FindDeviceCMDCallBack;
import com.misalin.teabuddy.message_event.ChangeDeviceEvent;
import com.misalin.teabuddy.object.DeviceInfoObj;
import com.misalin.teabuddy.object.DeviceListJson;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.customViews.AppStateDialog;
import com.misalin.teabuddy.ui.customViews.DeviceLowBatteryDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.AppStateMonitor;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现设备
 *
 */

public class SearchDeviceActivity extends BaseScreenAdapterActivity implements OKBLEDeviceListener, AppStateMonitor.AppStateCallback {


    /**
     * Created in initView with ScanDuration and scanCallBack, and stopped both by delayRunnable
     * and in onDestroy.
     */
    OKBLEScanManager scanManager;

    EditText edit_name;

    View layout_searching;
    View layout_edit;
    View layout_find;
    View layout_multi;
    View layout_not_found;

    View layout_no_device;
    View layout_ca;
    View layout_da;
    View layout_ea;

    ImageView imageview_light;
    ImageView imageview_ca_2;
    ImageView imageview_da_2;
    ImageView imageview_ea_2;

    /**
     * Milliseconds. It is used both as the scan length and as the delay for delayRunnable, so
     * results are judged when the scan window closes.
     */
    final int ScanDuration = 5000;

    /**
     * Keyed by MAC address, so repeated advertisements from one device are stored once and the
     * first result seen is kept. It is cleared at each new search, and entries are removed as
     * devices fail or are skipped.
     */
    Map<String, BLEScanResult> scanResultList;//扫描到的设备列表

    /**
     * The device currently being connected or shown. connectForeach replaces it, and on a
     * successful bind it is handed to application.bleDevice.
     */
    MyDevice bleDevice;

    MyDialog bluetoothDisableDialog;

    AppStateDialog appStateDialog;

    /**
     * Stays null unless a valid allowDevice value is stored. When set, the scan only accepts
     * device names that contain it.
     */
    String filterDeviceType;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_search_device);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the state rows while the readiness dialog is open, since the user may have
        // changed settings while away.
        if (appStateDialog != null && appStateDialog.isShowing()) {
            appStateDialog.resetStateUI();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the scan and the animation and detaches the listener. It also cancels both pending
        // Runnables so none of them runs against this finished activity.
        super.onDestroy();
        stopSearchingAnimation();
        scanManager.stopScan();
        if (bleDevice != null) {
            bleDevice.removeDeviceListener(this);
        }
        layout_searching.removeCallbacks(connectOverTimeRunnable);
        layout_searching.removeCallbacks(delayRunnable);
        AppStateMonitor.getInstance(mContext).removeStateCallback(this);
    }

    @Override
    public void beforeInitView() {
        String allowDevice = mySharedPreferences.getAllowDevice();
        if (MyUtils.isValidString(allowDevice)) {
            filterDeviceType = allowDevice;
        }
    }

    @Override
    public void initView() {

        setStatusBarColor(R.color.white);

        // The scan manager is built here, before afterInitView starts it.
        scanManager = new OKBLEScanManager(SearchDeviceActivity.this);
        scanManager.setScanDuration(ScanDuration);
        scanManager.setScanCallBack(scanCallBack);//附近设备

        // Both maps are created before getBondedDevices runs, so its asynchronous response always
        // has a map to fill.
        scanResultList = new HashMap<>();  //搜索结果
        bondedDeviceList = new HashMap<>();  //已经绑定过的设备 ，不能再搜索到

        imageview_ca_2 = (ImageView) findViewById(R.id.imageview_ca_2);
        imageview_da_2 = (ImageView) findViewById(R.id.imageview_da_2);
        imageview_ea_2 = (ImageView) findViewById(R.id.imageview_ea_2);

        layout_ca = findViewById(R.id.layout_ca);
        layout_da = findViewById(R.id.layout_da);
        layout_ea = findViewById(R.id.layout_ea);

        edit_name = (EditText) findViewById(R.id.edit_name);
        layout_edit = findViewById(R.id.layout_edit);
        layout_find = findViewById(R.id.layout_find);
        layout_multi = findViewById(R.id.layout_multi);
        layout_not_found = findViewById(R.id.layout_not_found);
        layout_searching = findViewById(R.id.layout_searching);

        layout_no_device = findViewById(R.id.layout_no_device);
        layout_no_device.setOnClickListener(this);

        findViewById(R.id.btn_retry).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_retry2).setOnClickListener(this);
        findViewById(R.id.btn_back2).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.btn_back3).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);


        // Starts on the searching layout whatever the later step turns out to be.
        layout_edit.setVisibility(View.GONE);
        layout_find.setVisibility(View.GONE);
        layout_multi.setVisibility(View.GONE);
        layout_not_found.setVisibility(View.GONE);
        layout_searching.setVisibility(View.VISIBLE);

        //获取已经绑定的设备
        if (MyUtils.hasNetwork(mContext)) {
            // Skipped when offline; onNetworkStateChanged fetches the list once the network
            // returns and dataSuccess is still false.
            getBondedDevices();
        }
    }

    @Override
    public void afterInitView() {
        // Registers for state changes before the readiness check, so later changes in network,
        // Bluetooth or location reach this activity.
        AppStateMonitor.getInstance(mContext).addStateCallback(this);
        if (!AppStateMonitor.getInstance(mContext).isAllReady()) {
            // The search waits until the dialog is dismissed, when startSearching runs if
            // everything is ready.
            showAppStateDialog();
            return;
        }
        step = 0;
        updateStep();
        scanResultList.clear();
        scanManager.startScan();
        // Removing before posting leaves at most one pending delayRunnable, so two scan windows
        // never both judge the results.
        layout_searching.removeCallbacks(delayRunnable);
        layout_searching.postDelayed(delayRunnable, ScanDuration);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_back2:
                finish();
                break;
            case R.id.btn_back3:
                // Disconnects the candidate device before leaving, unlike the other back buttons,
                // which are used before any connection.
                if (bleDevice != null) {
                    bleDevice.remove();
                }
                finish();
                break;
            case R.id.btn_retry:
            case R.id.btn_retry2:
                step = 0;
                updateStep();
                scanResultList.clear();
                scanManager.startScan();
                layout_searching.removeCallbacks(delayRunnable);
                layout_searching.postDelayed(delayRunnable, ScanDuration);
                break;
            case R.id.btn_sure:
                // Moves from the flashing-device screen to alias editing, which also fills in a
                // default alias.
                step = 4;
                updateStep();
                break;
            case R.id.btn_change:  //切换设备
                // Tells the current device to stop signalling, then drops it from the results so
                // connectForeach picks the next strongest one. When none remain, a fresh scan
                // starts.
                bleDevice.sendFindDeviceCmd(false, null);  //停止寻找我

                scanResultList.remove(bleDevice.getMacAddress());
                bleDevice.remove();

                if (scanResultList.size() > 0) {
                    connectForeach();
                } else {
                    step = 0;
                    updateStep();
                    scanResultList.clear();
                    scanManager.startScan();
                    layout_searching.removeCallbacks(delayRunnable);
                    layout_searching.postDelayed(delayRunnable, ScanDuration);
                }
                break;
            case R.id.btn_complete:
                // An alias that MyUtils.isValidString rejects blocks binding with a toast.
                if (!MyUtils.isValidString(edit_name.getText().toString())) {
                    ToastUtils.showToast(mContext, getString(R.string.please_input_device_alias), 2000);
                    return;
                }


                LogUtils.e("------ 发送停止找我");
                // The stop-signal command is sent before the bind request; bindDevice then works
                // on the same bleDevice.
                bleDevice.sendFindDeviceCmd(false, null);  //停止寻找我
                bindDevice();   //开始绑定
                break;
            case R.id.btn_exit:
                finish();
                break;
            case R.id.layout_no_device:
                finish();
                break;
        }

    }

    /**
     * 扫描动画
     */
    private void startSearchingAnimation() {
        ImageView imageview_signal = (ImageView) findViewById(R.id.imageview_signal);
        // The cast requires the signal image to hold an AnimationDrawable, such as one from an
        // animation-list resource; any other drawable throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageview_signal.getDrawable(); //获取当前ImageView显示的drawable对象
        animationDrawable.start();
    }

    private void stopSearchingAnimation() {
        ImageView imageview_signal = (ImageView) findViewById(R.id.imageview_signal);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageview_signal.getDrawable(); //获取当前ImageView显示的drawable对象
        animationDrawable.stop();
    }

    private void showSearchingUI() {
        startSearchingAnimation();

        layout_edit.setVisibility(View.GONE);
        layout_find.setVisibility(View.GONE);
        layout_multi.setVisibility(View.GONE);
        layout_not_found.setVisibility(View.GONE);
        layout_searching.setVisibility(View.VISIBLE);

    }

    /**
     * Holds the current screen state read by updateStep. The Bluetooth and location handlers
     * compare it with 4 so they leave the alias screen alone.
     */
    int step = 0;

    private void updateStep() {

        switch (step) {
            case 0:       //搜索中
                // Drops any device left from the previous round so a new search begins
                // disconnected.
                if (bleDevice != null) {
                    bleDevice.remove();
                }
                showSearchingUI();
                scanResultList.clear();
                break;
            case 1:  //未搜索到
                startSearchingAnimation();
                layout_edit.setVisibility(View.GONE);
                layout_find.setVisibility(View.GONE);
                layout_multi.setVisibility(View.GONE);
                layout_not_found.setVisibility(View.VISIBLE);
                layout_searching.setVisibility(View.GONE);
                break;
            case 2:   //寻找我
                startSearchingAnimation();

                layout_edit.setVisibility(View.GONE);
                layout_find.setVisibility(View.VISIBLE);
                layout_multi.setVisibility(View.GONE);
                layout_not_found.setVisibility(View.GONE);
                layout_searching.setVisibility(View.GONE);
                // Requires a non-null bleDevice. The device type decides which picture and light
                // animation are shown; for a type matching no branch, imageview_light keeps
                // whatever it held before.
                if (this.bleDevice.getDeviceType() == DeviceType.T_Cup) {
                    imageview_light = (ImageView) findViewById(R.id.imageview_ca);
                    layout_da.setVisibility(View.GONE);
                    layout_ea.setVisibility(View.GONE);
                    layout_ca.setVisibility(View.VISIBLE);
                    imageview_ca_2.setVisibility(View.VISIBLE);
                    imageview_da_2.setVisibility(View.GONE);
                    imageview_ea_2.setVisibility(View.GONE);
                } else if (this.bleDevice.getDeviceType() == DeviceType.T_Master ||
                        this.bleDevice.getDeviceType() == DeviceType.T_Master_Pro
                        || this.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                    imageview_light = (ImageView) findViewById(R.id.imageview_da);
                    layout_ca.setVisibility(View.GONE);
                    layout_ea.setVisibility(View.GONE);
                    layout_da.setVisibility(View.VISIBLE);
                    imageview_ca_2.setVisibility(View.GONE);
                    imageview_da_2.setVisibility(View.VISIBLE);
                    imageview_ea_2.setVisibility(View.GONE);
                } else if (this.bleDevice.getDeviceType() == DeviceType.T_Nova || this.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk) {//Tea Nova
                    imageview_light = (ImageView) findViewById(R.id.imageview_ea);
                    layout_ca.setVisibility(View.GONE);
                    layout_da.setVisibility(View.GONE);
                    layout_ea.setVisibility(View.VISIBLE);
                    imageview_ca_2.setVisibility(View.GONE);
                    imageview_da_2.setVisibility(View.GONE);
                    imageview_ea_2.setVisibility(View.VISIBLE);
                }
                AnimationDrawable animationDrawable = (AnimationDrawable) imageview_light.getDrawable(); //获取当前ImageView显示的drawable对象
                animationDrawable.start();
                break;
            case 3:   //找到多台设备
                startSearchingAnimation();

                layout_edit.setVisibility(View.GONE);
                layout_find.setVisibility(View.GONE);
                layout_multi.setVisibility(View.VISIBLE);
                layout_not_found.setVisibility(View.GONE);
                layout_searching.setVisibility(View.GONE);
                break;
            case 4:  //修改设备别名
                stopSearchingAnimation();

                layout_edit.setVisibility(View.VISIBLE);
                layout_find.setVisibility(View.GONE);
                layout_multi.setVisibility(View.GONE);
                layout_not_found.setVisibility(View.GONE);
                layout_searching.setVisibility(View.GONE);

                // Starts from the cup label, then switches by device type. T_Master, T_Master_Pro
                // and T_Master_2_3 share one label.
                String alias = getString(R.string.device_type_1);
                DeviceType deviceType = this.bleDevice.getDeviceType();
                if (deviceType == DeviceType.T_Cup) {
                    alias = getString(R.string.device_type_1);
                } else if (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
                    alias = getString(R.string.device_type_2);
                } else if (deviceType == DeviceType.T_Nova) {
                    alias = getString(R.string.device_type_3);
                } else if (deviceType == DeviceType.T_SpaceWalk) {
                    alias = getString(R.string.device_type_4);
                }
                String name = mySharedPreferences.getuserName();
                LogUtils.e("---- userName:" + name);
                if (!MyUtils.isValidString(name)) {
                    name = mySharedPreferences.getUserPhonenum();
                }
                // Falls back to the phone number when no user name is stored. With a value N and a
                // master device, a Chinese locale gives N的 followed by the device_type_2 text, and
                // other locales give N’s followed by it.
                if (MyUtils.isValidString(name)) {
                    if (MyUtils.isChineseLanguage(mContext)) {
                        alias = String.format("%s的%s", name, alias);
                    } else {
                        alias = String.format("%s’s %s", name, alias);
                    }
                }
                LogUtils.e("alias:" + alias);
                edit_name.setText(alias);
                // Puts the cursor at the end so the user can edit the suggested alias directly.
                edit_name.setSelection(edit_name.getText().length());

                //获取该mac 对应的 设备名称
                getHistoryAlias();


                break;
        }

    }

    /**
     * 电量低提示不能绑定
     */

    private void showLowBatteryDialog(String deviceType) {

        // Dismissing this dialog finishes the activity, so a low battery ends the whole pairing
        // flow.
        DeviceLowBatteryDialog deviceLowBatteryDialog = new DeviceLowBatteryDialog(this, deviceType);
        deviceLowBatteryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        deviceLowBatteryDialog.show();

    }

    /**
     * 连接扫描结果中信号最强的设备
     */

    private void connectForeach() {
        // Requires a non-empty scanResultList, since get(0) throws on an empty list; every caller
        // checks the size first.
        showSearchingUI();
        LogUtils.e("connectForeach size: " + scanResultList.size());

        ArrayList<BLEScanResult> scanResults = new ArrayList<>(scanResultList.values());
        BLEScanResult minResult = scanResults.get(0);
        for (BLEScanResult result : scanResults) {
            // Picks the smallest absolute RSSI, which is the strongest signal. For example,
            // between -45 and -70, 45 is less than 70, so the -45 device is chosen.
            if (Math.abs(result.getRssi()) < Math.abs(minResult.getRssi())) {
                minResult = result;
            }
        }
        bleDevice = new MyDevice(getApplication(), minResult.getMacAddress());
        bleDevice.setBleScanResult(minResult);
        bleDevice.addDeviceListener(this);
        bleDevice.connect(true);
        // If onConnected does not cancel this within 10 seconds, connectOverTimeRunnable drops the
        // device and moves on.
        layout_searching.postDelayed(connectOverTimeRunnable, 1000 * 10);  //10秒后如果不能连接 ，断开，删除。
    }

    private void showBluetoothDisableDialog() {
        // Built once and reused, so later calls only show it again.
        if (bluetoothDisableDialog == null) {
            bluetoothDisableDialog = new MyDialog(this);
            bluetoothDisableDialog.setTitle("");
            bluetoothDisableDialog.setContent(getString(R.string.please_make_bluetooth_on));
            bluetoothDisableDialog.setLeftButtonText(getString(R.string.go_to_setting));
            bluetoothDisableDialog.setRightButtonText("");
            bluetoothDisableDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                }
            });
        }
        bluetoothDisableDialog.show();
    }

    private void requestPermission() {
        Intent intent = new Intent(mContext, RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_qrcode));
        intent.putExtra(RequestPermissionActivity.Extra_Request_Location, true);
        startActivityForResult(intent, RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    private boolean isAllPermissionGranted() {
        // Returns true when either coarse or fine location permission is granted.
        return PermissionUtils.isGranted("android.permission.ACCESS_COARSE_LOCATION")
                || PermissionUtils.isGranted("android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission screen returns Result_Code_Exit when the user chose to exit, and this
        // activity closes with it.
        if (requestCode == RequestPermissionActivity.Request_Code && resultCode == RequestPermissionActivity.Result_Code_Exit) {
            finish();
        }
    }


    DeviceScanCallBack scanCallBack = new DeviceScanCallBack() {

        @Override
        public void onStartSuccess() {

        }

        @Override
        public void onFailed(int errorCode) {

        }

        @Override
        public void onBLEDeviceScan(BLEScanResult result, int rssi) {
            // 过滤
            if (Math.abs(rssi) > 80) {
                return;
            }
            String name = result.getBluetoothDevice().getName();
            if (name == null)
                return;
            // Both TeaBuddy2. and TeaBuddy3.0 contain TeaBuddy, so a name passes exactly when it
            // contains TeaBuddy.
            if (!name.contains("TeaBuddy") && !name.contains("TeaBuddy2.") && !name.contains("TeaBuddy3.0")) {   //过滤TeaBuddy设备
                return;
            }
            if (filterDeviceType != null && !result.getBluetoothDevice().getName().contains(filterDeviceType)) {
                return;
            }
            String mac = result.getMacAddress();
            // bondedDeviceList keys are uppercased MACs from the server. A device already bound is
            // ignored here, so it never becomes a candidate.
            if (bondedDeviceList.containsKey(mac)) {  //不能绑定此设备
                return;
            }

            if (mac != null) {
                // Keeps the first result seen for each MAC and does not replace it with later,
                // possibly stronger readings.
                if (!scanResultList.containsKey(mac)) {
                    scanResultList.put(mac, result);
                    LogUtils.e("---- 添加：" + scanResultList.size() + "  " + result.getBluetoothDevice().getName() + "  rssi:" + rssi);
                }
            }
        }
    };


    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {

            scanManager.stopScan();
            LogUtils.e("scanResultList.size():" + scanResultList.size());
            // Zero results shows the not-found screen, one result gets a battery check, and more
            // than one goes straight to the strongest device.
            if (scanResultList.size() == 0) {
                step = 1;
                updateStep();
            } else if (scanResultList.size() == 1) {   //判断电量


                BLEScanResult result = new ArrayList<>(scanResultList.values()).get(0);
                SparseArray<byte[]> specificData = result.getManufacturerSpecificData();
                if (specificData != null && specificData.size() > 0) {
                    byte[] manuData = specificData.valueAt(0);
                    // Only 8-byte manufacturer data from the first entry is read, and its byte at
                    // index 7 is taken as the battery state. A value of 0 blocks binding; anything
                    // else, or any other data length, connects normally.
                    if (manuData.length == 8) {
                        byte batteryByte = manuData[7];
                        LogUtils.e("--- batteryState:" + (int) batteryByte);
                        if (batteryByte == 0) {  //不能绑定
                            String devicename = result.getBluetoothDevice().getName();
                            String deviceType = getString(R.string.device_type_0);
                            // The name picks the label for the dialog. 3.0Li is tested before 3.0
                            // because any name containing 3.0Li also contains 3.0.
                            if (devicename.contains("1.3")) {
                                deviceType = getString(R.string.device_type_1);
                            } else if (devicename.contains("2.")) {
                                deviceType = getString(R.string.device_type_2);
                            } else if (devicename.contains("3.0Li")) {
                                deviceType = getString(R.string.device_type_4);
                            } else if (devicename.contains("3.0")) {
                                deviceType = getString(R.string.device_type_3);
                            }
                            showLowBatteryDialog(deviceType);
                        } else {
                            connectForeach();   //连接设备
                        }
                    } else {
                        connectForeach();   //连接设备

                    }
                } else {   //没有厂商数据，不判断电量
                    connectForeach();   //连接设备

                }

            } else if (scanResultList.size() > 1) {
                connectForeach();   //连接设备
            }
        }
    };

    private Runnable connectOverTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops the device that failed to connect in time and tries the next strongest one.
            // With no results left, it goes back to step 0 and rescans.
            scanResultList.remove(bleDevice.getMacAddress());
            bleDevice.remove();

            if (scanResultList.size() > 0) {
                connectForeach();
            } else {
                step = 0;
                updateStep();
                scanResultList.clear();
                scanManager.startScan();
                layout_searching.removeCallbacks(delayRunnable);
                layout_searching.postDelayed(delayRunnable, ScanDuration);
            }
        }
    };

    /**
     * Left empty so the back key does nothing; the user leaves through the screen's own buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /*---以下覆写 OKBLE LIB 连接状态回调---*/
    @Override
    public void onConnected(String bleDeviceMACStr) {
        // Cancels the 10-second timeout because the connection succeeded.
        layout_searching.removeCallbacks(connectOverTimeRunnable);
        step = 2;
        // updateStep changes views, so it is posted to the UI thread in case this callback arrives
        // on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(" ---- whta 3333");
                updateStep();
            }
        });
        bleDevice.enableNotify();
        // The find command is sent only after the version query succeeds. If the query fails or
        // times out, the device does not signal, and the flow gives no further response.
        bleDevice.sendQueryVersionCmd(new DeviceVersionCallBack() {
            @Override
            public void onSuccess(String version) {
                bleDevice.sendFindDeviceCmd(true, new FindDeviceCMDCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onOverTime() {

                    }
                });
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onOverTime() {

            }
        });


    }

    @Override
    public void onDisconnected(String bleDeviceMACStr) {

    }


    /*---以下覆写 OKBLE LIB  上传状态， 接收状态回调---------------------*/

    @Override
    public void onReceivedValue(String s, String s1, byte[] bytes) {

    }

    @Override
    public void onWriteValue(String s, String s1, byte[] bytes, boolean b) {

    }

    @Override
    public void onReadValue(String s, String s1, byte[] bytes, boolean b) {

    }

    @Override
    public void onNotifyOrIndicateComplete(String s, String s1, boolean b, boolean b1) {

    }

    @Override
    public void onReadBattery(String s, int i) {

    }


    /**
     * ************以下是设备绑定部分**************
     */

    private void bindDevice() {  //发起绑定
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> params = new HashMap<>();
        params.put("devicetype", bleDevice.getDeviceType().getName());
        // Strips the colons and lowercases the MAC, so AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
        params.put("mac", bleDevice.getMacAddress().replace(":", "").toLowerCase());
        params.put("alias", edit_name.getText().toString());
        String bluename = bleDevice.getBluetoothDeviceName();
        // Sends the literal text null when the device has no Bluetooth name.
        params.put("bluename", bluename == null ? "null" : bluename);
        ViseLog.e(params);
        MyHttpUtil.doPost(MConfig.server + "?type=newbinding&app_version=" + MyUtils.getAppVersionName(this), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                LogUtils.e("Nemo", "设备绑定结果：" + resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject result = new JSONObject(resp);
                                int rcode = result.optInt("rcode", 0);
                                // Only rcode 1 counts as success. Any other code, an empty reply
                                // or malformed JSON shows the bind-failed toast and keeps the user
                                // on the alias screen.
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject obj = result.optJSONObject("obj");

                                    String mac = obj.optString("mac", "");
                                    String deviceid = obj.optString("deviceid", "");

                                    mySharedPreferences.saveuserDeviceMac(mac);
                                    mySharedPreferences.saveuserDeviceId(deviceid);
                                    // 成功
                                    EventBus.getDefault().post(new ChangeDeviceEvent());

                                    // Disconnects the previously active device before making this
                                    // one the application's device.
                                    application.bleDevice.remove();
                                    application.bleDevice = bleDevice;
                                    ToastUtils.showToast(mContext, getString(R.string.device_bind_success), 1500);
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("ShowPaocha", true);
                                    intent.putExtra("BindDeviceSuccess", true);
                                    startActivity(intent);
                                    // The activity finishes before the main service is told to
                                    // switch devices; the service call uses only the application
                                    // object.
                                    finish(); // 完成绑定，更新设备，回到主页

                                    if (application.mainService != null) {
                                        application.mainService.changeConnectedDevice();
                                    }
                                } else {
                                    ToastUtils.showToast(mContext, getString(R.string.device_bind_failed), 1500);
                                }
                            } catch (JSONException e) {
                                ToastUtils.showToast(mContext, getString(R.string.device_bind_failed), 1500);
                            }
                        } else {
                            ToastUtils.showToast(mContext, getString(R.string.device_bind_failed), 1500);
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
                        ToastUtils.showToast(mContext, getString(R.string.device_bind_failed), 1500);
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(mContext, getString(R.string.device_bind_failed), 1500);
                    }
                });

            }
        });
    }

    /**
     * Maps each uppercased MAC to itself; the scan callback only checks the keys.
     */
    Map<String, String> bondedDeviceList;  //已经绑定过的设备 ，不能再搜索到

    private void getBondedDevices() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "getdevicelist");
        params.put("start", "0");
        // Requests only the first 50 bound devices, so a MAC beyond them is not filtered out.
        params.put("count", "50");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {

                Gson gson = new Gson();
                DeviceListJson deviceListJson;
                try {
                    deviceListJson = gson.fromJson(resp, DeviceListJson.class);
                } catch (JsonParseException e) {
                    // A reply that Gson cannot parse leaves dataSuccess unset, so a later network
                    // change fetches the list again.
                    return;
                }
                if (deviceListJson != null && Integer.valueOf(deviceListJson.rcode) == 1) {
                    // Marks the list as loaded so onNetworkStateChanged stops refetching it.
                    dataSuccess = true;
                    bondedDeviceList.clear();
                    for (DeviceInfoObj obj : deviceListJson.devicelist) {
                        String macUpper = MyUtils.macStringToUpper(obj.mac);
                        bondedDeviceList.put(macUpper, macUpper);
                    }
                    if (bondedDeviceList.size() > 0) {
                        // The callback may run off the UI thread, so the view change is posted to
                        // it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layout_no_device.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 检查设备、网络、定位、蓝牙、AppState是否满足搜索条件
     */

    private void showAppStateDialog() {
        // Any open state dialog is dismissed first, so at most one is showing.
        if (mContext == null)
            return;
        if (appStateDialog != null) {
            appStateDialog.dismiss();
            appStateDialog = null;
        }

        appStateDialog = new AppStateDialog(mContext);
        appStateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The search resumes only if every condition is met when the dialog closes;
                // otherwise the screen stays idle until another state change.
                if (AppStateMonitor.getInstance(mContext).isAllReady()) {
                    startSearching();
                }
            }
        });
        appStateDialog.show();
    }


    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if (isConnected && !dataSuccess) {
            getBondedDevices();
        }
        if (isConnected) {
            if (appStateDialog != null && appStateDialog.isShowing()) {
                appStateDialog.resetStateUI();
            }
        } else {
            // Losing the network cancels the pending scan verdict but keeps the current step,
            // unlike losing Bluetooth or location.
            layout_searching.removeCallbacks(delayRunnable);
            showAppStateDialog();
        }
    }


    @Override
    public void onBluetoothStateChanged(boolean isEnable) {
        if (isEnable) {
            if (appStateDialog != null && appStateDialog.isShowing()) {
                appStateDialog.resetStateUI();
            }
        } else {
            layout_searching.removeCallbacks(delayRunnable);
            // Below step 4 the flow goes back to searching and waits for the dialog. On the alias
            // screen only the pending scan verdict is cancelled.
            if (step < 4) {
                step = 0;
                updateStep();
                showAppStateDialog();
            }
        }
    }

    @Override
    public void onLocationServiceChanged(boolean isEnable) {
        if (isEnable) {
            if (appStateDialog != null && appStateDialog.isShowing()) {
                appStateDialog.resetStateUI();
            }
        } else {
            layout_searching.removeCallbacks(delayRunnable);
            if (step < 4) {
                step = 0;
                updateStep();
                showAppStateDialog();
            }
        }
    }

    private void startSearching() {
        // Only restarts from step 0, so a dialog closing on a later screen does not restart the
        // scan.
        if (step == 0) {
            updateStep();
            layout_searching.removeCallbacks(delayRunnable);
            layout_searching.postDelayed(delayRunnable, ScanDuration);
            scanResultList.clear();
            scanManager.startScan();
        }
    }

    //获取mac历史重命名称
    private void getHistoryAlias() {
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> params = new HashMap<>();
        params.put("type", "getLastName");
        params.put("mac", bleDevice.getMacAddress().replace(":", "").toLowerCase());
        // Uses the test server when TEST_Server is set; otherwise it swaps server2.php for
        // server.php in the normal server address.
        String serverurl = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        ViseLog.e(params);
        MyHttpUtil.doGet(serverurl, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                LogUtils.e("Nemo", "设备历史名称结果：" + resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject result = new JSONObject(resp);
                                int rcode = result.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    // getString throws when name is missing. The exception is
                                    // caught, and the default alias stays in place, as it does for
                                    // the literal value null.
                                    String historyAlias = result.getString("name");
                                    if (MyUtils.isValidString(historyAlias) && !historyAlias.equals("null")) {
                                        edit_name.setText(historyAlias);
                                        edit_name.setSelection(edit_name.getText().length());
                                    }
                                }
                            } catch (JSONException e) {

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

}
