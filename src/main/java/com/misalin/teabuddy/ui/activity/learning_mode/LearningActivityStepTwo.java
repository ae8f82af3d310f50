/*
 * Runs the second step of a learning session with a BLE tea device: it loads the chosen paofa from
 * the server, turns its pour times into one hex command, sends that command, then switches the
 * device into learning mode and records each pour the device reports. Control flows from
 * afterInitView into getPaofaInfo, whose success path calls showStartDialog and sendLearningMode.
 * From then on, onReceivedValue drives the xicha and paocha dialogs and appends one PaofaTimeInfo
 * per finished pour to paofaTimeInfoList, the list the adapter displays. The started,
 * paochaStarted and paochaCount fields carry state from one device notification to the next. The
 * user can retag or retime rows, and saveToServer posts the result once 2 to 10 pours exist.
 */
package com.misalin.teabuddy.ui.activity.learning_mode;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.LearningDataCallBack;
import com.misalin.teabuddy.ble.callback.LearningTemperatureCallBack;
import com.misalin.teabuddy.ble.callback.SetLearningPaoChaCMDCallBack;
import com.misalin.teabuddy.ble.callback.SetTeaModeCMDCallBack;
import com.misalin.teabuddy.object.PaoFaTag;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfo;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.ui.adapter.LearningPaofaAdapter;
import com.misalin.teabuddy.ui.customViews.FoxToastInterface;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.SelectTimeDialog;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.DataUtils;
import com.misalin.teabuddy.utils.GetPaofaDetailHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the shared application.bleDevice for connection and value events, and to adapter
 * child clicks for tag and time edits. It registers itself with the device in afterInitView and
 * unregisters in onDestroy.
 */
public class LearningActivityStepTwo extends BaseAPPActivity implements OKBLEDeviceListener, OnItemChildClickListener {

    /**
     * xicha, temperature and tcl come from the launching Intent, are shown in the header and are
     * written into the saved paofa. xicha also goes into the device command and gates the checks
     * for more than one xicha.
     */
    int xicha;
    int temperature;
    int tcl;
    String cz_id;
    String teaName;
    String pfName;
    RecyclerView recyclerView;
    LearningPaofaAdapter adapter;
    boolean isChinese;
    TextView tv_name;
    TextView tv_creator;
    TextView tv_xicha;
    TextView tv_temperature;
    TextView tv_tcl;
    MyCommonDialog brewStartDialog;
    MyCommonDialog xiChaDialog;
    MyCommonDialog paochaDialog;
    /**
     * Number of pours recorded in this session. onReceivedValue increments it and clamps it to 10,
     * and it indexes the device's learning-data array as array[paochaCount - 1].
     */
    int paochaCount;
    /**
     * Wall-clock start of the current pour, used only to log elapsed minutes and seconds; the time
     * that is saved comes from the device query instead.
     */
    long paochaStartTime;
    /**
     * Server copy of the paofa being learned, set in getPaofaInfo; saveToServer replaces the obj
     * fields of both objects before posting.
     */
    PaofaDetailInfoJson paofaDetailInfoJson;
    PaofaTimeInfoJson paofaTimeInfoJson;
    MyDialog maxErrorDialog;
    /**
     * Set once the learning command succeeds. Until then, onReceivedValue drops every
     * notification, including the fake ones from the test buttons.
     */
    boolean started;
    List<PaoFaTag> paoFaTagList;
    /**
     * A value of 1 makes getPaofaInfo send the existing pf_id and lets saveToServer edit the paofa
     * in place. Any other value sends pf_id 0 and creates a new custom paofa.
     */
    int learningType = 0;
    /**
     * Recorded pours, shared by reference with the adapter. Rows are added on the UI thread and
     * edited in place by the tag and time dialogs.
     */
    private List<PaofaTimeInfo> paofaTimeInfoList = new ArrayList<>();
    MyDialog failedDialog;
    /**
     * Guards postLearningMode so the study notice is requested at most once per activity instance.
     */
    boolean learningModeNotified;

    /**
     * Codes appended to the failure dialog title by showFailedExitDialog, so the step that failed
     * can be told apart on screen.
     */
    int FailedCode_SetLearningMode = 0;
    int FailedCode_SetLearningTea = 1;
    int FailedCode_ServerError = 2;
    int FailedCode_Disconnected = 3;
    int FailedCode_SetLearningPaocha = 4;

    /**
     * Unregisters the listener first, so no late notification reaches a finishing activity. If the
     * device was left in any mode other than tea mode, it is sent back to tea mode with no
     * callback, and BrewHelper is asked to save to the server for the current paofaId.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.bleDevice.removeDeviceListener(this);
        if (application.bleDevice.deviceMode != MyDevice.DeviceMode_Tea) {
            application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);
            BrewHelper brewHelper = new BrewHelper(application,"" + application.bleDevice.paofaId);
            brewHelper.saveHcToServer();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_learning_step_two);
    }

    @Override
    public void beforeInitView() {
        // isChinese chooses between name and name_en for every tag label and tag lookup on this
        // screen.
        isChinese = MyUtils.isChineseLanguage(mContext);
        // Defaults when extras are missing: xicha 0, temperature 90, tcl 5, learningType 0.
        xicha = getIntent().getIntExtra("xicha", 0);
        temperature = getIntent().getIntExtra("temperature", 90);
        tcl = getIntent().getIntExtra("tcl", 5);
        cz_id = getIntent().getStringExtra("cz_id");
        teaName = getIntent().getStringExtra("teaName");
        pfName = getIntent().getStringExtra("pfName");
        learningType = getIntent().getIntExtra("learningType", 0);
        if (learningType == 1) {
            ViseLog.e("修改当前泡法");
        } else {
            ViseLog.e("创造全新泡法");
        }
    }

    @Override
    public void initView() {
        // Keeps the display on while this screen is shown, so a screen timeout does not interrupt
        // a session that waits on device reports.
        findViewById(R.id.rootview).setKeepScreenOn(true);

        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.mode_2));

        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        TextView btnAbout = (TextView) findViewById(R.id.right_title);
        btnAbout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btnAbout.setText(getString(R.string.about));
        btnAbout.setVisibility(View.VISIBLE);
        btnAbout.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_creator = (TextView) findViewById(R.id.tv_creator);
        tv_xicha = (TextView) findViewById(R.id.tv_xicha);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_tcl = (TextView) findViewById(R.id.tv_tcl);
        tv_name.setText(String.format(getString(R.string.paofa_name_format), teaName, pfName));
        tv_creator.setText(mySharedPreferences.getuserName());
        tv_xicha.setText("" + xicha);
        tv_temperature.setText("" + temperature);
        tv_tcl.setText("" + tcl);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new LearningPaofaAdapter(MyUtils.isChineseLanguage(this));
        adapter.setOnItemChildClickListener(this);
        adapter.setRecyclerView(recyclerView);
        adapter.addChildClickViewIds(R.id.layout_tag, R.id.btn_edit);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tv_save).setOnClickListener(this);

        // The fake-brew test buttons stay hidden unless MConfig.Learning_Fake_Brew is set.
        // INVISIBLE keeps their space in the layout, and their click listeners are still attached
        // below.
        if (!MConfig.Learning_Fake_Brew) {
            findViewById(R.id.layout_fake_brew).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btn_test1).setOnClickListener(this);
        findViewById(R.id.btn_test2).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        //监听蓝牙设备状态
        application.bleDevice.addDeviceListener(this);
        this.setStatusBarColor(R.color.learning_mode_bg);
        // Both server loads run asynchronously. The paofa detail drives the device command, while
        // the tag list only feeds the tag popup and the adapter's name map.
        getPaofaInfo(application.bleDevice.paofaId + "");
        getPaofaTags();
        // Hands the adapter the same list instance that onReceivedValue appends to later, so both
        // refer to one list.
        adapter.setNewInstance(paofaTimeInfoList);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_test1:
                // Feeds a fake notification through the real parser. Bytes EC 0A 01 select the
                // status branch, byte 3 = 1 (paochaing) and byte 7 = 0 (emptyCup), so it acts like
                // a pour starting. It is ignored until started is true, or on device types other
                // than the three T_Master kinds.
                onReceivedValue("", "", OKBLEDataUtils.hexStringToBytes("EC0A01010600000000"));
                break;
            case R.id.btn_test2:
                // Here byte 3 = 0 and byte 7 = 1, so it acts like a pour finishing, and it records
                // one pour only if a pour was started before.
                onReceivedValue("", "", OKBLEDataUtils.hexStringToBytes("EC0A01000600000100"));
                break;
            case R.id.left_title_line:
                showExitDialog();
                break;
            case R.id.right_title:
                showTipDialog(false);
                break;
            // Saving needs between 2 and 10 recorded pours; for example, a single pour shows error
            // 4. paochaCount is clamped to 10 in onReceivedValue.
            case R.id.tv_save:
                if (paochaCount > 10) {
                    showDialogToast(false, getString(R.string.manage_tea_error_3));
                } else if (paochaCount < 2) {
                    showDialogToast(false, getString(R.string.manage_tea_error_4));
                } else {
                    saveToServer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left empty so the system back key does nothing. Leaving goes through showExitDialog, which
     * asks for confirmation.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Shows the learning tip; its exit button opens the confirm-exit dialog on top of it. The
     * needNext argument is not read here.
     */
    private void showTipDialog(boolean needNext) {
        MyCommonDialog dialog = new MyCommonDialog(mContext, R.layout.layout_learning_tip_dialog, true);
        dialog.findViewById(R.id.btn_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();

            }
        });
        // Recorded every time the tip is shown, not only the first time.
        mySharedPreferences.saveHasShownLearningModeTip(true);
        dialog.show();
    }

    /**
     * Shows a progress dialog, fetches the paofa through GetPaofaDetailHelper and, on the UI
     * thread, builds and sends the learning command. Each exit path dismisses the progress dialog:
     * list-size errors and unsupported devices show a toast dialog, fetch or send failures show
     * the failure dialog, and success opens the start dialog.
     */
    public void getPaofaInfo(String paofaId) {
        showProgressDialog(getString(R.string.loading), 0);
        LogUtils.e("Robin", " getPaofaInfo:" + paofaId);
        GetPaofaDetailHelper paofaDetailHelper = new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
            @Override
            public void onGetPaofaDetail(PaofaDetailInfoJson paofaDetailInfoJson, PaofaTimeInfoJson paofaTimeInfoJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored for saveToServer, which reuses the tea name, brand and type from
                        // this detail.
                        LearningActivityStepTwo.this.paofaDetailInfoJson = paofaDetailInfoJson;
                        LearningActivityStepTwo.this.paofaTimeInfoJson = paofaTimeInfoJson;
                        List<PaofaTimeInfo> paofaTimeInfoObjectList = paofaTimeInfoJson.obj;
                        // Only paofas with 1 to 10 pours are sent. An empty list returns here, and
                        // 11 or more falls to the else branch at the end.
                        if (paofaTimeInfoObjectList.size() < 1) {
                            dismissProgressDialog();
                            showDialogToast(false, getString(R.string.paocha_order_error));
                            return;
                        }
                        if (paofaTimeInfoObjectList.size() < 11) {
                            StringBuffer allTimeBuffer = new StringBuffer();
                            // Command layout: a fixed header, pf_id as 10 hex digits, xicha, four
                            // hex digits per pour, then the temperature, with an extra suffix for
                            // older T_Nova firmware.
                            allTimeBuffer.append("EB24");

                            int pfId = 0;
                            // A new paofa sends pf_id 0, while editing sends the server pf_id. For
                            // example, pf_id 300 gives hex 12c, padded with seven zeros to
                            // 000000012c.
                            if (learningType != 0) {
                                pfId = Integer.valueOf(paofaDetailInfoJson.obj.pf_id);
                            }
                            String pfIdHex = Integer.toHexString(pfId);
                            for (int k = 0; k < 10 - pfIdHex.length(); k++) {
                                allTimeBuffer.append("0");
                            }
                            allTimeBuffer.append(pfIdHex);
                            allTimeBuffer.append(DataUtils.unsignedIntToHexString(Integer.valueOf("" + xicha)));

                            StringBuffer timeBuffer = new StringBuffer();
                            DeviceType deviceType = application.bleDevice.getDeviceType();

                            // The device receives exactly realPaoCount times: longer lists are cut
                            // here, and shorter ones are padded further down.
                            int realPaoCount = MConfig.PaoCount_Other;
                            if (deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
                                realPaoCount = MConfig.PaoCount_TMasterPro;
                            }

                            int paoCount = realPaoCount;
                            //如果大于实际使用泡数的泡法，则只发送实际泡数给设备
                            if (paofaTimeInfoObjectList.size() > realPaoCount) {
                                paofaTimeInfoObjectList = paofaTimeInfoObjectList.subList(0, realPaoCount);
                            }

                            int sendPaoCount = paofaTimeInfoObjectList.size();
                            for (int j = 0; j < sendPaoCount; j++) {
                                String second;
                                PaofaTimeInfo paofaTimeInfo = paofaTimeInfoObjectList.get(j);
                                // T_Master_Pro and T_Master_2_3 take times in p_hms units when
                                // MConfig.Learning_HMS is set. Every other case sends p_second.
                                if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                                    if (MConfig.Learning_HMS) {
                                        // A p_hms that is non-numeric or zero is rebuilt from
                                        // p_second by appending a zero. For example, p_second 12
                                        // becomes p_hms 120, ten times the seconds.
                                        if (!TextUtils.isDigitsOnly(paofaTimeInfo.p_hms) || Integer.valueOf(paofaTimeInfo.p_hms) == 0) {
                                            paofaTimeInfo.p_hms = paofaTimeInfo.p_second + "0";
                                        }
                                        // Each value becomes hex of width 4 with '0' fill. For
                                        // example, 120 gives 78 and then 0078.
                                        second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_hms)), '0');
                                        ViseLog.e("使用百毫秒：" + paofaTimeInfo.p_hms);
                                    } else {
                                        second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_second)), '0');
                                        ViseLog.e("使用秒：" + paofaTimeInfo.p_second);
                                    }
                                } else {
                                    second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paofaTimeInfo.p_second)), '0');
                                    ViseLog.e("使用秒：" + paofaTimeInfo.p_second);
                                }
                                timeBuffer.append(second);
                            }
                            //不足实际泡数则补充秒数
                            int lackCount = paoCount - sendPaoCount;
                            // Padding example: with a last pour of 20 s (200 in p_hms) and two
                            // missing slots, the extra times are 50 and 80 seconds, or 500 and 800
                            // in p_hms units. Each added pour is 30 s longer than the one before
                            // it.
                            if (lackCount > 0) {
                                ViseLog.e("补充 泡数：" + lackCount);
                                // The last sent pour is the base for padding. sendPaoCount is at
                                // least 1 here because empty lists returned earlier.
                                PaofaTimeInfo paofaTimeInfo = paofaTimeInfoObjectList.get(sendPaoCount - 1);
                                int lastSecond = Integer.valueOf(paofaTimeInfo.p_second);
                                int lastPHms = Integer.valueOf(paofaTimeInfo.p_hms);
                                for (int j = 0; j < lackCount; j++) {
                                    String second;
                                    int additionalSecond = lastSecond + (j + 1) * 30;
                                    int additionalPHms = lastPHms + (j + 1) * 300;
                                    if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                                        if (MConfig.Learning_HMS) {
                                            second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(additionalPHms), '0');
                                            ViseLog.e("补充 使用百毫秒：" + additionalPHms);
                                        } else {
                                            second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(additionalSecond), '0');
                                            ViseLog.e("补充 使用秒：" + additionalSecond);
                                        }
                                    } else {
                                        second = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(additionalSecond), '0');
                                        ViseLog.e("补充 使用秒：" + additionalSecond);
                                    }
                                    timeBuffer.append(second);
                                }
                            }

                            // The temperature comes from the server detail, not the Intent extra.
                            // MyUtils.getWdWithBigTea adjusts it when its flag is true, which
                            // needs a T_Master, firmware at or above BigTeaVersion_Teapot and
                            // big_type 1.
                            int paofaWd = Integer.valueOf(paofaDetailInfoJson.obj.wd);
                            LogUtils.e("温度：" + paofaWd);
                            paofaWd = MyUtils.getWdWithBigTea(paofaWd, deviceType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) >= MConfig.BigTeaVersion_Teapot && paofaDetailInfoJson.obj.big_type.equals("1"));
                            LogUtils.e("温度2：" + paofaWd);
                            allTimeBuffer.append(timeBuffer.toString());
                            allTimeBuffer.append(DataUtils.unsignedIntToHexString(paofaWd));
                            String allTimeCmd = allTimeBuffer.toString();
                            // T_Nova firmware below TwiceXichaVersion_Nova gets six extra zero
                            // characters after the temperature.
                            if (deviceType == DeviceType.T_Nova && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
                                allTimeCmd = allTimeCmd + "000000";
                            }

                            LogUtils.e("--- 学习模式 发送泡茶命令:" + allTimeCmd.toUpperCase());
                            // Device state 2 is treated as connected; any other value stops here
                            // with the unconnected message.
                            if (application.bleDevice.getDeviceState() != 2) {
                                dismissProgressDialog();
                                showDialogToast(false, getString(R.string.device_unconnected));
                            } else {
                                int xichaTimes = Integer.valueOf("" + xicha);
                                // More than one xicha is refused on T_Cup, and on T_Master or
                                // T_Nova firmware below their TwiceXichaVersion thresholds.
                                if (xichaTimes > 1) {
                                    if (deviceType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Teapot) {
                                        dismissProgressDialog();
                                        showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                        return;
                                    }
                                    if (deviceType == DeviceType.T_Cup) {
                                        dismissProgressDialog();
                                        showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                        return;
                                    }
                                    if (deviceType == DeviceType.T_Nova && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
                                        dismissProgressDialog();
                                        showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                        return;
                                    }
                                }
                                //发送泡茶命令
                                application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);
                                // The device is first put into tea mode without waiting for a
                                // reply, then sent the learning command. Learning mode is
                                // requested only after that command succeeds.
                                application.bleDevice.sendLearningPaoChaCmd(allTimeCmd.toUpperCase(), new SetLearningPaoChaCMDCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        LogUtils.e("--- 学习模式 发送泡茶命令 成功");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                // showStartDialog sets started, which opens
                                                // onReceivedValue to device notifications.
                                                showStartDialog();
                                                sendLearningMode();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                // Failure and timeout both end the session with code
                                                // 4 through the failure dialog.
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
                            }
                        } else {
                            dismissProgressDialog();
                            showDialogToast(false, getString(R.string.paocha_order_error));
                        }
                    }
                });
            }

            // A fetch failure and a missing network both end the session with code 2.
            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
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
        });
        // Starts the fetch; all the work above runs in its callbacks.
        paofaDetailHelper.get(paofaId);
    }

    /**
     * Sets started before posting the dialog, so notifications that arrive in between are already
     * processed. The dialog is built once and reused, and it is cancelable only when fake brewing
     * is enabled.
     */
    private void showStartDialog() {
        started = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (brewStartDialog == null) {
                    brewStartDialog = new MyCommonDialog(mContext, R.layout.layout_brew_start, true);
                    if (MConfig.Learning_Fake_Brew) {
                        brewStartDialog.setCancelable(true);
                    } else {
                        brewStartDialog.setCancelable(false);
                    }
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

    /**
     * Posted to the UI thread so it can be called from the device notification path.
     */
    private void hideBrewStartDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (brewStartDialog != null) {
                    brewStartDialog.dismiss();
                }
            }
        });
    }

    /**
     * Confirming finishes the activity, which leads to onDestroy restoring tea mode. Cancelling
     * only closes this dialog.
     */
    private void showExitDialog() {
        MyDialog myDialog = new MyDialog(mContext, true);
        myDialog.setTitle(getString(R.string.sure_exit_learning));
        myDialog.setContent("");
        myDialog.getLeftButton().setText(R.string.warning_cancel);
        myDialog.getRightButton().setText(R.string.warning_sure);
        myDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Can be called from any thread. It replaces an open failure dialog instead of stacking a
     * second one, and its only action finishes the activity, so each failure ends the session.
     */
    private void showFailedExitDialog(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (failedDialog != null && failedDialog.isShowing()) {
                    failedDialog.dismiss();
                }
                failedDialog = new MyDialog(mContext, true);
                // The title carries the numeric code; for example, a disconnect shows the failure
                // text followed by 3.
                failedDialog.setTitle(getString(R.string.learning_failed_tip) + " " + code);
                failedDialog.setContent("");
                failedDialog.getLeftButton().setText(R.string.warning_sure);
                failedDialog.getRightButton().setText("");
                failedDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failedDialog.dismiss();
                        finish();
                    }
                });
                failedDialog.show();
            }
        });
    }

    /**
     * Sends the one-time study notice, then shows the xicha dialog. That dialog reuses the start
     * layout with different text and is built only on first use.
     */
    private void showXichaDialog() {
        postLearningMode();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (xiChaDialog == null) {
                    xiChaDialog = new MyCommonDialog(mContext, R.layout.layout_brew_start, true);
                    TextView textContent = (TextView) xiChaDialog.findViewById(R.id.text_content);
                    textContent.setText(R.string.paocha_state_xicha);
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

    private void hideXichaDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (xiChaDialog != null) {
                    xiChaDialog.dismiss();
                }
            }
        });
    }

    private boolean paochaStarted;

    /**
     * Marks a pour as in progress so the next empty-cup report is counted, sends the one-time
     * study notice and shows the brewing dialog. Unlike the other dialogs, its button listeners
     * are set again on every call.
     */
    private void showPaochDialog() {
        paochaStarted = true;
        postLearningMode();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paochaDialog == null) {
                    paochaDialog = new MyCommonDialog(mContext, R.layout.layout_learning_brewing, true);
                    if (MConfig.Learning_Fake_Brew) {
                        paochaDialog.setCancelable(true);
                    } else {
                        paochaDialog.setCancelable(false);
                    }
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

    /**
     * Closes the brewing dialog on the UI thread once a finished pour is counted.
     */
    private void hidePaochaDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paochaDialog != null) {
                    paochaDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onConnected(String mac) {

    }

    @Override
    public void onDisconnected(String mac) {
        // A disconnect at any point ends the session with code 3.
        showFailedExitDialog(FailedCode_Disconnected);
    }

    /**
     * Parses status notifications shaped EC 0A 01, followed by paochaing, paoIndex, a 16-bit brew
     * time, emptyCup and xichaing. Only T_Master, T_Master_Pro and T_Master_2_3 get past the type
     * checks. One notification can trigger several branches, in this order: xicha start, pour
     * start, then stage end.
     */
    @Override
    public void onReceivedValue(String mac, String sid, byte[] data) {
        if (!started) {
            return;
        }
        if (data[0] == (byte) 0xEC) {
            if (data[1] == 0x0A && data[2] == 0x01) {
                DeviceType deviceType = application.bleDevice.getDeviceType();
                if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
                    return;
                }
                if (deviceType != DeviceType.T_Master && deviceType != DeviceType.T_Master_Pro && deviceType != DeviceType.T_Master_2_3) {
                    return;
                }
                // paoIndex and brewSecond are only logged. The recorded time is queried from the
                // device afterwards.
                int paochaing = DataUtils.unsignedByteToInt(data[3]);
                int paoIndex = DataUtils.unsignedByteToInt(data[4]);
                int brewSecond = OKBLEDataUtils.buildUint16(data[5], data[6]);
                int emptyCup = DataUtils.unsignedByteToInt(data[7]);
                int xichaing = DataUtils.unsignedByteToInt(data[8]);
                LogUtils.e("学习模式 设备上报泡茶状态:" + paochaing + " 第" + paoIndex + "泡, 第:" + brewSecond + " 秒 空杯:" + emptyCup + " 洗茶:" + xichaing);
                // xichaing 1 swaps the start dialog for the xicha dialog.
                if (xichaing == 1) {
                    hideBrewStartDialog();
                    showXichaDialog();
                }
                // A pour starts when paochaing is 1 and the cup is not empty; the start time is
                // stamped for the log.
                if (paochaing == 1 && emptyCup == 0) {
                    hideBrewStartDialog();
                    paochaStartTime = System.currentTimeMillis();
                    showPaochDialog();
                }
                // paochaing 0 with emptyCup 1 ends a stage. If the xicha dialog is open, this is
                // the end of xicha: the dialog closes and nothing is counted. A report with no
                // pour in progress is ignored, and paochaStarted is cleared so that repeated
                // reports count a pour only once.
                if (paochaing == 0 && emptyCup == 1) {
                    ViseLog.e("-----学习模式 茶泡好了,且倒出了水 -----paochaStarted：" + paochaStarted);
                    if (xiChaDialog != null && xiChaDialog.isShowing()) {
                        hideXichaDialog();
                        return;
                    }
                    if (!paochaStarted) {
                        return;
                    } else {
                        paochaStarted = false;
                    }

                    hidePaochaDialog();
                    int currentSecond = (int) ((System.currentTimeMillis() - paochaStartTime) / 1000);
                    LogUtils.e(" 泡茶用时：" + currentSecond / 60 + "分" + currentSecond % 60 + "秒");
                    // Example: the eleventh finished pour makes paochaCount 11, shows the max
                    // dialog, resets the count to 10 and records nothing.
                    paochaCount++;
                    if (paochaCount > 10) {
                        showMaxError();
                        paochaCount=10;
                        return;
                    }
                    // One PaofaTimeInfo per pour is filled by up to two asynchronous queries. The
                    // time query adds it to the list, and the temperature query writes into the
                    // same object whenever it answers.
                    final PaofaTimeInfo paofaTimeInfo = new PaofaTimeInfo();
                    application.bleDevice.sendQueryLearningDataCmd(new LearningDataCallBack() {
                        @Override
                        public void onSuccess(int state, int cup, int[] array, int paochaStartStamp) {
                            paofaTimeInfo.p_order = "" + (paochaCount);
                            // array holds per-pour times from the device, and this pour's entry is
                            // at paochaCount - 1; for example, the third pour reads array[2].
                            // paochaCount is read when the reply arrives, not when the query is
                            // sent.
                            int secondTotal = array[paochaCount - 1];
                            // On T_Master_Pro and T_Master_2_3 with Learning_HMS, the value is
                            // taken as p_hms, and p_second is its tenth by integer division: 125
                            // gives p_hms 125 and p_second 12. Otherwise the value is taken as
                            // seconds and p_hms is ten times it, so 125 gives 1250. second_type
                            // records which unit came from the device.
                            if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                                paofaTimeInfo.second_type = "1";
                                paofaTimeInfo.p_hms = "" + secondTotal;
                                paofaTimeInfo.p_second = "" + secondTotal / 10;
                                if (!MConfig.Learning_HMS) {
                                    paofaTimeInfo.second_type ="0";
                                    paofaTimeInfo.p_second = "" + secondTotal;
                                    paofaTimeInfo.p_hms = "" + secondTotal * 10;
                                }
                            } else {
                                paofaTimeInfo.second_type = "0";
                                paofaTimeInfo.p_second = "" + secondTotal;
                                paofaTimeInfo.p_hms = "" + secondTotal * 10;
                            }
                            // This list is the same instance handed to the adapter in
                            // afterInitView. The add and the refresh are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    paofaTimeInfoList.add(paofaTimeInfo);
                                    adapter.setNewData(paofaTimeInfoList);
                                    recyclerView.scrollToPosition(adapter.getData().size() - 1);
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
                    // Temperatures are queried only on T_Master_Pro and T_Master_2_3 when
                    // MConfig.Learning_Temperature is on. They fill p_wd and the one, two and
                    // three ago fields as text.
                    if (MConfig.Learning_Temperature) {
                        if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                            application.bleDevice.sendQueryLearningTemperatureCmd(new LearningTemperatureCallBack() {
                                @Override
                                public void onSuccess(int state, int cup, float len_3s, float len_2s, float len_1s, float currentWd) {
                                    LogUtils.e("第" + cup + "泡 temp3s:" + len_3s + " temp2s:" + len_2s + " temp1s:" + len_1s + " temp0s:" + currentWd);
                                    paofaTimeInfo.p_wd = "" + currentWd;
                                    paofaTimeInfo.one_ago_wd = "" + len_1s;
                                    paofaTimeInfo.two_ago_wd = "" + len_2s;
                                    paofaTimeInfo.three_ago_wd = "" + len_3s;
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

    /**
     * Built once and reused for every later overflow.
     */
    private void showMaxError() {
        if (maxErrorDialog == null) {
            maxErrorDialog = new MyDialog(mContext);
            maxErrorDialog.setTitle("");
            maxErrorDialog.setContent(getString(R.string.manage_tea_error_3));
            maxErrorDialog.setLeftButtonText(getString(R.string.warning_sure));
            maxErrorDialog.setRightButtonText("");
            maxErrorDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    maxErrorDialog.dismiss();
                }
            });
        }
        maxErrorDialog.show();
    }

    @Override
    public void onNotifyOrIndicateComplete(String mac, String notifyUuid, boolean notify, boolean enableSuccess) {

    }

    @Override
    public void onWriteValue(String mac, String writeUuid, byte[] data, boolean writeSuccess) {

    }

    @Override
    public void onReadValue(String mac, String readUuid, byte[] data, boolean readSuccess) {
    }

    @Override
    public void onReadBattery(String address, int battery) {
    }

    /**
     * Switches the device into learning mode; failure or timeout ends the session with code 0.
     * showFailedExitDialog posts itself to the UI thread, so these callbacks need no
     * runOnUiThread.
     */
    private void sendLearningMode() {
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
     * Builds the paofa detail and pour list, posts them as pfsave and, on rcode 1, moves on to the
     * share screen. Network errors and failures only show a toast and keep the user here to retry.
     */
    private void saveToServer() {
        showProgressDialog(getString(R.string.loading), 0);
        boolean isUpdate = true;
        PaofaDetailInfo paofaDetailInfo;
        // Editing a paofa whose type is 0 or 1 creates a new type 2 copy, and editing any other
        // type updates the loaded object in place. A new session always creates type 2 with the
        // cz_id from the Intent. Only the two create paths clear isUpdate.
        if (learningType == 1) {
            if (paofaDetailInfoJson.obj.type.equals("0") || paofaDetailInfoJson.obj.type.equals("1")) {
                LogUtils.e(" ----是系统茶种或公开茶种,那么就是新建自定义泡法----");
                paofaDetailInfo = new PaofaDetailInfo();
                paofaDetailInfo.type = "2";
                paofaDetailInfo.cz_id = paofaDetailInfoJson.obj.cz_id;
                paofaDetailInfo.cz_name = paofaDetailInfoJson.obj.cz_name;
                paofaDetailInfo.cz_name_en = paofaDetailInfoJson.obj.cz_name_en;
                paofaDetailInfo.brand = paofaDetailInfoJson.obj.brand;
                paofaDetailInfo.brand_en = paofaDetailInfoJson.obj.brand_en;
                isUpdate = false;
            } else {
                LogUtils.e(" ----是自定义茶种，那么就是编辑自定义茶种----");
                paofaDetailInfo = paofaDetailInfoJson.obj;
            }
        } else {
            LogUtils.e(" ----全新泡法，是新建自定义茶种----");
            paofaDetailInfo = new PaofaDetailInfo();
            paofaDetailInfo.type = "2";
            paofaDetailInfo.cz_id = cz_id;
            paofaDetailInfo.cz_name = paofaDetailInfoJson.obj.cz_name;
            paofaDetailInfo.cz_name_en = paofaDetailInfoJson.obj.cz_name_en;
            paofaDetailInfo.brand = paofaDetailInfoJson.obj.brand;
            paofaDetailInfo.brand_en = paofaDetailInfoJson.obj.brand_en;
            isUpdate = false;
        }
        // These values always come from this screen and overwrite the loaded ones; pf_name_en gets
        // the same name as pf_name.
        paofaDetailInfo.xc = "" + xicha;
        paofaDetailInfo.pf_name = pfName;
        paofaDetailInfo.pf_name_en = pfName;
        paofaDetailInfo.wd = "" + temperature;
        paofaDetailInfo.tcl = "" + tcl;
        // Keeps the in-memory detail in step with what is posted.
        paofaDetailInfoJson.obj = paofaDetailInfo;
        paofaTimeInfoJson.obj = paofaTimeInfoList;
        String paofaJson = new Gson().toJson(paofaDetailInfo);
        String secondsJson;
        // With Learning_Temperature on, each row is serialized whole by Gson. Otherwise each row
        // is reduced to p_order and p_second, with p_order renumbered from 1 in list order.
        if (MConfig.Learning_Temperature) {
            secondsJson = new Gson().toJson(paofaTimeInfoList);
        } else {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < paofaTimeInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("p_order", "" + (i + 1));
                    jsonObject.put("p_second", paofaTimeInfoList.get(i).p_second);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            secondsJson = jsonArray.toString();
        }

        Map<String, String> param = new HashMap<>();
        // obj1 holds the paofa and obj2 the pour times; the pfsave request also carries the app
        // version in its query.
        param.put("obj1", paofaJson);
        param.put("obj2", secondsJson);

        ViseLog.e(paofaJson);
        ViseLog.e(secondsJson);
        boolean finalIsUpdate = isUpdate;
        MyHttpUtil.doPost(MConfig.server + "?type=pfsave&app_version=" + MyUtils.getAppVersionName(LearningActivityStepTwo.this), param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(mContext, getString(R.string.save_failed), 2000);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(mContext, getString(R.string.save_failed), 2000);
                    }
                });
            }

            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            final String pfid;
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                // An empty response only closes the progress dialog. Any rcode
                                // other than 1, or a JSON error, shows the save-failed toast.
                                if (jsonObject.optInt("rcode", 0) == Integer.valueOf(1)) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("obj1");
                                    // A newly created paofa gets status 1 in the local copy.
                                    if (!finalIsUpdate) {
                                        paofaDetailInfoJson.obj.status = "1";
                                    }
                                    pfid = jsonObject1.getString("pf_id");
                                    FoxToastInterface foxToastInterface = new FoxToastInterface();
                                    // After the success toast closes, the share screen opens with
                                    // the returned pf_id and this screen finishes.
                                    foxToastInterface.startProgressBar(true, mContext, getString(R.string.save_success), new FoxToastInterface.FoxToastCallback() {
                                        @Override
                                        public void toastCloseCallbak() {
                                            Intent intent = new Intent(mContext, ShareTeaInfoActivity.class);
                                            intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId, pfid);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(mContext, getString(R.string.save_failed), 2000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(mContext, getString(R.string.save_failed), 2000);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Handles two child views per row: the tag area opens a popup of tags, and the edit button
     * opens the time picker for that row.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.layout_tag:
                PaofaTimeInfo paofaTimeInfo = this.adapter.getData().get(position);
                PaoFaTag paoFaTag = getPaoFaTagById(paofaTimeInfo.paoFaTagId);
                // The label starts as the tag's name or the none label, then switches to name_en
                // in non-Chinese mode, so it matches the entries built by getTagArray.
                String currentName = paoFaTag != null ? paoFaTag.name : getString(R.string.tag_none);
                if (isChinese) {
                    if (paoFaTag != null) {
                        currentName = paoFaTag.name;
                    }
                } else {
                    if (paoFaTag != null) {
                        currentName = paoFaTag.name_en;
                    }
                }
                // Example: a tagged row is offered every other usable tag plus none, while an
                // untagged row is offered only the usable tags, because none is removed as its
                // current label.
                String[] dataArray = getTagArray(currentName);
                AttachListPopupView popupView = new XPopup.Builder(this).
                        hasShadowBg(false)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .offsetY(MyUtils.dpToPx(this, -10))
                        .popupPosition(PopupPosition.Bottom)
                        .atView(view)
                        .asAttachList(dataArray, null, new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                ViseLog.e("click " + text);
                                // Choosing none gives one use back to the old tag. Choosing another
                                // tag gives one use back to the old tag and takes one from the
                                // new. Tags are matched by display name in the current language.
                                if (text.equals(getString(R.string.tag_none))) {
                                    if (paoFaTag != null) {
                                        paoFaTag.recoverOneTime();
                                    }
                                    paofaTimeInfo.paoFaTagId = "0";
                                } else {
                                    if (paoFaTag != null) {
                                        paoFaTag.recoverOneTime();
                                    }
                                    PaoFaTag selectedTag = getPaoFaTagByName(text);
                                    // getPaoFaTagByName returns the first tag with that display
                                    // name, which matches how getTagArray drops duplicates.
                                    selectedTag.useOneTime();
                                    paofaTimeInfo.paoFaTagId = selectedTag.id;
                                }
                                // Redraws all rows so the new tag name and the changed use counts
                                // show.
                                LearningActivityStepTwo.this.adapter.notifyDataSetChanged();
                            }
                        }, 0, R.layout.item_pf_tag);
                popupView.show();
                // Posted so the popup has built its views before the shadow elevation is cleared
                // and its last item decoration is removed.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        View contentView = popupView.getPopupContentView();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (contentView != null) {
                                contentView.setElevation(0);
                            }
                        }
                        VerticalRecyclerView rv = getVerticalRecyclerView(popupView);
                        if (rv != null) {
                            rv.removeItemDecorationAt(rv.getItemDecorationCount() - 1);
                        }
                    }
                });
                break;
            case R.id.btn_edit:
                showSelectTimeDialog(position);
                break;
        }
    }

    // Reads the popup's private list through reflection to strip its item divider
    private VerticalRecyclerView getVerticalRecyclerView(AttachListPopupView popupView) {
        // Returns null when the field is missing or not accessible, and the caller then skips the
        // divider change.
        VerticalRecyclerView verticalRecyclerView = null;
        try {
            Field declaredField = popupView.getClass().getDeclaredField("recyclerView");
            declaredField.setAccessible(true);
            verticalRecyclerView = (VerticalRecyclerView) declaredField.get(popupView);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return verticalRecyclerView;
    }

    /**
     * Opens the time picker at the row's current seconds. A chosen value is saved as seconds, with
     * second_type set to 0 and p_hms to ten times the value; for example, 45 gives p_hms 450.
     */
    private void showSelectTimeDialog(int position) {
        int currentTime = Integer.valueOf(paofaTimeInfoList.get(position).p_second);
        SelectTimeDialog selectTimeDialog = new SelectTimeDialog(mContext, currentTime);
        selectTimeDialog.setOnTimeSelectListener(new SelectTimeDialog.OnTimeSelectListener() {
            @Override
            public void onTimeChange(int second) {
                PaofaTimeInfo paofaTimeInfo = paofaTimeInfoList.get(position);
                paofaTimeInfo.p_second = "" + second;
                paofaTimeInfo.second_type = "0";
                paofaTimeInfo.p_hms = "" + second * 10;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        selectTimeDialog.show();
    }

    /**
     * Builds the popup entries: none first, then each tag with uses left, by display name, with
     * duplicates dropped and in paoFaTagList order. The row's current label is removed last.
     */
    private String[] getTagArray(String currentName) {
        java.util.List<String> strList = new ArrayList<>();
        strList.add(getString(R.string.tag_none));
        for (PaoFaTag paoFaTag : paoFaTagList) {
            ViseLog.e(" " + paoFaTag.name + " can_use_time:" + paoFaTag.getCan_used_times());
            if (paoFaTag.getCan_used_times() > 0) {
                String name = isChinese ? paoFaTag.name : paoFaTag.name_en;
                if (!strList.contains(name)) {
                    strList.add(name);
                }
            }
        }
        strList.remove(currentName);
        return strList.toArray(new String[strList.size()]);
    }

    /**
     * Matches on the display name for the current language and returns null when nothing matches.
     */
    private PaoFaTag getPaoFaTagByName(String name) {
        for (PaoFaTag paoFaTag : paoFaTagList) {
            if ((isChinese ? paoFaTag.name : paoFaTag.name_en).equals(name)) {
                return paoFaTag;
            }
        }
        return null;
    }

    /**
     * Looks up by server id and returns null when nothing matches. Rows set to none hold "0",
     * which finds a tag only if one has that id.
     */
    private PaoFaTag getPaoFaTagById(String tagId) {
        for (PaoFaTag paoFaTag : paoFaTagList) {
            if (tagId.equals(paoFaTag.id)) {
                return paoFaTag;
            }
        }
        return null;
    }

    /**
     * Resets the list, fills it from the get_pf_tags response, sorts it by PaoFaTag's own ordering
     * and gives the adapter a map from id to display name. Network errors, a non-1 rcode or empty
     * data leave the list empty, so the popup offers only none.
     */
    private void getPaofaTags() {
        paoFaTagList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_pf_tags");
        params.put("app_version", MyUtils.getAppVersionName(App.getInstance()));
        // Uses test_server_2 when MConfig.TEST_Server is set; otherwise it uses the main server
        // address with server2.php replaced by server.php.
        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(String resp) {
                if (MyUtils.isValidString(resp)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.optInt("rcode", 0) == Integer.valueOf(1)) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Map<String, String> nameMap = new HashMap<>();
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject item = jsonArray.optJSONObject(i);
                                    if (item != null) {
                                        String id = item.optString("id");
                                        String name = item.optString("name");
                                        String name_en = item.optString("name_en");
                                        // A missing can_used_times counts as 0, which keeps that
                                        // tag out of the popup.
                                        int can_used_times = item.optInt("can_used_times", 0);
                                        int sort = item.optInt("sort", 0);
                                        PaoFaTag paoFaTag = new PaoFaTag();
                                        paoFaTag.id = id;
                                        paoFaTag.setCan_used_times( can_used_times);
                                        paoFaTag.name = name;
                                        paoFaTag.name_en = name_en;
                                        paoFaTag.sort = sort;
                                        paoFaTagList.add(paoFaTag);
                                        nameMap.put(id, (isChinese ? paoFaTag.name : paoFaTag.name_en));
                                    }
                                }
                                Collections.sort(paoFaTagList);
                                ViseLog.e(paoFaTagList);
                                adapter.setPaofaTagNameMap(nameMap);
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    private void resetLearning() {

    }

    /**
     * Sends friends_send_study_notice once. The flag is set before the request, so a failed
     * request is not repeated, and every reply is ignored.
     */
    private void postLearningMode() {
        if (learningModeNotified) {
            return;
        }
        learningModeNotified = true;
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_send_study_notice");
        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String resp) {

            }
        });
    }
}
