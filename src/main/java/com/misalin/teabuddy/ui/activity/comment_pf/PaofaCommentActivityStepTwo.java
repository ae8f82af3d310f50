/*
 * Runs step two of a learning-mode brew: it builds a hex brewing command from the recipe and
 * per-infusion time list passed in the Intent, sends it over BLE, and switches the device into
 * learning mode. It then reacts to the device's status frames by moving between start, wash and
 * brewing dialogs, and opens a rating dialog after each finished infusion. Shared state ties these
 * together: started gates frame handling, paochaStarted pairs each brew-start frame with one
 * completion frame, and paochaCount indexes both the adapter rows and paofaCommentInfoList. The
 * extras must be read in beforeInitView before initView uses them. onDestroy returns the device to
 * tea mode if it is still in another mode.
 */
package com.misalin.teabuddy.ui.activity.comment_pf;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.LearningTemperatureCallBack;
import com.misalin.teabuddy.ble.callback.SetLearningPaoChaCMDCallBack;
import com.misalin.teabuddy.ble.callback.SetTeaModeCMDCallBack;
import com.misalin.teabuddy.object.PaofaCommentInfo;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaTimeInfo;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.ui.adapter.PaofaCommentAdapter2;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.PaofaCommonDialog;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.DataUtils;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own BLE device listener and as the click listener for the list rows' rating cells,
 * so device frames and user edits both update the same comment list.
 */
public class PaofaCommentActivityStepTwo extends BaseAPPActivity implements OKBLEDeviceListener, OnItemChildClickListener {
    public static final String Extra_PaofaDetailInfo = "Extra_PaofaDetailInfo";
    public static final String Extra_PaofaTimeInfoJson = "Extra_PaofaTimeInfoJson";

    PaofaDetailInfo paofaDetailInfo;
    PaofaTimeInfoJson paofaTimeInfoJson;
    /**
     * Holds one entry per finished infusion, appended in order, so index i is infusion i+1. The
     * same reference is handed to the adapter, and it is what step three receives on save.
     */
    ArrayList<PaofaCommentInfo> paofaCommentInfoList = new ArrayList<>();

    RecyclerView recyclerView;
    PaofaCommentAdapter2 adapter2;
    boolean isChinese;
    long paochaStartTime;
    /**
     * Counts finished infusions and is capped at the size of the time list. Used as a 1-based
     * count when indexing the list (paochaCount - 1) and as a 0-based index for the next row when
     * setting adapter status.
     */
    int paochaCount;
    /**
     * Set by showStartDialog. Until it is set, onReceivedValue ignores every frame, so nothing is
     * counted before the device has accepted learning mode.
     */
    boolean started;
    /**
     * Set when a brew-start frame shows the brewing dialog and cleared on the matching completion
     * frame, so a repeated completion frame does not add a second infusion.
     */
    private boolean paochaStarted;
    /**
     * Refers only to the dialog opened automatically after a new infusion. It is nulled on
     * completion, which lets the frame handler tell whether the user is still rating when the next
     * brew starts.
     */
    PaofaCommonDialog commentDialog;
    MyCommonDialog brewStartDialog;
    MyCommonDialog paochaDialog;
    MyDialog failedDialog;
    MyCommonDialog xiChaDialog;

    /**
     * Codes appended to the failure dialog's title so the user sees which step failed.
     */
    int FailedCode_SetLearningMode = 0;
    int FailedCode_SetLearningTea = 1;
    int FailedCode_ServerError = 2;
    int FailedCode_Disconnected = 3;
    int FailedCode_SetLearningPaocha = 4;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_paofa_comment_two);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void beforeInitView() {
        isChinese = MyUtils.isChineseLanguage(this);

        // Both extras are needed: initView reads fields of each object, and sendBLECmd reads the
        // time list.
        paofaDetailInfo = (PaofaDetailInfo) getIntent().getSerializableExtra(Extra_PaofaDetailInfo);
        paofaTimeInfoJson = (PaofaTimeInfoJson) getIntent().getSerializableExtra(Extra_PaofaTimeInfoJson);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first, so frames arriving during teardown no longer reach this activity.
        application.bleDevice.removeDeviceListener(this);
        // If the device was left in another mode (for example learning), it is switched back to
        // tea mode and BrewHelper.saveHcToServer runs for the device's current paofaId.
        if (application.bleDevice.deviceMode != MyDevice.DeviceMode_Tea) {
            application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);

            BrewHelper brewHelper = new BrewHelper(application, application.bleDevice.paofaId + "");
            brewHelper.saveHcToServer();
        }
    }

    /**
     * With Back disabled, the screen can only be left through the exit dialog, the failure dialog
     * or a successful save.
     */
    @Override
    public void onBackPressed() {
        // 禁用 back
    }

    @Override
    public void initView() {
        autoscrollView = false;
        setStatusBarColor(R.color.paofa_comment);

        findViewById(R.id.left_title_line).setOnClickListener(this);
        findViewById(R.id.left_title_icon).setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.paofa_comment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            title.setLetterSpacing((float) 0.4);
        }

        findViewById(R.id.title_line_id).setVisibility(View.GONE);

        //右上角图标
        TextView rightTitle = findViewById(R.id.right_title);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText(R.string.about);
        rightTitle.setOnClickListener(this);

        findViewById(R.id.right_title_icon).setVisibility(View.GONE);

        TextView tvCreator = findViewById(R.id.tv_creator);
        tvCreator.setText(paofaDetailInfo.author);

        String czName = isChinese ? paofaDetailInfo.cz_name : paofaDetailInfo.cz_name_en;
        String pfName = isChinese ? paofaDetailInfo.pf_name : paofaDetailInfo.pf_name_en;
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(String.format(getString(R.string.paofa_name_format), czName, pfName));

        TextView tvXicha = findViewById(R.id.tv_xicha);
        tvXicha.setText(paofaDetailInfo.xc);
        TextView tvTcl = findViewById(R.id.tv_tcl);
        tvTcl.setText(paofaDetailInfo.tcl);
        TextView tvT = findViewById(R.id.tv_temperature);
        tvT.setText(paofaDetailInfo.wd);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter2 = new PaofaCommentAdapter2(isChinese);
        adapter2.setOnItemChildClickListener(this);
        adapter2.setRecyclerView(recyclerView);
        // Taste, aroma and note cells on any row are routed to onItemChildClick, and all three
        // open the edit dialog for that row.
        adapter2.addChildClickViewIds(R.id.tv_taste, R.id.tv_aroma, R.id.tv_mark);
        // Rows come from the planned time list, one per infusion. Ratings live in
        // paofaCommentInfoList, which only grows as infusions finish.
        adapter2.setNewInstance(paofaTimeInfoJson.obj);
        adapter2.setPaofaCommentInfoList(paofaCommentInfoList);
        recyclerView.setAdapter(adapter2);

        findViewById(R.id.tv_save).setOnClickListener(this);

        // Only the container is hidden; the test buttons still get their click listeners below.
        if (!MConfig.Learning_Fake_Brew) {
            findViewById(R.id.layout_fake_brew).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btn_test1).setOnClickListener(this);
        findViewById(R.id.btn_test2).setOnClickListener(this);

    }

    @Override
    public void afterInitView() {
        application.bleDevice.addDeviceListener(this);

        // The listener is registered before the command is sent, so a disconnect during setup
        // still reaches onDisconnected.
        sendBLECmd();
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {

            // Injects a frame that onReceivedValue parses as status 1, empty-cup 0 and wash 0.
            // That is the brew-start branch.
            case R.id.btn_test1:
                onReceivedValue("", "", OKBLEDataUtils.hexStringToBytes("EC0A01010600000000"));
                break;

            // Injects a frame parsed as status 0, empty-cup 1 and wash 0. That is the
            // brew-finished branch, which adds an infusion.
            case R.id.btn_test2:
                onReceivedValue("", "", OKBLEDataUtils.hexStringToBytes("EC0A01000600000100"));
                break;

            case R.id.left_title_line:
                showExitDialog();
                break;

            case R.id.right_title:
                showTipDialog();
                break;

            case R.id.tv_save:

                // Saving needs at least three finished infusions.
                if (paochaCount < 3) {
                    ToastUtils.showToast(this, getString(R.string.comment_save_failed_2), 2000);
                    return;
                }

                // Every entry needs positive all-digit taste and aroma values. An entry reset to
                // "0" (rating dialog still open when the next brew began) fails here. An entry
                // with taste "3" and aroma "0" also fails.
                boolean allRight = true;
                for (PaofaCommentInfo commentInfo : paofaCommentInfoList) {
                    if (commentInfo.taste == null || !TextUtils.isDigitsOnly(commentInfo.taste) || Integer.valueOf(commentInfo.taste) <= 0 ||
                            commentInfo.aroma == null || !TextUtils.isDigitsOnly(commentInfo.aroma) || Integer.valueOf(commentInfo.aroma) <= 0) {
                        allRight = false;
                        break;
                    }
                }

                if (!allRight) {
                    ToastUtils.showToast(this, getString(R.string.aroma_or_taste_value_not_right), 2000);
                } else {
                    // The list and recipe go to step three by literal extra keys. Then this screen
                    // finishes, and onDestroy restores tea mode if needed.
                    Intent intent = new Intent(this, PaofaCommentActivityStepThree.class);
                    intent.putExtra("Extra_PaofaCommentInfoList", paofaCommentInfoList);
                    intent.putExtra("Extra_PaofaDetailInfo", paofaDetailInfo);
                    startActivity(intent);
                    finish();
                }

                break;
        }
    }

    private void showTipDialog() {
        MyCommonDialog dialog = new MyCommonDialog(mContext, R.layout.layout_comment_tip_dialog, true, true);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds the command as "EB24", then pf_id in hex left-padded with zeros to 10 digits, then
     * the wash count in hex, then one 4-digit hex time per slot for maxPaoCount slots, then the
     * temperature in hex. Older Nova firmware gets a 6-zero suffix. Example: pf_id "255" gives
     * "ff", padded to "00000000ff". The device must then pass the connection and wash-support
     * checks before anything is sent.
     */
    private void sendBLECmd() {
        List<PaofaTimeInfo> obj = paofaTimeInfoJson.obj;
        // The time list must hold 1 to 10 entries; otherwise an error toast is shown and nothing
        // is sent.
        if (obj.size() < 1 || obj.size() >= 11) {
            dismissProgressDialog();
            showDialogToast(false, getString(R.string.paocha_order_error));
            return;
        }

        StringBuffer sbManna = new StringBuffer();
        sbManna.append("EB24");
        String pfId = Integer.toHexString(Integer.valueOf(paofaDetailInfo.pf_id));
        // Pads only while the hex id is shorter than 10 digits; a longer id is appended as is.
        for (int i = 0; i < (10 - pfId.length()); i++) {
            sbManna.append("0");
        }
        sbManna.append(pfId);
        sbManna.append(DataUtils.unsignedIntToHexString(Integer.valueOf(paofaDetailInfo.xc)));

        StringBuffer sbParseTime = new StringBuffer();
        DeviceType deviceType = application.bleDevice.getDeviceType();
        // T_Master_Pro and T_Master_2_3 get PaoCount_TMasterPro slots and every other type gets
        // PaoCount_Other. The next line widens the first check to include 2_3.
        int maxPaoCount = deviceType == DeviceType.T_Master_Pro ? MConfig.PaoCount_TMasterPro : MConfig.PaoCount_Other;
        if (deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) maxPaoCount = MConfig.PaoCount_TMasterPro;

        // Extra planned infusions beyond the device's slot count are dropped. subList is a view,
        // so the elements are the same objects as in paofaTimeInfoJson.obj.
        if (obj.size() > maxPaoCount) {
            obj = obj.subList(0, maxPaoCount);
        }

        int realSize = obj.size();
        // Each slot is written as 4 zero-padded hex digits. Pro and 2_3 devices use p_hms when
        // Learning_HMS is on; everything else uses p_second.
        for (int i = 0; i < realSize; i++) {
            PaofaTimeInfo paochaInfo = obj.get(i);
            String timeStr;

            if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro ||
                    application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                if (MConfig.Learning_HMS) {

                    // An empty, non-digit or zero p_hms is derived from p_second by appending "0":
                    // "12" becomes "120", which is hex "78", written as "0078". The new value is
                    // written back into the shared time object, so later copies into comment
                    // entries see it.
                    if (!TextUtils.isDigitsOnly(paochaInfo.p_hms) || Integer.valueOf(paochaInfo.p_hms) == 0) {
                        paochaInfo.p_hms = paochaInfo.p_second + "0";
                    }

                    timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paochaInfo.p_hms)), '0');
                    ViseLog.e("使用百毫秒：" + paochaInfo.p_hms);
                } else {
                    timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paochaInfo.p_second)), '0');
                    ViseLog.e("使用秒：" + paochaInfo.p_second);
                }
            } else {
                timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(paochaInfo.p_second)), '0');
                ViseLog.e("使用秒：" + paochaInfo.p_second);
            }

            sbParseTime.append(timeStr);
        }

        // Unused slots are filled from the last real infusion, stepping 30 seconds (or 300 in the
        // p_hms unit) per slot. Example: last p_second 20 with two slots left gives 50 and 80,
        // written as "0032" and "0050".
        int remainingPaoCount = maxPaoCount - realSize;
        if (remainingPaoCount > 0) {
            ViseLog.e("补充 泡数：" + remainingPaoCount);
            PaofaTimeInfo paochaInfo = obj.get(realSize - 1);
            int realLastPaoTimeSecond = Integer.valueOf(paochaInfo.p_second);
            int realLastPaoTimeHms = Integer.valueOf(paochaInfo.p_hms);

            for (int i = 0; i < remainingPaoCount; i++) {

                int fillTimeSecond = realLastPaoTimeSecond + 30 * (i + 1);
                int fillTimeHms = realLastPaoTimeHms + 300 * (i + 1);

                String timeStr;
                if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                    if (MConfig.Learning_HMS) {
                        timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(fillTimeHms), '0');
                        ViseLog.e("补充 使用百毫秒：" + fillTimeHms);
                    } else {
                        timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(fillTimeSecond), '0');
                        ViseLog.e("补充 使用秒：" + fillTimeSecond);
                    }
                } else {
                    timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(fillTimeSecond), '0');
                    ViseLog.e("补充 使用秒：" + fillTimeSecond);
                }

                sbParseTime.append(timeStr);
            }
        }


        // The recipe temperature goes through getWdWithBigTea. The big-tea flag is true only for a
        // T_Master whose firmware version is at least BigTeaVersion_Teapot and whose recipe has
        // big_type "1".
        int wd = Integer.valueOf(paofaDetailInfo.wd);
        LogUtils.e("温度：" + wd);

        boolean useBigTea = false;
        if (deviceType == DeviceType.T_Master
                && Float.parseFloat(application.bleDevice.deviceVersion) >= MConfig.BigTeaVersion_Teapot) {
            if (paofaDetailInfo.big_type.equals("1")) {
                useBigTea = true;
            }
        }

        wd = MyUtils.getWdWithBigTea(wd, useBigTea);

        LogUtils.e("温度2：" + wd);
        sbManna.append(sbParseTime.toString());
        sbManna.append(DataUtils.unsignedIntToHexString(wd));

        String order = sbManna.toString();
        // Nova firmware below TwiceXichaVersion_Nova gets six extra zero digits appended to the
        // command.
        if (deviceType == DeviceType.T_Nova
                && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
            order += "000000";
        }

        LogUtils.e("--- 学习模式 发送泡茶命令:" + order.toUpperCase());

        // Only device state 2 continues; any other state dismisses the progress dialog and shows
        // the not-connected toast.
        int deviceState = application.bleDevice.getDeviceState();
        if (deviceState != 2) {
            dismissProgressDialog();
            showDialogToast(false, getString(R.string.device_unconnected));
            return;
        }

        boolean canPaocha = true;
        // Recipes with more than one wash are refused on T_Cup, on T_Master below
        // TwiceXichaVersion_Teapot and on T_Nova below TwiceXichaVersion_Nova.
        if (Integer.valueOf(paofaDetailInfo.xc) > 1) {

            if (deviceType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Teapot) {
                canPaocha = false;
            } else if (deviceType == DeviceType.T_Cup) {
                canPaocha = false;
            } else if (deviceType == DeviceType.T_Nova
                    && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
                canPaocha = false;
            }

            if (!canPaocha) {
                dismissProgressDialog();
                showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                return;
            }
        }

        // Tea mode is requested first without a callback. Then the learning brew command is sent,
        // and only after it succeeds is learning mode requested. The start dialog, which sets
        // started, follows only when that also succeeds.
        application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);

        application.bleDevice.sendLearningPaoChaCmd(order.toUpperCase(), new SetLearningPaoChaCMDCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.e("--- 学习模式 发送泡茶命令 成功");
                // BLE callbacks are handed to the UI thread before any dialog or mode call is
                // made.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        // A failure or timeout when switching to learning mode shows failure code
                        // 0 instead of the start dialog.
                        application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Learning, new SetTeaModeCMDCallBack() {
                            @Override
                            public void onSuccess() {
                                showStartDialog();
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
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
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

    /**
     * 显示正在启动的dialog
     */
    private void showStartDialog() {
        // Set on the calling thread, before the dialog is posted, so frames arriving in the
        // meantime are already handled.
        started = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built once and reused on later calls. It can be cancelled only when fake-brew
                // testing is on.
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
                }

                // Showing a dialog on a finishing activity would fail, so each show in this screen
                // is skipped once finish has begun.
                if (!isFinishing()) {
                    brewStartDialog.show();
                }
            }
        });
    }

    /**
     * 隐藏正在启动的dialog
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
     * 显示正在洗茶的dialog
     */
    private void showXichaDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the brew-start layout with its text replaced by the washing message. Its
                // exit button also goes through the confirm dialog.
                if (xiChaDialog == null) {
                    xiChaDialog = new MyCommonDialog(mContext, R.layout.layout_brew_start, true);
                    TextView textView = xiChaDialog.findViewById(R.id.text_content);
                    textView.setText(R.string.paocha_state_xicha);

                    xiChaDialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showExitDialog();
                        }
                    });
                }

                if (!isFinishing()) {
                    xiChaDialog.show();
                }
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

    /**
     * 显示正在泡茶的dialog
     */
    private void showPaochDialog() {
        // Marks that a brew-start frame was seen, so the next completion frame counts as an
        // infusion.
        paochaStarted = true;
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

                // Unlike the other dialogs, the exit listener is set on every call, not only when
                // the dialog is created.
                paochaDialog.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExitDialog();
                    }
                });

                if (!isFinishing()) {
                    paochaDialog.show();
                }
            }
        });
    }

    /**
     * 隐藏正在泡茶的dialog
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

    private void showFailedExitDialog(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any failure dialog already showing is dismissed, so repeated failures leave only
                // the newest one on screen. Its one button closes the activity.
                if (failedDialog != null && failedDialog.isShowing()) {
                    failedDialog.dismiss();
                }

                failedDialog = new MyDialog(mContext, true);
                failedDialog.setTitle(getString(R.string.comment_failed_tip) + " " + errorCode);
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

                if (!isFinishing()) {
                    failedDialog.show();
                }
            }
        });
    }

    /**
     * 确认退出学习的dialog
     */
    private void showExitDialog() {
        // Cancel only closes the dialog. Confirm finishes the activity, and onDestroy then
        // restores tea mode if the device is in another mode.
        MyDialog dialog = new MyDialog(mContext, true);
        dialog.setTitle(getString(R.string.sure_exit_learning));
        dialog.setContent("");
        dialog.getLeftButton().setText(R.string.warning_cancel);
        dialog.getRightButton().setText(R.string.warning_sure);

        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * @param position position 从0开始
     */
    private void showCommentDialog(int position) {

        // position is zero-based. The previous infusion's entry is passed as lastInfo, or null for
        // the first. On completion the ratings are written into that entry, the next row is marked
        // Ready, and the field is cleared so the frame handler knows rating has finished.
        String czName = isChinese ? paofaDetailInfo.cz_name : paofaDetailInfo.cz_name_en;
        String pfName = isChinese ? paofaDetailInfo.pf_name : paofaDetailInfo.pf_name_en;

        PaofaCommentInfo lastInfo = position > 0 ? paofaCommentInfoList.get(position - 1) : null;

        commentDialog = new PaofaCommonDialog(this, czName, pfName, position, lastInfo);
        commentDialog.setOnCommentComplete(new PaofaCommonDialog.OnCommentComplete() {
            @Override
            public void onComplete(int taste, int aroma, String mark) {

                paofaCommentInfoList.get(position).taste = taste + "";
                paofaCommentInfoList.get(position).aroma = aroma + "";
                paofaCommentInfoList.get(position).note = mark;

                // paochaCount counts finished infusions, so used as a zero-based index it points
                // at the next, not yet brewed row.
                adapter2.setTeaStatus(paochaCount, PaofaCommentAdapter2.TeaStatus_Ready);
                recyclerView.scrollToPosition(position);

                commentDialog.dismiss();
                commentDialog = null;
            }
        });

        if (!isFinishing()) {
            commentDialog.show();
        }
    }

    /**
     * Opens a dialog prefilled with the row's stored taste and aroma, parsed as integers. It is
     * kept in a local variable, not commentDialog, so brew-start frames never close or reset an
     * edit in progress. Only the edited row is refreshed.
     */
    private void showEditCommentDialog(int position) {
        String czName = isChinese ? paofaDetailInfo.cz_name : paofaDetailInfo.cz_name_en;
        String pfName = isChinese ? paofaDetailInfo.pf_name : paofaDetailInfo.pf_name_en;

        PaofaCommentInfo lastInfo = position > 0 ? paofaCommentInfoList.get(position - 1) : null;
        PaofaCommentInfo info = paofaCommentInfoList.get(position);

        PaofaCommonDialog dialog = new PaofaCommonDialog(this, czName, pfName, position, lastInfo,
                Integer.valueOf(info.taste), Integer.valueOf(info.aroma), info.note);

        dialog.setOnCommentComplete(new PaofaCommonDialog.OnCommentComplete() {
            @Override
            public void onComplete(int taste, int aroma, String mark) {

                info.taste = taste + "";
                info.aroma = aroma + "";
                info.note = mark;

                adapter2.notifyItemChanged(position);

                dialog.dismiss();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onConnected(String deviceAddress) {

    }

    @Override
    public void onDisconnected(String deviceAddress) {
        // A disconnect at any point shows failure code 3; confirming that dialog finishes the
        // activity.
        showFailedExitDialog(FailedCode_Disconnected);
    }

    @Override
    public void onReadBattery(String deviceAddress, int battery) {

    }

    @Override
    public void onReceivedValue(String deviceAddress, String uuid, byte[] data) {
        // Ignores all frames until the device has accepted learning mode.
        if (!started) return;
        // Only frames starting EC 0A 01 are parsed, and only for the T_Master family; frames from
        // other device types are ignored.
        if (data[0] == (byte) 0xEC && data[1] == (byte) 0x0A && data[2] == (byte) 0x01) {

            DeviceType deviceType = application.bleDevice.getDeviceType();

            if (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {

                //学习模式蓝牙数据 标头：ec 命令：0a 泡数：01 泡茶状态：00 00 秒数：00 00 空杯：00 洗茶：00
                int status = DataUtils.unsignedByteToInt(data[3]);
                // The device's infusion count and remaining seconds are only logged. The infusion
                // count used here is kept locally in paochaCount.
                int hasPaochaCount = DataUtils.unsignedByteToInt(data[4]);
                int leftSecond = OKBLEDataUtils.buildUint16(data[5], data[6]);
                int isKongbei = DataUtils.unsignedByteToInt(data[7]);
                int isXicha = DataUtils.unsignedByteToInt(data[8]);

                LogUtils.e("学习模式 设备上报泡茶状态:" + status + " 第" + hasPaochaCount + "泡, 第:" + leftSecond + " 秒 空杯:" + isKongbei + " 洗茶:" + isXicha);


                // The wash flag replaces the start dialog with the washing dialog; the completion
                // frame that follows only closes that dialog.
                if (isXicha == 1) {
                    hideBrewStartDialog();
                    showXichaDialog();

                }

                // A brew has started. If the user is still rating the previous infusion, that
                // entry's ratings are reset to "0" and its dialog is closed, so Save rejects the
                // list until the row is edited. Then the brewing dialog replaces the start dialog,
                // the start time is stored and the next row is marked Brewing.
                if (status == 1 && isKongbei == 0) {
                    if (commentDialog != null && commentDialog.isShowing()) {

                        // Dialog and list changes from BLE callbacks are posted to the UI thread.
                        // The field resets also happen there, only if the dialog is still open.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the user may have
                                // finished the dialog between the frame arriving and this runnable
                                // running.
                                if (commentDialog == null) return;
                                paofaCommentInfoList.get(paochaCount - 1).taste = "0";
                                paofaCommentInfoList.get(paochaCount - 1).aroma = "0";
                                paofaCommentInfoList.get(paochaCount - 1).note = null;
                                recyclerView.scrollToPosition(paochaCount - 1);
                                commentDialog.dismiss();
                                commentDialog = null;
                            }
                        });
                    }

                    hideBrewStartDialog();

                    paochaStartTime = System.currentTimeMillis();
                    showPaochDialog();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter2.setTeaStatus(paochaCount, PaofaCommentAdapter2.TeaStatus_Brewing);
                        }
                    });
                }

                //泡茶完成 status:0 isKongbei:1
                if (status == 0 && isKongbei == 1) {
                    ViseLog.e("-----学习模式 茶泡好了,且倒出了水 -----paochaStarted：" + paochaStarted);

                    if (xiChaDialog != null && xiChaDialog.isShowing()) {
                        hideXichaDialog();
                        return;
                    }

                    // Without a preceding brew-start frame the completion is ignored; clearing the
                    // flag makes repeats ignored too.
                    if (!paochaStarted) return;

                    paochaStarted = false;

                    hidePaochaDialog();

                    // Elapsed whole seconds, logged as minutes and seconds: 125 s is logged as 2
                    // minutes 5 seconds.
                    long usedTime = (System.currentTimeMillis() - paochaStartTime) / 1000;
                    LogUtils.e(" 泡茶用时：" + (int) (usedTime / 60) + "分" + (int) (usedTime % 60) + "秒");

                    // Counting past the planned number of infusions puts the count back to the
                    // list size and adds no entry.
                    paochaCount++;
                    if (paochaCount > paofaTimeInfoJson.obj.size()) {
                        paochaCount = paofaTimeInfoJson.obj.size();
                        return;
                    }

                    // The new entry copies the planned data of infusion paochaCount, with p_order
                    // as a 1-based string, and is appended before its rating dialog opens.
                    final PaofaCommentInfo commentInfo = new PaofaCommentInfo();

                    PaofaTimeInfo paofaTimeInfo = paofaTimeInfoJson.obj.get(paochaCount - 1);
                    commentInfo.p_order = paochaCount + "";
                    commentInfo.one_ago_wd = paofaTimeInfo.one_ago_wd;
                    commentInfo.two_ago_wd = paofaTimeInfo.two_ago_wd;
                    commentInfo.three_ago_wd = paofaTimeInfo.three_ago_wd;
                    commentInfo.p_hms = paofaTimeInfo.p_hms;
                    commentInfo.p_second = paofaTimeInfo.p_second;
                    commentInfo.second_type = paofaTimeInfo.second_type;
                    commentInfo.p_wd = paofaTimeInfo.p_wd;// 实际温度有改变

                    commentInfo.tagName = paofaTimeInfo.name;
                    commentInfo.tagName_en = paofaTimeInfo.name_en;

                    paofaCommentInfoList.add(commentInfo);

                    // On the UI thread the finished row is marked Commentable, scrolled into view,
                    // and its rating dialog is opened.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter2.setTeaStatus(paochaCount - 1, PaofaCommentAdapter2.TeaStatus_Commentable);
                            recyclerView.scrollToPosition(paochaCount - 1);
                            showCommentDialog(paochaCount - 1);
                        }
                    });


                    // On Pro and 2_3 devices with Learning_Temperature on, the measured
                    // temperatures overwrite the planned ones on this same entry object. The
                    // callback's paochaCount parameter shadows the field. Failure or timeout keeps
                    // the planned values.
                    if (MConfig.Learning_Temperature && (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3)) {
                        application.bleDevice.sendQueryLearningTemperatureCmd(new LearningTemperatureCallBack() {
                            @Override
                            public void onSuccess(int index, int paochaCount, float temp3s, float temp2s, float temp1s, float temp0s) {

                                LogUtils.e("第" + paochaCount + "泡 temp3s:" + temp3s + " temp2s:" + temp2s + " temp1s:" + temp1s + " temp0s:" + temp0s);

                                commentInfo.p_wd = temp0s + "";
                                commentInfo.one_ago_wd = temp1s + "";
                                commentInfo.two_ago_wd = temp2s + "";
                                commentInfo.three_ago_wd = temp3s + "";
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

    @Override
    public void onNotifyOrIndicateComplete(String deviceAddress, String uuid, boolean success, boolean isNotify) {

    }

    @Override
    public void onReadValue(String deviceAddress, String uuid, byte[] data, boolean success) {


    }

    @Override
    public void onWriteValue(String deviceAddress, String uuid, byte[] data, boolean success) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_taste:
                showEditCommentDialog(position);
                break;
            case R.id.tv_aroma:
                showEditCommentDialog(position);
                break;
            case R.id.tv_mark:
                showEditCommentDialog(position);
                break;
        }
    }
}
