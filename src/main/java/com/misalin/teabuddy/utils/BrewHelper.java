/*
 * Turns a brewing-method id into a brew command for the connected tea device, sends it over BLE,
 * and then records the choice on the server. start fetches the method's detail and time list
 * through GetPaofaDetailHelper and passes them to apply. apply builds a hex-digit command from a
 * header, the id, xc, one four-digit time per brew and the temperature, checks the connection and
 * device support, and calls sendPaoChaCmd. Only after the device accepts does savePaofaToServer
 * run. A reply with rcode 1 stores the detail on application.bleDevice, posts EventBus events and
 * reports onSuccess, and each failure reaches BrewCallback.onFailed with a FailedCode constant.
 */
package com.misalin.teabuddy.utils;

import android.text.TextUtils;
import android.util.Log;

import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.google.gson.Gson;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.callback.SetPaoChaCMDCallBack;
import com.misalin.teabuddy.message_event.PaofaChangedEvent;
import com.misalin.teabuddy.message_event.QueriedPaofaDetailEvent;
import com.misalin.teabuddy.object.BaseJson;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfo;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BrewHelper {
    private App application;
    private String pfId;
    private BrewCallback brewCallback;
    /**
     * When true, the helper sends again for the method already on the device: the header changes,
     * and the id comes from bleDevice.paofaId instead of the fetched detail.
     */
    private boolean update = false;

    public BrewHelper(App application, String pfId) {
        this.application = application;
        this.pfId = pfId;
    }

    public BrewHelper(App application, String pfId, boolean update) {
        this.application = application;
        this.pfId = pfId;
        this.update = update;
    }

    /**
     * Sets needShowLastComment before the fetch; calling apply directly keeps whatever value the
     * field already had.
     */
    public void start() {
        needShowLastComment = false;
        if (application.bleDevice.teaCount > 0 && !update) {//泡第一道就不用判断上一道评论了
            needShowLastComment = true;
        }
        GetPaofaDetailHelper getPaofaDetailHelper = new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
            @Override
            public void onGetPaofaDetail(PaofaDetailInfoJson paofaDetailInfo, PaofaTimeInfoJson paofaTimeInfoList) {
                apply(paofaDetailInfo.obj, paofaTimeInfoList.obj);
            }

            @Override
            public void onFailure() {
                callbackBrewFailed(FailedCode_NetworkError);
            }

            @Override
            public void noNetwork() {
                // A failed fetch and no network both map to the same network error code.
                callbackBrewFailed(FailedCode_NetworkError);
            }
        });
        getPaofaDetailHelper.get(pfId);
    }

    public void apply(PaofaDetailInfo paofaDetailInfo, List<PaofaTimeInfo> paofaTimeInfoList) {
        // An empty list fails here, which also guarantees that the filler loop below has a last
        // entry to extend.
        if (paofaTimeInfoList.size() == 0) {
            callbackBrewFailed(FailedCode_BrewCount_Not_In_Range);
            return;
        }
        StringBuffer commandBuffer = new StringBuffer();
        if (update) {
            commandBuffer.append("EB22");
        } else {
            commandBuffer.append("EB0A");
        }
        Integer id;
        if (update) {
            id = application.bleDevice.paofaId;
        } else {
            id = Integer.valueOf(paofaDetailInfo.pf_id);
        }
        Log.e("茶种id", "" + id);
        // The id is written as lowercase hex, left-padded with zeros to 10 digits: id 26 gives
        // "1a" and then "000000001a". A hex form longer than 10 digits is appended unpadded, and
        // the whole command is uppercased before sending.
        String idStr = Integer.toHexString(id);
        int idStrLength = idStr.length();
        for (int i = 0; i < 10 - idStrLength; i++) {
            commandBuffer.append("0");
        }
        commandBuffer.append(idStr);

        // xc is encoded by DataUtils.unsignedIntToHexString; the same value later drives the
        // second-wash support checks.
        int pfXc = Integer.valueOf(paofaDetailInfo.xc);
        String xc = DataUtils.unsignedIntToHexString(pfXc);
        commandBuffer.append(xc);

        StringBuffer timeBuffer = new StringBuffer();
        DeviceType hebuType = application.bleDevice.getDeviceType();
        // T_Master_Pro and T_Master_2_3 take MConfig.PaoCount_TMasterPro time slots, and every
        // other type takes PaoCount_Other.
        int paoCount = MConfig.PaoCount_Other;
        if (hebuType == DeviceType.T_Master_Pro || hebuType == DeviceType.T_Master_2_3) {
            paoCount = MConfig.PaoCount_TMasterPro;
        }
        List<PaofaTimeInfo> usePaofaTimeList = paofaTimeInfoList;
        // Entries beyond the slot count are dropped from the command only; the full list is still
        // what gets saved and stored on success.
        if (paofaTimeInfoList.size() > paoCount) {
            usePaofaTimeList = paofaTimeInfoList.subList(0, paoCount);
        }
        int timeSize = usePaofaTimeList.size();

        for (int i = 0; i < timeSize; i++) {
            PaofaTimeInfo paofaTimeInfo = usePaofaTimeList.get(i);
            // Other device types always send p_second, while the two T_Master models send p_hms
            // only when MConfig.Learning_HMS is set. Each value is converted to hex and passed to
            // formatStringLenth with width 4 and fill '0'.
            if (application.bleDevice.getDeviceType() != DeviceType.T_Master_Pro && application.bleDevice.getDeviceType() != DeviceType.T_Master_2_3) {
                String p_second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_second)), '0');
                timeBuffer.append(p_second);
            } else {
                if (MConfig.Learning_HMS) {
                    // A non-digit p_hms, or one equal to 0, is overwritten in place with p_second
                    // plus a trailing "0", so "45" becomes "450" (hex "01c2"). Any other is kept.
                    if (!TextUtils.isDigitsOnly(paofaTimeInfo.p_hms) || Integer.valueOf(paofaTimeInfo.p_hms) == 0) {
                        // This writes into the list's own objects, so the rewritten p_hms is also
                        // what later lands in bleDevice.paofaTimeList.
                        paofaTimeInfo.p_hms = paofaTimeInfo.p_second + "0";
                    }
                    String p_hms = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_hms)), '0');
                    timeBuffer.append(p_hms);
                } else {
                    String p_second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_second)), '0');
                    timeBuffer.append(p_second);
                }
            }
        }
        // Missing slots are filled by extending the last used entry, where filler k (counting from
        // 1) adds 30*k to its p_second and 300*k to its p_hms. With two slots missing and a last
        // p_second of 45, the fillers are 75 and 105, sent as hex 4b and 69.
        int lack = paoCount - timeSize;
        if (lack > 0) {
            PaofaTimeInfo info = usePaofaTimeList.get(timeSize - 1);
            int priS = Integer.valueOf(info.p_second);
            int priHms = Integer.valueOf(info.p_hms);
            for (int i = 0; i < lack; i++) {
                String timeStr;
                int tS = i + 1;
                int nextS = priS + (tS * 30);
                int nextHms = priHms + (tS * 300);
                if (application.bleDevice.getDeviceType() != DeviceType.T_Master_Pro && application.bleDevice.getDeviceType() != DeviceType.T_Master_2_3) {
                    timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(nextS), '0');
                    ViseLog.e("补充 使用秒：" + nextS);
                } else {
                    if (MConfig.Learning_HMS) {
                        timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(nextHms), '0');

                    } else {
                        timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(nextS), '0');
                    }
                }
                timeBuffer.append(timeStr);
            }
        }

        // Temperature is the last field. Big-tea mode is considered only for T_Master at a
        // deviceVersion of at least MConfig.BigTeaVersion_Teapot, and then only when big_type is
        // exactly "1"; MyUtils.getWdWithBigTea turns the flag into the temperature that is sent.
        int pfwd = Integer.valueOf(paofaDetailInfo.wd);
        boolean useBigTea = false;
        if (hebuType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) >= MConfig.BigTeaVersion_Teapot) {//大茶
            useBigTea = paofaDetailInfo.big_type.equals("1");
        }
        pfwd = MyUtils.getWdWithBigTea(pfwd, useBigTea);
        LogUtils.e("温度2：" + pfwd);
        String wd = DataUtils.unsignedIntToHexString(pfwd);
        timeBuffer.append(wd);
        commandBuffer.append(timeBuffer.toString());

        String command = commandBuffer.toString();
        // T_Nova firmware below TwiceXichaVersion_Nova gets six zero digits appended to the
        // finished command.
        if (hebuType == DeviceType.T_Nova && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
            command += "000000";
        }
        Log.e("Alan", "发送泡茶命令:" + command.toUpperCase());
        // A device state other than 2 fails with FailedCode_BLE_Not_Connected. This is tested
        // before the second-wash checks, so that code wins when both apply.
        if (application.bleDevice.getDeviceState() != 2) {
            callbackBrewFailed(FailedCode_BLE_Not_Connected);
            return;
        }
        // An xc above 1 is always rejected for T_Cup, and rejected for T_Master and T_Nova below
        // their MConfig version thresholds, compared as floats parsed from deviceVersion.
        if (Integer.valueOf(paofaDetailInfo.xc) > 1) {
            if (hebuType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Teapot) {
                callbackBrewFailed(FailedCode_Device_Not_Support_XiCha_Twice);
                return;
            }
            if (hebuType == DeviceType.T_Cup) {
                callbackBrewFailed(FailedCode_Device_Not_Support_XiCha_Twice);
                return;
            }
            if (hebuType == DeviceType.T_Nova && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
                callbackBrewFailed(FailedCode_Device_Not_Support_XiCha_Twice);
                return;
            }

        }
        // The write outcome decides the next step: failure or timeout ends with
        // FailedCode_BLE_WriteFailed, and success moves on to the server save.
        application.bleDevice.sendPaoChaCmd(command.toUpperCase(), new SetPaoChaCMDCallBack() {
            @Override
            public void onSuccess() {
                Log.e("设置茶", "设置茶成功,前往服务器保存");
                // If mainService is null, the status query is skipped and the flow continues.
                if (application.mainService != null) {
                    application.mainService.queryTeaStatus();//泡茶后查询茶的状态
                }
                // In update mode paofaId already names this method, so it is left as is.
                if (!update) {
                    application.bleDevice.paofaId = Integer.valueOf(paofaDetailInfo.pf_id);
                }
                savePaofaToServer(paofaDetailInfo, paofaTimeInfoList);
            }

            @Override
            public void onFailed() {
                callbackBrewFailed(FailedCode_BLE_WriteFailed);
            }

            @Override
            public void onOverTime() {
                callbackBrewFailed(FailedCode_BLE_WriteFailed);
            }
        });
    }

    /**
     * Set in start and reported through PaofaChangedEvent after a successful save.
     */
    boolean needShowLastComment = false;

    /**
     * Sends the save request for pf_id. Only rcode 1 commits the detail and time list to
     * bleDevice, and both events are posted before brewCallback.onSuccess receives cz_name.
     */
    private void savePaofaToServer(PaofaDetailInfo paofaDetailInfo, List<PaofaTimeInfo> paofaTimeInfoList) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "hc2");
        paramsMap.put("step", "save");
        paramsMap.put("id", paofaDetailInfo.pf_id);
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // A null or empty body is treated as a network error and is not parsed.
                if (result == null || result.equals("")) {
                    callbackBrewFailed(FailedCode_NetworkError);
                    return;
                }
                BaseJson json = new Gson().fromJson(result, BaseJson.class);
                int rcode = Integer.valueOf(json.rcode);
                if (rcode == 1) {
                    application.bleDevice.paofaDetailInfo = paofaDetailInfo;
                    application.bleDevice.paofaTimeList = paofaTimeInfoList;
                    EventBus.getDefault().post(new QueriedPaofaDetailEvent());
                    EventBus.getDefault().post(new PaofaChangedEvent(needShowLastComment));
                    if (brewCallback != null) {
                        brewCallback.onSuccess(paofaDetailInfo.cz_name);
                    }
                } else {
                    callbackBrewFailed(FailedCode_NetworkError);
                }
            }

            @Override
            public void noNetwork() {
                callbackBrewFailed(FailedCode_NetworkError);
            }

            @Override
            public void onFailure(Exception e) {
                callbackBrewFailed(FailedCode_NetworkError);
            }
        });
    }

    /**
     * Sends the same save request with the constructor's pfId, independent of any brew; the
     * response and errors are not acted on.
     */
    public void saveHcToServer() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type", "hc2");
        paramsMap.put("step", "save");
        paramsMap.put("id", pfId);
        MyHttpUtil.doGet(MConfig.server, paramsMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {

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
     * Returns this, so it can be chained after the constructor and before start.
     */
    public BrewHelper setBrewCallback(BrewCallback brewCallback) {
        this.brewCallback = brewCallback;
        return this;
    }

    public interface BrewCallback {
        void onFailed(int code);

        void onSuccess(String cz_name);
    }

    /**
     * Values delivered to BrewCallback.onFailed.
     */
    public static final int FailedCode_BrewCount_Not_In_Range = 1;
    public static final int FailedCode_NetworkError = 2;
    public static final int FailedCode_BLE_WriteFailed = 3;
    public static final int FailedCode_BLE_Not_Connected = 4;
    public static final int FailedCode_Device_Not_Support_XiCha_Twice = 5;

    /**
     * Failures are dropped when no callback has been set.
     */
    private void callbackBrewFailed(int code) {
        if (brewCallback != null) {
            brewCallback.onFailed(code);
        }
    }
}
