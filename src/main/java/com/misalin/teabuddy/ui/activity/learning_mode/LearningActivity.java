/*
 * Runs a guided learning session with a Bluetooth tea device. The user chooses to start from
 * scratch or from the device's current brewing method and picks a rinse count; the activity then
 * fetches that method, builds a hex brewing command and switches the device into learning mode.
 * Device notifications drive the start, rinse and brewing dialogs. Each finished brew is timed,
 * its recorded duration is queried from the device and it is appended to an editable list. Saving
 * posts the method and its brew times to the server and opens the share screen with the returned
 * id. The started, paochaStarted and paochaCount fields carry state between the notification
 * handler, the dialogs and saving.
 */
package com.misalin.teabuddy.ui.activity.learning_mode;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.LearningDataCallBack;
import com.misalin.teabuddy.ble.callback.LearningTemperatureCallBack;
import com.misalin.teabuddy.ble.callback.SetLearningPaoChaCMDCallBack;
import com.misalin.teabuddy.ble.callback.SetTeaModeCMDCallBack;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfo;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.SelectTimeDialog;
import com.misalin.teabuddy.utils.DataUtils;
import com.misalin.teabuddy.utils.GetPaofaDetailHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a device listener in afterInitView so that onReceivedValue sees every
 * notification, and removes itself in onDestroy. Work that comes from BLE or HTTP callbacks is
 * posted with runOnUiThread before it touches views or dialogs.
 */
public class LearningActivity  extends BaseScreenAdapterActivity implements OKBLEDeviceListener {


    /**
     * These pickers are the one place the rinse count, temperature and grams live: getPaofaInfo
     * reads the rinse count and overwrites temperature and grams with server values, and
     * saveToServer reads all three.
     */
    NumberPickerView picker_xicha_count,picker_temperature,picker_grammage;
    /**
     * Shows paofaTimeInfoList through adapter, one row per learned brew.
     */
    ListView listview;
    /**
     * Prefilled with the fetched method name in Chinese or English, chosen by isChinese; its text
     * becomes both the Chinese and the English name on save.
     */
    EditText edit_name;


    /**
     * The start, brewing and rinse dialogs are built on first use and then reused; their hide
     * helpers do nothing while the dialog is still null.
     */
    MyCommonDialog brewStartDialog;
    MyCommonDialog paochaDialog;
    MyCommonDialog xiChaDialog;

    /**
     * Rebuilt on every call to showSelectLearningTypeDialog; the field lets its button listeners
     * dismiss it.
     */
    MyCommonDialog selectLearningTypeDialog;

    /**
     * Both hold the server response stored by getPaofaInfo. saveToServer reads them directly, so
     * it expects that fetch to have completed, and it replaces their obj fields before posting.
     */
    PaofaDetailInfoJson paofaDetailInfoJson;
    PaofaTimeInfoJson paofaTimeInfoJson;

    /**
     * Set by showStartDialog; until then onReceivedValue returns at once for every notification.
     */
    boolean started;
    /**
     * Wall-clock time of the latest brew start; it only feeds the logged brew duration.
     */
    long paochaStartTime;
    /**
     * Brews completed in this session. It becomes each new row's p_order and, minus one, the index
     * into the device's times array; save accepts it only from 1 to 10.
     */
    int paochaCount;

    /**
     * With 1 the fetched pf_id goes into the command and saving may edit an existing custom
     * method; with 0 the command carries id 0 and saving always creates a new method.
     */
    int learningType = 0;//0:new 1:based

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed first so later notifications no longer reach this activity. If
        // the device is not in tea mode, the tea-mode command is sent with a null callback, so its
        // result is not checked.
        application.bleDevice.removeDeviceListener(this);
        if(application.bleDevice.deviceMode != MyDevice.DeviceMode_Tea)
            application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_learning);
    }

    @Override
    public void beforeInitView() {
        // isChinese is set before initView; it selects the name language in getPaofaInfo and the
        // row labels in the adapter.
        isChinese = MyUtils.isChineseLanguage(mContext);
    }

    @Override
    public void initView() {
        View rootview = findViewById(R.id.rootview);
        // Keeping the screen on lets the display stay awake for the length of a brew session while
        // this view is shown.
        rootview.setBackgroundResource(getColorResIdByDeviceId());
        rootview.setKeepScreenOn(true);

        edit_name = (EditText)findViewById(R.id.edit_name);
        // emojiFilter drops any input that contains a character in its pattern.
        edit_name.setFilters(new InputFilter[]{emojiFilter});
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView)findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.mode_2));
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        TextView right_title = (TextView) findViewById(R.id.right_title);
        right_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        right_title.setText(getString(R.string.about));
        right_title.setVisibility(View.VISIBLE);
        right_title.setOnClickListener(this);


        // Rinse count from 0 to 2, starting at 0. Its own change listener is empty; the picker in
        // showSelectXichaDialog copies its value here.
        picker_xicha_count = (NumberPickerView)findViewById(R.id.picker_xicha_count);
        picker_xicha_count.setMinValue(0);
        picker_xicha_count.setMaxValue(2);
        picker_xicha_count.setValue(0);
        picker_xicha_count.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

            }
        });
        // Temperature runs from 70 to 100 with 90 as default; getPaofaInfo replaces it with the
        // fetched wd.
        picker_temperature = (NumberPickerView)findViewById(R.id.picker_temperature);
        picker_temperature.setMinValue(70);
        picker_temperature.setMaxValue(100);
        picker_temperature.setValue(90);
        // Grams run from 1 to 15 with 5 as default; getPaofaInfo replaces it with the fetched tcl.
        picker_grammage = (NumberPickerView)findViewById(R.id.picker_grammage);
        picker_grammage.setMinValue(1);
        picker_grammage.setMaxValue(15);
        picker_grammage.setValue(5);
        listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(adapter);

        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        application.bleDevice.addDeviceListener(this);
        setStatusBarColorByDeviceType();

        // On first launch the tip is shown with needNext true, so acknowledging it leads on to the
        // type selection; later launches go straight to the selection. The shown flag is stored
        // inside showTipDialog.
        if (!mySharedPreferences.getHasShownLearningModeTip()) {
            showTipDialog(true);
            return;
        }

        showSelectLearningTypeDialog();

    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.left_title_line:
                showExitDialog();
                break;
            case R.id.right_title:
                showTipDialog(false);
                break;
            // Save requires between 1 and 10 recorded brews and a non-empty name; each failed
            // check shows its own message and returns before any request is made.
            case R.id.tv_save:
                if(paochaCount > 10){
                    showDialogToast(false,getString(R.string.manage_tea_error_3));
                    return;
                }else if(paochaCount < 1){
                    showDialogToast(false,getString(R.string.manage_tea_error_5));
                    return;
                }

                String name = edit_name.getText().toString();
                if(name == null || name.equals("")){
                    showDialogToast(false,getString(R.string.please_set_name));
                    return;
                }

                saveToServer();
                break;
            case R.id.tv_reset:
                resetLearning();
                break;
        }
    }
    /**
     * Shows the learning-mode help. With needNext true, acknowledging it opens the type selection;
     * with false it just closes. Exit leads to the confirm-exit dialog. The shown flag is saved
     * when the dialog is built, so the tip counts as seen even if the user leaves from it.
     */
    private void showTipDialog(final boolean needNext){
        final MyCommonDialog dialog = new MyCommonDialog(mContext,R.layout.layout_learning_tip_dialog,true);
        dialog.findViewById(R.id.btn_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(needNext) {
                    showSelectLearningTypeDialog();
                }
            }
        });
        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        mySharedPreferences.saveHasShownLearningModeTip(true);
        dialog.show();
    }

    /**
     * Each choice sets learningType before the rinse-count dialog opens: btn_change sets 1,
     * btn_new sets 0. The exit and about buttons lead to the confirm-exit and help dialogs without
     * closing this one.
     */
    private void showSelectLearningTypeDialog(){
        selectLearningTypeDialog = new MyCommonDialog(mContext,R.layout.layout_select_learning_type_dialog,true);
        selectLearningTypeDialog.findViewById(R.id.btn_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learningType = 1;
                selectLearningTypeDialog.dismiss();
                showSelectXichaDialog();
            }
        });
        selectLearningTypeDialog.findViewById(R.id.btn_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learningType = 0;
                selectLearningTypeDialog.dismiss();

                showSelectXichaDialog();
            }
        });
        selectLearningTypeDialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showExitDialog();
            }
        });
        selectLearningTypeDialog.findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog(false);
            }
        });
        selectLearningTypeDialog.show();
    }

    /**
     * The local picker shadows the field of the same name. Every change is copied to the
     * activity's picker at once, because getPaofaInfo and saveToServer read the rinse count from
     * there.
     */
    private void showSelectXichaDialog(){
        final MyCommonDialog dialog = new MyCommonDialog(mContext,R.layout.layout_select_xicha_count_dialog,false);
        NumberPickerView picker_xicha_count = (NumberPickerView)dialog.findViewById(R.id.picker_xicha_count);
        picker_xicha_count.setMinValue(0);
        picker_xicha_count.setMaxValue(2);
        picker_xicha_count.setValue(this.picker_xicha_count.getValue());
        picker_xicha_count.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                LearningActivity.this.picker_xicha_count.setValue(newVal);
            }
        });
        // Confirm passes the device's paofaId as text together with this dialog; the dialog is
        // dismissed only after the learning command succeeds.
        dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaofaInfo(application.bleDevice.paofaId+"",dialog);
            }
        });
        dialog.show();
    }



    /**
     * Fetches the method detail and brew times for pfId, then on the UI thread checks them, builds
     * the learning command, checks the connection and rinse support, and sends tea mode followed
     * by the command. On success it shows the start dialog, fills the name and switches the device
     * to learning mode. Every failure branch dismisses the progress dialog first; server or
     * network failures open the failure dialog with code 2.
     */
    public void getPaofaInfo(String pfId,final MyCommonDialog dialog){
        showProgressDialog(getString(R.string.loading),0);
        LogUtils.e("Jordan", " getPaofaInfo:" + pfId);
        new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
            @Override
            public void onGetPaofaDetail(final PaofaDetailInfoJson paofaDetailInfo, final PaofaTimeInfoJson paofaTimeInfo) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both responses are stored before the size check, so they are kept even
                        // when the list is then rejected.
                        LearningActivity.this.paofaDetailInfoJson = paofaDetailInfo;
                        LearningActivity.this.paofaTimeInfoJson = paofaTimeInfo;
                        List<PaofaTimeInfo> paofaList = paofaTimeInfo.obj;
                        // Only 1 to 10 brew entries are accepted; any other count shows
                        // paocha_order_error and nothing is sent.
                        if (paofaList.size() >= 1 && paofaList.size() < 11) {
                            StringBuffer sb = new StringBuffer();
                            // The command is built in this order: the "EB24" prefix, ten hex
                            // digits of method id, the rinse count in hex, maxCount four-character
                            // period fields, the temperature in hex, and for older T_Nova firmware
                            // a "000000" suffix.
                            sb.append("EB24");
                            int pid = 0;
                            // New learning sends id 0; based learning parses pf_id as a decimal
                            // number.
                            if(learningType == 0){
                                pid = 0;
                            }else pid = Integer.valueOf(paofaDetailInfo.obj.pf_id);
                                String sPid = Integer.toHexString(pid);
                            // Left-pads the lowercase hex id with zeros to ten characters: pid 300
                            // gives "12c" and then "000000012c", and pid 0 gives ten zeros. The
                            // whole command is uppercased later.
                            for (int i = 0; i < 10 - sPid.length(); i++) {
                                sb.append("0");
                            }
                            sb.append(sPid);

                            // Read from the activity's picker, which mirrors the dialog's picker.
                            String xichaCountStr = picker_xicha_count.getValue()+"";

                            int xichaCount = Integer.valueOf(xichaCountStr);
                            sb.append(DataUtils.unsignedIntToHexString(xichaCount));

                            StringBuffer periodBuffer = new StringBuffer();
                            DeviceType deviceType = application.bleDevice.getDeviceType();
                            // maxCount is the number of period fields the command carries:
                            // T_Master_Pro and T_Master_2_3 use PaoCount_TMasterPro and every
                            // other type uses PaoCount_Other. Longer lists are cut to maxCount and
                            // shorter ones are filled after the loop.
                            int maxCount = MConfig.PaoCount_Other;
                            if(deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3)
                                maxCount = MConfig.PaoCount_TMasterPro;

                            if(paofaList.size() > maxCount){
                                paofaList = paofaList.subList(0,maxCount);
                            }
                            int size = paofaList.size();
                            for (int i = 0; i < size; i++) {
                                String str = "";
                                PaofaTimeInfo paofaTimeInfo = paofaList.get(i);
                                if(application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3){
                                    // On T_Master_Pro and T_Master_2_3 with Learning_HMS each
                                    // field carries p_hms, otherwise p_second. A p_hms that is
                                    // empty, not all digits or zero is replaced by p_second with
                                    // "0" appended: p_second "45" gives p_hms "450", hex "1c2".
                                    // That replacement writes into the fetched object.
                                    if(MConfig.Learning_HMS){
                                        if (TextUtils.isEmpty(paofaTimeInfo.p_hms) || !TextUtils.isDigitsOnly(paofaTimeInfo.p_hms) || Integer.valueOf(paofaTimeInfo.p_hms) == 0){
                                            paofaTimeInfo.p_hms = paofaTimeInfo.p_second+"0";
                                        }
                                        str = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_hms)), '0');
                                        ViseLog.e("使用百毫秒："+paofaTimeInfo.p_hms);
                                    }else {
                                        str = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_second)), '0');
                                        ViseLog.e("使用秒："+paofaTimeInfo.p_second);
                                    }
                                }else {
                                    str = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_second)), '0');
                                    ViseLog.e("使用秒："+paofaTimeInfo.p_second);
                                }
                                periodBuffer.append(str);
                            }
                            // Fill the remaining brews from the last one, 30 s more each
                            int addCount = maxCount - size;
                            // Example: maxCount 10 with 8 entries gives addCount 2. If the last
                            // entry has p_second 60 and p_hms 600, the extra fields are 90 and 120
                            // seconds, or 900 and 1200 in p_hms units; each 30-second step is 300
                            // in p_hms.
                            if(addCount > 0){
                                ViseLog.e("补充 泡数："+addCount);
                                PaofaTimeInfo paofaTimeInfo = paofaList.get(size-1);
                                int second = Integer.valueOf(paofaTimeInfo.p_second);
                                // A blank or non-numeric p_hms falls back to p_second × 10, as above.
                                int hms = TextUtils.isEmpty(paofaTimeInfo.p_hms) || !TextUtils.isDigitsOnly(paofaTimeInfo.p_hms)
                                        ? second * 10 : Integer.valueOf(paofaTimeInfo.p_hms);
                                for(int i = 0 ; i < addCount ; i++){
                                    int ss = second+30*(i+1);
                                    int hh = hms+300*(i+1);
                                    String str = "";
                                    if(application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3){
                                        if(MConfig.Learning_HMS){
                                            str = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(hh), '0');
                                            ViseLog.e("补充 使用百毫秒："+hh);
                                        }else {
                                            str = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(ss), '0');
                                            ViseLog.e("补充 使用秒："+ss);
                                        }
                                    }else {
                                        str = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(ss), '0');
                                        ViseLog.e("补充 使用秒："+ss);
                                    }
                                    periodBuffer.append(str);
                                }
                            }

                            // wd is parsed as decimal and shown in the picker. The command carries
                            // the value returned by getWdWithBigTea, which can differ from the
                            // shown one.
                            int wendu = Integer.valueOf(paofaDetailInfo.obj.wd);
                            picker_temperature.setValue(wendu);
                            LogUtils.e("温度："+wendu);
                            // The big-type flag applies only on T_Master with firmware at or above
                            // BigTeaVersion_Teapot, where big_type "1" sets it; in every other
                            // case it stays false.
                            boolean tempBigType = false;
                            if(deviceType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) >= MConfig.BigTeaVersion_Teapot){
                                tempBigType = paofaDetailInfo.obj.big_type.equals("1");
                            }

                            wendu = MyUtils.getWdWithBigTea(wendu,tempBigType);
                            LogUtils.e("温度2："+wendu);
                            String wdhex = DataUtils.unsignedIntToHexString(wendu);
                            // The temperature hex is appended to the period block, and the block
                            // then follows the rinse count in sb.
                            sb.append(periodBuffer.append(wdhex).toString());

                            // tcl only updates the grams picker; it is not part of the command.
                            picker_grammage.setValue(Integer.valueOf(paofaDetailInfo.obj.tcl));
                            String str = sb.toString();
                            // T_Nova firmware below TwiceXichaVersion_Nova gets six extra zero
                            // characters at the end of the command.
                            if(deviceType == DeviceType.T_Nova && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova){
                                str = str+"000000";
                            }

                            LogUtils.e("--- 学习模式 发送泡茶命令:"+str.toUpperCase());

                            // Only state 2 continues; any other state shows device_unconnected.
                            // The pickers and the fetched data are already updated by this point.
                            if(application.bleDevice.getDeviceState() != 2) {
                                dismissProgressDialog();
                                showDialogToast(false,getString(R.string.device_unconnected));
                                return;
                            }

                            // Two rinses are always refused on T_Cup, and on T_Master or T_Nova
                            // only when deviceVersion, parsed as a float, is below that type's
                            // threshold.
                            if(xichaCount > 1) {
                                if (deviceType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Teapot) {
                                    dismissProgressDialog();
                                    showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                    return;
                                } else if (deviceType == DeviceType.T_Cup) {
                                    dismissProgressDialog();
                                    showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                    return;
                                } else if (deviceType == DeviceType.T_Nova && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
                                    dismissProgressDialog();
                                    showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                    return;
                                }
                            }

                            // Tea mode is sent with no callback just before the learning command;
                            // learning mode itself is requested only once that command succeeds,
                            // through sendLearningMode.
                            application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);

                            application.bleDevice.sendLearningPaoChaCmd(str.toUpperCase(), new SetLearningPaoChaCMDCallBack() {
                                @Override
                                public void onSuccess() {
                                    LogUtils.e("--- 学习模式 发送泡茶命令 成功");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The rinse-count dialog is dismissed only on success,
                                            // so after a failure it stays behind the failure
                                            // dialog, whose confirm button finishes the activity.
                                            dialog.dismiss();
                                            dismissProgressDialog();
                                            showStartDialog();
                                            // The name language follows isChinese; the user can
                                            // still edit it before saving.
                                            if(isChinese) {
                                                edit_name.setText(paofaDetailInfo.obj.pf_name);
                                            }else {
                                                edit_name.setText(paofaDetailInfo.obj.pf_name_en);
                                            }
                                            sendLearningMode();//发送学习模式
                                        }
                                    });
                                }

                                @Override
                                public void onFailed() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            // A failed or timed-out learning command shows code 4,
                                            // and confirming it finishes the activity.
                                            showFailedExitDialog(FailedCode_SetLearningPaocha);
                                        }
                                    });
                                }

                                @Override
                                public void onOverTime() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            showFailedExitDialog(FailedCode_SetLearningPaocha);
                                        }
                                    });
                                }
                            });
                        } else {
                            dismissProgressDialog();
                            showDialogToast(false,getString(R.string.paocha_order_error));
                        }

                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Server failure and no network both show code 2.
                        showFailedExitDialog(FailedCode_ServerError);
                    }
                });
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showFailedExitDialog(FailedCode_ServerError);
                    }
                });
            }
        }).get(pfId);
    }

    /**
     * started is set on the caller's thread before the post, so onReceivedValue starts handling
     * status frames at once. The dialog is built once with the learning_start text, and its exit
     * and about buttons open the confirm-exit and help dialogs.
     */
    private void showStartDialog(){
        started = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (brewStartDialog == null) {
                    brewStartDialog = new MyCommonDialog(mContext,R.layout.layout_brew_start_old,true);
                    ((TextView)brewStartDialog.findViewById(R.id.text_content)).setText(R.string.learning_start);
                    brewStartDialog.findViewById(R.id.text_sub_content).setVisibility(View.GONE);
                    brewStartDialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showExitDialog();
                        }
                    });

                    brewStartDialog.findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTipDialog(false);
                        }
                    });
                }
                brewStartDialog.show();
            }
        });
    }
    private void hideBrewStartDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (brewStartDialog !=null){
                    brewStartDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only the right button finishes the activity. Because onBackPressed is empty, this dialog and
     * the failure dialog are the ways out of the screen.
     */
    private void showExitDialog(){
        final MyDialog myDialog = new MyDialog(mContext,true);
        myDialog.setTitle(getString(R.string.sure_exit_learning));
        myDialog.setContent("");
        myDialog.getLeftButton().setText(R.string.warning_cancel);
        myDialog.getRightButton().setText(R.string.warning_sure);
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                finish();
            }
        });
        myDialog.show();
    }

    /**
     * Kept so that a new failure can dismiss the one already showing.
     */
    MyDialog failedDialog;
    /**
     * The code is shown after learning_failed_tip in the failure title; a disconnect, for example,
     * shows that text followed by " 3".
     */
    int FailedCode_SetLearningMode = 0;
    int FailedCode_SetLearningTea = 1;
    int FailedCode_ServerError = 2;
    int FailedCode_Disconnected = 3;
    int FailedCode_SetLearningPaocha = 4;
    /**
     * Called from BLE and HTTP callbacks, so the work is posted to the UI thread. Any open failure
     * dialog is replaced, so only the latest code is shown; the right button is blank, and
     * confirming finishes the activity.
     */
    private void showFailedExitDialog(final int failedCode){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(failedDialog != null && failedDialog.isShowing()) failedDialog.dismiss();
                failedDialog = new MyDialog(mContext,true);
                failedDialog.setTitle(getString(R.string.learning_failed_tip) + " " + failedCode);
                failedDialog.setContent("");
                failedDialog.getLeftButton().setText(R.string.warning_sure);
                failedDialog.getRightButton().setText("");
                failedDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        failedDialog.dismiss();
                        finish();
                    }
                });
                failedDialog.show();
            }
        });

    }

    /**
     * Built once from the same layout as the start dialog but with the rinse text; it is shown
     * when a frame reports rinsing.
     */
    private void showXichaDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (xiChaDialog == null) {
                    xiChaDialog = new MyCommonDialog(mContext,R.layout.layout_brew_start_old,true);
                    ((TextView)xiChaDialog.findViewById(R.id.text_content)).setText(R.string.paocha_state_xicha);
                    xiChaDialog.findViewById(R.id.text_sub_content).setVisibility(View.GONE);
                    xiChaDialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showExitDialog();
                        }
                    });

                    xiChaDialog.findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTipDialog(false);
                        }
                    });
                }
                xiChaDialog.show();
            }
        });
    }
    private void hideXichaDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (xiChaDialog !=null){
                    xiChaDialog.dismiss();
                }
            }
        });
    }

    /**
     * Marks a brew in progress. showPaochDialog sets it and the pour-out frame clears it; a
     * pour-out frame that arrives with no brew in progress is ignored.
     */
    private boolean paochaStarted;
    /**
     * Unlike the other dialogs, the button listeners are bound again on every show.
     */
    private void showPaochDialog(){
        paochaStarted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paochaDialog == null) {
                    paochaDialog = new MyCommonDialog(mContext,R.layout.layout_learning_brewing_old,true);
                }
                paochaDialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExitDialog();
                    }
                });
                paochaDialog.findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTipDialog(false);
                    }
                });
                paochaDialog.show();
            }
        });
    }
    private void hidePaochaDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paochaDialog !=null){
                    paochaDialog.dismiss();
                }
            }
        });
    }

    /**
     * Back is suppressed so the session can only be left through the exit or failure dialogs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConnected(String s) {

    }

    /**
     * Any disconnect shows code 3, and confirming it finishes the activity.
     */
    @Override
    public void onDisconnected(String s) {
        showFailedExitDialog(FailedCode_Disconnected);
    }

    @Override
    public void onReadBattery(String s, int i) {

    }

    @Override
    public void onReadValue(String s, String s1, byte[] bytes, boolean b) {

    }

    @Override
    public void onWriteValue(String s, String s1, byte[] bytes, boolean b) {

    }

    /**
     * Handles status frames only after started is set. A frame counts when byte 0 is 0xEC, byte 1
     * is 0x0A and byte 2 is 0x01. Bytes 3 to 8 then give the brewing state, the brew index,
     * elapsed seconds as a uint16 from bytes 5 and 6, the emptying flag and the rinse flag.
     */
    @Override
    public void onReceivedValue(String address, String uuid, final byte[] value) {
        if(!started) return;
        if (value[0] == (byte) 0xEC) {
            if (value[1] == 0x0A && (int) value[2] == 0x01) {
                DeviceType deviceType = application.bleDevice.getDeviceType();
                // Only T_Master, T_Master_Pro and T_Master_2_3 pass this check; frames from every
                // other type are dropped.
                if (deviceType != DeviceType.T_Nova && deviceType != DeviceType.T_SpaceWalk && (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3)) {
                    int isUse = DataUtils.unsignedByteToInt(value[3]);//泡茶状态
                    int paohaocount = DataUtils.unsignedByteToInt(value[4]);//当前是第几泡
                    int paoseconds = OKBLEDataUtils.buildUint16(value[5], value[6]);//当前已泡秒
                    int emptyingCount = DataUtils.unsignedByteToInt(value[7]);//空杯
                    int xicha = DataUtils.unsignedByteToInt(value[8]);//洗茶
                    LogUtils.e("学习模式 设备上报泡茶状态:" + isUse + " 第" + paohaocount + "泡, 第:" + paoseconds + " 秒 空杯:" + emptyingCount + " 洗茶:" + xicha);

                    // The three checks are independent, so one frame can trigger more than one of
                    // them.
                    if (xicha == 1) {//正在洗茶
                        hideBrewStartDialog();
                        showXichaDialog();

                    }
                    // A brew start hides the start dialog, records the start time and shows the
                    // brewing dialog.
                    if (isUse == 1 && emptyingCount == 0) {//开始泡
                        hideBrewStartDialog();

                        paochaStartTime = System.currentTimeMillis();

                        showPaochDialog();
                    }
                    // A pour-out frame ends a rinse if the rinse dialog is showing, and then
                    // records nothing. Otherwise it ends the brew in progress and records it.
                    if (isUse == 0 && emptyingCount == 1) {//倒出来茶
                        ViseLog.e("-----学习模式 茶泡好了,且倒出了水 -----paochaStarted："+paochaStarted);
                        if(xiChaDialog != null && xiChaDialog.isShowing()){
                            hideXichaDialog();

                        }else {
                            if(!paochaStarted) return;
                            paochaStarted = false;
                            hidePaochaDialog();
                            long paochaEndTime = System.currentTimeMillis();
                            // Example: 95000 ms gives 95 s, which is 1 min 35 s. This value is
                            // only logged; the stored duration comes from the device.
                            int time = (int)((paochaEndTime - paochaStartTime)/1000);
                            int min = time/60;
                            int sec = time%60;
                            LogUtils.e(" 泡茶用时："+min+"分"+sec+"秒");
                            // The count is raised before the bound check. An eleventh brew shows
                            // the max-count error, the count is held at 10 and no data query is
                            // sent.
                            paochaCount++;
                            if (paochaCount > 10) {
                                showMaxError();

                                paochaCount = 10;
                                return;
                            }
                            // One object is shared by the data and temperature callbacks: the data
                            // callback adds it to the list on the UI thread, and the temperature
                            // callback fills its temperature fields.
                            final PaofaTimeInfo paofaTimeInfo = new PaofaTimeInfo();

                            application.bleDevice.sendQueryLearningDataCmd(new LearningDataCallBack() {
                                @Override
                                public void onSuccess(int sort, int order, int[] times, int xichaTimes) {

                                    paofaTimeInfo.p_order = "" + paochaCount;
                                    // Brew n reads times[n - 1]. On T_Master_Pro and T_Master_2_3
                                    // with Learning_HMS the value becomes p_hms and p_second is
                                    // that value divided by 10 (452 gives "452" and "45", type
                                    // "1"). Otherwise the value is taken as seconds, so 45 gives
                                    // p_second "45" and p_hms "450" with type "0".
                                    int second = times[paochaCount - 1];
                                    if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                                        paofaTimeInfo.second_type = "1";
                                        paofaTimeInfo.p_hms = "" + second;
                                        paofaTimeInfo.p_second = "" + (second / 10);

                                        if(!MConfig.Learning_HMS) {
                                            paofaTimeInfo.second_type = "0";
                                            paofaTimeInfo.p_second = "" + second;
                                            paofaTimeInfo.p_hms = "" + second * 10;
                                        }
                                    } else {
                                        paofaTimeInfo.second_type = "0";
                                        paofaTimeInfo.p_second = "" + second;
                                        paofaTimeInfo.p_hms = "" + second * 10;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            paofaTimeInfoList.add(paofaTimeInfo);
                                            adapter.notifyDataSetChanged();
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

                            // Temperatures are queried only when Learning_Temperature is on and
                            // the device is T_Master_Pro or T_Master_2_3. temp0s to temp3s go into
                            // p_wd through three_ago_wd; failure and timeout leave those fields
                            // unset.
                            if(MConfig.Learning_Temperature && (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3)){
                                application.bleDevice.sendQueryLearningTemperatureCmd(new LearningTemperatureCallBack() {
                                    @Override
                                    public void onSuccess(int sort, int order, float temp3s, float temp2s, float temp1s, float temp0s) {
                                        LogUtils.e("第"+order+"泡 temp3s:"+temp3s+" temp2s:"+temp2s+" temp1s:"+temp1s+" temp0s:"+temp0s);
                                        paofaTimeInfo.p_wd = "" + temp0s;
                                        paofaTimeInfo.one_ago_wd = "" + temp1s;
                                        paofaTimeInfo.two_ago_wd = "" + temp2s;
                                        paofaTimeInfo.three_ago_wd = "" + temp3s;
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


                    }
                }
            }

        }
    }


    /**
     * Requested once the learning command succeeds. Failure or timeout shows code 0; success does
     * nothing more.
     */
    private void sendLearningMode(){
        application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Learning, new SetTeaModeCMDCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                showFailedExitDialog(FailedCode_SetLearningMode);
            }

            @Override
            public void onOverTime() {
                showFailedExitDialog(FailedCode_SetLearningMode);
            }
        });
    }

    /**
     * Builds obj1 from the method detail and obj2 from the brew times, then posts both to the
     * pfsave endpoint.
     */
    private void saveToServer(){
        showProgressDialog(getString(R.string.loading),0);

        // isEdit decides whether a successful response sets status "1"; only newly created methods
        // get it.
        boolean isEdit = true;//是否编辑已有泡法
        PaofaDetailInfo obj = new PaofaDetailInfo();

        // Based learning on a method of type "0" or "1" creates a new custom method of type "2",
        // copying the tea kind id, names and brand. Based learning on any other type edits the
        // fetched object in place with its existing ids. New learning always creates a type "2"
        // method.
        if(learningType == 1){
            if(paofaDetailInfoJson.obj.type.equals("0") || paofaDetailInfoJson.obj.type.equals("1")){
                LogUtils.e(" ----是系统茶种或公开茶种,那么就是新建自定义泡法----");
                 obj.type = "2";
                obj.cz_id = paofaDetailInfoJson.obj.cz_id;
                obj.cz_name = paofaDetailInfoJson.obj.cz_name;
                obj.cz_name_en = paofaDetailInfoJson.obj.cz_name_en;
                obj.brand =  paofaDetailInfoJson.obj.brand;
                obj.brand_en =  paofaDetailInfoJson.obj.brand_en;
                isEdit = false;
            }else {
                LogUtils.e(" ----是自定义茶种，那么就是编辑自定义茶种----");
                obj = paofaDetailInfoJson.obj;
                isEdit = true;
            }
        }else {
            LogUtils.e(" ----全新泡法，是新建自定义茶种----");
            obj.type = "2";
            obj.cz_id = paofaDetailInfoJson.obj.cz_id;
            obj.cz_name = paofaDetailInfoJson.obj.cz_name;
            obj.cz_name_en = paofaDetailInfoJson.obj.cz_name_en;
            obj.brand =  paofaDetailInfoJson.obj.brand;
            obj.brand_en =  paofaDetailInfoJson.obj.brand_en;
            isEdit = false;
        }

        // The picker values and name override whatever the server returned, and the same text goes
        // into both the Chinese and English names.
        obj.xc = picker_xicha_count.getValue()+"";
        obj.pf_name = edit_name.getText().toString();
        obj.pf_name_en = edit_name.getText().toString();
        obj.wd = picker_temperature.getValue()+"";
        obj.tcl = picker_grammage.getValue()+"";

        // The holders fetched by getPaofaInfo are updated with the saved detail and the learned
        // list as well.
        paofaDetailInfoJson.obj = obj;
        paofaTimeInfoJson.obj = paofaTimeInfoList;
        Gson gson = new Gson();
        String obj1 = gson.toJson(obj);


        String obj2 = "";
        // With Learning_Temperature the full objects, temperatures included, are serialized.
        // Otherwise only p_order, renumbered from 1, and p_second are sent, e.g. two rows give
        // [{"p_order":"1","p_second":"45"},{"p_order":"2","p_second":"60"}].
        if(MConfig.Learning_Temperature){
            obj2 = gson.toJson(paofaTimeInfoList);
        }else {
            JSONArray jsonArr = new JSONArray();
            JSONObject timeObj = null;
            int size = paofaTimeInfoList.size();
            for (int i = 0; i < size; i++) {
                timeObj = new JSONObject();
                try {
                    timeObj.put("p_order", "" + (i + 1));
                    timeObj.put("p_second", paofaTimeInfoList.get(i).p_second);
                    jsonArr.put(timeObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            obj2 = jsonArr.toString();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("obj1", obj1);
        params.put("obj2", obj2);

        ViseLog.e(obj1);
        ViseLog.e(obj2);
        final boolean editPaofa = isEdit;
        // Every callback moves to the UI thread and dismisses the progress dialog before showing
        // its result.
        MyHttpUtil.doPost(MConfig.server+ "?type=pfsave", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject response = new JSONObject(resp);
                                int rcode = response.optInt("rcode", 0);
                                // Only rcode 1 counts as saved. Any other rcode, an empty reply or
                                // a JSON error closes the progress dialog and shows the
                                // save-failed message.
                                if (rcode == Integer.valueOf(1)) {
                                    // The reply's obj1 must contain pf_id and brcode; if either is
                                    // missing, a JSONException is thrown and save_failed is shown.
                                    JSONObject obj1 = response.getJSONObject("obj1");
                                    if(!editPaofa)
                                        paofaDetailInfoJson.obj.status = "1";
                                    final String pfid = obj1.getString("pf_id");
                                    String brcode = obj1.getString("brcode");
                                    paofaDetailInfoJson.obj.pf_id = pfid;
                                    paofaDetailInfoJson.obj.brcode = brcode;
                                    // The stored detail takes the server id, the brcode and the
                                    // current user id.
                                    paofaDetailInfoJson.obj.userid = mySharedPreferences.getuserId();

                                    FoxToastInterface foxToastInterface = new FoxToastInterface();
                                    // The share screen opens only when the success toast closes,
                                    // with the new pf_id; the activity then finishes.
                                    foxToastInterface.startProgressBar(true,mContext,getString(R.string.save_success), new FoxToastInterface.FoxToastCallback() {
                                        @Override
                                        public void toastCloseCallbak() {
                                            Intent intent = new Intent(mContext,ShareTeaInfoActivity.class);
                                            intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId,pfid);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                            }
                        } else {
                            ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                        }

                    }
                });

            }

            // A network failure only shows save_failed; the activity stays open with its list, so
            // the user can save again.
            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                    }
                });
            }

            // An HTTP failure is handled like no network: save_failed is shown and the screen
            // stays open.
            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(mContext,getString(R.string.save_failed),2000);
                    }
                });

            }
        });
    }

    private void resetLearning(){

    }

    MyDialog maxErrorDialog;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onNotifyOrIndicateComplete(String address, String characteristicUUID, boolean success, boolean isNotify) {

    }

    /**
     * Built once and reused, with the same message as the save-time count check; dismissing it
     * does not finish the activity.
     */
    private void showMaxError(){
        if (maxErrorDialog == null) {
            maxErrorDialog = new MyDialog(mContext);
            maxErrorDialog.setTitle("");
            maxErrorDialog.setContent(getString(R.string.manage_tea_error_3));
            maxErrorDialog.setLeftButtonText(getString(R.string.warning_sure));
            maxErrorDialog.setRightButtonText("");
            maxErrorDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    maxErrorDialog.dismiss();
                }
            });
        }
        maxErrorDialog.show();
    }

    /**
     * Edits one row's time. The dialog is seeded with the current p_second. On change it stores
     * the new seconds, resets second_type to "0" and sets p_hms to ten times the seconds, so 75
     * gives "75" and "750".
     */
    private void showSelectTimeDialog(final int position){
        final int seconds = Integer.valueOf(paofaTimeInfoList.get(position).p_second);
        SelectTimeDialog selectTimeDialog = new SelectTimeDialog(mContext,seconds);
        selectTimeDialog.setOnTimeSelectListener(new SelectTimeDialog.OnTimeSelectListener() {
            @Override
            public void onTimeChange(int seconds) {
                PaofaTimeInfo paofaTimeInfo = paofaTimeInfoList.get(position);
                paofaTimeInfo.p_second = "" + seconds;
                paofaTimeInfo.second_type = "0";
                paofaTimeInfo.p_hms = "" + seconds * 10;

                adapter.notifyDataSetChanged();
            }
        });
        selectTimeDialog.show();
    }

    /**
     * Rows in brew order. They are appended only by the learning data callback, changed by
     * showSelectTimeDialog and serialized in saveToServer.
     */
    private List<PaofaTimeInfo> paofaTimeInfoList = new ArrayList<>();

    /**
     * getItem returns null and getItemId returns 0; rows are addressed by position through the
     * edit button's tag.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The number of rows follows paofaTimeInfoList, which getView reads at the same index.
            return paofaTimeInfoList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {

            ViewHolder viewHolder = null;
            // View holder pattern. The edit listener is attached once per inflated row and reads
            // the position tag, which is refreshed on every bind, so a recycled row opens the
            // right entry.
            if(view == null){
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_each_brew_old,null);
                view.setTag(viewHolder);
                viewHolder.tv_num = (TextView)view.findViewById(R.id.tv_num);
                viewHolder.tv_time = (TextView)view.findViewById(R.id.tv_time);
                viewHolder.btn_edit = (ImageView)view.findViewById(R.id.btn_edit);
                viewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (int)view.getTag();
                        showSelectTimeDialog(index);
                    }
                });
            }else viewHolder = (ViewHolder)view.getTag();
            viewHolder.btn_edit.setTag(position);

            // The first three rows use their own unit strings, and the Chinese labels put the
            // number between prefix and unit. From position 3 on, the number and cup_num_unit
            // follow the prefix, so position 4 shows prefix, "5", unit.
            if(position == 0){
                if(isChinese) {
                    viewHolder.tv_num.setText(getString(R.string.cup_num_prefix) + "1" + getString(R.string.cup_num_unit_1));
                }else {
                    viewHolder.tv_num.setText(getString(R.string.cup_num_prefix) + getString(R.string.cup_num_unit_1));
                }
            }else if(position == 1){
                if(isChinese) {
                    viewHolder.tv_num.setText(getString(R.string.cup_num_prefix) + "2" + getString(R.string.cup_num_unit_2));
                }else {
                    viewHolder.tv_num.setText(getString(R.string.cup_num_prefix) + getString(R.string.cup_num_unit_2));
                }
            }else if(position == 2){
                if(isChinese) {
                    viewHolder.tv_num.setText(getString(R.string.cup_num_prefix) + "3" + getString(R.string.cup_num_unit_3));
                }else {
                    viewHolder.tv_num.setText(getString(R.string.cup_num_prefix) + getString(R.string.cup_num_unit_3));
                }
            }else {
                viewHolder.tv_num.setText(getString(R.string.cup_num_prefix) + (position +1) + getString(R.string.cup_num_unit));
            }

            // Only p_second is shown: 125 gives "02", the minute string, "05" and the second
            // string.
            int second = Integer.valueOf(paofaTimeInfoList.get(position).p_second);
            int minutes = second/60;
            int seconds = second%60;
            viewHolder.tv_time.setText(String.format("%02d%s%02d%s",minutes,getString(R.string.minute),seconds,getString(R.string.second)));

            return view;
        }

        class ViewHolder{
            ImageView btn_edit;
            TextView tv_num;
            TextView tv_time;
        }
    };

    /**
     * If any character in the inserted text matches the pattern, the whole insertion is replaced
     * by an empty string, so pasting mixed text with one match drops all of it. Returning null
     * keeps the input unchanged under the InputFilter contract.
     */
    private InputFilter emojiFilter = new InputFilter() {
        // Three character classes: two surrogate-pair ranges and one range of single characters.
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()){
                return "";
            }
            return null;
        }
    };
    /**
     * Set in beforeInitView; read by getPaofaInfo for the name and by the adapter for the row
     * labels.
     */
    boolean isChinese;
}
