/*
 * Runs as a bound, sticky Android service that keeps the saved BLE device connected and reports
 * its state to the rest of the app through EventBus. OKBLEScanManager scans for the saved MAC, the
 * scan callback stores the match on the shared application.bleDevice, and connectRunnable and
 * connectOverTimeRunnable on one Handler drive connecting and retrying. Once connected,
 * onConnected sends a batch of queries whose callbacks fill fields on the same shared device
 * object, while onReceivedValue decodes unsolicited frames by their header bytes, uploads logs to
 * the HTTP server and can reboot the device after a shake. The service also implements the voice
 * assistant's handler interfaces, turning spoken intents into device commands and spoken replies
 * through fakeAIUIText. Repeating work shares the one Handler and is removed again in stopConnect,
 * onDisconnected and onDestroy.
 */
package com.misalin.teabuddy.service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.client.scan.BLEScanResult;
import com.mimenix.okble.client.scan.DeviceScanCallBack;
import com.mimenix.okble.client.scan.OKBLEScanManager;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.mimenix.okble.common.OKBLEServiceModel;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ai.AIStatus;
import com.misalin.teabuddy.ai.AIStatusListener;
import com.misalin.teabuddy.ai.WakeupManager;
import com.misalin.teabuddy.ai.handler.BrewIntentHandler;
import com.misalin.teabuddy.ai.handler.BrewUpdateIntentHandler;
import com.misalin.teabuddy.ai.handler.ChangeMusicHandler;
import com.misalin.teabuddy.ai.handler.DeviceStatusHandler;
import com.misalin.teabuddy.ai.handler.FindDeviceHandler;
import com.misalin.teabuddy.ai.handler.LightHandler;
import com.misalin.teabuddy.ai.handler.ShutdownHandler;
import com.misalin.teabuddy.ai.handler.VolumeHandler;
import com.misalin.teabuddy.ai.handler.WakeupExitHandler;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.BatteryCallBack;
import com.misalin.teabuddy.ble.callback.BatteryStateCallBack;
import com.misalin.teabuddy.ble.callback.CupIsNullCallBack;
import com.misalin.teabuddy.ble.callback.DeviceAllStateCallBack;
import com.misalin.teabuddy.ble.callback.DeviceModeCallBack;
import com.misalin.teabuddy.ble.callback.DeviceVersionCallBack;
import com.misalin.teabuddy.ble.callback.FindDeviceCMDCallBack;
import com.misalin.teabuddy.ble.callback.HistoryLogCallBack;
import com.misalin.teabuddy.ble.callback.MusicIDCallBack;
import com.misalin.teabuddy.ble.callback.MusicStatusCallBack;
import com.misalin.teabuddy.ble.callback.SetMusicIDCallBack;
import com.misalin.teabuddy.ble.callback.TeaIdCallBack;
import com.misalin.teabuddy.ble.callback.TeaStatusCallBack;
import com.misalin.teabuddy.message_event.DeviceConnectedEvent;
import com.misalin.teabuddy.message_event.DeviceRingStateChangedEvent;
import com.misalin.teabuddy.message_event.DeviceStateChangedEvent;
import com.misalin.teabuddy.message_event.DownloadMusicInitResponseEvent;
import com.misalin.teabuddy.message_event.GetDeviceAllStateEvent;
import com.misalin.teabuddy.message_event.GetDeviceModeEvent;
import com.misalin.teabuddy.message_event.GetTeaCountEvent;
import com.misalin.teabuddy.message_event.LowBatteryEvent;
import com.misalin.teabuddy.message_event.MusicBlockSentEvent;
import com.misalin.teabuddy.message_event.MustOADEvent;
import com.misalin.teabuddy.message_event.NeedForceSelectTeaEvent;
import com.misalin.teabuddy.message_event.NeedUpdateCupCountEvent;
import com.misalin.teabuddy.message_event.NeedUpdateLightStatusEvent;
import com.misalin.teabuddy.message_event.QueriedIsDefaultMusicEvent;
import com.misalin.teabuddy.message_event.QueriedPaofaDetailEvent;
import com.misalin.teabuddy.message_event.ReceivedBatteryEvent;
import com.misalin.teabuddy.message_event.ReceivedTeaStatusEvent;
import com.misalin.teabuddy.message_event.RequestAIRecordEvent;
import com.misalin.teabuddy.message_event.ScanedTargetDeviceInNormalModeEvent;
import com.misalin.teabuddy.message_event.ScanedTargetDeviceInOADModeEvent;
import com.misalin.teabuddy.message_event.ShakeDisconnectEvent;
import com.misalin.teabuddy.object.DeviceVersionJson;
import com.misalin.teabuddy.object.DeviceVersionObj;
import com.misalin.teabuddy.object.EffectInfoJson;
import com.misalin.teabuddy.object.EffectInfoObj;
import com.misalin.teabuddy.object.MsgInfoObj;
import com.misalin.teabuddy.object.MsgListJson;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.object.TeaDetailJson;
import com.misalin.teabuddy.object.TeaDetailTimeObj;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.CurrentDeviceNameQueryHelper;
import com.misalin.teabuddy.utils.DataUtils;
import com.misalin.teabuddy.utils.DeviceVolumeQueryHelper;
import com.misalin.teabuddy.utils.DeviceVolumeSettingHelper;
import com.misalin.teabuddy.utils.GetPaofaDetailHelper;
import com.misalin.teabuddy.utils.LightEffectQueryHelper;
import com.misalin.teabuddy.utils.LightEffectSettingHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the BLE device listener and as every voice-intent handler; initAIEngine
 * registers this same object for all nine handler interfaces, so the handler methods below act on
 * the same shared device and Handler as the connection code.
 */
public class MainService extends Service implements OKBLEDeviceListener, BrewIntentHandler, ChangeMusicHandler, LightHandler, VolumeHandler, FindDeviceHandler, ShutdownHandler, WakeupExitHandler, DeviceStatusHandler, BrewUpdateIntentHandler {

    /**
     * Shared application object holding bleDevice and alphaTea; assigned in onCreate, so every
     * method here relies on onCreate having run first.
     */
    App application;

    /**
     * Created in initBLEDevice with a 5 second scan window and scanCallBack attached; public so
     * bound clients can start or stop scans directly.
     */
    public OKBLEScanManager bleScanManager;
    /**
     * Only checked for null: while a listener is set, the scan callback also caches matching
     * devices in searchedDevices; none of its methods are called in this class.
     */
    private DeviceSearchingListener deviceSearchingListener;
    /**
     * Set from the history-log query in sendCommands. Each non-placeholder log frame decrements it
     * while it is above zero and is uploaded with isOnLine=0; once it reaches zero, later frames
     * go up with isOnLine=1. Example: a reported count of 3 marks the next three log frames as
     * stored history and the fourth as a live log.
     */
    private int historyLogCount;//保存日志控制

    /**
     * Action name derived from the class name; the receiver registered in onCreate posts the
     * tea-ready notification when it sees this action.
     */
    private final String Action_Tea_Ready = MainService.class.getName() + ".Action_Tea_Ready";

    /**
     * Created while the service is constructed, so it is bound to that thread's Looper; every
     * Runnable posted below runs on that thread, one at a time.
     */
    Handler handler = new Handler();
    /**
     * Upper-cased copy of the saved MAC. The scan callback compares it with equals against
     * scanResult.getMacAddress, so both must use the same case; while it is not a valid string,
     * startScanToConnect does nothing.
     */
    private String targetMac;//重试连接控制
    MySharedPreferences mySharedPreferences;

    /**
     * One-shot latch for the low-battery prompt: cleared after speaking below 30, re-armed when
     * the level rises above 90 and on each new connection.
     */
    private boolean lowBatteryTTS = true;//低压TTS播报控制

    /**
     * Keyed by Bluetooth address, so repeated advertisements from one device overwrite a single
     * entry instead of adding duplicates.
     */
    private Map<String, BLEScanResult> searchedDevices = new HashMap<>(); //搜索时,额外缓存搜索到的设备

    private LocalBinder binder = new LocalBinder();

    ShakeManager shakeManager;

    /**
     * Returns the running service object itself, so a client bound in the same process calls its
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    /**
     * Hands out the live map rather than a copy, so callers see later puts from the scan callback
     * and the effect of clearSearchedDevices.
     */
    public Map<String, BLEScanResult> getSearchedDevices() {
        return searchedDevices;
    }

    public void clearSearchedDevices() {
        searchedDevices.clear();
    }

    public void setDeviceSearchingListener(DeviceSearchingListener deviceSearchingListener) {
        this.deviceSearchingListener = deviceSearchingListener;
    }

    /**
     * Switches to whatever MAC is now saved: detaches the current device, reloads targetMac, marks
     * the device state as 1 and notifies listeners before scanning. The MAC is re-read after
     * remove so the scan targets the newly saved device.
     */
    public void changeDevice() {
        stopFirmwareUpdateTTS();
        application.bleDevice.remove();
        targetMac = MyUtils.macStringToUpper(mySharedPreferences.getuserDeviceMac());
        application.bleDevice.setDeviceStatus(1);
        EventBus.getDefault().post(new DeviceStateChangedEvent());
        LogUtils.e("startScanToConnect() 66666");
        startScanToConnect();
    }

    /**
     * Called after a device has been chosen. On first use it turns the assistant on and persists
     * that; if audio recording is not yet permitted it posts RequestAIRecordEvent so the UI can
     * ask. It then re-registers this listener and, when the shared device is already connected,
     * runs onConnected directly so the query batch is sent without waiting for a new connection
     * callback.
     */
    public void changeConnectedDevice() {

        //开启AI功能
        if (!application.AI_Actived) {
            application.AI_Actived = true;
            mySharedPreferences.saveAIActived(true);
            if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {//有录音权限
                application.alphaTea.start();
            } else {
                EventBus.getDefault().post(new RequestAIRecordEvent());
            }
        }

        stopFirmwareUpdateTTS();

        // Reloaded here because the saved MAC may have changed since onCreate; startScanToConnect
        // and the scan callback both read this field.
        targetMac = MyUtils.macStringToUpper(mySharedPreferences.getuserDeviceMac());

        application.bleDevice.addDeviceListener(this);
        if (application.bleDevice.isConnected()) {
            onConnected(application.bleDevice.getDeviceTAG());
        } else {
            application.bleDevice.remove();
            startScanToConnect();
        }
    }

    /**
     * Delegates to the scan manager, which exists only after onCreate has run initBLEDevice.
     */
    public boolean bluetoothIsEnable() {
        return bleScanManager.bluetoothIsEnable();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * application and mySharedPreferences must be assigned before initBLEDevice, which reads both;
     * the receiver is registered last and is unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ViseLog.e("--- mainservice oncreate");
        application = (App) getApplication();
        mySharedPreferences = MySharedPreferences.getInstance(this);


        initBLEDevice();

        IntentFilter filter = new IntentFilter(Action_Tea_Ready);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Restarts the assistant only when it was activated before, is not currently running and the
     * saved function switch is on; unlike initAIEngine it does not check the recording permission.
     */
    public void checkNeedAIStart() {
        if (application.AI_Actived) {//如果已经激活启动过
            //再次检查,如果AlphaTeaBase未启动且普通会话功能打开,启动AlphaTeaBase
            if (!application.alphaTea.isStarted() && mySharedPreferences.getAIFuncON()) {
                application.alphaTea.start();
            }
        }
    }

    /**
     * Starts the assistant only if activation, recording permission and the function switch all
     * allow it, but registers this service as every intent handler whenever the assistant is
     * activated, even when it was not started. getAIHello at the end also arms its own 5 second
     * retry.
     */
    public void initAIEngine() {
        LogUtils.e("  initAIUI  AI_Actived:" + application.AI_Actived);
        if (application.AI_Actived) {//如果已经激活启动过
            if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {//有录音权限
                if (mySharedPreferences.getAIFuncON()) {
                    application.alphaTea.start();
                }
            } else {
                EventBus.getDefault().post(new RequestAIRecordEvent());
            }

            // Handlers are set after the start call; the assistant keeps a reference to this
            // service, so intents it dispatches arrive in the handler methods further down.
            application.alphaTea.setBrewUpdateIntentHandler(this);
            application.alphaTea.setBrewIntentHandler(this);
            application.alphaTea.setChangeMusicHandler(this);
            application.alphaTea.setLightHandler(this);
            application.alphaTea.setVolumeHandler(this);
            application.alphaTea.setFindDeviceHandler(this);
            application.alphaTea.setShutdownHandler(this);
            application.alphaTea.setWakeupExitHandler(this);
            application.alphaTea.setDeviceStatusHandler(this);

            application.alphaTea.setAiStatusListener(new AIStatusListener() {
                @Override
                public void onUpdateStatus(AIStatus aiStatus) {

                }
            });

            getAIHello();
        }
    }

    /**
     * Cancels every Handler task this service posts, stops scanning and detaches from the shared
     * device; the unregisterReceiver call must pair with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("tag", " ----MainService onDestroy-----");
        stopConnect();
        stopHeartbeat();
        stopFirmwareUpdateTTS();
        handler.removeCallbacks(getAIHelloRunnable);
        application.bleDevice.removeDeviceListener(this);
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Builds the scan manager, loads the saved MAC and attaches this listener to the shared
     * device. A valid saved MAC forces the assistant to be activated and saved as such, then
     * either reuses an existing connection through onConnected or marks the state as connecting
     * and starts a scan.
     */
    private void initBLEDevice() {

        bleScanManager = new OKBLEScanManager(this);
        bleScanManager.setScanDuration(5000);
        bleScanManager.setScanCallBack(scanCallBack);

        targetMac = MyUtils.macStringToUpper(mySharedPreferences.getuserDeviceMac());
        application.addLog("服务启动");
        application.bleDevice.addDeviceListener(this);
        // The stored activation flag is loaded first and then overridden below: any valid saved
        // MAC turns activation on permanently.
        application.AI_Actived = mySharedPreferences.getAIActived();
        if (MyUtils.isValidString(targetMac)) {
            mySharedPreferences.saveAIActived(true);
            application.AI_Actived = true;
        }

        if (application.AI_Actived) {
            initAIEngine();
        }

        // The shared device object lives in the application, so it can still be connected when the
        // service is recreated; in that case onConnected replays the post-connection setup.
        if (MyUtils.isValidString(targetMac)) {
            if (application.bleDevice.isConnected()) {
                onConnected(application.bleDevice.getDeviceTAG());
            } else {
                application.addLog("存在MAC地址:" + targetMac + ",开始连接设备");
                ViseLog.e("存在 mac地址:%s ,开始连接设备", targetMac);
                application.bleDevice.setDeviceStatus(1);
                // Arms the one-shot failure prompt so the first connection timeout is announced;
                // connectOverTimeRunnable clears it after speaking.
                needFailedTTS = true;
                application.alphaTea.startTTS(getString(R.string.tts_device_connecting));
                EventBus.getDefault().post(new DeviceStateChangedEvent());
                LogUtils.e("startScanToConnect 00000");
                startScanToConnect();
            }
        }
    }

    /**
     * One-shot flag read by connectOverTimeRunnable: true means the next timeout speaks the
     * failure prompt and then sets it false. The public setter lets callers re-arm or suppress
     * that prompt.
     */
    private boolean needFailedTTS = true;

    public void setNeedFailedTTS(boolean needFailedTTS) {
        this.needFailedTTS = needFailedTTS;
    }

    /**
     * Watchdog fired 10 seconds after a scan starts. If the device state is not 2 (the value
     * onConnected sets), it marks state 6, notifies listeners and, while targetMac is valid,
     * rescans and re-arms itself. Example: scan at 0 s, timeout at 10 s speaks the failure once
     * and rescans, timeout at 20 s rescans silently, and so on until onConnected removes it.
     */
    Runnable connectOverTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (application.bleDevice.getDeviceState() != 2) {
                if (needFailedTTS) {
                    application.alphaTea.startTTS(getString(R.string.tts_device_connect_failed));
                    needFailedTTS = false;
                }
                // onDisconnected leaves state 6 in place instead of overwriting it, so the
                // timed-out state survives a later disconnect callback.
                application.bleDevice.setDeviceStatus(6);
                EventBus.getDefault().post(new DeviceStateChangedEvent());


                if (MyUtils.isValidString(targetMac)) {
                    startScanToConnect();
                    // Removing before posting keeps at most one pending copy of this watchdog on
                    // the Handler.
                    handler.removeCallbacks(connectOverTimeRunnable);
                    handler.postDelayed(connectOverTimeRunnable, 10 * 1000);
                }

            }
        }
    };

    /**
     * Does nothing without a valid target MAC. Each call re-arms the 10 second watchdog before the
     * 5 second scan, so a scan that ends without finding the device is followed by another scan
     * from the watchdog.
     */
    public void startScanToConnect() {

        if (MyUtils.isValidString(targetMac)) {
            handler.removeCallbacks(connectOverTimeRunnable);
            handler.postDelayed(connectOverTimeRunnable, 10 * 1000);
            application.addLog("开始扫描设备");
            LogUtils.e("startScanToConnect 22222");
            bleScanManager.startScan();
        }
    }

    /**
     * Starts a scan without the MAC check or the watchdog; results only reach searchedDevices if a
     * searching listener is set.
     */
    public void startScanDevice() {
        bleScanManager.startScan();
    }

    /**
     * Receives every advertisement during a scan; it connects to the saved device and, while
     * searching, collects candidate devices.
     */
    DeviceScanCallBack scanCallBack = new DeviceScanCallBack() {
        @Override
        public void onStartSuccess() {

        }

        @Override
        public void onBLEDeviceScan(BLEScanResult scanResult, int rssi) {
            // Results without a device object or an advertised name are skipped, as are names that
            // do not contain the fixed product substring.
            BluetoothDevice bluetoothDevice = scanResult.getBluetoothDevice();
            if (bluetoothDevice == null) {
                return;
            }
            String bleName = bluetoothDevice.getName();
            if (bleName == null) {
                return;
            }

            if (!bleName.contains("TeaBuddy") && !bleName.contains("TeaBuddy2.") && !bleName.contains("TeaBuddy3.0")) {
                return;
            }

            // The saved device is recognised by exact MAC equality; scanning stops immediately so
            // no further results arrive for this scan.
            if (bleName.contains("TeaBuddy")) {
                if (targetMac.equals(scanResult.getMacAddress())) {
                    bleScanManager.stopScan();
                    application.addLog("扫描到 目标设备,停止扫描 ");

                    // Only the first manufacturer-specific entry is read. With no entry the
                    // callback returns here, which skips both connecting and the searching-list
                    // step below; the hex prefix of that entry selects OAD mode ("00") or normal
                    // mode ("01"), and any other prefix leaves the previous OAD flag unchanged.
                    SparseArray<byte[]> manufacturerData = scanResult.getManufacturerSpecificData();
                    if (manufacturerData == null || manufacturerData.size() <= 0) {
                        return;
                    }
                    String dataHexString = OKBLEDataUtils.BytesToHexString(manufacturerData.valueAt(0));

                    if (dataHexString.startsWith("00")) {//代表正在OAD,提示已经更新失败
                        ViseLog.e("这是OAD模式,提醒固件更新未成功 mac:%s", scanResult.getMacAddress());
                        application.addLog("这是OAD模式,提醒固件更新未成功 ");
                        EventBus.getDefault().post(new ScanedTargetDeviceInOADModeEvent());
                        application.bleDevice.setInOADMode(true);
                    } else if (dataHexString.startsWith("01")) {//正常模式
                        ViseLog.e("这是正常模式 ,开始连接 mac:%s", scanResult.getMacAddress());
                        application.addLog("这是正常模式 ,开始连接");
                        application.bleDevice.setInOADMode(false);
                        EventBus.getDefault().post(new ScanedTargetDeviceInNormalModeEvent());
                    }
                    // The scan result is stored on the shared device before connecting because
                    // connectRunnable requires a non-null Bluetooth device.
                    application.bleDevice.setBleScanResult(scanResult);
                    startConnectDevice();
                }

                // While a searching listener is set, devices with an RSSI above -100 whose first
                // manufacturer entry starts with "01" are added; a device matching the target MAC
                // can be added here as well.
                if (deviceSearchingListener != null) {
                    if (rssi > -100) {//去除信号差的
                        SparseArray<byte[]> manufacturerData = scanResult.getManufacturerSpecificData();
                        if (manufacturerData != null && manufacturerData.size() > 0) {
                            String dataHexString = OKBLEDataUtils.BytesToHexString(manufacturerData.valueAt(0));
                            if (dataHexString.startsWith("01")) { //正常模式,才添加到列表
                                searchedDevices.put(bluetoothDevice.getAddress(), scanResult);
                            }
                        }
                    }
                }

            }

        }

        // Only error code 5 triggers an action; every other scan failure is ignored here.
        @Override
        public void onFailed(int errorCode) {
            if (errorCode == 5) {
                application.isRunInBackground();
            }
        }
    };

    /**
     * Connect loop. While the device is not in state 2, has a scanned Bluetooth device and is not
     * updating firmware, it calls connect unless a recent shake blocks it, then re-runs itself
     * every 30 seconds. A pass that finds the device connected does not reschedule.
     */
    Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {

            // The 30 second repost sits inside this branch, so while a shake block is active the
            // loop keeps running and connects on the first pass after the block expires.
            if (application.bleDevice.getDeviceState() != 2 && application.bleDevice.getBluetoothDevice() != null && !application.bleDevice.getIsOADing()) {
                application.addLog("设备处于非连接状态,且蓝牙设备不为空,调用connect()连接方法");
                LogUtils.e("------ 调用了连接方法");


                // A shake disconnect stores its time; until MConfig.ShakeDisconnectDuration has
                // elapsed since then, no connect call is made.
                boolean isInShakeDuration = (System.currentTimeMillis() - mySharedPreferences.getShakeTime()) < MConfig.ShakeDisconnectDuration;
                LogUtils.e("isInShakeDuration：" + isInShakeDuration);
                if (!isInShakeDuration) {
                    application.bleDevice.connect(false);
                }
                handler.postDelayed(this, 30 * 1000);
            }
            // stable becomes true only after the null-cup reply (most devices), the all-state
            // reply (T_Nova and T_SpaceWalk) or a connection in OAD mode. A connected but unstable
            // device is marked state 5 and the loop is restarted, so the next pass calls connect
            // again.
            if (application.bleDevice.getDeviceState() == 2 && !application.bleDevice.getIsOADing() && !stable) {
                application.addLog("设备处于连接状态,但不稳定,设为状态为非连接,准备发起重连");
                application.bleDevice.setDeviceStatus(5);
                startConnectDevice();
            }
        }
    };

    /**
     * Runs once per connection, and is also called directly when an existing connection is reused.
     * It resets the battery latch and placeholder counter, cancels the watchdog and scan, sets
     * state 2 and then asks for the larger MTU, enables notifications and, outside OAD mode, sends
     * the query batch.
     */
    @Override
    public void onConnected(String deviceTAG) {
        ViseLog.e("----设备连接成功------");
        lowBatteryTTS = true;
        shitValueCount = 0;
        application.addLog("----设备连接成功------" + deviceTAG);
        stopFirmwareUpdateTTS();
        //关闭连接超时TTS播报
        handler.removeCallbacks(connectOverTimeRunnable);
        //停止扫描
        bleScanManager.stopScan();
        // State 2 is what connectOverTimeRunnable and connectRunnable test for a live connection.
        application.bleDevice.setDeviceStatus(2);
        EventBus.getDefault().post(new DeviceConnectedEvent());
        EventBus.getDefault().post(new DeviceStateChangedEvent());

        // The MTU change to 185 is requested first, ahead of enabling notifications and the query
        // batch.
        application.bleDevice.addChangeMTUOperation(185, null);
        application.bleDevice.enableNotify();

        DeviceType type = application.bleDevice.getDeviceType();
        // Battery level and charging state are queried on connect except for T_Nova and
        // T_SpaceWalk, which this method does not query for battery.
        if (type != DeviceType.T_Nova && type != DeviceType.T_SpaceWalk) {
            application.bleDevice.sendQueryBatteryCmd(new BatteryCallBack() {
                @Override
                public void onSuccess(int battery) {
                    handleBattery(battery);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });

            application.bleDevice.sendQueryBatteryStateCmd(new BatteryStateCallBack() {
                @Override
                public void onSuccess(int batteryState) {
                    handleBatteryState(batteryState);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {

                }
            });
        }
        // In OAD mode no queries are sent, so nothing else would set stable; it is forced true so
        // connectRunnable does not treat the link as unstable and reconnect.
        if (!application.bleDevice.getInOADMode()) {//不在oad模式,才发送命令
            application.addLog("----处于非OAD模式,开始发送时间同步,获取泡茶状态等命令------");
            sendCommands();
            startReadBatteryLoop();
        } else {
            stable = true;
        }

    }

    /**
     * Stops the battery loop, firmware prompt and heartbeat, clears stable and the charging state,
     * and updates the state unless the timeout state 6 is already set. Unless a firmware update is
     * in progress, a new scan starts 500 ms later, which also re-arms the watchdog.
     */
    @Override
    public void onDisconnected(String deviceTAG) {
        ViseLog.e("----设备 断开连接------");
        application.addLog("----设备 断开连接------" + deviceTAG);
        stopReadBatteryLoop();
        stopFirmwareUpdateTTS();
        stopHeartbeat();
        stable = false;
        // Resetting the charging state to 0 lets handleBatteryState speak the full-charge prompt
        // again after the next connection, because it only speaks on a change to 2.
        application.bleDevice.batteryState = 0;

        if (application.bleDevice.getDeviceState() != 6) {
            application.bleDevice.setDeviceStatus(5);
            EventBus.getDefault().post(new DeviceStateChangedEvent());
        }

        //没在升级的时候,开始重连
        if (!application.bleDevice.getIsOADing()) {
            application.addLog("设备未处于OAD进行时,进行扫描重连");
            // The 500 ms delay lets this disconnect callback finish before scanning restarts;
            // while an update runs, no scan is started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("startScanToConnect() 5555555");
                    startScanToConnect();
                }
            }, 500);
        }
    }

    /**
     * Counts log frames whose hex form starts with the placeholder pattern; reset to 0 in
     * onConnected.
     */
    int shitValueCount;
    //连接后,是否变得稳定了,是否需要重连
    boolean stable;

    /**
     * Decodes device notifications by their first bytes: EC 04 01 battery, EC 0A 01 brewing
     * status, EC 02 log records, EC 03 01 ring state and EC 05 01 shake count. Decoded values are
     * written onto the shared device and an EventBus event is posted so the UI can refresh.
     */
    @Override
    public void onReceivedValue(String uuid, String deviceName, byte[] data) {
        application.addLog("收到设备数据:" + OKBLEDataUtils.BytesToHexString(data));
        // Notifications shorter than two bytes are dropped before any header byte is read.
        if (data == null || data.length < 2) {
            return;
        }
        // A 4-byte frame carries only the level in byte 3; a 5-byte frame carries the charging
        // state in byte 3 and the level in byte 4. Example: EC 04 01 01 50 gives state 1 and level
        // 0x50 = 80. The level is stored as a signed byte, and frames of any other length change
        // nothing.
        if (data[0] == (byte) 0xEC && data[1] == (byte) 0x04 && data[2] == (byte) 0x01) {
            if (data.length == 4) {
                byte batteryLine = data[3];
                LogUtils.e("设备上报电量:" + batteryLine);
                application.addLog("设备上报电量:" + batteryLine);
                application.bleDevice.battery = batteryLine;
                EventBus.getDefault().post(new ReceivedBatteryEvent());
            } else if (data.length == 5) {
                String batteryState = "";
                byte state = data[3];
                switch (state) {
                    case 0:
                        batteryState = "未充电";
                        break;

                    case 1:
                        batteryState = "充电中";
                        break;

                    case 2:
                        batteryState = "充电满";
                        break;
                }
                byte batteryLine = data[4];
                LogUtils.e("设备上报电量:" + batteryLine + " 充电状态：" + state + " " + batteryState);
                application.addLog("设备上报电量:" + batteryLine + " 充电状态：" + state + " " + batteryState);
                application.bleDevice.battery = batteryLine;
                application.bleDevice.batteryState = state;
                EventBus.getDefault().post(new ReceivedBatteryEvent());
            }

            OKBLEDataUtils.BytesToHexString(data);
        } else if (data[0] == (byte) 0xEC && data[1] == (byte) 0x0A && data[2] == (byte) 0x01) {
            DeviceType type = App.getInstance().getCurrentDeviceType();
            // Starts true but is reassigned in both branches; it marks main brewing (status 1 with
            // a positive count, plus sub-status 4 on T_Nova and T_SpaceWalk).
            boolean isZhu = true;
            if (type != DeviceType.T_Nova && type != DeviceType.T_SpaceWalk) {
                application.bleDevice.teaStatus = DataUtils.unsignedByteToInt(data[3]);
                application.bleDevice.teaCount = DataUtils.unsignedByteToInt(data[4]);
                application.bleDevice.teaSecond = OKBLEDataUtils.buildUint16(data[5], data[6]);
                if (data.length > 7) {
                    application.bleDevice.nullCup = DataUtils.unsignedByteToInt(data[7]);
                }
                if (data.length > 8) {
                    application.bleDevice.xicha = DataUtils.unsignedByteToInt(data[8]);
                }

                application.addLog("设备上报泡茶状态:" + application.bleDevice.teaStatus + " 第" + application.bleDevice.teaCount + "泡, 第:" + application.bleDevice.teaSecond + " 秒 空杯:" + application.bleDevice.nullCup + " 洗茶:" + application.bleDevice.xicha);
                LogUtils.e("设备上报泡茶状态:" + application.bleDevice.teaStatus + " 第" + application.bleDevice.teaCount + "泡, 第:" + application.bleDevice.teaSecond + " 秒 空杯:" + application.bleDevice.nullCup + " 洗茶:" + application.bleDevice.xicha);
                isZhu = application.bleDevice.teaStatus == 1 && application.bleDevice.teaCount > 0;
            } else {
                application.bleDevice.teaStatus = DataUtils.unsignedByteToInt(data[3]);
                application.bleDevice.teaStatus_sub = DataUtils.unsignedByteToInt(data[4]);
                application.bleDevice.teaCount = DataUtils.unsignedByteToInt(data[5]);
                application.addLog("--- 设备上报泡茶状态:" + application.bleDevice.teaStatus + " 第" + application.bleDevice.teaCount + "泡, teaStatus_sub:" + application.bleDevice.teaStatus_sub);
                LogUtils.e("设备上报泡茶状态:" + application.bleDevice.teaStatus + " 第" + application.bleDevice.teaCount + "泡, teaStatus_sub:" + application.bleDevice.teaStatus_sub);
                isZhu = application.bleDevice.teaStatus == 1 && application.bleDevice.teaStatus_sub == 4 && application.bleDevice.teaCount > 0;
            }
            // Main brewing refreshes the stored drinking time before uploading, so uploadUserState
            // reports drinking.
            if (isZhu) {//主泡状态,只上传
                ViseLog.e("上传喝茶中状态");
                resetDrinkingTime();
                uploadUserState();
            }

            // The notification check reads the fields just written above, so it must run after
            // decoding.
            checkNeedTeaReadyNotification();

            EventBus.getDefault().post(new ReceivedTeaStatusEvent());
            String dataHex = OKBLEDataUtils.BytesToHexString(data);
            // The raw frame is uploaded as hex; the call has no callback, so failures are not
            // noticed here.
            saveLogToServer(dataHex);

            // Each status frame triggers a history-log query without a callback; the resulting log
            // records arrive later as EC 02 frames handled below.
            application.bleDevice.sendQueryHistoryLogCmd(null);

        } else if (data[0] == (byte) 0xEC && data[1] == (byte) 0x02) {
            LogUtils.e("设备上报 泡茶log数据");
            String hexString = OKBLEDataUtils.BytesToHexString(data);
            if (hexString.startsWith("EC02FFFFFFFFFFFFFFF")) {//这种日志是无用的
                shitValueCount++;
            } else {
                if (historyLogCount > 0) {
                    historyLogCount--;
                    saveLogToServer_2(hexString, false);
                } else {//最新添加的关于泡茶的日志,把泡茶的日志通知给服务器
                    saveLogToServer_2(hexString, true);
                }
            }

        } else if (data[0] == (byte) 0xEC && data[1] == (byte) 0x03 && data[2] == (byte) 0x01) {
            LogUtils.e("设备上报 找我 状态：" + data[3]);
            application.bleDevice.deviceRingState = data[3];
            EventBus.getDefault().post(new DeviceRingStateChangedEvent());
        } else if (data[0] == (byte) 0xEC && data[1] == (byte) 0x05 && data[2] == (byte) 0x01) {
            byte shakeCount = data[3];
            LogUtils.e("设备上报 摇一摇状态 count：" + shakeCount);


            if(application.bleDevice.getIsOADing()){//升级过程中,摇一摇事件不处理
                return;
            }

            // Teapot-type devices (T_Master, T_Master_Pro, T_Master_2_3) return here and are not
            // disconnected by a shake.
            if (shakeCount >= MConfig.ShakeCount) {

                DeviceType type = application.bleDevice.getDeviceType();
                if (type == DeviceType.T_Master || type == DeviceType.T_Master_Pro || type == DeviceType.T_Master_2_3) {
                    //茶壶类设备不因摇一摇断开
                    int xicha = application.bleDevice.xicha;
                    int teaStatus = application.bleDevice.teaStatus;
                    return;
                }

                // Only T_Nova and T_SpaceWalk are protected while brewing: sub-status 1, or status
                // 1 with sub-status 4, cancels the disconnect. Every other device type falls
                // through to the reboot.
                boolean isZhu = false;
                boolean isXiKe = false;
                if (type == DeviceType.T_Nova || type == DeviceType.T_SpaceWalk) {
                    isXiKe = application.bleDevice.teaStatus_sub == 1;
                    isZhu = application.bleDevice.teaStatus == 1 && application.bleDevice.teaStatus_sub == 4;
                }

                if (isZhu || isXiKe) {//正在主泡中   正在洗壶中,不允许断开
                    return;
                }

                ViseLog.e(" 开始断开连接");
                application.bleDevice.sendReboot();//设备要立即变成断连状态
                // The stored time is what startConnectDevice and connectRunnable compare against,
                // so the reboot is not immediately followed by a reconnect.
                mySharedPreferences.saveShakeTime(System.currentTimeMillis());//标记保存shake时间
                EventBus.getDefault().post(new ShakeDisconnectEvent());
            }


        }

    }

    /**
     * While connected, sends the getczname request with the current brewing id and re-posts itself
     * every 10 seconds; the first pass that finds the device disconnected ends the cycle because
     * it does not re-post.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (application.bleDevice != null && application.bleDevice.isConnected()) {

                Map<String, String> heartbeatParams = new HashMap<String, String>();
                heartbeatParams.put("type", "kz2");
                heartbeatParams.put("app_version", MyUtils.getAppVersionName(MainService.this));
                // The MAC is sent lower-case without separators, e.g. AA:BB:CC:DD:EE:FF becomes
                // aabbccddeeff.
                heartbeatParams.put("mac", targetMac.replace(":", "").toLowerCase());
                heartbeatParams.put("step", "getczname");
                heartbeatParams.put("id", "" + application.bleDevice.paofaId);
                // The cup count is added only when the brewing id is 0, as getPaofaDetal also
                // does.
                if (application.bleDevice.paofaId == 0) {
                    heartbeatParams.put("cupnum", "" + application.bleDevice.teaCount);
                }
                MyHttpUtil.doGet(MConfig.server, heartbeatParams, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }

                    @Override
                    public void noNetwork() {

                    }

                });
                handler.postDelayed(heartbeatRunnable, 10 * 1000);
            }
        }
    };

    /**
     * Speaks the firmware-update prompt once the assistant is free, otherwise checks again every
     * 10 seconds; if the device is disconnected it stops without speaking or re-posting.
     */
    Runnable firmwareUpdateTTSRunnable = new Runnable() {
        @Override
        public void run() {
            if (application.bleDevice != null && application.bleDevice.isConnected()) {
                if (application.alphaTea.isFree()) {
                    application.alphaTea.startTTS(getString(R.string.tts_firmware_need_update));
                    handler.removeCallbacks(firmwareUpdateTTSRunnable);
                } else {
                    handler.removeCallbacks(firmwareUpdateTTSRunnable);
                    handler.postDelayed(firmwareUpdateTTSRunnable, 10 * 1000);
                }

            }
        }
    };

    /**
     * Lets getAIHello be re-posted on the Handler; each run issues a new request and arms the next
     * retry.
     */
    Runnable getAIHelloRunnable = new Runnable() {
        @Override
        public void run() {
            getAIHello();
        }
    };

    @Override
    public void onNotifyOrIndicateComplete(String uuid, String deviceName, boolean isNotify, boolean isIndicate) {
    }

    @Override
    public void onReadBattery(String deviceTAG, int battery) {
    }

    @Override
    public void onReadValue(String uuid, String deviceName, byte[] data, boolean status) {
    }

    /**
     * Logs every write result. For non-T_Nova and non-T_SpaceWalk devices, some writes are
     * answered with events: 2-byte EB 19 posts the init result, EB 0B is only logged, and EB 0D
     * re-queries the voice status on success.
     */
    @Override
    public void onWriteValue(String uuid, String deviceName, byte[] data, boolean status) {

        if (status) {
            application.addLog("数据发送成功:" + OKBLEDataUtils.BytesToHexString(data));
        } else {
            application.addLog("数据发送失败:" + OKBLEDataUtils.BytesToHexString(data));
        }

        // 2-byte writes are treated as bare commands and matched on both bytes.
        if (data != null && data.length == 2) {
            if (application.bleDevice.getDeviceType() != DeviceType.T_Nova && application.bleDevice.getDeviceType() != DeviceType.T_SpaceWalk) {
                if (data[0] == (byte) 0xEB && data[1] == (byte) 0x19) {
                    if (status) {
                        LogUtils.e("---- 语音初始化命令发送成功---------");
                        application.addLog("---- 语音初始化命令发送成功---------");
                    } else {
                        LogUtils.e("---- 语音初始化命令发送失败---------");
                        application.addLog("---- 语音初始化命令发送失败---------");
                    }
                    EventBus.getDefault().post(new DownloadMusicInitResponseEvent(status));
                } else if (data[0] == (byte) 0xEB && data[1] == (byte) 0x0B) {
                    if (status) {
                        LogUtils.e("----发送关机成功---------");
                        application.addLog("---- 发送关机成功---------");
                    } else {
                        application.addLog("---- 发送关机失败---------");
                    }
                } else if (data[0] == (byte) 0xEB && data[1] == (byte) 0x0D) {
                    if (status) {
                        LogUtils.e("----发送 个性语音设置成功---------");
                        application.addLog("----发送 个性语音设置成功---------");
                        // After a successful EB 0D write, the voice status is re-read 300 ms later
                        // so handleMusicStatus can publish the new default or custom state.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                application.bleDevice.sendQueryIsDefaultMusicCmd(new MusicStatusCallBack() {
                                    @Override
                                    public void onSuccess(boolean isDefault) {
                                        handleMusicStatus(isDefault);
                                    }

                                    @Override
                                    public void onFailed() {
                                    }

                                    @Override
                                    public void onOverTime() {
                                    }
                                });
                            }
                        }, 300);
                    } else {
                        application.addLog("----发送 个性语音设置失败---------");
                    }
                }
            }
        }

        // Longer writes starting with EB 0C are voice data blocks; each block's result is posted
        // as MusicBlockSentEvent whether it succeeded or failed.
        if (data != null && data.length > 2) {
            if (application.bleDevice.getDeviceType() != DeviceType.T_Nova && application.bleDevice.getDeviceType() != DeviceType.T_SpaceWalk) {
                if (data[0] == (byte) 0xEB && data[1] == (byte) 0x0C) {
                    if (status) {
                        LogUtils.e("----语音数据包发送成功---------");
                    } else {
                        LogUtils.e("----语音数据包发送失败---------");
                        application.addLog("----语音数据包发送失败---------");
                    }
                    EventBus.getDefault().post(new MusicBlockSentEvent(status));
                }
            }
        }
    }


    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is not used.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    /**
     * Restarts connectRunnable at once, unless a shake happened within
     * MConfig.ShakeDisconnectDuration; then nothing is posted. In that case a reconnect comes from
     * the watchdog's later scans, each of which calls this method again and passes once the block
     * expires.
     */
    private void startConnectDevice() {
        boolean isInShakeDuration = (System.currentTimeMillis() - mySharedPreferences.getShakeTime()) < MConfig.ShakeDisconnectDuration;
        LogUtils.e("isInShakeDuration：" + isInShakeDuration);
        // Removing first leaves only one copy of the 30 second loop pending.
        if (!isInShakeDuration) {
            handler.removeCallbacks(connectRunnable);
            handler.post(connectRunnable);
        }

    }

    /**
     * Stops battery polling, scanning, the connect loop and the watchdog; the heartbeat and
     * firmware-prompt tasks are left to their own stop methods.
     */
    public void stopConnect() {
        stopReadBatteryLoop();
        bleScanManager.stopScan();
        handler.removeCallbacks(connectRunnable);
        handler.removeCallbacks(connectOverTimeRunnable);
    }

    /**
     * Removes any pending heartbeat run; called on disconnect and destroy.
     */
    private void stopHeartbeat() {
        handler.removeCallbacks(heartbeatRunnable);
    }

    private void startHeartbeat() {
    }

    /**
     * Asks the server about the brewing id stored on the device. rcode 1 with a top-level or
     * object-level type 1, or any rcode other than 1, posts NeedForceSelectTeaEvent. Otherwise the
     * pf_id from obj is passed to GetPaofaDetailHelper, which fills the detail and time list on
     * the shared device. Example: {"rcode":1,"obj":{"pf_id":"12"}} leads to get("12").
     */
    private void getPaofaDetal(String pfId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "kz2");
        params.put("step", "getczname");
        params.put("app_version", MyUtils.getAppVersionName(MainService.this));
        params.put("mac", targetMac.replace(":", "").toLowerCase());
        params.put("id", pfId);
        // Id "0" adds the device's current cup count to the request, matching the heartbeat
        // parameters.
        if (pfId.equals("0")) {
            params.put("cupnum", "" + application.bleDevice.teaCount);
        }

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String result) {
                // Empty responses and JSON errors end the callback silently, so neither event is
                // posted.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        int rcode = jObj.optInt("rcode", 0);

                        // optInt falls back to 0 when rcode is missing, which takes the
                        // force-select branch below.
                        if (rcode == Integer.valueOf(1)) {
                            if (jObj.has("type")) {
                                int type = jObj.getInt("type");
                                LogUtils.e("1111 type:" + type);
                                if (type == 1) {
                                    ViseLog.e("茶种不存在,提醒需要强制换茶");
                                    application.addLog("设备泡茶茶种不存在,提醒需要强制换茶");
                                    EventBus.getDefault().post(new NeedForceSelectTeaEvent());
                                    return;
                                }
                            }

                            // getJSONObject and getString throw when obj or pf_id is missing; the
                            // catch below swallows that, so no detail is loaded.
                            JSONObject obj = jObj.getJSONObject("obj");
                            if (obj.has("type")) {
                                int type = obj.getInt("type");
                                LogUtils.e("2222 type:" + type);
                                if (type == 1) {
                                    ViseLog.e("茶种不存在,提醒需要强制换茶");
                                    application.addLog("设备泡茶茶种不存在,提醒需要强制换茶");
                                    EventBus.getDefault().post(new NeedForceSelectTeaEvent());
                                    return;
                                }
                            }

                            String pfId = obj.getString("pf_id");
                            new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
                                @Override
                                public void onGetPaofaDetail(PaofaDetailInfoJson detailJson, PaofaTimeInfoJson timeJson) {
                                    application.bleDevice.paofaDetailInfo = detailJson.obj;
                                    application.bleDevice.paofaTimeList = timeJson.obj;
                                    EventBus.getDefault().post(new QueriedPaofaDetailEvent());

                                }

                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void noNetwork() {

                                }
                            }).get(pfId);
                        } else {
                            ViseLog.e("茶种不存在,提醒需要强制换茶");
                            application.addLog("设备泡茶茶种不存在,提醒需要强制换茶");
                            EventBus.getDefault().post(new NeedForceSelectTeaEvent());
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });

    }

    /**
     * Sends the raw status frame to the server with deviceid, bytes and app_version placed
     * directly in the query string; with no callback, the response is ignored.
     */
    private void saveLogToServer(String dataHex) {
        String deviceId = mySharedPreferences.getuserDeviceId();
        String appVersion = MyUtils.getAppVersionName(this);

        String param = MConfig.server + "?type=logsave2&deviceid=" + deviceId + "&bytes=" + dataHex
                + "&app_version=" + appVersion;
        MyHttpUtil.doPost(param, null, null);
    }

    /**
     * Uploads one log record with an isOnLine flag. When the server answers rcode 1 or 0, the
     * record is acknowledged to the device by writing EC 02 plus its last 8 hex characters, and
     * NeedUpdateCupCountEvent is posted; other rcodes write nothing.
     */
    private void saveLogToServer_2(final String logString, boolean isOnLine) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "logsave2");
        params.put("app_version", MyUtils.getAppVersionName(this));
        params.put("deviceid", mySharedPreferences.getuserDeviceId());
        params.put("bytes", logString);
        params.put("isOnLine", isOnLine ? "1" : "0");

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        int rcode = jObj.optInt("rcode", 0);
                        if (rcode == Integer.valueOf(1)) {//成功
                            // The last 8 hex characters are the record's final 4 bytes; e.g. a
                            // record ending in 12345678 is acknowledged with EC0212345678.
                            String logString_2 = logString.substring(logString.length() - 8);
                            String command = "EC02" + logString_2;
                            application.bleDevice.writeValue(command);
                            EventBus.getDefault().post(new NeedUpdateCupCountEvent());
                        } else if (rcode == 0) {
                            String logString_2 = logString.substring(logString.length() - 8);
                            String command = "EC02" + logString_2;
                            application.bleDevice.writeValue(command);
                            EventBus.getDefault().post(new NeedUpdateCupCountEvent());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }

        });
    }

    /**
     * Fetches the newest message (page 1, one item) and sends the unread command to the device if
     * any returned message has isread equal to "0".
     */
    private void getNewsInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "getmsg");
        params.put("platform", "android");
        params.put("page", "1");
        params.put("pagequantity", "1");

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {
                    MsgListJson msgListJson = new Gson().fromJson(result, MsgListJson.class);
                    // A missing rcode counts as 0, so nothing is sent.
                    int rcode = msgListJson.rcode == null ? 0 : Integer.valueOf(msgListJson.rcode);
                    if (rcode == 1 && msgListJson.obj != null && msgListJson.obj.size() > 0) {

                        boolean needSend = false;
                        // The loop stops at the first unread message, so the command is sent at
                        // most once per call.
                        for (MsgInfoObj obj : msgListJson.obj) {
                            Log.e("开始获取消息列表", "条数：" + msgListJson.obj.size() + "时间:" + obj.time);
                            Log.e("开始获取消息列表", "第一条：" + obj.isread);
                            if (obj.isread != null && obj.isread.equals("0")) {
                                needSend = true;
                                break;
                            }
                        }
                        if (needSend) {
                            application.bleDevice.sendNewsUnreadCmd();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * Public refresh of brewing state. T_Nova and T_SpaceWalk take only the count from the status
     * reply and then request the full state, disconnecting if that fails or times out. Other
     * devices store the whole status and then the null-cup flag.
     */
    public void queryTeaStatus() {
        application.bleDevice.sendQueryTeaStatusCmd(new TeaStatusCallBack() {
            @Override
            public void onSuccess(int status, int count, int second, int isWashing) {
                if (application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk) {
                    application.bleDevice.teaCount = count;
                    EventBus.getDefault().post(new GetTeaCountEvent());
                } else {
                    handleTeaStatus(status, count, second, isWashing);
                }
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onOverTime() {
            }
        });

        // Same device-type split as in sendCommands; the null-cup reply for other devices also
        // sets stable through handleIsNullCup.
        if (application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk) {
            application.bleDevice.sendQueryAllStateCmd(new DeviceAllStateCallBack() {
                @Override
                public void onSuccess(int paofaId) {
                    EventBus.getDefault().post(new GetDeviceAllStateEvent());
                    LogUtils.e("--- 泡茶状态:" + application.bleDevice.teaStatus + " 第" + application.bleDevice.teaCount + "泡, teaStatus_sub:" + application.bleDevice.teaStatus_sub);
                }

                @Override
                public void onFailed() {
                    application.bleDevice.disConnect(false);
                }

                @Override
                public void onOverTime() {
                    application.bleDevice.disConnect(false);
                }
            });
        } else {
            application.bleDevice.sendQueryCupIsNullCmd(new CupIsNullCallBack() {
                @Override
                public void onSuccess(int isNull) {
                    handleIsNullCup(isNull);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });
        }
    }

    /**
     * The post-connection query batch. It syncs time, reads the firmware version (which drives the
     * mode check and update check), then reads brewing id, status and related flags in a form that
     * depends on device type, and finally the history-log count and unread messages. Several
     * replies are chained: handleTeaId reads the paofaId stored by an earlier reply.
     */
    private void sendCommands() {
        boolean isNova = application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk;

        boolean isZouHu = application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk;


        // T_SpaceWalk gets sendGMT and then, 5 seconds later, the EA16 write; every other device
        // gets sendNowTimeCmd instead.
        if (isZouHu) {
            application.bleDevice.sendGMT();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    application.bleDevice.addWriteOperation("feea", "EA16", null);
                }
            }, 5000);
        } else {
            application.bleDevice.sendNowTimeCmd();
        }

        // The version is stored before any use; the update check sends and compares it, so it is
        // started only from this reply.
        application.bleDevice.sendQueryVersionCmd(new DeviceVersionCallBack() {
            @Override
            public void onSuccess(String version) {
                LogUtils.e("固件版本号：" + version);
                application.bleDevice.deviceVersion = version;

                // Mode is queried for T_Master_Pro and T_Master_2_3, and for T_Master only when
                // its version parsed as a float is at least MConfig.LearningModeVersion_Teapot. A
                // device found in learning mode is switched back to tea mode.
                if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3 || (application.bleDevice.getDeviceType() == DeviceType.T_Master && Float.parseFloat(version) >= MConfig.LearningModeVersion_Teapot)) {
                    application.bleDevice.sendQueryDeviceModeCmd(new DeviceModeCallBack() {
                        @Override
                        public void onSuccess() {
                            EventBus.getDefault().post(new GetDeviceModeEvent());
                            if (application.bleDevice.deviceMode == MyDevice.DeviceMode_Learning) {
                                application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);
                            }
                        }

                        @Override
                        public void onFailed() {

                        }

                        @Override
                        public void onOverTime() {

                        }
                    });
                }

                // queryNeedUpdate sends and compares deviceVersion, which is only assigned a few
                // lines above in this same reply.
                queryNeedUpdate();//需要在查询版本后再升级查询
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onOverTime() {
            }
        });

        // Devices other than T_Nova and T_SpaceWalk: a failed or timed-out brewing-id query drops
        // the connection, so a later reconnect re-runs this batch.
        if (!isNova) {
            application.bleDevice.sendQueryTeaIdCmd(new TeaIdCallBack() {
                @Override
                public void onSuccess(int paofaId) {
                    application.bleDevice.paofaId = paofaId;
                }

                @Override
                public void onFailed() {
                    application.bleDevice.disConnect(false);
                }

                @Override
                public void onOverTime() {
                    application.bleDevice.disConnect(false);
                }
            });
            application.bleDevice.sendQueryTeaStatusCmd(new TeaStatusCallBack() {
                @Override
                public void onSuccess(int status, int count, int second, int isWashing) {
                    handleTeaStatus(status, count, second, isWashing);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });

            // handleIsNullCup sets stable, and handleTeaId then uses the paofaId stored by the
            // brewing-id reply; if that reply has not arrived yet, the previous value is used.
            application.bleDevice.sendQueryCupIsNullCmd(new CupIsNullCallBack() {
                @Override
                public void onSuccess(int isNull) {
                    handleIsNullCup(isNull);
                    // Starts the brewing-detail lookup for the current id and calls
                    // startHeartbeat.
                    handleTeaId(application.bleDevice.paofaId);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });

            application.bleDevice.sendQueryIsDefaultMusicCmd(new MusicStatusCallBack() {
                @Override
                public void onSuccess(boolean isDefault) {
                    handleMusicStatus(isDefault);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });
        } else {
            // T_Nova and T_SpaceWalk: the all-state reply alone sets stable and the brewing id;
            // failure or timeout disconnects, as with the brewing-id query above.
            application.bleDevice.sendQueryAllStateCmd(new DeviceAllStateCallBack() {
                @Override
                public void onSuccess(int paofaId) {
                    stable = true;
                    application.bleDevice.paofaId = paofaId;
                    LogUtils.e("查询到 设备全部状态");
                    LogUtils.e("--- 泡茶状态:" + application.bleDevice.teaStatus + " 第" + application.bleDevice.teaCount + "泡, teaStatus_sub:" + application.bleDevice.teaStatus_sub);
                    EventBus.getDefault().post(new DeviceStateChangedEvent());
                    EventBus.getDefault().post(new GetDeviceAllStateEvent());
                    EventBus.getDefault().post(new GetDeviceModeEvent());
                }

                @Override
                public void onFailed() {
                    application.bleDevice.disConnect(false);
                }

                @Override
                public void onOverTime() {
                    application.bleDevice.disConnect(false);
                }
            });

            // On T_Nova and T_SpaceWalk only the count is taken from this reply before the detail
            // lookup for the stored id.
            application.bleDevice.sendQueryTeaStatusCmd(new TeaStatusCallBack() {
                @Override
                public void onSuccess(int status, int count, int second, int isWashing) {
                    application.bleDevice.teaCount = count;
                    EventBus.getDefault().post(new GetTeaCountEvent());
                    handleTeaId(application.bleDevice.paofaId);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });
        }

        // Reset before the query, so log frames arriving before the count reply are uploaded as
        // live logs.
        historyLogCount = 0;
        application.bleDevice.sendQueryHistoryLogCmd(new HistoryLogCallBack() {
            @Override
            public void onSuccess(int logCount) {
                historyLogCount = logCount;
                ViseLog.e("historyLogCount:" + historyLogCount);
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onOverTime() {

            }
        });

        // Unread-message check runs last and does not depend on the device replies above.
        getNewsInfo();
    }

    /**
     * Stores whether the device uses the default voice and posts QueriedIsDefaultMusicEvent;
     * reached from the connect batch and after an EB 0D write.
     */
    private void handleMusicStatus(boolean isDefault) {
        if (isDefault) {
            LogUtils.e("设备是默认语音");
            application.addLog("设备是默认语音");
        } else {
            LogUtils.e("设备是个性化语音");
            application.addLog("设备是个性化语音");
        }
        application.bleDevice.setIsDefaultMusic(isDefault);
        EventBus.getDefault().post(new QueriedIsDefaultMusicEvent());
    }

    /**
     * For devices other than T_Nova and T_SpaceWalk, this reply marks the connection stable, which
     * stops connectRunnable from forcing a reconnect.
     */
    private void handleIsNullCup(int isNull) {
        application.bleDevice.nullCup = isNull;
        LogUtils.e("查询是否空杯成功, 状态:" + isNull + " stable:" + stable);
        application.addLog("查询是否空杯成功, 状态:" + isNull);
        EventBus.getDefault().post(new ReceivedTeaStatusEvent());

        // The event is posted before stable is set; handleTeaStatus posts the same event only once
        // stable is true.
        stable = true;
    }

    /**
     * Copies all four values onto the shared device; the event is held back until stable, so
     * during the first query batch the UI is notified once, by handleIsNullCup.
     */
    private void handleTeaStatus(int status, int count, int second, int isWashing) {
        LogUtils.e("查询泡茶状态成功, 状态:" + status + " 第" + count + "泡, 第:" + second + " 秒");
        application.addLog("查询泡茶状态成功, 状态:" + status + " 第" + count + "泡, 第:" + second + " 秒");
        application.bleDevice.teaStatus = status;
        application.bleDevice.teaCount = count;
        application.bleDevice.teaSecond = second;
        application.bleDevice.xicha = isWashing;
        LogUtils.e("查询到 泡茶状态 stable:" + stable);

        // False during the initial batch until the null-cup reply arrives.
        if (stable) {
            EventBus.getDefault().post(new ReceivedTeaStatusEvent());
        }
    }

    /**
     * Stores the id and requests its brewing detail from the server; getPaofaDetal receives the id
     * as a string, so 0 becomes "0" and adds the cup count.
     */
    private void handleTeaId(Integer paofa_id) {
        application.bleDevice.paofaId = paofa_id;
        LogUtils.e("查询泡法id成功:" + paofa_id);
        application.addLog("查询泡法id成功:" + paofa_id);
        getPaofaDetal("" + application.bleDevice.paofaId);
        startHeartbeat();
    }

    /**
     * Stores the level, posts ReceivedBatteryEvent and manages the low-battery latch.
     */
    private void handleBattery(Integer battery) {
        LogUtils.e("查询电量成功:" + battery);
        application.addLog("查询电量成功:" + battery);
        application.bleDevice.battery = battery;
        EventBus.getDefault().post(new ReceivedBatteryEvent());

        // Example: 25 speaks the prompt and posts LowBatteryEvent; a later 28 stays silent; after
        // a reading of 95 re-arms the latch, the next reading below 30 speaks again.
        if (lowBatteryTTS && battery < 30) {
            application.alphaTea.startTTS(getString(R.string.tts_battery_low));
            lowBatteryTTS = false;
            EventBus.getDefault().post(new LowBatteryEvent());
        }

        // Readings from 30 to 90 leave the latch unchanged, so one drop below 30 is announced only
        // once until the battery recovers above 90.
        if (battery > 90) {
            lowBatteryTTS = true;
        }
    }

    /**
     * The full-charge message is spoken only when the reported state changes to 2, so it is not
     * repeated on every poll while the battery stays full.
     */
    private void handleBatteryState(Integer batteryState) {


        // The stored state is compared in the case for 2 before it is overwritten at the end, so
        // that order decides whether the prompt is spoken. Values other than 0, 1 or 2 get an
        // empty label but are still stored and posted.
        LogUtils.e("查询充电状态成功:" + batteryState);
        String res = "";
        switch (batteryState) {

            case 0:
                res = "未充电";
                break;

            case 1:
                res = "充电中";
                break;

            case 2:
                res = "充电满";
                // onDisconnected resets the stored state to 0, so the next connection can speak
                // the prompt again.
                if (application.bleDevice.batteryState != 2) {
                    application.alphaTea.startTTS(getString(R.string.tts_battery_full));
                }
                break;
        }
        application.addLog("查询充电状态成功:" + batteryState + " " + res);
        // Written after the comparison above; moving this line earlier would stop the full-charge
        // prompt from ever firing.
        application.bleDevice.batteryState = batteryState;
        EventBus.getDefault().post(new ReceivedBatteryEvent());

    }

  /**
   * Asks the server for firmware matching this device's id and version. When the first returned
   * entry has a URL and a higher version, the update prompt is scheduled; when that entry is also
   * marked mustupdate "1" and the device exposes a service whose UUID equals the fixed string
   * below, MustOADEvent is posted with that entry.
   */
  private void queryNeedUpdate(){
      Map<String, String> params = new HashMap<String, String>();
      params.put("type", "gj");
      params.put("deviceid", mySharedPreferences.getuserDeviceId());
      params.put("version", ""+application.bleDevice.deviceVersion);


      MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {

          @Override
          public void onResponse(String result) {
              if (result != null && !result.equals("")) {

                  // Gson parses JSON numbers into Double when the target is Map<String, Object>,
                  // hence the Double cast on rcode.
                  Map<String, Object> mapData = new Gson().fromJson(result, new TypeToken<Map<String, Object>>() {
                  }.getType());

                  Double rcode= (Double) mapData.get("rcode");
                  double rvCode=rcode.doubleValue();
                  // rcode 0 ends the check before the typed parse below.
                  if(rvCode==0.0){
                      return;
                  }


                  // The same response is parsed a second time into the typed class to read rcode
                  // and the firmware list.
                  DeviceVersionJson  versionJson= new Gson().fromJson(result, DeviceVersionJson.class);
                  int rcode2 = Integer.valueOf(versionJson.rcode);
                  if (rcode2 == 1) {
                      DeviceVersionObj 	versionObj=null;
                      // Only the first list entry is considered, and only if its url is non-empty.
                      if(versionJson.obj!=null&&!versionJson.obj.isEmpty()){
                          versionObj=        versionJson.obj.get(0);
                      }
                      if(versionObj!=null&&versionObj.url!=null&&!versionObj.url.equals("")){
                          double newVersion = Double.valueOf(versionObj.ver);

                          ViseLog.e("服务器固件版本号:%f,设备固件版本号:%s  mustupdate：%s",newVersion,application.bleDevice.deviceVersion,versionObj.mustupdate);
                          // Both versions are compared as doubles; e.g. server "1.5" against
                          // device "1.4" gives 1.5 > 1.4 and schedules the prompt.
                          if (newVersion > Double.valueOf(application.bleDevice.deviceVersion)) {//版本号，可正常比较
                              startFirmwareUpdateTTS();
                              //是否需要立即强制更新
                              if(versionObj.mustupdate!=null&&versionObj.mustupdate.equals("1")){

                                  // The forced-update event needs a matching service UUID among
                                  // the device's discovered services; the compare is
                                  // case-insensitive because the service UUID is lower-cased
                                  // first.
                                  boolean hasOad=false;
                                  List<OKBLEServiceModel> serviceModels = application.bleDevice.getServiceModels();
                                  for(OKBLEServiceModel model:serviceModels){
                                      if(model.getUuid().toLowerCase().equals("f000ffc0-0451-4000-b000-000000000000")){
                                          hasOad=true;
                                          break;
                                      }
                                  }
                                  if(hasOad) {
                                      EventBus.getDefault().post(new MustOADEvent(versionObj));
                                  }
                              }
                          }
                      }
                  }

              }
          }

          @Override
          public void onFailure(Exception e) {

          }

          @Override
          public void noNetwork() {

          }
      });
  }

    /**
     * The prompt runs 10 seconds later; removing first leaves one pending copy. onConnected,
     * onDisconnected and changeDevice all cancel it.
     */
    private void startFirmwareUpdateTTS() {
        handler.removeCallbacks(firmwareUpdateTTSRunnable);
        handler.postDelayed(firmwareUpdateTTSRunnable,10*1000);
    }

    private void stopFirmwareUpdateTTS() {
        handler.removeCallbacks(firmwareUpdateTTSRunnable);
    }

    /**
     * Polls level and charging state, then re-posts itself every 10 seconds without checking the
     * connection; stopReadBatteryLoop, called on disconnect and from stopConnect, ends the cycle.
     */
    Runnable batteryRunnable = new Runnable() {
        @Override
        public void run() {
            application.bleDevice.sendQueryBatteryCmd(new BatteryCallBack() {
                @Override
                public void onSuccess(int battery) {
                    handleBattery(battery);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });
            application.bleDevice.sendQueryBatteryStateCmd(new BatteryStateCallBack() {
                @Override
                public void onSuccess(int batteryState) {
                    handleBatteryState(batteryState);

                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onOverTime() {
                }
            });

            // Re-posted after both queries are sent, not after their replies, so polls continue
            // even when replies fail.
            handler.postDelayed(batteryRunnable, 10 * 1000);
        }
    };

    /**
     * Polling is enabled only by MConfig.Read_Battery_Loop; the first poll comes 10 seconds after
     * connecting because onConnected already queried the battery once.
     */
    public void startReadBatteryLoop() {
        if (MConfig.Read_Battery_Loop) {
            handler.removeCallbacks(batteryRunnable);
            handler.postDelayed(batteryRunnable, 10 * 1000);
        }
    }

    /**
     * Safe to call when no poll is pending; removeCallbacks simply finds nothing.
     */
    public void stopReadBatteryLoop() {
        handler.removeCallbacks(batteryRunnable);
    }

    /**
     * Registered in onCreate for Action_Tea_Ready only; each broadcast posts the tea-ready
     * notification.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.e("---- onReceive：" + action);
            // The filter admits only this action, so the check matches every delivered broadcast.
            if (action.equals(Action_Tea_Ready)) {
                LogUtils.e("---- onReceive2222：" + action);
                NotificationUtils.notifyTeaReady(MainService.this);
            }
        }
    };

    /**
     * Called after each status frame. Teapot-type devices in learning mode and a disabled
     * voice-tip setting skip everything; otherwise only T_Nova and T_SpaceWalk derive tea-ready
     * and washing states, so other types post nothing here.
     */
    private void checkNeedTeaReadyNotification() {

        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        // Learning mode is skipped only for these three teapot types.
        boolean isZhu = deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3;
        //如果是学习模式,不发通知
        if (isZhu && application.bleDevice.deviceMode == MyDevice.DeviceMode_Learning) {
            return;
        }

        //如果不需要语音提示,退出
        if(!mySharedPreferences.getVoiceTip()){
            return;
        }
        String mac = mySharedPreferences.getuserDeviceId();

        // Both stay false for device types other than T_Nova and T_SpaceWalk.
        boolean teaReady = false;
        boolean xicha = false;

        // Tea-ready is status 0 with sub-status 2; washing is sub-status 1. Example: status 0,
        // sub-status 2, count 2 notifies tea ready.
        if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {

            teaReady = application.bleDevice.teaStatus == 0 && application.bleDevice.teaStatus_sub == 2;
            xicha = application.bleDevice.teaStatus_sub == 1;
        }

        //必须泡过才能发茶好通知
        if (teaReady && application.bleDevice.teaCount > 0) {
            // A count of 0 means nothing has been brewed yet, so no tea-ready notification is
            // posted.
            NotificationUtils.notifyTeaReady(this);
        }

        LogUtils.e(" teaReady:" + teaReady + " zhu:" + application.bleDevice.teaStatus + " " + application.bleDevice.teaStatus_sub + " " + application.bleDevice.teaCount);

        // Posted on every status frame that still shows sub-status 1, not just on the first.
        if (xicha) {
            NotificationUtils.notifyXicha(this, application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk);
        }
    }

    /**
     * Fetches brewing detail for pfId and schedules a tea-ready notification after the steep time
     * of the given infusion. teacount is 1-based: teacount 2 reads the second obj2 entry, and a
     * p_second of "30" fires the notification 30 seconds later.
     */
    private void getTeaDetailInfoAndNotify(String pfId, final int teacount) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "czgl");
        params.put("step", "get");
        params.put("id", pfId);

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String result) {
                TeaDetailJson teaDetailJson = new Gson().fromJson(result, TeaDetailJson.class);
                int rcode = Integer.valueOf(teaDetailJson.rcode);
                if (rcode == 1) {
                    List<TeaDetailTimeObj> tempObjs = teaDetailJson.obj2;
                    // Requests whose list is shorter than teacount schedule nothing.
                    if (tempObjs.size() >= teacount) {
                        TeaDetailTimeObj obj = tempObjs.get(teacount - 1);
                        int pSecond = Integer.parseInt(obj.p_second);
                        makeTeaReadyNotificationClock(pSecond);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }

        });

    }

    /**
     * Sleeps on a new plain thread for delay seconds and then posts the tea-ready notification;
     * nothing keeps a reference to the thread, so a scheduled notification cannot be cancelled.
     */
    public void makeTeaReadyNotificationClock(final int delay) {
        LogUtils.e("---- 定时：" + delay);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay is multiplied into milliseconds as an int before sleeping.
                    Thread.sleep(delay * 1000);
                    LogUtils.e("---- onReceive2222：");
                    NotificationUtils.notifyTeaReady(MainService.this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Voice intent to brew with a given recipe id. BrewHelper does the work; its callbacks can
     * come from other threads, so replies are posted to the Handler before being spoken. Failure
     * codes not listed in the switch produce no reply.
     */
    @Override
    public void startBrew(String paofaId) {
        ViseLog.e(" startBrew:" + paofaId);
        BrewHelper brewHelper = new BrewHelper(application, paofaId);
        // The same five failure codes map to the same replies in all four brew methods; writing
        // failures and network errors share one message.
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(final int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the Handler thread, since the assistant output is driven from
                        // there in every callback here.
                        switch (failedCode) {

                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_order_error));
                                break;

                            case BrewHelper.FailedCode_NetworkError:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
                                break;

                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_not_support_twice_xicha));
                                break;

                        }
                    }
                });

            }

            @Override
            public void onSuccess(final String paofaName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText("换茶成功:" + paofaName);
                    }
                });

            }
        });
        brewHelper.start();
    }

    /**
     * Repeats the current recipe using the brewing id last read from the device; disconnected
     * devices get the unconnected reply without calling BrewHelper.
     */
    @Override
    public void brewAgain() {
        if(!application.bleDevice.isConnected()){
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }
        startBrew(""+application.bleDevice.paofaId);
    }

    /**
     * Same flow as startBrew, except a successful update speaks the caller's tts instead of the
     * recipe name.
     */
    @Override
    public void updateBrewDefault(String paofaId, final String tts) {
        BrewHelper brewHelper = new BrewHelper(application, paofaId);
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(final int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode) {

                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_order_error));
                                break;

                            case BrewHelper.FailedCode_NetworkError:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
                                break;

                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_not_support_twice_xicha));
                                break;

                        }
                    }
                });

            }

            @Override
            public void onSuccess(final String paofaName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(tts);
                    }
                });

            }
        });
        brewHelper.start();
    }

    /**
     * Lighter strength is rejected for T_Cup; other devices call the three-argument BrewHelper
     * with isOnline set to true, and success speaks the caller's tts.
     */
    @Override
    public void updateBrewSlacker(String paofaId,final String tts) {
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        // The reply is posted to the Handler even though the method returns right away.
        if (deviceType == DeviceType.T_Cup) {//暂无密语杯更新的命令
            handler.post(new Runnable() {
                @Override
                public void run() {
                    application.alphaTea.fakeAIUIText("密语杯不支持浓淡调节");
                }
            });
            return;
        }


        // A local constant handed to BrewHelper and read in the success branch.
        final boolean isOnline=true;

        BrewHelper brewHelper = new BrewHelper(application, paofaId,isOnline);
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(final int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode) {

                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_order_error));
                                break;

                            case BrewHelper.FailedCode_NetworkError:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
                                break;

                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_not_support_twice_xicha));
                                break;

                        }
                    }
                });

            }

            @Override
            public void onSuccess(final String paofaName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOnline) {
                            application.alphaTea.fakeAIUIText(tts);
                        }else{
                            application.alphaTea.fakeAIUIText("已为您调淡");
                        }
                    }
                });

            }
        });
        brewHelper.start();
    }

    /**
     * Mirrors updateBrewSlacker for stronger brewing: same T_Cup rejection, same BrewHelper call,
     * same spoken tts on success.
     */
    @Override
    public void updateBrewThicker(String paofaId,final String tts) {
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        if (deviceType == DeviceType.T_Cup) {//暂无密语杯更新的命令
            handler.post(new Runnable() {
                @Override
                public void run() {
                    application.alphaTea.fakeAIUIText("密语杯不支持浓淡调节");
                }
            });
            return;
        }

        final boolean isOnline=true;
        BrewHelper brewHelper = new BrewHelper(application, paofaId,isOnline);
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(final int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode) {

                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_order_error));
                                break;

                            case BrewHelper.FailedCode_NetworkError:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                application.alphaTea.fakeAIUIText(getString(R.string.paocha_failed));
                                break;

                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
                                break;

                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_not_support_twice_xicha));
                                break;

                        }
                    }
                });

            }

            @Override
            public void onSuccess(final String paofaName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOnline) {
                            application.alphaTea.fakeAIUIText(tts);
                        }else{
                            application.alphaTea.fakeAIUIText("已为您调浓");
                        }
                    }
                });

            }
        });
        brewHelper.start();
    }

    @Override
    public void shouldChangeMusic() {
        // T_Nova and T_SpaceWalk are rejected before the connection check, so they get the
        // unsupported reply even when disconnected.
        DeviceType deviceType = application.bleDevice.getDeviceType();

        //诺瓦/太空漫步设备不支持切换
        if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            application.alphaTea.fakeAIUIText(getString(R.string.change_music_error_1));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }
        application.bleDevice.sendQueryMusicIdCmd(new MusicIDCallBack() {
            @Override
            public void onSuccess(int musicID) {
                // Cycles voices 1 to 4: ids below 4 advance by one and 4 or above wraps to 1.
                // Example: 2 becomes 3, 4 becomes 1, and 0 becomes 1.
                int nextMusicID = 1;
                if (musicID < 4) {
                    nextMusicID = musicID + 1;
                }
                application.bleDevice.sendSetMusicIdCmd(nextMusicID, new SetMusicIDCallBack() {
                    @Override
                    public void onSuccess(int musicID) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                application.alphaTea.fakeAIUIText(getString(R.string.change_music_success));

                            }
                        });
                        // After the new id is set, the find-device command is sent with no
                        // callback.
                        application.bleDevice.sendFindDeviceCmd(true, null);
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

    /**
     * Only T_Master, T_Master_Pro and T_Cup can switch the light; every other type, including
     * T_Master_2_3, gets the always-on reply.
     */
    @Override
    public void turnOnLight() {

        DeviceType deviceType = application.bleDevice.getDeviceType();
        if (deviceType != DeviceType.T_Master && deviceType != DeviceType.T_Master_Pro && deviceType != DeviceType.T_Cup) {
            application.alphaTea.fakeAIUIText(getString(R.string.tts_light_always_running));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }
        // The update event and the success reply follow the send at once, without waiting for any
        // device reply.
        application.bleDevice.sendEnableLightCmd(true);
        EventBus.getDefault().post(new NeedUpdateLightStatusEvent());
        application.alphaTea.fakeAIUIText(getString(R.string.light_turned_on));
    }

    /**
     * Mirror of turnOnLight with the same device-type gate; other types hear that the light cannot
     * be switched off.
     */
    @Override
    public void turnOffLight() {
        DeviceType deviceType = application.bleDevice.getDeviceType();
        if (deviceType != DeviceType.T_Master && deviceType != DeviceType.T_Master_Pro && deviceType != DeviceType.T_Cup) {
            application.alphaTea.fakeAIUIText(getString(R.string.tts_light_can_not_turn_off));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }

        application.bleDevice.sendEnableLightCmd(false);
        EventBus.getDefault().post(new NeedUpdateLightStatusEvent());
        application.alphaTea.fakeAIUIText(getString(R.string.light_turned_off));

    }

    /**
     * Reads the current effect index, advances it and writes it back. T_Cup has no effects, and
     * firmware too old for the query gets its own reply.
     */
    @Override
    public void changeLightEffect() {
        boolean isCup = application.bleDevice.getDeviceType() == DeviceType.T_Cup;
        final boolean isTMaster = (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3);
        final boolean isWarmCup = (application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk);

        if (isCup) {
            application.alphaTea.fakeAIUIText(getString(R.string.tts_device_no_lighteffect));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }
        new LightEffectQueryHelper(application.bleDevice).setQueryCallback(new LightEffectQueryHelper.QueryCallback() {
            @Override
            public void onFailed(final int failedCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode) {

                            case LightEffectQueryHelper.FailedCode_BLE_WriteFailed:
                                application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                                break;

                            case LightEffectQueryHelper.FailedCode_Firmware_Too_Old:
                                application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed_firmware_old));
                                break;

                        }
                    }
                });

            }

            @Override
            public void onSuccess(int index) {
                // T_Nova and T_SpaceWalk cycle 0 to 3: 3 wraps to 0, others increase by one.
                if (isWarmCup) {//保温杯灯效0-3循环切换
                    if (index < 3) {
                        index++;
                    } else {
                        index = 0;
                    }
                }
                // Teapot-type devices cycle 0 to 2, e.g. 2 becomes 0. Device types in neither
                // group keep the index they reported.
                if (isTMaster) {//T Master灯效0-2循环切换
                    if (index < 2) {
                        index++;
                    } else {
                        index = 0;
                    }
                }
                // Only the write-failure code is given a reply; other failure codes from the
                // setting helper end silently.
                new LightEffectSettingHelper(application.bleDevice, index).setSettingCallback(new LightEffectSettingHelper.SettingCallback() {
                    @Override
                    public void onFailed(final int failedCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (failedCode) {

                                    case LightEffectSettingHelper.FailedCode_BLE_WriteFailed:
                                        application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_success));
                            }
                        });
                    }
                }).set();
            }
        }).query();
    }

    /**
     * Sets a specific effect. Index 99 means the last effect: 2 on teapot-type devices, 3 on
     * T_Nova and T_SpaceWalk. Out-of-range values are rejected for those groups, and other device
     * types pass the index through unchecked. queryEffectIndex also calls this with a list
     * position.
     */
    @Override
    public void changeLightEffectTo(int index) {
        boolean isCup = application.bleDevice.getDeviceType() == DeviceType.T_Cup;
        boolean isTMaster = (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3);
        boolean isWarmCup = application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk;

        if (isCup) {
            application.alphaTea.fakeAIUIText(getString(R.string.tts_device_no_lighteffect));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }

        // Example: 99 on a teapot becomes 2 and is accepted; 5 is rejected with the not-exist
        // reply.
        if (isTMaster) {
            if (index == 99) {
                index = 2;
            }
            if (index < 0 || index > 2) {
                application.alphaTea.fakeAIUIText(getString(R.string.tts_this_lighteffect_not_exist));
                return;
            }
        }

        // The same check with an upper bound of 3 for T_Nova and T_SpaceWalk.
        if (isWarmCup) {
            if (index == 99) {
                index = 3;
            }
            if (index < 0 || index > 3) {
                application.alphaTea.fakeAIUIText(getString(R.string.tts_this_lighteffect_not_exist));
                return;
            }
        }

        // The helper writes the index; its callbacks are posted to the Handler before being
        // spoken.
        new LightEffectSettingHelper(application.bleDevice, index).setSettingCallback(new LightEffectSettingHelper.SettingCallback() {
            @Override
            public void onFailed(final int failedCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode) {

                            case LightEffectSettingHelper.FailedCode_BLE_WriteFailed:
                                application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                                break;
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_success));
                    }
                });
            }
        }).set();
    }

    /**
     * Resolves a spoken effect name to an index through the server, then continues in
     * changeLightEffectTo(int).
     */
    @Override
    public void changeLightEffectTo(final String effectName) {
        queryEffectIndex(effectName);
    }

    /**
     * Raises the volume by the given step. Only teapot types and T_Cup have voice; the device
     * reports two volumes and the lower one is the base. Example: 40 and 60 with step 10 gives 50
     * and speaks it; 95 with step 10 is capped at 100 with the max reply; a base of 100 only
     * speaks the already-max reply.
     */
    @Override
    public void volumeUp(final int volume, final String ttsMsg) {
        boolean isCup = application.bleDevice.getDeviceType() == DeviceType.T_Cup;
        boolean isMaster = (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3);
        boolean isNova = application.bleDevice.getDeviceType() == DeviceType.T_Nova;
        boolean isSpaceWalk = application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk;

        // Teapot types and T_Cup pass; the other types are told they have no voice function before
        // the connection is checked.
        if (!isMaster && !isCup) {
            application.alphaTea.fakeAIUIText(getString(R.string.tts_device_not_has_voice_func));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }

        new DeviceVolumeQueryHelper(application.bleDevice).setQueryCallback(new DeviceVolumeQueryHelper.QueryCallback() {
            @Override
            public void onFailed(int failedCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(getString(R.string.voice_set_failed));
                    }
                });
            }

            @Override
            public void onSuccess(int volume1, int volume2) {
                // The lower of the two reported volumes is used, so both channels end up at the
                // same target.
                int minValue = Math.min(volume1, volume2);
                if (minValue == 100) {
                    String alreadyMaxTts = getString(R.string.tts_voice_already_max);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            application.alphaTea.fakeAIUIText(alreadyMaxTts);
                        }
                    });
                    return;
                }

                String tts;
                // Capped at 100, which switches to the reached-max reply instead of the numeric
                // one.
                int targetValue = minValue + volume;
                if (targetValue > 100) {
                    targetValue = 100;
                    tts = getString(R.string.tts_voice_up_max);
                } else {
                    tts = String.format(getString(R.string.tts_voice_up_to), targetValue + "");
                }

                String finalTtsMsg = tts;
                new DeviceVolumeSettingHelper(application.bleDevice, targetValue).setSettingCallback(new DeviceVolumeSettingHelper.SettingCallback() {
                    @Override
                    public void onFailed(int failedCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (failedCode) {
                                    case DeviceVolumeSettingHelper.FailedCode_BLE_Not_Connected:
                                        application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                application.alphaTea.fakeAIUIText(finalTtsMsg);
                            }
                        });
                    }
                }).set();
            }
        }).query();
    }

    /**
     * Lowers the volume by the given step, using the higher of the two reported volumes as the
     * base. Example: 40 and 60 with step 10 gives 50; a base of 5 with step 10 is clamped to 0
     * with the reached-min reply; a base of 0 or less only speaks the already-min reply.
     */
    @Override
    public void volumeDown(final int volume, final String ttsMsg) {
        boolean isCup = application.bleDevice.getDeviceType() == DeviceType.T_Cup;
        boolean isMaster = (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3);
        boolean isNova = application.bleDevice.getDeviceType() == DeviceType.T_Nova;
        boolean isSpaceWalk = application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk;

        if (!isMaster && !isCup) {
            application.alphaTea.fakeAIUIText(getString(R.string.tts_device_not_has_voice_func));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }

        new DeviceVolumeQueryHelper(application.bleDevice).setQueryCallback(new DeviceVolumeQueryHelper.QueryCallback() {
            @Override
            public void onFailed(int failedCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(getString(R.string.voice_set_failed));
                    }
                });
            }

            @Override
            public void onSuccess(int volume1, int volume2) {
                // Taking the maximum means a device with one channel at 0 still lowers the other.
                int maxValue = Math.max(volume1, volume2);
                if (maxValue <= 0) {
                    String alreadyMinTts = getString(R.string.tts_voice_already_min);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            application.alphaTea.fakeAIUIText(alreadyMinTts);
                        }
                    });
                    return;
                }

                String tts;
                // Below 0 the target is clamped and the reached-min reply replaces the numeric
                // one.
                int targetValue = maxValue - volume;
                if (targetValue < 0) {
                    targetValue = 0;
                    tts = getString(R.string.tts_voice_down_min);
                } else {
                    tts = String.format(getString(R.string.tts_voice_down_to), targetValue + "");
                }

                String finalTtsMsg = tts;
                new DeviceVolumeSettingHelper(application.bleDevice, targetValue).setSettingCallback(new DeviceVolumeSettingHelper.SettingCallback() {
                    @Override
                    public void onFailed(int failedCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (failedCode) {
                                    case DeviceVolumeSettingHelper.FailedCode_BLE_Not_Connected:
                                        application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                application.alphaTea.fakeAIUIText(finalTtsMsg);
                            }
                        });
                    }
                }).set();
            }
        }).query();
    }

    /**
     * Sets an absolute volume. Values above 100 become 100 and values below 0 become 0, each with
     * its own range reply; 0 to 100 are used as given with a numeric reply. Clamping happens
     * before the device-type and connection checks.
     */
    @Override
    public void volumeTo(final int volume, final String ttsMsg) {
        boolean isCup = application.bleDevice.getDeviceType() == DeviceType.T_Cup;
        boolean isMaster = (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3);
        boolean isNova = application.bleDevice.getDeviceType() == DeviceType.T_Nova;
        boolean isSpaceWalk = application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk;

        String finalTtsMsg = ttsMsg;
        int targetVolume = volume;
        LogUtils.e(" mainservice volumeTo:" + volume);
        // Example: 150 sets 100 with the range-max reply, 70 sets 70, -5 sets 0 with the range-min
        // reply.
        if (volume > 100) {
            targetVolume = 100;
            finalTtsMsg = getString(R.string.tts_voice_range_max);
        } else if (volume >= 0) {
            finalTtsMsg = String.format(getString(R.string.tts_voice_to), (targetVolume + ""));
        } else {
            targetVolume = 0;
            finalTtsMsg = getString(R.string.tts_voice_range_min);
        }

        // Same voice-capable gate as volumeUp and volumeDown.
        if (!isMaster && !isCup) {
            application.alphaTea.fakeAIUIText(getString(R.string.tts_device_not_has_voice_func));
            return;
        }

        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }

        String tts = finalTtsMsg;
        new DeviceVolumeSettingHelper(application.bleDevice, targetVolume).setSettingCallback(new DeviceVolumeSettingHelper.SettingCallback() {
            @Override
            public void onFailed(int failedCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (failedCode) {
                            case DeviceVolumeSettingHelper.FailedCode_BLE_Not_Connected:
                                application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
                                break;
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(tts);
                    }
                });
            }
        }).set();
    }

    /**
     * Rings the device; an empty tts falls back to the default success text, and both failure and
     * timeout speak the failed reply.
     */
    @Override
    public void shouldFindDevice(String tts) {
        String finalTts = MyUtils.isValidString(tts) ? tts : getString(R.string.tts_find_device_success);
        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }

        application.bleDevice.sendFindDeviceCmd(true, new FindDeviceCMDCallBack() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(finalTts);
                    }
                });
            }

            @Override
            public void onFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(getString(R.string.tts_find_device_failed));
                    }
                });
            }

            @Override
            public void onOverTime() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(getString(R.string.tts_find_device_failed));
                    }
                });
            }
        });

    }

    /**
     * Sends the shutdown command and speaks at once, without waiting for any reply.
     */
    @Override
    public void shouldShutdown(String tts) {
        String finalTTS = MyUtils.isValidString(tts) ? tts : getString(R.string.tts_shutdown);
        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }
        application.bleDevice.sendShutDownCmd();
        application.alphaTea.fakeAIUIText(finalTTS);
    }

    /**
     * Posts the device id to the theme-name endpoint and searches the returned list for the spoken
     * name; the position of the first exact match becomes the effect index. Example: names A, B, C
     * and a request for "B" call changeLightEffectTo(1). Every error path speaks the change-failed
     * reply.
     */
    private void queryEffectIndex(final String effectName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", mySharedPreferences.getuserDeviceId());

        MyHttpUtil.doPost(MConfig.server + "?type=getthemename", params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String result) {
                if (result != null && !result.equals("")) {
                    EffectInfoJson effectInfoJson = new Gson().fromJson(result, EffectInfoJson.class);
                    int rcode = Integer.valueOf(effectInfoJson.rcode);
                    if (rcode == 1) {
                        if (Integer.valueOf(effectInfoJson.totalcount) > 0) {
                            List<EffectInfoObj> arr = effectInfoJson.info;
                            boolean isFind = false;
                            // Matching is exact and case-sensitive; entries with a null name are
                            // skipped.
                            for (int i = 0; i < arr.size(); i++) {
                                EffectInfoObj effectInfoObj = arr.get(i);
                                if (effectInfoObj.name != null && effectInfoObj.name.equals(effectName)) {
                                    changeLightEffectTo(i);
                                    isFind = true;
                                    break;
                                }
                            }
                            if (!isFind) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        application.alphaTea.fakeAIUIText(getString(R.string.tts_this_lighteffect_not_exist));
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                            }
                        });
                    }

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                    }
                });
            }

            @Override
            public void noNetwork() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(getString(R.string.tts_lighteffect_change_failed));
                    }
                });
            }
        });
    }

    /**
     * Speaks the cup count cached on the device object without querying the device. The template,
     * whether passed in or the default, must hold a format specifier that accepts an int.
     */
    @Override
    public void onQueryTeaCount(String tts) {
        String finalTTS = MyUtils.isValidString(tts) ? tts : getString(R.string.tts_current_teacount);
        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }

        tts = finalTTS;
        // teaCount was filled by the last status query or status frame.
        tts = String.format(tts, application.bleDevice.teaCount);

        String finalTts = tts;
        handler.post(new Runnable() {
            @Override
            public void run() {
                application.alphaTea.fakeAIUIText(finalTts);
            }
        });
    }

    /**
     * Speaks the cached battery level from the last poll or report; the template is formatted with
     * that number.
     */
    @Override
    public void onQueryBattery(String tts) {
        String finalTTS = MyUtils.isValidString(tts) ? tts : getString(R.string.tts_current_battery);
        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }
        tts = finalTTS;
        tts = String.format(tts, application.bleDevice.battery);

        String finalTts = tts;
        handler.post(new Runnable() {
            @Override
            public void run() {
                application.alphaTea.fakeAIUIText(finalTts);
            }
        });
    }

    /**
     * Looks up the current device name through a helper with no connection check; a failed lookup
     * produces no reply.
     */
    @Override
    public void onQueryDeviceName(String tts) {
        String finalTTS = MyUtils.isValidString(tts) ? tts : getString(R.string.tts_current_device_name);
        CurrentDeviceNameQueryHelper helper = new CurrentDeviceNameQueryHelper(new CurrentDeviceNameQueryHelper.QueryCallback() {
            @Override
            public void onSuccess(String deviceName) {
                String tts = finalTTS;
                tts = String.format(tts, deviceName);

                String finalTts = tts;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.alphaTea.fakeAIUIText(finalTts);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
        helper.query();
    }

    /**
     * Speaks the recipe name the device object returns; it requires a connection but sends no
     * query.
     */
    @Override
    public void onQueryTeaName(String tts) {
        String finalTTS = MyUtils.isValidString(tts) ? tts : getString(R.string.tts_current_tea_name);
        if (!application.bleDevice.isConnected()) {
            application.alphaTea.fakeAIUIText(getString(R.string.device_unconnected));
            return;
        }
        tts = finalTTS;
        tts = String.format(tts, application.bleDevice.getTeaName());

        String finalTts = tts;
        handler.post(new Runnable() {
            @Override
            public void run() {
                application.alphaTea.fakeAIUIText(finalTts);
            }
        });
    }

    /**
     * Speaks the exit text, then releases the wake-up manager, so it runs after the reply is
     * started.
     */
    @Override
    public void shouldExit(String tts) {
        String finalTts = MyUtils.isValidString(tts) ? tts : "小密已退出，如再次需要，请重启应用";
        application.alphaTea.fakeAIUIText(finalTts);
        WakeupManager.getInstance().release();
    }

    // 获取AI问候语,未获取到时5秒后重试
    private void getAIHello() {
        // Without a stored user id nothing is requested and no retry is armed.
        if (!MyUtils.isValidString(mySharedPreferences.getuserId())) {
            return;
        }

        // The 5 second retry is armed before the request and removed only when a non-empty
        // greeting arrives, so failures, empty replies and no-network cases repeat every 5
        // seconds.
        handler.postDelayed(getAIHelloRunnable, 5 * 1000);

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "beforeAi");

        // Test builds use the second test server; otherwise server2.php in the configured URL is
        // replaced by server.php.
        String server = (MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php","server.php"));

        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String result) {
                LogUtils.e("获取到AI打招呼："+result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int rcode = jsonObject.optInt("rcode");
                        if (rcode == 1) {
                            // Two response shapes are accepted: a data array whose first object
                            // holds content, which is also saved to preferences, or a data object
                            // holding content, which is not saved. Either fills all three greeting
                            // slots with the same text.
                            JSONArray dataArr = jsonObject.optJSONArray("data");
                            if(dataArr!=null&&dataArr.length()>=1){
                                JSONObject dataObj = dataArr.optJSONObject(0);
                                if(dataObj!=null){
                                    String helloStr = dataObj.optString("content");
                                    if (helloStr != null && helloStr.length() > 0) {
                                        mySharedPreferences.saveAIHello(helloStr);
                                        String[] helloStrArray = {helloStr, helloStr, helloStr};
                                        application.alphaTea.setHelloStrArray(helloStrArray);
                                        handler.removeCallbacks(getAIHelloRunnable);
                                    }
                                }
                            }else{
                                // Reached when data is not an array or the array is empty;
                                // optJSONObject returns null for an array, which ends the lookup.
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if(dataObj!=null){
                                    String helloStr = dataObj.optString("content");
                                    if (helloStr != null && helloStr.length() > 0) {
                                        String[] helloStrArray = {helloStr, helloStr, helloStr};
                                        application.alphaTea.setHelloStrArray(helloStrArray);
                                        handler.removeCallbacks(getAIHelloRunnable);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }

        });
    }

    /**
     * Stores the current time as the last drinking moment; uploadUserState compares against it.
     */
    private void resetDrinkingTime() {
        MySharedPreferences.getInstance(this).saveDrinkingTime(System.currentTimeMillis());
    }

    /**
     * Reports the drinking flag to the friends status endpoint when a user id exists; the response
     * is ignored.
     */
    private void uploadUserState() {
        if (!MyUtils.isValidString(MySharedPreferences.getInstance(this).getuserId())) {
            return;
        }

        long drinking_time =MySharedPreferences.getInstance(this).getDrinkingTime();

        // Drinking means the stored time is under 5 minutes old. Since resetDrinkingTime runs just
        // before the only call in this class, that call sends 1.
        boolean isDrinking = System.currentTimeMillis()-drinking_time<5*60*1000;

        Map<String, String> params = new HashMap<String, String>();
        params.put("is_drinking", (isDrinking?"1":"0"));

        // The same server selection as getAIHello: the test server or the configured URL with
        // server2.php replaced by server.php.
        String server = (MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php","server.php"));
        MyHttpUtil.doPost(server+ "?type=friends_update_online_status", params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String result) {
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void noNetwork() {
            }

        });
    }
}
