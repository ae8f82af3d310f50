/*
 * Manages one BLE tea device connection on top of the OKBLE library. Each send method builds a hex
 * command string and queues it as a write on a fixed characteristic. Once the library confirms the
 * write ran, it parks the caller's callback in a shared pending list. Replies arrive in
 * onReceivedValue, which picks a branch from the first two frame bytes (and, for some codes, the
 * device type), parses fields and updates cached public state such as deviceMode or deviceVersion.
 * It then fires and drops every pending callback of the matching interface type, while a failed
 * write reports timeout or failure and drops the callback instead. The device type is derived from
 * the Bluetooth name whenever the scan result or device is set, and it decides which command codes
 * go out and how shared reply codes are read.
 */
package com.misalin.teabuddy.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mimenix.okble.client.core.OKBLEDeviceImp;
import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.client.core.OKBLEOperation;
import com.mimenix.okble.client.scan.BLEScanResult;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ble.callback.AlarmSettingCallBack;
import com.misalin.teabuddy.ble.callback.BaseDeviceResponseCallBack;
import com.misalin.teabuddy.ble.callback.BatteryCallBack;
import com.misalin.teabuddy.ble.callback.BatteryStateCallBack;
import com.misalin.teabuddy.ble.callback.CupIsNullCallBack;
import com.misalin.teabuddy.ble.callback.DIYVoiceCallBack;
import com.misalin.teabuddy.ble.callback.DefaultVoiceCallBack;
import com.misalin.teabuddy.ble.callback.DeviceAllStateCallBack;
import com.misalin.teabuddy.ble.callback.DeviceCheckCallBack;
import com.misalin.teabuddy.ble.callback.DeviceModeCallBack;
import com.misalin.teabuddy.ble.callback.DeviceVersionCallBack;
import com.misalin.teabuddy.ble.callback.DeviceVolumeCallBack;
import com.misalin.teabuddy.ble.callback.EffectIDCallBack;
import com.misalin.teabuddy.ble.callback.ElectricCheckCallBack;
import com.misalin.teabuddy.ble.callback.FindDeviceCMDCallBack;
import com.misalin.teabuddy.ble.callback.HistoryLogCallBack;
import com.misalin.teabuddy.ble.callback.LearningDataCallBack;
import com.misalin.teabuddy.ble.callback.LearningTemperatureCallBack;
import com.misalin.teabuddy.ble.callback.LightStatusCallBack;
import com.misalin.teabuddy.ble.callback.LocalCheckCallBack;
import com.misalin.teabuddy.ble.callback.MusicIDCallBack;
import com.misalin.teabuddy.ble.callback.MusicStatusCallBack;
import com.misalin.teabuddy.ble.callback.MusicVolumeCallBack;
import com.misalin.teabuddy.ble.callback.SetAlarmSettingCallBack;
import com.misalin.teabuddy.ble.callback.SetEffectIDCallBack;
import com.misalin.teabuddy.ble.callback.SetLearningPaoChaCMDCallBack;
import com.misalin.teabuddy.ble.callback.SetMusicIDCallBack;
import com.misalin.teabuddy.ble.callback.SetOADModeCallBack;
import com.misalin.teabuddy.ble.callback.SetPaoChaCMDCallBack;
import com.misalin.teabuddy.ble.callback.SetTeaModeCMDCallBack;
import com.misalin.teabuddy.ble.callback.SetTempSupportCallBack;
import com.misalin.teabuddy.ble.callback.TeaIdCallBack;
import com.misalin.teabuddy.ble.callback.TeaStatusCallBack;
import com.misalin.teabuddy.ble.callback.TempSupportStatusCallBack;
import com.misalin.teabuddy.message_event.DownloadedMusicResponseEvent;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaTimeInfo;
import com.misalin.teabuddy.utils.DataUtils;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The class registers itself as its own OKBLEDeviceListener in the constructor, so connection and
 * notification events for this device come back into the overridden on* methods below.
 */
public class MyDevice extends OKBLEDeviceImp implements OKBLEDeviceListener {

    /**
     * Short 16-bit characteristic UUID strings passed to the library. enableNotify subscribes to
     * both notification characteristics, and every command except the two calibration queries is
     * written to writeCharacUUID.
     */
    private final String notificationCharacUUID_1 = "feee";
    private final String notificationCharacUUID_2 = "feef";
    private final String writeCharacUUID = "feea";
    private Context context;
    private boolean isOADing;
    private boolean defaultMusic;//是否是默认音乐
    private boolean inOADMode;
    private boolean isDownloadingMusic;
    public App application;
    /**
     * Recomputed from the Bluetooth name by resetDeviceType. It stays null when there is no device
     * or the name is null, and callers then fall into their else branches.
     */
    private DeviceType deviceType;
    /**
     * Holds the recipe details shown by the getters below. reset sets it to null, so every getter
     * must cope with a missing value and returns "" or "--" instead.
     */
    public PaofaDetailInfo paofaDetailInfo;
    public List<PaofaTimeInfo> paofaTimeList;
    /**
     * Written only by the EA09 all-state reply: from byte 14 on Nova/SpaceWalk when the frame has
     * at least 15 bytes, or from byte 12 on the Master types when it has at least 13. reset does
     * not clear it.
     */
    public int deviceRingState;

    /**
     * These are the values compared against deviceMode. DeviceMode_Learning and DeviceMode_Driving
     * are both 2, so a stored mode of 2 matches either name.
     */
    public static final int DeviceMode_None = 0;
    public static final int DeviceMode_Tea = 1;
    public static final int DeviceMode_Learning = 2;
    public static final int DeviceMode_Driving = 2;
    public static final int DeviceMode_TeaTest = 3;
    public static final int DeviceMode_PaofaTest = 4;
    /**
     * Set from EA0D replies on Nova/SpaceWalk, from EA13 replies, and from EA09 all-state replies
     * on Nova/SpaceWalk. It is also copied from tempTeaMode after a confirmed mode change. reset
     * leaves it unchanged.
     */
    public int deviceMode;
    /**
     * Stored from byte 3 of a successful EA15 reply. The status callback reports the feature as
     * enabled only when this value equals 1.
     */
    public int tempSupport;
    /**
     * Holds the mode passed to the most recent sendSetTeaModeCmd. It moves into deviceMode only
     * when the EB0C (Nova/SpaceWalk) or EB25 (Master) reply reports success, so a second request
     * sent before the first reply replaces it.
     */
    int tempTeaMode;
    /**
     * Chooses the last byte of the calibration commands: Half appends "00" and TwoOfThree appends
     * "01". A null position appends nothing, which leaves the command one byte shorter.
     */
    public enum WaterPosition {
        Half,
        TwoOfThree,
    }

    /**
     * Plain flags kept for callers. reset turns isOADing, inOADMode and isDownloadingMusic back to
     * false and defaultMusic back to true.
     */
    public void setIsOADing(boolean isOADing){
        this.isOADing = isOADing;
    }

    public boolean getIsOADing(){
        return isOADing;
    }

    public void setInOADMode(boolean inOADMode){
        this.inOADMode = inOADMode;
    }

    public boolean getInOADMode(){
        return inOADMode;
    }

    public void setIsDefaultMusic(boolean defaultMusic){
        this.defaultMusic = defaultMusic;
    }

    public boolean getIsDefaultMusic(){
        return defaultMusic;
    }

    public void setIsDownloadingMusic(boolean isDownloadingMusic){
        this.isDownloadingMusic = isDownloadingMusic;
    }

    public boolean getIsDownloadingMusic(){
        return isDownloadingMusic;
    }

    /**
     * super runs first, so resetDeviceType reads whichever Bluetooth device the base class holds
     * after the new scan result is stored.
     */
    @Override
    public void setBleScanResult(BLEScanResult bleScanResult) {
        super.setBleScanResult(bleScanResult);
        resetDeviceType();
    }

    @Override
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        super.setBluetoothDevice(bluetoothDevice);
        resetDeviceType();
    }

    /**
     * Clears the type first so a missing device or name leaves null instead of a stale value. The
     * order of the tests matters: "TeaBuddy2.2 Pro" is matched exactly before the broader
     * contains("2.2"), and "3.0Li" is tested before "3.0". For example, "TeaBuddy3.0Li" gives
     * T_SpaceWalk, "TeaBuddy3.0" gives T_Nova, "TeaBuddy2.2" gives T_Master, and any other
     * non-null name gives T_Cup.
     */
    private void resetDeviceType() {
        deviceType = null;
        BluetoothDevice device = getBluetoothDevice();
        if (device != null) {
            String name = device.getName();
            if (name != null) {
                if (name.equals("TeaBuddy2.3")) {
                    deviceType = DeviceType.T_Master_2_3;
                } else if (name.equals("TeaBuddy2.2 Pro")) {
                    deviceType = DeviceType.T_Master_Pro;
                } else if (name.contains("2.2")) {
                    deviceType = DeviceType.T_Master;
                } else if (name.contains("3.0Li")) {
                    deviceType = DeviceType.T_SpaceWalk;
                } else if (name.contains("3.0")) {
                    deviceType = DeviceType.T_Nova;
                } else {
                    deviceType = DeviceType.T_Cup;
                }
            }
        }
        LogUtils.e("deviceType:"+deviceType);
    }

    /**
     * Logs on every call, and the send methods and the reply parser call it often. A null result
     * makes sendQueryDeviceModeCmd and sendSetTeaModeCmd return without sending, and makes
     * sendFindDeviceCmd send "EB0501".
     */
    public DeviceType getDeviceType() {
        LogUtils.e("----  getDeviceType:"+deviceType);
        return deviceType;
    }

    /**
     * Set by callers through setDeviceStatus. remove() forces it to 5 after reset, and reset
     * itself does not touch it.
     */
    private int deviceStatus = 0;

    public void setDeviceStatus(int deviceState){
        deviceStatus = deviceState;
    }

    public int getDeviceState(){
        return deviceStatus;
    }


    /**
     * Holds callbacks waiting for a reply. An entry is added only after the library reports the
     * write executed, and removed on write failure, on a matching reply, or by reset. A reply
     * fires every entry of its interface type, so two outstanding requests of the same kind both
     * resolve on the first reply.
     */
    private List<BaseDeviceResponseCallBack> callBacks = new ArrayList<>();

    /**
     * Set by the EA09 all-state handler on Nova/SpaceWalk only. The EA04 battery reply hands its
     * value to callbacks through a local variable and leaves this field alone.
     */
    public int battery = 0;
    public int batteryState = 0;
    /**
     * Updated from each EA05 tea-id reply and reset to -1. The EA09 handler parses an id into a
     * local of the same name and reports it without storing it.
     */
    public int paofaId = -1;
    public int teaStatus = -1;
    public int teaStatus_sub = -1;

    public int teaCount = 0;
    public int teaSecond = -1;
    public int nullCup = -1;
    public int xicha = -1;
    public int lightStatus = -1;
    /**
     * Holds a two-decimal string built by the EA0B handler. reset sets it to "-1", so
     * Float.parseFloat in sendFindDeviceCmd gets a number even before any version reply, and for
     * T_Master that selects the older single-command path.
     */
    public String deviceVersion;
    /**
     * Written only when a non-warm-cup EA0A tea-status reply is exactly 9 bytes long. reset leaves
     * it unchanged.
     */
    public int effectId;



    /**
     * reset runs before addDeviceListener(this), so the pending list and cached fields are in
     * their starting state before any event can reach this object. The application context is cast
     * to App, which supplies the log sink and the TTS and service objects used elsewhere.
     */
    public MyDevice(Context context, String deviceTag) {
        super(context);
        this.context = context;
        setDeviceTAG(deviceTag);
        application = (App) context.getApplicationContext();
        reset();
        addDeviceListener(this);
    }

    /**
     * Passes a shorter operation interval to the library for music downloads.
     * setDefaultSendInterval restores 50, and nothing in this class switches between the two
     * automatically.
     */
    public void setInMusicDownloadSendInterval(){
        super.setOperationInterval(30);
    }

    public void setDefaultSendInterval(){
        super.setOperationInterval(50);
    }

    /**
     * Removes a fixed substring from pf_name and writes the shortened name back into
     * paofaDetailInfo, so later readers of the field also see the trimmed value. It returns ""
     * when no recipe is loaded.
     */
    public String getPfName() {
        if (paofaDetailInfo != null) {
            String name = paofaDetailInfo.pf_name;
            name = name.replace("茶密","");
            paofaDetailInfo.pf_name = name;
            return paofaDetailInfo.pf_name;
        }
        return "";
    }
    public String getPfName_en() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.pf_name_en;
        }
        return "";
    }

    public String getTeaName() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.cz_name;
        }
        return "";
    }

    public String getTeaName_en() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.cz_name_en;
        }
        return "";
    }

    public String getBrand() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.brand;
        }
        return "";
    }
    public String getBrand_en() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.brand_en;
        }
        return "";
    }

    public String getPaofaImageURL() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.headimgurl;
        }
        return "";
    }

    /**
     * getTcl and getWd return "--" when no recipe is loaded, while the other getters return an
     * empty string.
     */
    public String getTcl() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.tcl;
        }
        return "--";
    }

    public String getWd() {
        if (paofaDetailInfo != null) {
            return paofaDetailInfo.wd;
        }
        return "--";
    }

    /**
     * Lets the base class tear down first, then clears callbacks and cached state, then marks the
     * status as 5.
     */
    @Override
    public void remove() {
        super.remove();
        reset();
        deviceStatus = 5;
    }

    /**
     * Drops all pending callbacks without notifying them, so any request still waiting never hears
     * back. batteryState, teaStatus_sub, deviceMode, tempSupport, effectId, deviceRingState,
     * paofaTimeList and the device type are left as they are.
     */
    public void reset() {
        callBacks.clear();
        paofaDetailInfo = null;
        battery = 0;
        paofaId = -1;
        teaStatus = -1;
        teaCount = 0;
        teaSecond = -1;
        nullCup = -1;
        lightStatus = -1;
        deviceVersion = "-1";
        defaultMusic = true;
        inOADMode = false;
        isOADing = false;
        isDownloadingMusic = false;
    }

    /**
     * Sends a caller-built hex command with no listener. No callback is registered, so any reply
     * is parsed only for its side effects on cached fields.
     */
    public void writeValue(String command) {
        application.addLog("发送数据:" + command);
        addWriteOperation(writeCharacUUID, command, null);
    }

    /**
     * Subscribes to both notification characteristics. The replies that onReceivedValue parses
     * come in as notifications, so this needs to run on a connection before queries can be
     * answered.
     */
    public void enableNotify() {
        addNotifyOrIndicateOperation(notificationCharacUUID_1, true, null);
        addNotifyOrIndicateOperation(notificationCharacUUID_2, true, null);
    }

    /**
     * Sends the current local time as built by getNowTimeBleCode. onReceivedValue has no EB04
     * branch, so nothing reacts to a reply.
     */
    public void sendNowTimeCmd() {
        ViseLog.e("发送时间同步命令");
        String command = getNowTimeBleCode();
        application.addLog("发送时间同步命令"+command);
        addWriteOperation(writeCharacUUID, command, null);
    }

    /**
     * Only SpaceWalk devices get this command; other types send nothing. The payload is Unix
     * seconds shifted by 8 hours, in lowercase hex without padding. For example, now = 0 gives
     * 28800, hex "7080", command "EB1B7080".
     */
    public void sendGMT(){
        if (getDeviceType() == DeviceType.T_SpaceWalk) {
            long now = System.currentTimeMillis() / 1000;
            long nextHour = now + 3600 * 8;
            String command = "EB1B" + Long.toHexString(nextHour);
            addWriteOperation(writeCharacUUID, command, null);
        }
    }

    /**
     * The reply is expected as EA 05 01 followed by the id bytes. The EA05 branch stores the id in
     * paofaId and hands it to every pending TeaIdCallBack.
     */
    public void sendQueryTeaIdCmd(TeaIdCallBack callBack) {
        ViseLog.e("发送获取茶种id命令");
        String command = "EA05";
        application.addLog("发送获取茶种id命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            // Error code 6 is reported as onOverTime and any other code as onFailed. The callback
            // is removed in case it had already been added to the pending list.
            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            // Registration waits for the library to confirm the write ran, so a failed write never
            // leaves the callback waiting in the list.
            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA23 reply carries recipe id, status and ten per-steep times. The handler parses it only
     * when the status byte is 01 and the frame is exactly 30 bytes long.
     */
    public void sendQueryLearningDataCmd(LearningDataCallBack callBack) {
        ViseLog.e("发送获取学习模式中的泡茶数据命令");
        String command = "EA23";
        application.addLog("发送获取学习模式中的泡茶数据命令");
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA24 reply yields the recipe id, a mode byte and four temperatures, each made of an
     * integer byte plus a tenths byte.
     */
    public void sendQueryLearningTemperatureCmd(LearningTemperatureCallBack callBack) {
        ViseLog.e("发送获取学习模式中的泡茶温度命令");
        String command = "EA24";
        application.addLog("发送获取学习模式中的泡茶温度命令");
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA04 reply passes byte 3 to BatteryCallBack as a signed Java byte. The battery field is
     * not updated by that reply.
     */
    public void sendQueryBatteryCmd(BatteryCallBack callBack) {
        ViseLog.e("发送获取电量命令");
        String command = "EA04";
        application.addLog("发送获取电量命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA0E reply comes in two shapes: four bytes with status 01 in byte 2 and the state in
     * byte 3, or three bytes with the state in byte 2. Any other length is ignored and the
     * callback stays pending.
     */
    public void sendQueryBatteryStateCmd(BatteryStateCallBack callBack) {
        ViseLog.e("发送获取充电状态命令");
        String command = "EA0E";
        application.addLog("发送获取充电状态命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * sendQueryIsDefaultMusicCmd sends the same EA0C code. The reply handler tells them apart only
     * by device type: Nova/SpaceWalk replies go to EffectIDCallBack, and all other types go to
     * MusicStatusCallBack.
     */
    public void sendQueryEffectIndexCmd(EffectIDCallBack callBack){
        ViseLog.e("发送查询灯效id命令");
        String command = "EA0C";
        application.addLog("发送查询灯效id命令");
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * How the EA0A reply is read depends on isWarmCup. Warm cups report only the status from byte
     * 6, while the other types also report mode, a 16-bit seconds count and an optional delay
     * unit.
     */
    public void sendQueryTeaStatusCmd(TeaStatusCallBack callBack) {
        ViseLog.e("发送获取泡茶状态命令");
        String command = "EA0A";
        application.addLog("发送获取泡茶状态命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA10 reply has no status byte: byte 2 itself is the value passed to CupIsNullCallBack.
     */
    public void sendQueryCupIsNullCmd(CupIsNullCallBack callBack) {
        ViseLog.e("发送获取是否空杯命令");
        String command = "EA10";
        application.addLog("发送获取是否空杯命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA09 reply carries a recipe id in bytes 3 to 7 for all types. On Nova/SpaceWalk it also
     * refreshes mode, battery, charging state, tea status and ring state.
     */
    public void sendQueryAllStateCmd(DeviceAllStateCallBack callBack){
        ViseLog.e("发送获取设备全部状态命令");
        String command = "EA09";
        application.addLog("发送获取设备全部状态命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The command depends on device type: EA0D for Nova/SpaceWalk, EA13 for the three Master
     * types. T_Cup or an unknown type returns before sending, and the callback is never notified.
     * Both replies set deviceMode before firing DeviceModeCallBack.
     */
    public void sendQueryDeviceModeCmd(DeviceModeCallBack callBack) {
        DeviceType type = getDeviceType();
        String command = null;
        if (type == DeviceType.T_Nova || type == DeviceType.T_SpaceWalk) {
            command = "EA0D";
        }else if(type == DeviceType.T_Master || type == DeviceType.T_Master_Pro || type == DeviceType.T_Master_2_3){
            command = "EA13";
        }else {
            return;
        }
        ViseLog.e("发送获取设备模式命令 "+type);
        application.addLog("发送获取设备模式命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }


    /**
     * Only a 5-byte EA07 reply with status 01 resolves this request. The count comes from bytes 3
     * and 4 through buildUint16, and any other length leaves the callback pending.
     */
    public void sendQueryHistoryLogCmd(HistoryLogCallBack callBack) {
        ViseLog.e("发送获取茶杯历史数据命令");
        String command = "EA07";
        application.addLog("发送获取茶杯历史数据命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA0B reply becomes deviceVersion before DeviceVersionCallBack fires, so the callback and
     * the field hold the same string.
     */
    public void sendQueryVersionCmd(DeviceVersionCallBack callBack) {
        ViseLog.e("发送获取设备版本号命令");
        String command = "EA0B";
        application.addLog("发送获取设备版本号命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * A successful EA11 reply hands byte 3 to MusicIDCallBack and stores nothing.
     */
    public void sendQueryMusicIdCmd(MusicIDCallBack callBack) {
        ViseLog.e("发送获取泡茶音乐id命令");
        String command = "EA11";
        application.addLog("发送获取泡茶音乐id命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The id is appended as hex by OKBLEDataUtils.intToHexStr. The EB13 reply has no status byte:
     * byte 2 is the id echoed back to SetMusicIDCallBack.
     */
    public void sendSetMusicIdCmd(int musicId, SetMusicIDCallBack callBack) {
        ViseLog.e("发送设置泡茶音乐id命令");
        String command = "EB13" + OKBLEDataUtils.intToHexStr(musicId);
        application.addLog("发送获取泡茶音乐id命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * 寻找快捷开关命令
     */
    public void sendFindToggle() {
        // The listener ignores every outcome and no callback is registered. An EB05 reply to this
        // command only logs and resolves any FindDeviceCMDCallBack that happens to be pending.
        addWriteOperation(writeCharacUUID, "EB0502", new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int i, String s) {

            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {

            }
        });
    }

    /**
     * Nova, SpaceWalk, Master Pro and Master 2.3 send "EB0501" to start and "EB0500" to stop.
     * T_Master does the same only when its parsed version is at least 5.6, and otherwise always
     * sends "EB0501". T_Cup and an unknown type also always send "EB0501", so the start flag has
     * no effect there.
     */
    public void sendFindDeviceCmd(boolean start, FindDeviceCMDCallBack callBack){
        DeviceType type = getDeviceType();
        String command;
        if (type == DeviceType.T_Nova || type == DeviceType.T_SpaceWalk) {
            if (start) {
                command = "EB0501";
            } else {
                command =  "EB0500";
            }
        } else if (type == DeviceType.T_Master) {
            // Compares numerically on the string from the EA0B handler. For example, "5.60" passes
            // and "5.06" does not, and the starting value "-1" does not either.
            if (Float.parseFloat(deviceVersion) >= 5.6f ) {
                if (start) {
                    command = "EB0501";
                } else {
                    command =  "EB0500";
                }
            } else {
                command = "EB0501";
            }
        } else if (type == DeviceType.T_Master_Pro) {
            if (start) {
                command = "EB0501";
            } else {
                command =  "EB0500";
            }
        }else if (type == DeviceType.T_Master_2_3) {
            if (start) {
                command = "EB0501";
            } else {
                command =  "EB0500";
            }
        }else  {
            command = "EB0501";
        }

        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {
                // On T_Master below 5.6 and on T_Cup, success is declared when the write goes out
                // rather than when an EB05 reply arrives. It is given to every
                // FindDeviceCMDCallBack already in the list at that moment.
                if (type == DeviceType.T_Master) {
                    if (Float.parseFloat(deviceVersion) >= 5.6f ) {

                    } else {
                        List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                        for (BaseDeviceResponseCallBack callBack : callBacks) {
                            if (callBack instanceof FindDeviceCMDCallBack) {
                                ((FindDeviceCMDCallBack) callBack).onSuccess();
                                toRemove.add(callBack);
                            }
                        }
                        callBacks.removeAll(toRemove);
                    }
                } else if (type == DeviceType.T_Cup) {
                    List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                    for (BaseDeviceResponseCallBack callBackTmp : callBacks) {
                        if (callBackTmp instanceof FindDeviceCMDCallBack) {
                            ((FindDeviceCMDCallBack) callBackTmp).onSuccess();
                            toRemove.add(callBackTmp);
                        }
                    }
                    callBacks.removeAll(toRemove);
                }
            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * Sends the same EA0D code as the Nova/SpaceWalk device-mode query. On those types the reply
     * feeds DeviceModeCallBack and this callback stays pending; on other types the reply's
     * unsigned byte 3 is the volume.
     */
    public void sendQueryMusicVolumeCmd(MusicVolumeCallBack callBack){
        ViseLog.e("发送获取泡茶音乐音量命令");
        String command = "EA0D";
        application.addLog("发送获取泡茶音乐音量命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * A successful EA03 reply passes byte 3 to DeviceVolumeCallBack as an unsigned value, so 0xFF
     * arrives as 255 rather than -1.
     */
    public void sendQueryVolumeCmd(DeviceVolumeCallBack callBack) {
        ViseLog.e("发送获取设备音量命令");
        String command = "EA03";
        application.addLog("发送获取设备音量命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * No callback is registered, and onReceivedValue has no EB12 branch, so the result of this set
     * is not observed.
     */
    public void sendSetMusicVolumeCmd(int value){
        ViseLog.e("发送获设置泡茶音乐音量命令 volume:"+value);
        String command = "EB12" + OKBLEDataUtils.intToHexStr(value);
        application.addLog("发送获设置泡茶音乐音量命令"+command);
        addWriteOperation(writeCharacUUID, command, null);
    }

    /**
     * Uses the same EB08 code as sendSetEffectCmd. An EB08 reply to this command therefore
     * resolves any pending SetEffectIDCallBack.
     */
    public void sendSetVolumeCmd(int value) {
        ViseLog.e("发送设置音量命令:" + value);
        String command = "EB08" + OKBLEDataUtils.intToHexStr(value);
        application.addLog("发送设置音量命令"+command);
        addWriteOperation(writeCharacUUID, command, null);
    }


    /**
     * A successful EA02 reply passes byte 3 to LightStatusCallBack through a local value. The
     * lightStatus field keeps its reset value of -1.
     */
    public void sendQueryLightStatusCmd(LightStatusCallBack callBack) {
        ViseLog.e("发送查询灯光状态命令");
        String command = "EA02";
        application.addLog("发送查询灯光状态命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The EA15 reply stores byte 3 in tempSupport only when byte 2 is 01. A failed reply leaves
     * the previous value and calls onFailed.
     */
    public void sendQueryTempSupportStatusCmd(TempSupportStatusCallBack callBack){
        ViseLog.e("发送查询温度补偿状态命令");
        String command = "EA15";
        application.addLog("发送查询温度补偿状态命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * Sends EB1A01 to enable and EB1A00 to disable. An EB1A reply with byte 2 equal to 01 is
     * success and anything else calls onFailed, while tempSupport is not updated here.
     */
    public void sendSetTempSupportCmd(boolean enable, SetTempSupportCallBack callBack){
        ViseLog.e("发送设置温度补偿状态命令");
        String command;
        if (enable) {
            command = "EB1A" + "01";
        } else {
            command = "EB1A" + "00";
        }

        application.addLog("发送设置温度补偿状态命令 "+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });

    }

    /**
     * The two states use separate fire-and-forget codes, EB02 and EB03. No reply is parsed for
     * either.
     */
    public void sendEnableLightCmd(boolean enable) {
        ViseLog.e("发送灯光使能命令 enable:"+enable);
        if (enable) {
            application.addLog("发送灯光使能命令 EB02");
            addWriteOperation(writeCharacUUID, "EB02", null);
        } else {
            application.addLog("发送灯光关闭命令 EB03");
            addWriteOperation(writeCharacUUID, "EB03", null);
        }
    }

    /**
     * The EA14 reply is passed to AlarmSettingCallBack as the hex string of the whole frame,
     * header bytes included. A frame of only two bytes gets onFailed instead.
     */
    public void sendQueryAlarmSettingCmd(AlarmSettingCallBack callBack) {
        ViseLog.e("发送查询设备喝茶提醒设置命令");
        String command = "EA14";
        application.addLog("发送查询设备喝茶提醒设置命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The caller supplies the complete command hex, header included, and it is written unchanged.
     * An EB14 reply with byte 2 equal to 01 is success.
     */
    public void sendSetAlarmSettingCmd(String value, SetAlarmSettingCallBack callBack) {
        ViseLog.e("发送提醒设置命令");
        application.addLog("发送提醒设置命令"+value);
        addWriteOperation(writeCharacUUID, value, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * An EB08 reply with byte 2 equal to 00 fails and any other value succeeds. The chosen effect
     * id is not stored in effectId.
     */
    public void sendSetEffectCmd(int effectId, SetEffectIDCallBack callBack){
        String command = "EB08" + OKBLEDataUtils.intToHexStr(effectId);
        ViseLog.e("发送灯效设置命令:" + command);
        application.addLog("发送灯效设置命令:"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * Same shape as sendSetEffectCmd but with code EB09. Its EB09 reply also resolves
     * SetEffectIDCallBack, with 00 as failure and any other value as success.
     */
    public void sendSetDAEffectCmd(int effectId, SetEffectIDCallBack callBack){
        String command = "EB09" + OKBLEDataUtils.intToHexStr(effectId);
        ViseLog.e("发送灯效设置命令:" + command);
        application.addLog("发送灯效设置命令:"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The code is EB0C for Nova/SpaceWalk and EB25 for the Master types. Other types return before
     * anything is stored or sent, and the callback is never notified. The two replies judge
     * success differently: EB0C needs a 3-byte frame with any non-zero byte 2, while EB25 needs
     * byte 2 to be exactly 01.
     */
    public void sendSetTeaModeCmd(int mode, SetTeaModeCMDCallBack callBack){
        DeviceType type = getDeviceType();
        String command = null;
        if (type == DeviceType.T_Nova || type == DeviceType.T_SpaceWalk) {
            command = "EB0C" + OKBLEDataUtils.intToHexStr(mode);
        }else if(type == DeviceType.T_Master || type == DeviceType.T_Master_Pro || type == DeviceType.T_Master_2_3){
            command = "EB25" + OKBLEDataUtils.intToHexStr(mode);
        }else{
            return;
        }
        // Stored before queuing so the reply handler can copy it into deviceMode. If it were
        // stored after the write, a fast reply could copy the previous mode.
        tempTeaMode = mode;
        ViseLog.e(type + "发送泡茶模式命令 :" + command);
        application.addLog(type + "发送泡茶模式命令:"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The caller builds the whole brew command. Its callback is resolved by an EB0A reply or by an
     * EB22 reply, with byte 2 equal to 01 as success in both cases.
     */
    public void sendPaoChaCmd(String command, SetPaoChaCMDCallBack callBack){
        ViseLog.e("发送泡茶命令");
        application.addLog("发送泡茶命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The caller builds the whole command. An EB24 reply with byte 2 equal to 01 succeeds
     * SetLearningPaoChaCMDCallBack, and any other value fails it.
     */
    public void sendLearningPaoChaCmd(String command, SetLearningPaoChaCMDCallBack callBack){
        ViseLog.e("发送学习模式泡茶命令"+command);
        application.addLog("发送学习模式泡茶命令"+command);
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * EB1601 asks to enter OAD mode and EB1600 asks to return to normal. Any EB16 reply calls
     * onSuccess without reading a status byte. inOADMode is not changed here.
     */
    public void sendSetOADModeCmd(boolean enterOAD, SetOADModeCallBack callBack){
        String command;
        if (enterOAD) {
            ViseLog.e("发送进入OAD模式命令");
            command = "EB1601";
            application.addLog("发送进入OAD模式命令"+command);

        } else {
            ViseLog.e("发送进入正常模式命令");
            command = "EB1600";
            application.addLog("发送进入正常模式命令"+command);
        }
        addWriteOperation(writeCharacUUID, command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * Fire-and-forget. onReceivedValue has no EB19 branch.
     */
    public void sendDownloadMusicInitCmd(){
        ViseLog.e("发送语音下载初始化命令");
        application.addLog("发送语音下载初始化命令EB19");
        addWriteOperation(writeCharacUUID, "EB19", null);
    }

    /**
     * Shares code EA0C with sendQueryEffectIndexCmd. On non-warm-cup types, byte 2 equal to 1
     * reports default music as true. The defaultMusic field is not updated from the reply.
     */
    public void sendQueryIsDefaultMusicCmd(MusicStatusCallBack callBack) {
        ViseLog.e("发送查询是否是默认语音命令");
        application.addLog("发送查询是否是默认语音命令EA0C");
        addWriteOperation(writeCharacUUID, "EA0C", new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * The shutdown, reboot and unread/read commands are fixed codes written without callbacks.
     * onReceivedValue has no branch for their replies.
     */
    public void sendShutDownCmd() {
        ViseLog.e("发送关机命令");
        application.addLog("发送关机命令EB0B");
        addWriteOperation(writeCharacUUID, "EB0B", null);
    }

    public void sendReboot() {
        ViseLog.e("发送重启命令");
        application.addLog("发送重启命令EB17");
        addWriteOperation(writeCharacUUID, "EB17", null);
    }

    public void sendNewsUnreadCmd() {
        ViseLog.e("发送有消息未读命令");
        application.addLog("发送有消息未读命令EB06");
        addWriteOperation(writeCharacUUID, "EB06", null);
    }

    public void sendNewsReadCmd() {
        ViseLog.e("发送 消息已读命令");
        application.addLog("发送 消息已读命令EB07");
        addWriteOperation(writeCharacUUID, "EB07", null);
    }

    /**
     * The EA12 reply is passed to DeviceCheckCallBack as the hex string of the whole frame,
     * without any status check.
     */
    public void sendDeviceCheckCmd(DeviceCheckCallBack callBack) {
        ViseLog.e("发送 设备诊断命令");
        application.addLog("发送 设备诊断命令EA12");
        addWriteOperation(writeCharacUUID, "EA12", new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * Resolved by an EB0D reply, where byte 2 equal to 01 is success. An EB0C reply of 00 01 also
     * succeeds it and posts a DownloadedMusicResponseEvent.
     */
    public void sendDIYVoiceCmd(DIYVoiceCallBack callBack) {
        ViseLog.e("发送 个性化语音命令");
        application.addLog("发送 个性化语音命令EB0D");
        addWriteOperation(writeCharacUUID, "EB0D", new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * Sent as EB0E, but onReceivedValue has no EB0E branch. The callback is resolved by a 4-byte
     * EB0C reply of 00 00.
     */
    public void sendDefaultVoiceCmd(DefaultVoiceCallBack callBack){
        ViseLog.e(" 发送 默认语音命令");
        application.addLog("发送 默认语音命令EB0E");
        addWriteOperation(writeCharacUUID, "EB0E", new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                if (callBack != null) {
                    callBacks.add(callBack);
                }
            }
        });
    }

    /**
     * Builds "EB04" followed by second, minute, hour, weekday, day, month and year, each passed
     * through intToHexStr, in the phone's default time zone. Month is shifted from Calendar's
     * 0-based value, so January becomes 1, and the year is sent as an offset from 2000.
     */
    public static String getNowTimeBleCode() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Calendar numbers Sunday as 1 and Saturday as 7, so this gives 0 for Sunday through 6 for
        // Saturday.
        int day_of_week_index = calendar.get(Calendar.DAY_OF_WEEK) - 1;


        StringBuffer buffer = new StringBuffer();
        buffer.append("EB04");
        buffer.append(OKBLEDataUtils.intToHexStr(second));
        buffer.append(OKBLEDataUtils.intToHexStr(minute));
        buffer.append(OKBLEDataUtils.intToHexStr(hour_of_day));
        buffer.append(OKBLEDataUtils.intToHexStr(day_of_week_index));
        buffer.append(OKBLEDataUtils.intToHexStr(day));
        buffer.append(OKBLEDataUtils.intToHexStr(month));
        buffer.append(OKBLEDataUtils.intToHexStr(year));
        return buffer.toString();
    }

    /**
     * True only for Nova and SpaceWalk. A null type gives false, so the EA0A parser uses the
     * longer field layout.
     */
    public boolean isWarmCup() {
        DeviceType type = getDeviceType();
        return type == DeviceType.T_Nova || type == DeviceType.T_SpaceWalk;
    }

    /**
     * Announces the connection by TTS, then clears the service's failed-TTS flag when a service
     * exists. A null mainService skips that step.
     */
    @Override
    public void onConnected(String macAddress) {
        application.alphaTea.startTTS(context.getString(R.string.tts_device_connected));
        if (application.mainService != null) {
            application.mainService.setNeedFailedTTS(false);
        }
    }

    @Override
    public void onDisconnected(String macAddress) {

    }

    @Override
    public void onReadValue(String serviceUUID, String charUUID, byte[] data, boolean success) {

    }


    @Override
    public synchronized void onReceivedValue(String serviceUUID, String charUUID, byte[] data) {
        //校验 返回的数据
        if (data != null && data.length >= 2) {
            // substring(6) skips the first three bytes, two hex characters each, so everything
            // after the status byte is read as the id. For example, EA 05 01 00 2A gives "002A",
            // which is 42.
            if (data[0] == (byte) 0xea && data[1] == (byte) 0x05 && data[2] == 0x01) {
                String dataStr = OKBLEDataUtils.BytesToHexString(data);
                String paofaIDStr = dataStr.substring(6);
                int teaId = OKBLEDataUtils.hexStrToInt(paofaIDStr);
                paofaId = teaId;
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof TeaIdCallBack) {
                        ((TeaIdCallBack) callBack).onSuccess(teaId);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x04 && data[2] == 0x01) {
                // Read as a signed Java byte, so values of 0x80 and above would arrive negative.
                int battery = data[3];
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof BatteryCallBack) {
                        ((BatteryCallBack) callBack).onSuccess(battery);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x07 && data[2] == 0x01) {
                // Only the exact 5-byte form is accepted: header, status 01, then two count bytes
                // joined by buildUint16.
                if (data.length == 5) {
                    int count = OKBLEDataUtils.buildUint16(data[3], data[4]);
                    List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                    for (BaseDeviceResponseCallBack callBack : callBacks) {
                        if (callBack instanceof HistoryLogCallBack) {
                            ((HistoryLogCallBack) callBack).onSuccess(count);
                            toRemove.add(callBack);
                        }
                    }
                    callBacks.removeAll(toRemove);
                }
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x0E) {
                int state;
                // The 4-byte form carries a status byte before the state and the 3-byte form does
                // not. The return leaves any BatteryStateCallBack pending.
                if (data.length == 4 && data[2] == 0x01) {
                    state = data[3];
                } else if(data.length == 3){
                    state = data[2];
                } else {
                    return;
                }
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof BatteryStateCallBack) {
                        ((BatteryStateCallBack) callBack).onSuccess(state);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x0b && data[2] == 0x01) {
                // For example, bytes 5 and 60 give (500 + 60) / 100 = 5.60, formatted as "5.60".
                // Bytes 5 and 6 give 5.06, formatted as "5.06".
                int t1 = data[3];
                int t2 = data[4];
                double tmp = (double) (t1 * 100 + t2) / 100.0;
                String tStr = String.format("%.2f", tmp);
                // String.format uses the default locale, which can write a comma decimal
                // separator. Replacing it keeps the string readable by Float.parseFloat in
                // sendFindDeviceCmd.
                if (tStr.contains(",")) {
                    tStr = tStr.replace(",",".");
                }
                deviceVersion = tStr;

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof DeviceVersionCallBack) {
                        ((DeviceVersionCallBack) callBack).onSuccess(deviceVersion);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x0a && data[2] == 0x01) {
                int curTeaMode = 0;
                int teaStatus = 0;
                int second = 0;
                int delayUnit = 0;
                // Warm cups report only the status, from byte 6, and send 0 for mode, seconds and
                // delay unit. Other types read mode from byte 3, status from byte 4, and seconds
                // from bytes 5 and 6.
                if (isWarmCup()) {
                    teaStatus = data[6];
                } else {
                    curTeaMode = data[3];
                    teaStatus = data[4];
                    byte low = data[5];
                    byte high = data[6];
                    second = OKBLEDataUtils.buildUint16(low, high);

                    // An 8-byte frame adds a delay unit in byte 7. A 9-byte frame instead sets
                    // effectId from byte 8 and reports delayUnit as 0.
                    if (data.length == 8) {
                        delayUnit = data[7];
                    }

                    if (data.length == 9) {
                        effectId = data[8];
                    }
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof TeaStatusCallBack) {
                        ((TeaStatusCallBack) callBack).onSuccess(curTeaMode, teaStatus, second, delayUnit);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x10) {
                int isNull = data[2];
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof CupIsNullCallBack) {
                        ((CupIsNullCallBack) callBack).onSuccess(isNull);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x0c) {
                // On warm cups EA0C is the light effect theme reply, where byte 2 equal to 1 is
                // success and byte 3 is the theme. On other types the same code answers the
                // default music query.
                if (getDeviceType() == DeviceType.T_Nova || getDeviceType() == DeviceType.T_SpaceWalk) {
                    boolean success = false;
                    int effectTheme = 0;
                    if (data[2] == 1) {
                        LogUtils.e("查询灯效主题成功");
                        application.addLog("查询灯效主题成功");
                        success = true;
                        effectTheme = data[3];
                    } else {
                        LogUtils.e("查询灯效主题失败");
                        application.addLog("查询灯效主题失败");
                    }


                    List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                    for (BaseDeviceResponseCallBack callBack : callBacks) {
                        if (callBack instanceof EffectIDCallBack) {
                            if (success) {
                                ((EffectIDCallBack) callBack).onSuccess(effectTheme);
                            } else {
                                ((EffectIDCallBack) callBack).onFailed();
                            }
                            toRemove.add(callBack);
                        }
                    }
                    callBacks.removeAll(toRemove);
                } else {
                    // No status byte here: byte 2 equal to 1 itself means default music, and any
                    // other value means not default.
                    boolean defaultMusic = false;
                    if (data[2] == 1) {
                        defaultMusic = true;
                    }
                    List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                    for (BaseDeviceResponseCallBack callBack : callBacks) {
                        if (callBack instanceof MusicStatusCallBack) {
                            ((MusicStatusCallBack) callBack).onSuccess(defaultMusic);
                            toRemove.add(callBack);
                        }
                    }
                    callBacks.removeAll(toRemove);
                }
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x11 && data[2] == 0x01) {
                int musicId = data[3];
                LogUtils.e("查询泡茶musicID成功, musicId:"+musicId);
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof MusicIDCallBack) {
                        ((MusicIDCallBack) callBack).onSuccess(musicId);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x13) {
                // The set reply echoes the id in byte 2 with no success flag, so any EB13 frame
                // counts as success.
                int musicId = data[2];
                LogUtils.e("设置泡茶musicID成功, musicId:"+musicId);
                application.addLog("设置泡茶musicID成功, musicId:"+musicId);
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetMusicIDCallBack) {
                        ((SetMusicIDCallBack) callBack).onSuccess(musicId);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x0d && data[2] == 0x01) {
                // EA0D is read as the device mode on warm cups and as the brewing music volume on
                // other types. Both read byte 3 as unsigned, so 0xFF becomes 255.
                if (getDeviceType() == DeviceType.T_Nova || getDeviceType() == DeviceType.T_SpaceWalk) {
                    deviceMode = DataUtils.unsignedByteToInt(data[3]);
                    LogUtils.e("查询设备模式成功 mode:"+deviceMode);
                    application.addLog("查询设备模式成功 mode:"+deviceMode);
                    List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                    for (BaseDeviceResponseCallBack callBack : callBacks) {
                        if (callBack instanceof DeviceModeCallBack) {
                            ((DeviceModeCallBack) callBack).onSuccess();
                            toRemove.add(callBack);
                        }
                    }
                    callBacks.removeAll(toRemove);
                } else {
                    int volume = DataUtils.unsignedByteToInt(data[3]);
                    LogUtils.e("查询泡茶音乐音量成功 volume:"+volume);
                    application.addLog("查询泡茶音乐音量成功 volume:"+volume);
                    List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                    for (BaseDeviceResponseCallBack callBack : callBacks) {
                        if (callBack instanceof MusicVolumeCallBack) {
                            ((MusicVolumeCallBack) callBack).onSuccess(volume);
                            toRemove.add(callBack);
                        }
                    }
                    callBacks.removeAll(toRemove);
                }
            }else if (data[0] == (byte) 0xea && data[1] == (byte) 0x13 && data[2] == 0x01) {
                // Master types answer the mode query with EA13, and the value lands in the same
                // deviceMode field as the warm-cup EA0D reply.
                deviceMode = DataUtils.unsignedByteToInt(data[3]);
                LogUtils.e("查询设备模式成功 mode:"+deviceMode);
                application.addLog("查询设备模式成功 mode:"+deviceMode);
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof DeviceModeCallBack) {
                        ((DeviceModeCallBack) callBack).onSuccess();
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x03 && data[2] == 0x01) {
                int volume = DataUtils.unsignedByteToInt(data[3]);
                LogUtils.e("查询音量成功 volume:" + volume);
                application.addLog("查询音量成功 volume:"+volume);
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof DeviceVolumeCallBack) {
                        ((DeviceVolumeCallBack) callBack).onSuccess(volume);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x02 && data[2] == 0x01) {
                int lightStatus = data[3];
                LogUtils.e("查询灯光状态成功 lightStatus:"+lightStatus);
                application.addLog("查询灯光状态成功 lightStatus:"+lightStatus);
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof LightStatusCallBack) {
                        ((LightStatusCallBack) callBack).onSuccess(lightStatus);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x14) {
                LogUtils.e("查询设备喝茶提醒设置成功");
                application.addLog("查询设备喝茶提醒设置成功");
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof AlarmSettingCallBack) {
                        // The whole frame is converted to hex, header and all, so the callback
                        // receives something like "EA14..." and must skip those characters itself.
                        if (data.length > 2) {
                            String dataString = OKBLEDataUtils.BytesToHexString(data);
                            ((AlarmSettingCallBack) callBack).onSuccess(dataString);
                        } else {
                            ((AlarmSettingCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            }else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x14 ) {
                boolean success = false;
                // Only 0x01 in byte 2 is success. Any other value, including 0x02, goes to
                // onFailed.
                if(data[2] == 0x01){
                    LogUtils.e("提醒设置成功");
                    application.addLog("提醒设置成功");
                    success = true;
                } else {
                    LogUtils.e("提醒设置失败");
                    application.addLog("提醒设置失败");
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetAlarmSettingCallBack) {
                        if (success) {
                            ((SetAlarmSettingCallBack) callBack).onSuccess();
                        } else {
                            ((SetAlarmSettingCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x0a) {
                boolean isSuccess = false;
                if (data[2] == 0x01) {
                    LogUtils.e("设置泡茶成功");
                    application.addLog("设置泡茶成功");
                    isSuccess = true;
                } else {
                    LogUtils.e("设置泡茶失败");
                    application.addLog("设置泡茶失败");
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetPaoChaCMDCallBack) {
                        if (isSuccess) {
                            ((SetPaoChaCMDCallBack) callBack).onSuccess();
                        } else {
                            ((SetPaoChaCMDCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x24) {
                boolean isSuccess = false;
                if (data[2] == 0x01) {
                    LogUtils.e("学习模式设置泡茶成功");
                    application.addLog("学习模式设置泡茶成功");
                    isSuccess = true;
                } else {
                    LogUtils.e("学习模式设置泡茶失败");
                    application.addLog("学习模式设置泡茶失败");
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetLearningPaoChaCMDCallBack) {
                        if (isSuccess) {
                            ((SetLearningPaoChaCMDCallBack) callBack).onSuccess();
                        } else {
                            ((SetLearningPaoChaCMDCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            }else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x22) {
                // EB22 resolves the same SetPaoChaCMDCallBack entries as EB0A, so a pending brew
                // callback takes whichever of the two replies arrives first.
                boolean isSuccess = false;
                if (data[2] == 0x01) {
                    LogUtils.e("更新泡茶成功");
                    application.addLog("更新泡茶成功");
                    isSuccess = true;
                } else {
                    LogUtils.e("更新泡茶失败");
                    application.addLog("更新泡茶失败");
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetPaoChaCMDCallBack) {
                        if (isSuccess) {
                            ((SetPaoChaCMDCallBack) callBack).onSuccess();
                        } else {
                            ((SetPaoChaCMDCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x16) {
                // Any EB16 frame succeeds every pending SetOADModeCallBack. Byte 2 is not
                // examined.
                application.addLog("收到设备切换模式回复");
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetOADModeCallBack) {
                        ((SetOADModeCallBack) callBack).onSuccess();
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x12) {
                LogUtils.e("设备诊断数据");
                // The whole frame is passed on as hex, and the callback gets it without any status
                // check.
                String dataStr = OKBLEDataUtils.BytesToHexString(data);
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof DeviceCheckCallBack) {
                        ((DeviceCheckCallBack) callBack).onSuccess(dataStr);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x0d) {
                // Only 0x01 in byte 2 counts as success for the personalised voice reply.
                boolean success = false;
                if(data[2] == 0x01){
                    LogUtils.e("个性化语音设置成功");
                    application.addLog("2.2个性化语音设置成功");
                    success = true;
                } else {
                    LogUtils.e("个性化语音设置失败");
                    application.addLog("2.2个性化语音设置失败");
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof DIYVoiceCallBack) {
                        if (success) {
                            ((DIYVoiceCallBack) callBack).onSuccess();
                        } else {
                            ((DIYVoiceCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x0c) {
                // Four-byte EB0C frames are voice responses: 00 00 succeeds the default voice
                // request, and 00 01 succeeds the personalised voice request and posts event (1,
                // true). A second byte of 03 or more posts a per-file event with that number and
                // false. Byte 3 is signed, so values of 0x80 and above match none of these cases.
                if (data.length == 4) {
                    if (data[2] == 0x00 && data[3] == 0x00) {
                        List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                        for (BaseDeviceResponseCallBack callBack : callBacks) {
                            if (callBack instanceof DefaultVoiceCallBack) {
                                ((DefaultVoiceCallBack) callBack).onSuccess();
                                toRemove.add(callBack);
                            }
                        }
                        callBacks.removeAll(toRemove);
                    } else if (data[2] == 0x00 && data[3] == 0x01) {
                        application.addLog("设置个性语音组成功 或1.3设备个性化语音设置成功");
                        List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                        for (BaseDeviceResponseCallBack callBack : callBacks) {
                            if (callBack instanceof DIYVoiceCallBack) {
                                ((DIYVoiceCallBack) callBack).onSuccess();
                                toRemove.add(callBack);
                            }
                        }
                        callBacks.removeAll(toRemove);
                        EventBus.getDefault().post(new DownloadedMusicResponseEvent(1,true));
                    } else if (data[2] == 0x00 && data[3] >= 0x03) {
                        int id = data[3];
                        LogUtils.e("MP3", "MP3第" + id + "成功");
                        application.addLog("MP3第" + id + "成功");
                        EventBus.getDefault().post(new DownloadedMusicResponseEvent(id,false));
                    }
                } else if (data.length == 3 && (getDeviceType() == DeviceType.T_Nova || getDeviceType() == DeviceType.T_SpaceWalk)) {
                    boolean isSuccess = false;
                    if (data[2] == 0x00) {
                        LogUtils.e("设置泡茶模式失败");
                        application.addLog("设置泡茶模式失败");
                    } else {
                        LogUtils.e("设置泡茶模式成功");
                        application.addLog("设置泡茶模式成功");
                        isSuccess = true;
                    }

                    // deviceMode changes only on success, so a rejected change leaves the previous
                    // mode in place.
                    if (isSuccess) {
                        deviceMode = tempTeaMode;
                    }

                    List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                    for (BaseDeviceResponseCallBack callBack : callBacks) {
                        if (callBack instanceof SetTeaModeCMDCallBack) {
                            if (isSuccess) {
                                ((SetTeaModeCMDCallBack) callBack).onSuccess();
                            } else {
                                ((SetTeaModeCMDCallBack) callBack).onFailed();
                            }
                            toRemove.add(callBack);
                        }
                    }
                    callBacks.removeAll(toRemove);
                }
            } else if (data[0] == (byte) 0xea && data[1] == (byte) 0x09 && data[2] == 0x01) {
                String dataStr = OKBLEDataUtils.BytesToHexString(data);
                // Characters 6 to 16 are bytes 3 to 7, a five-byte recipe id. It goes into a local
                // of the same name as the field, so the paofaId field stays as it was.
                int paofaId = OKBLEDataUtils.hexStrToInt(dataStr.substring(6, 16));
                // On warm cups, byte 8 is the mode, bytes 10 to 13 are battery, charging state,
                // tea status and sub-status, and byte 14 is the ring state when present. Byte 9 is
                // read into a local that is not stored.
                if (getDeviceType() == DeviceType.T_Nova || getDeviceType() == DeviceType.T_SpaceWalk) {
                    deviceMode = data[8];
                    LogUtils.e("查询到设备全部状态 mode："+deviceMode);
                    int effectIndex = data[9];
                    battery = data[10];
                    batteryState = data[11];
                    teaStatus = data[12];
                    teaStatus_sub = data[13];
                    if (data.length >= 15) {
                        deviceRingState = data[14];
                        LogUtils.e("查询到设备全部状态 deviceRingState："+deviceRingState);
                    }

                } else if(getDeviceType() == DeviceType.T_Master || getDeviceType() == DeviceType.T_Master_Pro || getDeviceType() == DeviceType.T_Master_2_3) {
                    // The Master types take only the ring state from this frame, at byte 12. T_Cup
                    // and an unknown type read nothing beyond the recipe id.
                    if (data.length >= 13) {
                        deviceRingState = data[12];
                        LogUtils.e("查询到设备全部状态 deviceRingState："+deviceRingState);
                    }
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof DeviceAllStateCallBack) {
                        ((DeviceAllStateCallBack) callBack).onSuccess(paofaId);
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x08) {
                boolean currentSuccess = false;
                // Here 0x00 is failure and any other value is success, unlike the EB14 and EB0A
                // replies, which need exactly 0x01.
                if (data[2] == 0x00) {
                    LogUtils.e("设置灯效失败");
                    application.addLog("设置灯效失败");
                } else {
                    LogUtils.e("设置灯效成功");
                    application.addLog("设置灯效成功");
                    currentSuccess = true;
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetEffectIDCallBack) {
                        if (currentSuccess) {
                            ((SetEffectIDCallBack) callBack).onSuccess();
                        } else {
                            ((SetEffectIDCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x09) {
                boolean currentSuccess = false;
                if (data[2] == 0x00) {
                    LogUtils.e("设置灯效失败");
                    application.addLog("设置灯效失败");
                } else {
                    LogUtils.e("设置灯效成功");
                    application.addLog("设置灯效成功");
                    currentSuccess = true;
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetEffectIDCallBack) {
                        if (currentSuccess) {
                            ((SetEffectIDCallBack) callBack).onSuccess();
                        } else {
                            ((SetEffectIDCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x05) {
                // Resolves both real find requests and those already succeeded at write time in
                // sendFindDeviceCmd. A callback that has already been removed is not fired twice.
                boolean success = false;
                if (data[2] == 0x00) {
                    LogUtils.e("寻找设备命令失败");
                    application.addLog("寻找设备命令失败");
                } else {
                    LogUtils.e("寻找设备命令成功");
                    application.addLog("寻找设备命令成功");
                    success = true;
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof FindDeviceCMDCallBack) {
                        if (success) {
                            ((FindDeviceCMDCallBack) callBack).onSuccess();
                        } else {
                            ((FindDeviceCMDCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);


            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x25) {
                boolean success = false;
                // The Master mode reply needs exactly 0x01. On success, deviceMode takes the mode
                // saved in tempTeaMode when the request was sent.
                if ( data[2] == 0x01) {
                    success = true;
                }

                if (success) {
                    deviceMode = tempTeaMode;
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetTeaModeCMDCallBack) {
                        if (success) {
                            LogUtils.e("设置 设备模式成功");
                            ((SetTeaModeCMDCallBack) callBack).onSuccess();
                        } else {
                            ((SetTeaModeCMDCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            }else if (data[0] == (byte) 0xea && data[1] == (byte) 0x15) {
                boolean success = false;
                if ( data[2] == 0x01) {
                    success = true;
                }

                // tempSupport changes only on success. On failure it keeps its previous value, and
                // callbacks get onFailed.
                if (success) {
                    tempSupport = data[3];
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof TempSupportStatusCallBack) {
                        if (success) {
                            LogUtils.e("查询温度补偿状态成功");
                            ((TempSupportStatusCallBack) callBack).onSuccess(tempSupport == 1);
                        } else {
                            ((TempSupportStatusCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if (data[0] == (byte) 0xeb && data[1] == (byte) 0x1a) {
                // Success needs exactly 0x01. tempSupport is not changed by this reply, so a later
                // EA15 query is what refreshes it.
                boolean success = false;
                if ( data[2] == 0x01) {
                    success = true;
                }
                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof SetTempSupportCallBack) {
                        if (success) {
                            LogUtils.e("设置温度补偿状态成功");
                            ((SetTempSupportCallBack) callBack).onSuccess();
                        } else {
                            ((SetTempSupportCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if(data[0] == (byte) 0xea && data[1] == (byte) 0x23) {
                boolean success = false;
                if ( data[2] == 0x01) {
                    success = true;
                }
                int id = 0;
                int realTeaStatus = 0;
                int paochaTime = 0;
                int[] bubbleTimes = null;
                // Parsed only when successful and exactly 30 bytes long. A successful frame of any
                // other length still calls onSuccess, with id 0, status 0, a null array and time
                // 0.
                if (success && data.length == 30) {
                    String teaId = OKBLEDataUtils.BytesToHexString(data).substring(6,16);
                    id = OKBLEDataUtils.hexStrToInt(teaId);
                    realTeaStatus = data[8];
                    bubbleTimes = new int[10];
                    for (int i = 0; i < 10; i++) {
                        // Each steep time is two bytes starting at offset 9: steep 0 uses bytes 9
                        // and 10, and steep 9 uses bytes 27 and 28. That leaves byte 29 for the
                        // brewing time.
                        int index = 9+2*i;
                        int time = OKBLEDataUtils.buildUint16(data[index],data[index+1]);
                        LogUtils.e(" 泡数 ："+i+"  时间："+time);
                        bubbleTimes[i] = time;
                    }

                    paochaTime = data[29];
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof LearningDataCallBack) {
                        if (success) {
                            LogUtils.e("查询学习数据成功");
                            ((LearningDataCallBack) callBack).onSuccess(id, realTeaStatus, bubbleTimes, paochaTime);
                        } else {
                            ((LearningDataCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);

            } else if(data[0] == (byte) 0xea && data[1] == (byte) 0x24) {
                boolean success = false;
                if ( data[2] == 0x01) {
                    success = true;
                }
                int id = 0;
                int learningTeaMode = 0;
                float t1 = 0;
                float t2 = 0;
                float t3 = 0;
                float t4 = 0;
                if (success) {
                    String teaId = OKBLEDataUtils.BytesToHexString(data).substring(6, 16);
                    id = OKBLEDataUtils.hexStrToInt(teaId);
                    learningTeaMode = data[9];
                    // Each temperature is an integer byte plus a tenths byte. For example, bytes
                    // 85 and 5 give 85 + 0.5 = 85.5.
                    t1 = data[10] + ((float) data[11] / 10);
                    t2 = data[12] + ((float) data[13] / 10);
                    t3 = data[14] + ((float) data[15] / 10);
                    t4 = data[16] + ((float) data[17] / 10);
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof LearningTemperatureCallBack) {
                        if (success) {
                            LogUtils.e("查询学习温度成功");
                            ((LearningTemperatureCallBack) callBack).onSuccess(id, learningTeaMode, t1, t2, t3, t4);
                        } else {
                            ((LearningTemperatureCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if(data[0] == (byte) 0xed && data[1] == (byte) 0x43) {
                boolean success = false;
                if ( data[2] == 0x01) {
                    success = true;
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof ElectricCheckCallBack) {
                        if (success) {
                            LogUtils.e("查询电容校准数据成功");
                            ((ElectricCheckCallBack) callBack).onSuccess(OKBLEDataUtils.buildUint16(data[3],data[4]));
                        } else {
                            ((ElectricCheckCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            } else if(data[0] == (byte) 0xed && data[1] == (byte) 0x42) {
                boolean success = false;
                if ( data[2] == 0x01) {
                    success = true;
                }

                List<BaseDeviceResponseCallBack> toRemove = new ArrayList<>();
                for (BaseDeviceResponseCallBack callBack : callBacks) {
                    if (callBack instanceof LocalCheckCallBack) {
                        if (success) {
                            LogUtils.e("查询本地校准数据成功");
                            ((LocalCheckCallBack) callBack).onSuccess(OKBLEDataUtils.buildUint16(data[3],data[4]));
                        } else {
                            ((LocalCheckCallBack) callBack).onFailed();
                        }
                        toRemove.add(callBack);
                    }
                }
                callBacks.removeAll(toRemove);
            }
        }

    }


    /**
     * Returns null when no Bluetooth device is attached. Otherwise it returns the device's name,
     * which can itself be null.
     */
    public String getBluetoothDeviceName() {
        if (getBluetoothDevice() != null) {
            return getBluetoothDevice().getName();
        } else {
            return null;
        }
    }



    /**
     * Builds ED42, then 01 or 00 for needTs, then the water position byte. For example, needTs
     * true with TwoOfThree gives "ED420101". A successful ED42 reply passes a 16-bit value to
     * LocalCheckCallBack.
     */
    public void sendQueryLocalCheckCmd(boolean needTs, WaterPosition waterPosition, LocalCheckCallBack callBack) {
        String command = "ED42";
        if (needTs) {
            command = command + "01";
        } else {
            command = command + "00";
        }
        if (waterPosition == WaterPosition.Half) {
            command = command + "00";
        } else if (waterPosition == WaterPosition.TwoOfThree) {
            command = command + "01";
        }

        // The calibration commands go to characteristic "fec7" instead of writeCharacUUID. The
        // replies are still parsed by onReceivedValue under the ED42 and ED43 headers.
        addWriteOperation("fec7", command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                // This listener, like the one in sendQueryElectricCheckCmd, adds the callback
                // without the null check used by the other senders.
                callBacks.add(callBack);
            }
        });
    }


    /**
     * Same command layout as sendQueryLocalCheckCmd, with code ED43. For example, needTs false
     * with Half gives "ED430000". A successful ED43 reply passes its 16-bit value to
     * ElectricCheckCallBack.
     */
    public void sendQueryElectricCheckCmd(boolean needTs, WaterPosition waterPosition, ElectricCheckCallBack callBack) {
        String command = "ED43";
        if (needTs) {
            command = command + "01";
        } else {
            command = command + "00";
        }
        if (waterPosition == WaterPosition.Half) {
            command = command + "00";
        } else if (waterPosition == WaterPosition.TwoOfThree) {
            command = command + "01";
        }

        addWriteOperation("fec7", command, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] bytes) {

            }

            @Override
            public void onFail(int errCode, String message) {
                if (callBack != null) {
                    if (errCode == 6) {
                        callBack.onOverTime();
                    } else {
                        callBack.onFailed();
                    }
                    callBacks.remove(callBack);
                }
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                callBacks.add(callBack);
            }
        });
    }



    /**
     * Write, subscription and battery events from the library are accepted and ignored. Only
     * connection and received-value events act in this class.
     */
    @Override
    public void onWriteValue(String serviceUUID, String charUUID, byte[] data, boolean success) {

    }

    @Override
    public void onNotifyOrIndicateComplete(String serviceUUID, String charUUID, boolean notify, boolean success) {

    }

    @Override
    public void onReadBattery(String macAddress, int battery) {

    }


}
