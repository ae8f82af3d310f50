/*
 * Runs a learning session against the shared BLE device and records a comment for each paocha
 * round. It loads a recipe and a tag list from the server, then encodes the recipe into a hex
 * command and sends it. Once the device accepts the command and switches to learning mode, started
 * is set. From then on onReceivedValue moves between the start, xicha and brewing dialogs. After
 * each finished round it queries the device for the measured time and temperatures and opens
 * showCommentDialog. Entries collect in teaCommentInfoList, which the adapter displays and the
 * save button passes to TeaCommentActivityStepThree, while tag use counts in paoFaTagList are
 * consumed and returned as entries gain or change tags.
 */
package com.misalin.teabuddy.ui.activity.comment_tea;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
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
import com.misalin.teabuddy.object.CzDetailInfoJson;
import com.misalin.teabuddy.object.PaoFaTag;
import com.misalin.teabuddy.object.PaofaDetailInfo;
import com.misalin.teabuddy.object.PaofaDetailInfoJson;
import com.misalin.teabuddy.object.PaofaTimeInfo;
import com.misalin.teabuddy.object.PaofaTimeInfoJson;
import com.misalin.teabuddy.object.TeaCommentInfo;
import com.misalin.teabuddy.ui.adapter.TeaCommentAdapter;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.TeaCommonDialog;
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
 * Serves as both the BLE listener for the application's device and the child-click listener for
 * the comment list, so device frames and list taps land in this one instance.
 */
public class TeaCommentActivityStepTwo extends BaseAPPActivity implements OKBLEDeviceListener, OnItemChildClickListener {

    /**
     * Intent extra key for the CzDetailInfoJson read in beforeInitView; initView and afterInitView
     * dereference it, so the caller must supply it.
     */
    public static final String Extra_CzDetailInfoJson = "Extra_CzDetailInfoJson";
    CzDetailInfoJson czDetailInfoJson;
    boolean isChinese;
    RecyclerView recyclerView;
    TeaCommentAdapter teaCommentAdapter;
    /**
     * One list instance shared with the adapter through setNewInstance, so entries are added here
     * directly and the adapter only needs notify calls; the same list is passed to step three on
     * save.
     */
    ArrayList<TeaCommentInfo> teaCommentInfoList = new ArrayList<>();
    /**
     * Replaced by a new empty list at the start of getPaofaTags and filled when the response
     * arrives, so lookups made before then find no tags rather than failing on null.
     */
    List<PaoFaTag> paoFaTagList;
    PaofaDetailInfo paofaDetailInfo;
    PaofaTimeInfoJson paofaTimeInfoJson;
    /**
     * Value chosen in the picker, 0 to 2, seeded from paofaDetailInfo.xc; sendBLECmd encodes it
     * and refuses values above 1 on some device types and firmware.
     */
    int xichaCount = 0;
    /**
     * Count of finished rounds seen in onReceivedValue, 1-based after each increment and capped at
     * the recipe size; minus one, it indexes the device data and recipe entries, and it must reach
     * Learning_MinPaochaCount before saving.
     */
    int paochaCount;
    // 状态
    boolean started;
    MyCommonDialog brewStartDialog;
    MyCommonDialog xiChaDialog;
    MyCommonDialog paochaDialog;
    /**
     * True from the moment the brewing dialog is shown until the next finished-and-poured frame,
     * so one finish is counted once per started round.
     */
    private boolean paochaStarted;
    /**
     * Wall-clock time at which the current round's brewing dialog appeared, used only to log the
     * elapsed time.
     */
    long paochaStartTime;
    /**
     * Codes appended to the failure dialog title so the failing step can be told apart: 0 and 4
     * come from the two command steps in sendBLECmd, 3 from a disconnect.
     */
    int FailedCode_SetLearningMode = 0;
    int FailedCode_SetLearningTea = 1;
    int FailedCode_ServerError = 2;
    int FailedCode_Disconnected = 3;
    int FailedCode_SetLearningPaocha = 4;
    //温度数据
    String p_wd;
    String three_ago_wd;
    String two_ago_wd;
    String one_ago_wd;
    //泡茶时间
    String p_second;
    String second_type;
    String p_hms;
    /**
     * Open new-comment dialog, or null; onReceivedValue checks it to detect a comment left
     * unconfirmed when the next round starts.
     */
    TeaCommonDialog commentDialog;
    /**
     * Kept so that a later failure replaces, rather than stacks on, a failure dialog already
     * showing.
     */
    MyDialog failedDialog;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_tea_comment_two);
    }

    @Override
    public void beforeInitView() {
        // This flag selects between the plain and _en fields everywhere, for displayed names and
        // for matching tags by name.
        isChinese = MyUtils.isChineseLanguage(this);
        czDetailInfoJson = (CzDetailInfoJson) getIntent().getSerializableExtra(Extra_CzDetailInfoJson);
    }

    @Override
    protected void onDestroy() {
        // Unregistering from the shared device comes first, so frames stop reaching an activity
        // that is being destroyed.
        super.onDestroy();
        application.bleDevice.removeDeviceListener(this);
        if (application.bleDevice.deviceMode != MyDevice.DeviceMode_Tea) {//退出时把设备模式切回1
            application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);
            // The server save through BrewHelper starts only in this same case and is keyed by the
            // device's current paofaId; the mode command passes null, so no result is awaited.
            new BrewHelper(application, "" + application.bleDevice.paofaId).saveHcToServer();
        }
    }

    @Override
    public void initView() {
        autoscrollView = false;
        setStatusBarColor(R.color.tea_comment);
        findViewById(R.id.left_title_line).setOnClickListener(this);
        ((ImageView) findViewById(R.id.left_title_icon)).setVisibility(View.VISIBLE);
        TextView tv_title = findViewById(R.id.title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.tea_comment));
        // setLetterSpacing exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tv_title.setLetterSpacing(0.9f);
        findViewById(R.id.title_line_id).setVisibility(View.GONE);
        TextView right_title = (TextView) findViewById(R.id.right_title);
        right_title.setVisibility(View.VISIBLE);
        right_title.setText(R.string.about);
        right_title.setOnClickListener(this);
        ((ImageView) findViewById(R.id.right_title_icon)).setVisibility(View.GONE);
        // czDetailInfoJson.czinfo must be non-null here; name, type and brand all come from its
        // plain or _en variants.
        String czNameText = isChinese ? czDetailInfoJson.czinfo.cz_name : czDetailInfoJson.czinfo.cz_name_en;
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(czNameText);
        TextView tv_type = (TextView) findViewById(R.id.tv_type);
        if (isChinese) {
            // The localized tea suffix is appended only when the type text does not already
            // contain it, so a type that already includes that word is shown unchanged.
            tv_type.setText(czDetailInfoJson.czinfo.cz_type.contains(getString(R.string.tea)) ? czDetailInfoJson.czinfo.cz_type : czDetailInfoJson.czinfo.cz_type + getString(R.string.tea));
        } else {
            tv_type.setText(czDetailInfoJson.czinfo.cz_type_en);
        }
        TextView tv_brand = (TextView) findViewById(R.id.tv_brand);
        String brandText = isChinese ? czDetailInfoJson.czinfo.brand : czDetailInfoJson.czinfo.brand_en;
        // An empty or invalid brand hides the whole parent row instead of showing a blank value.
        if (MyUtils.isValidString(brandText)) {
            tv_brand.setText(brandText);
        } else {
            ((View) tv_brand.getParent()).setVisibility(View.GONE);
        }
        TextView tv_product_place = (TextView) findViewById(R.id.tv_product_place);
        ((View) tv_product_place.getParent()).setVisibility(View.GONE);
        TextView tv_year = (TextView) findViewById(R.id.tv_year);
        ((View) tv_year.getParent()).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_wd)).setText(czDetailInfoJson.pfinfo.wd + getString(R.string.temperature_2));
        ((TextView) findViewById(R.id.tv_tcl)).setText(czDetailInfoJson.pfinfo.tcl + getString(R.string.grammage_2));
        // The child ids registered below are the ones onItemChildClick switches on, and the
        // adapter is bound to teaCommentInfoList itself rather than to a copy.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        teaCommentAdapter = new TeaCommentAdapter(isChinese);
        teaCommentAdapter.addChildClickViewIds(R.id.layout_tag, R.id.tv_taste, R.id.tv_aroma, R.id.tv_mark);
        teaCommentAdapter.setRecyclerView(recyclerView);
        teaCommentAdapter.setOnItemChildClickListener(this);
        teaCommentAdapter.setNewInstance(teaCommentInfoList);
        recyclerView.setAdapter(teaCommentAdapter);
        findViewById(R.id.tv_save).setOnClickListener(this);
        // INVISIBLE hides the fake-brew layout while keeping its space when fake brewing is off.
        if (!MConfig.Learning_Fake_Brew) {
            findViewById(R.id.layout_fake_brew).setVisibility(View.INVISIBLE);
        }
        // Both test buttons are wired whatever the flag says; onClickEvent feeds canned frames
        // from them.
        findViewById(R.id.btn_test1).setOnClickListener(this);
        findViewById(R.id.btn_test2).setOnClickListener(this);
    }

    @Override
    public void afterInitView() {
        // The listener is registered before any command goes out, so no notification is missed.
        // The recipe and tag requests run in parallel, and only the recipe callbacks dismiss the
        // progress dialog.
        application.bleDevice.addDeviceListener(this);
        showProgressDialog(getString(R.string.loading), 0);
        getPaofaInfo(czDetailInfoJson.pfinfo.id);
        getPaofaTags();
    }

    /**
     * Built fresh on each tap of the title-bar button; showing is skipped once the activity is
     * finishing, so no window is attached to a closing activity.
     */
    private void showTipDialog() {
        MyCommonDialog myCommonDialog = new MyCommonDialog(mContext, R.layout.layout_comment_tip_dialog, true, true);
        if (!isFinishing()) {
            myCommonDialog.show();
        }
    }


    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            // The test buttons pass fixed hex frames straight into onReceivedValue as if the
            // device had sent them, so the learning flow can be driven by hand; they have no
            // effect until started is set.
            case R.id.btn_test1:
                onReceivedValue("", "", OKBLEDataUtils.hexStringToBytes("EC0A01010600000000"));
                break;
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
                // Saving needs at least Learning_MinPaochaCount finished rounds; paochaCount
                // counts rounds, not list entries.
                if (paochaCount < MConfig.Learning_MinPaochaCount) {
                    ToastUtils.showToast(this, getString(R.string.comment_save_failed_1), 2000);
                    return;
                }
                // Every entry must hold positive, digit-only taste and aroma. Placeholder entries
                // that onReceivedValue adds with "0" fail here until they are edited, and an empty
                // list passes the loop.
                boolean canSkip = true;
                for (TeaCommentInfo tci : teaCommentInfoList) {
                    if (tci.taste == null || !TextUtils.isDigitsOnly(tci.taste) || Integer.valueOf(tci.taste) <= 0 ||
                            tci.aroma == null || !TextUtils.isDigitsOnly(tci.aroma) || Integer.valueOf(tci.aroma) <= 0) {
                        canSkip = false;
                        break;
                    }
                }
                if (!canSkip) {
                    ToastUtils.showToast(this, getString(R.string.aroma_or_taste_value_not_right), 2000);
                    return;
                }
                // Hands the entries and recipe detail to step three and finishes this activity, so
                // back navigation does not return here.
                Intent intent = new Intent(this, TeaCommentActivityStepThree.class);
                intent.putExtra("Extra_TeaCommentInfoList", teaCommentInfoList);
                intent.putExtra("Extra_PaofaDetailInfo", paofaDetailInfo);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Fetches tag definitions with type get_pf_tags and the app version. Each definition becomes a
     * PaoFaTag with a remaining-use count, and the list is then sorted by PaoFaTag's natural
     * ordering.
     */
    private void getPaofaTags() {
        paoFaTagList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_pf_tags");
        params.put("app_version", MyUtils.getAppVersionName(App.getInstance()));
        // With the test flag off, the URL is the configured server with server2.php replaced by
        // server.php; with it on, a separate test address is used.
        String url = (MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"));
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode", 0);
                        // Only rcode 1 counts as success; a missing rcode defaults to 0 and is
                        // ignored like any other value.
                        if (rcode == Integer.valueOf(1)) {
                            JSONArray ja = jsonObject.optJSONArray("data");
                            if (ja != null && ja.length() > 0) {
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject jo = ja.optJSONObject(j);
                                    // Null array items are skipped. Missing text fields become
                                    // empty strings through optString, and a missing count becomes
                                    // 0, which keeps that tag out of every picker.
                                    if (jo == null) continue;
                                    String id = jo.optString("id");
                                    String name = jo.optString("name");
                                    String name_en = jo.optString("name_en");
                                    int can_used_times = jo.optInt("can_used_times", 0);
                                    int sort = jo.optInt("sort", 0);
                                    PaoFaTag paoFaTag = new PaoFaTag();
                                    paoFaTag.id = id;
                                    paoFaTag.setCan_used_times(can_used_times);
                                    paoFaTag.name = name;
                                    paoFaTag.name_en = name_en;
                                    paoFaTag.sort = sort;
                                    paoFaTagList.add(paoFaTag);
                                }

                                Collections.sort(paoFaTagList);

                                ViseLog.e(paoFaTagList);
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            // Request failures, missing network and parse errors all leave paoFaTagList empty or
            // partly filled; the pickers then offer fewer tags, but the flow continues.
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * Loads the recipe detail and its per-round time list for paofaId; each callback is moved onto
     * the UI thread because it touches dialogs and views.
     */
    private void getPaofaInfo(String paofaId) {
        new GetPaofaDetailHelper(new GetPaofaDetailHelper.PaofaDetailCallback() {
            @Override
            public void onGetPaofaDetail(final PaofaDetailInfoJson paofaDetailInfoJson, final PaofaTimeInfoJson paofaTimeInfoObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Both results are stored before the picker opens, because sendBLECmd
                        // reads paofaTimeInfoJson and paofaDetailInfo.
                        paofaDetailInfo = paofaDetailInfoJson.obj;
                        paofaTimeInfoJson = paofaTimeInfoObj;
                        dataSuccess = true;
                        showSelectXichaDialog();
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The error view appears only if no earlier load has succeeded, so a late
                        // failure does not cover a working screen.
                        if (!dataSuccess) {
                            showNetworkErrorView();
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
                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        }).get(paofaId);
    }

    private void showSelectXichaDialog() {
        // xc must be a decimal integer string for Integer.valueOf; the picker limits the choice to
        // 0 through 2.
        xichaCount = Integer.valueOf(paofaDetailInfo.xc);
        final MyCommonDialog dialog = new MyCommonDialog(mContext, R.layout.layout_select_xicha_count_dialog, false);
        NumberPickerView picker_xicha_count = (NumberPickerView) dialog.findViewById(R.id.picker_xicha_count);
        picker_xicha_count.setMinValue(0);
        picker_xicha_count.setMaxValue(2);
        picker_xicha_count.setValue(xichaCount);
        picker_xicha_count.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                xichaCount = newVal;
            }
        });
        // The command is sent only after this confirm button is pressed, following the dialog's
        // dismissal.
        dialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sendBLECmd();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds the learning-mode hex command from the recipe (prefix, mode field, xicha count, one
     * time field per round, then the water temperature) and sends it after device-state and
     * firmware checks.
     */
    private void sendBLECmd() {
        List<PaofaTimeInfo> pList;
        pList = paofaTimeInfoJson.obj;
        // A recipe with no rounds or more than ten rounds is refused before anything is sent.
        if (pList.size() < 1 || pList.size() >= 11) {
            dismissProgressDialog();
            showDialogToast(false, getString(R.string.paocha_order_error));
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("EB24");// 加前缀
        // Mode 0 gives "0"; the loop adds 10 - 1 = 9 zeros before it, so the mode field is ten
        // characters, "0000000000".
        String mode = Integer.toHexString(Integer.valueOf(0));// 学习模式
        for (int i = 0; i < 10 - mode.length(); i++) {
            sb.append("0");
        }
        sb.append(mode);
        sb.append(DataUtils.unsignedIntToHexString(xichaCount));
        StringBuffer dtsEditAppendSb = new StringBuffer();//上送数据段
        DeviceType deviceType = application.bleDevice.getDeviceType();
        // Round count the device expects: PaoCount_TMasterPro for the two Pro-family types,
        // PaoCount_Other for all other types. A longer recipe is cut to that many rounds.
        int ps_default = (deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) ? MConfig.PaoCount_TMasterPro : MConfig.PaoCount_Other;
        if (pList.size() > ps_default) {
            pList = pList.subList(0, ps_default);
        }
        int realSize = pList.size();
        for (int i = 0; i < realSize; i++) {
            PaofaTimeInfo info = pList.get(i);
            String timeStr;
            // Pro-family devices with Learning_HMS on take times in tenths of a second; every
            // other case takes whole seconds.
            if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                if (MConfig.Learning_HMS) {
                    // A p_hms that is not all digits or equals zero is rebuilt by appending a "0"
                    // digit to p_second, which multiplies it by ten: p_second "12" becomes p_hms
                    // "120".
                    if (!TextUtils.isDigitsOnly(info.p_hms) || Integer.valueOf(info.p_hms) == 0) {
                        info.p_hms = info.p_second + "0";
                    }
                    // Each time is written as hex text formatted to width 4 with '0'; for example,
                    // 120 becomes "78" before formatting.
                    timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(info.p_hms)), '0');
                    ViseLog.e("\u4f7f\u7528\u767e\u6beb\u79d2\uff1a" + info.p_hms);
                } else {
                    timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(info.p_second)), '0');
                    ViseLog.e("\u4f7f\u7528\u79d2\uff1a" + info.p_second);
                }
            } else {
                timeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(Integer.valueOf(info.p_second)), '0');
                ViseLog.e("\u4f7f\u7528\u79d2\uff1a" + info.p_second);
            }
            dtsEditAppendSb.append(timeStr);
        }
        //补充泡数的情况
        if ((ps_default - realSize) > 0) {
            // When the recipe has fewer rounds than the device expects, the missing rounds are
            // extrapolated from the last real one, each 30 s later. For example, a last p_second
            // of 40 with two rounds missing adds 70 and 100, or adds 700 and 1000 from a p_hms of
            // 400.
            ViseLog.e("\u8865\u5145 \u6ce1\u6570\uff1a" + (ps_default - realSize));
            // pList is known to be non-empty here, so realSize - 1 is at least 0.
            PaofaTimeInfo info = pList.get(realSize - 1);
            // Both the seconds and the tenths of the last round are parsed, whichever unit is
            // sent, so both must be numeric strings.
            int startTimeS = Integer.valueOf(info.p_second);
            int startTimeHms = Integer.valueOf(info.p_hms);
            for (int j = 0; j < (ps_default - realSize); j++) {
                startTimeS += 30;
                startTimeHms += 300;
                String addTimeStr;
                if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                    if (MConfig.Learning_HMS) {
                        addTimeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(startTimeHms), '0');
                        ViseLog.e("\u8865\u5145 \u4f7f\u7528\u767e\u6beb\u79d2\uff1a" + startTimeHms);
                    } else {
                        addTimeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(startTimeS), '0');
                        ViseLog.e("\u8865\u5145 \u4f7f\u7528\u79d2\uff1a" + startTimeS);
                    }
                } else {
                    addTimeStr = OKBLEDataUtils.formatStringLenth(4, Integer.toHexString(startTimeS), '0');
                    ViseLog.e("\u8865\u5145 \u4f7f\u7528\u79d2\uff1a" + startTimeS);
                }
                dtsEditAppendSb.append(addTimeStr);
            }
        }
        // The recipe temperature is adjusted by getWdWithBigTea. The big_type flag counts only for
        // T_Master at or above BigTeaVersion_Teapot, and deviceVersion must parse as a float for
        // that check.
        Integer wd = Integer.valueOf(paofaDetailInfo.wd);
        LogUtils.e("\u6e29\u5ea6\uff1a" + wd);
        boolean isbigTea = false;
        if (deviceType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) >= MConfig.BigTeaVersion_Teapot) {
            isbigTea = paofaDetailInfo.big_type.equals("1");
        }
        int realWd = MyUtils.getWdWithBigTea(wd, isbigTea);
        LogUtils.e("\u6e29\u5ea62\uff1a" + realWd);
        // The time block, followed by the adjusted temperature in hex, is appended after the xicha
        // field to finish the command.
        sb.append(dtsEditAppendSb.append(DataUtils.unsignedIntToHexString(realWd)).toString());
        String orderStr = sb.toString();// 拼接完毕
        // Nova firmware below TwiceXichaVersion_Nova gets six extra zero characters at the end of
        // the command.
        if (deviceType == DeviceType.T_Nova && Float.parseFloat(application.bleDevice.deviceVersion) < MConfig.TwiceXichaVersion_Nova) {
            orderStr += "000000";
        }
        LogUtils.e("--- \u5b66\u4e60\u6a21\u5f0f \u53d1\u9001\u6ce1\u8336\u547d\u4ee4:" + orderStr.toUpperCase());
        // Only device state 2 lets the command go out; any other state shows the unconnected
        // message and stops.
        if (application.bleDevice.getDeviceState() != 2) {
            dismissProgressDialog();
            showDialogToast(false, getString(R.string.device_unconnected));
            return;
        }
        // Two xicha steps are refused on T_Cup, and on T_Master or T_Nova below their twice-xicha
        // firmware versions; zero or one xicha step passes on every type.
        if (xichaCount > 1) {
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
        // Tea mode is set first with no callback, then the learning paocha command goes out. Only
        // when that succeeds is learning mode requested, and its success shows the start dialog
        // and sets started. A failure or timeout at either step ends in the failure dialog, with
        // code 4 or code 0.
        application.bleDevice.sendSetTeaModeCmd(MyDevice.DeviceMode_Tea, null);
        application.bleDevice.sendLearningPaoChaCmd(orderStr.toUpperCase(), new SetLearningPaoChaCMDCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.e("--- \u5b66\u4e60\u6a21\u5f0f \u53d1\u9001\u6ce1\u8336\u547d\u4ee4 \u6210\u529f");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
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

    private void showStartDialog() {
        // started is set on the caller's thread before the dialog is posted, so frames that arrive
        // in between are already processed.
        started = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (brewStartDialog == null) {
                    // Created once and then reused. It is cancelable only when fake brewing is on;
                    // otherwise the exit button, which asks for confirmation first, is the way
                    // out.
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
                if (!isFinishing()) {
                    brewStartDialog.show();
                }
            }
        });

    }

    private void hideBrewStartDialog() {
        // Dismissal is posted to the UI thread because onReceivedValue calls it; a dialog that was
        // never created is skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (brewStartDialog != null) {
                    brewStartDialog.dismiss();
                }
            }
        });
    }

    private void showXichaDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (xiChaDialog == null) {
                    // Reuses the start layout with the xicha state text. Whether this dialog is
                    // showing is what onReceivedValue uses to tell a xicha pour from a finished
                    // round.
                    xiChaDialog = new MyCommonDialog(mContext, R.layout.layout_brew_start, true);
                    final TextView text_content = (TextView) xiChaDialog.findViewById(R.id.text_content);
                    text_content.setText(R.string.paocha_state_xicha);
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

    private void showPaochDialog() {
        // Setting paochaStarted before posting the dialog arms the finish branch of
        // onReceivedValue for this round.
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
                // The exit listener is attached on every show, although the dialog itself is built
                // only once.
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

    private void showFailedExitDialog(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any failure dialog still open is replaced. The new one shows the code after the
                // title, and its OK button finishes the activity.
                if (failedDialog != null && failedDialog.isShowing()) {
                    failedDialog.dismiss();
                }
                failedDialog = new MyDialog(mContext, true);
                failedDialog.setTitle(getString(R.string.comment_failed_tip) + " " + type);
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

    private void showExitDialog() {
        // Confirmation before leaving learning: cancel only closes the dialog, while confirm
        // finishes the activity, after which onDestroy restores tea mode.
        final MyDialog myDialog = new MyDialog(mContext, true);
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
        if (!isFinishing()) {
            myDialog.show();
        }
    }

    /**
     * Opens the new-comment dialog for list index position, passing the previous entry, if there
     * is one, and only the tags with uses left.
     */
    private void showCommentDialog(int position) {
        String czName = isChinese ? paofaDetailInfo.cz_name : paofaDetailInfo.cz_name_en;
        String pfName = isChinese ? paofaDetailInfo.pf_name : paofaDetailInfo.pf_name_en;
        TeaCommentInfo preComment = null;
        // A previous entry exists only for positions 1 through the list size; for example,
        // position 2 with two entries passes entry 1, and position 0 passes none.
        if (position > 0 && position <= teaCommentInfoList.size()) {
            preComment = teaCommentInfoList.get(position - 1);
        }
        List<PaoFaTag> list = new ArrayList<>();
        for (PaoFaTag paoFaTag : paoFaTagList) {
            if (paoFaTag.getCan_used_times() > 0) {
                list.add(paoFaTag);
            }
        }
        commentDialog = new TeaCommonDialog(this, czName, pfName, position, list, preComment);
        commentDialog.setOnCommentComplete(new TeaCommonDialog.OnCommentComplete() {
            @Override
            public void onComplete(int taste, int aroma, String note, String paoFaTagId) {
                // The entry is built from the measurement fields as they stand at confirm time,
                // with p_order set to the 1-based paochaCount, and it is appended rather than
                // stored at position.
                TeaCommentInfo commentInfo = new TeaCommentInfo();
                commentInfo.p_order = "" + paochaCount;

                commentInfo.one_ago_wd = one_ago_wd;
                commentInfo.two_ago_wd = two_ago_wd;
                commentInfo.three_ago_wd = three_ago_wd;
                commentInfo.p_wd = p_wd;
                commentInfo.p_hms = p_hms;
                commentInfo.p_second = p_second;
                commentInfo.second_type = second_type;
                PaoFaTag paoFaTag = getPaoFaTagById(paoFaTagId);
                // A tag is recorded, and one of its uses consumed, only if it still has uses left;
                // otherwise the entry keeps no tag.
                if (paoFaTag != null && paoFaTag.getCan_used_times() > 0) {
                    paoFaTag.useOneTime();
                    commentInfo.tagName = paoFaTag.name;
                    commentInfo.tagName_en = paoFaTag.name_en;
                    commentInfo.paoFaTagId = paoFaTagId;
                }
                commentInfo.taste = "" + taste;
                commentInfo.aroma = "" + aroma;
                commentInfo.note = note;
                teaCommentInfoList.add(commentInfo);
                teaCommentAdapter.notifyDataSetChanged();
                // After scrolling to the new row, the dialog reference is cleared so that
                // onReceivedValue no longer sees an open comment dialog.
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
     * Reopens the dialog prefilled with the entry's taste, aroma, note and tag; taste and aroma
     * must parse as integers, which holds for confirmed entries and for "0" placeholders alike.
     */
    private void showEditCommentDialog(final int position) {
        String czName = isChinese ? paofaDetailInfo.cz_name : paofaDetailInfo.cz_name_en;
        String pfName = isChinese ? paofaDetailInfo.pf_name : paofaDetailInfo.pf_name_en;
        List<PaoFaTag> list = new ArrayList<>();
        for (PaoFaTag paoFaTag : paoFaTagList) {
            if (paoFaTag.getCan_used_times() > 0) {
                list.add(paoFaTag);
            }
        }
        TeaCommentInfo preComment = null;
        if (position > 0) {
            preComment = teaCommentInfoList.get(position - 1);
        }
        final TeaCommentInfo teaCommentInfo = teaCommentInfoList.get(position);
        final String oldTagId = teaCommentInfo.paoFaTagId;
        final TeaCommonDialog commonDialog = new TeaCommonDialog(this, czName, pfName, position, list, preComment, Integer.valueOf(teaCommentInfo.taste), Integer.valueOf(teaCommentInfo.aroma), teaCommentInfo.note, oldTagId);
        commonDialog.setOnCommentComplete(new TeaCommonDialog.OnCommentComplete() {
            @Override
            public void onComplete(int taste, int aroma, String note, String paoFaTagId) {
                // The old tag's use is returned before the new one is taken, so keeping the same
                // tag costs nothing, and a tag with no uses left can still be picked again by the
                // entry that holds it.
                PaoFaTag oldTag = getPaoFaTagById(oldTagId);
                if (oldTag != null) {
                    oldTag.recoverOneTime();
                }
                PaoFaTag newTag = getPaoFaTagById(paoFaTagId);
                if (newTag != null && newTag.getCan_used_times() > 0) {
                    newTag.useOneTime();
                    teaCommentInfo.tagName = newTag.name;
                    teaCommentInfo.tagName_en = newTag.name_en;
                    teaCommentInfo.paoFaTagId = paoFaTagId;
                }
                teaCommentInfo.taste = "" + taste;
                teaCommentInfo.aroma = "" + aroma;
                teaCommentInfo.note = note;
                // Edits change the entry in place, so only its row is refreshed.
                teaCommentAdapter.notifyItemChanged(position);
                commonDialog.dismiss();
            }
        });
        if (!isFinishing()) {
            commonDialog.show();
        }
    }

    @Override
    public void onConnected(String address) {

    }

    @Override
    public void onDisconnected(String address) {
        // Any disconnect, even one before learning has started, ends in the failure dialog with
        // code 3.
        showFailedExitDialog(FailedCode_Disconnected);
    }

    @Override
    public void onReadBattery(String address, int battery) {

    }

    @Override
    public void onNotifyOrIndicateComplete(String address, String uuid, boolean isNotify, boolean isSuccess) {

    }

    @Override
    public void onReadValue(String address, String uuid, byte[] value, boolean isSuccess) {

    }

    @Override
    public void onWriteValue(String address, String uuid, byte[] value, boolean isSuccess) {

    }

    @Override
    public void onReceivedValue(String address, String uuid, final byte[] value) {
        // Frames are dropped until started is set. After that, only frames starting with EC 0A 01
        // are examined, and only the T_Master family is parsed; the Nova and SpaceWalk branches do
        // nothing.
        if (!started) {
            return;
        }
        if (value[0] == (byte) 0xEC && value[1] == (byte) 0x0A && value[2] == (byte) 0x01) {
            DeviceType deviceType = application.bleDevice.getDeviceType();
            if (deviceType == DeviceType.T_Nova) {
            } else if (deviceType == DeviceType.T_SpaceWalk) {
            } else if (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
                int paochaState = DataUtils.unsignedByteToInt(value[3]);// 茶壶当前泡茶状态
                int paoNumber = DataUtils.unsignedByteToInt(value[4]);// 现在进行的是第几泡
                // Bytes 5 and 6 are combined with buildUint16 into a time that is only logged; the
                // saved time comes from the learning-data query instead.
                int paoSecondCount = OKBLEDataUtils.buildUint16(value[5], value[6]);// 当前泡上报的泡茶时间
                int tableEmpty = DataUtils.unsignedByteToInt(value[7]);// 0不空 1空 地盘是否空
                int xicha = DataUtils.unsignedByteToInt(value[8]);// 0不洗茶 1洗茶
                LogUtils.e("\u5b66\u4e60\u6a21\u5f0f \u8bbe\u5907\u4e0a\u62a5\u6ce1\u8336\u72b6\u6001:" + paochaState + " \u7b2c" + paoNumber + "\u6ce1, \u7b2c:" + paoSecondCount + " \u79d2 \u7a7a\u676f:" + tableEmpty + " \u6d17\u8336:" + xicha);
                // A xicha flag swaps the start dialog for the xicha dialog, and the state checks
                // below still run on the same frame.
                if (xicha == 1) {// 是洗茶
                    hideBrewStartDialog();
                    showXichaDialog();
                }
                if (paochaState == 1 && tableEmpty == 0) {// 可以泡茶了
                    if (commentDialog != null && commentDialog.isShowing()) {// 评论框还在展示,说明用户没点确定,这里补一条空评价
                        // The placeholder copies the previous round's measurements with taste and
                        // aroma set to "0" and no tag, so each finished round still yields one
                        // entry, and saving then requires it to be edited.
                        TeaCommentInfo commentInfo = new TeaCommentInfo();
                        commentInfo.p_order = "" + paochaCount;

                        commentInfo.one_ago_wd = one_ago_wd;
                        commentInfo.two_ago_wd = two_ago_wd;
                        commentInfo.three_ago_wd = three_ago_wd;
                        commentInfo.p_hms = p_hms;
                        commentInfo.p_second = p_second;
                        commentInfo.second_type = second_type;

                        commentInfo.p_wd = p_wd;
                        commentInfo.taste = "0";
                        commentInfo.aroma = "0";
                        commentInfo.note = null;
                        teaCommentInfoList.add(commentInfo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                teaCommentAdapter.notifyDataSetChanged();
                                commentDialog.dismiss();
                                commentDialog = null;
                            }
                        });
                    }
                    // Whatever dialog came before, the start dialog is hidden, the round's start
                    // time is reset, and the brewing dialog is shown.
                    hideBrewStartDialog();
                    paochaStartTime = System.currentTimeMillis();
                    showPaochDialog();
                }
                if (paochaState == 0 && tableEmpty == 1) {// 茶泡好了,且倒出了水
                    ViseLog.e("-----\u5b66\u4e60\u6a21\u5f0f \u8336\u6ce1\u597d\u4e86,\u4e14\u5012\u51fa\u4e86\u6c34 -----paochaStarted\uff1a" + paochaStarted);
                    if (xiChaDialog != null && xiChaDialog.isShowing()) {//洗茶的时候也会触发这个
                        hideXichaDialog();
                        return;
                    }
                    // A finish frame without a preceding start frame, or a repeat of a finish
                    // frame, is dropped here.
                    if (!paochaStarted) return;
                    paochaStarted = false;
                    hidePaochaDialog();
                    // Elapsed whole seconds since the brewing dialog appeared, used only for the
                    // log line.
                    int useTime = (int) ((System.currentTimeMillis() - paochaStartTime) / 1000);
                    LogUtils.e(" \u6ce1\u8336\u7528\u65f6\uff1a" + useTime / 60 + "\u5206" + useTime % 60 + "\u79d2");//比如932秒 计算后正好15分32秒
                    // Rounds counted beyond the recipe length are clamped back and ignored; for
                    // example, a sixth finish on a five-round recipe leaves paochaCount at 5 and
                    // opens no dialog.
                    paochaCount += 1;
                    if (paochaCount > paofaTimeInfoJson.obj.size()) {
                        paochaCount = paofaTimeInfoJson.obj.size();
                        return;
                    }
                    // The recipe temperatures for this round are loaded first, serving as the
                    // values kept if no device reading replaces them.
                    PaofaTimeInfo paofaTimeInfo = paofaTimeInfoJson.obj.get(paochaCount - 1);
                    p_wd = paofaTimeInfo.p_wd;
                    one_ago_wd = paofaTimeInfo.one_ago_wd;
                    two_ago_wd = paofaTimeInfo.two_ago_wd;
                    three_ago_wd = paofaTimeInfo.three_ago_wd;
                    // The learning-data reply carries one time per round, and datas[paochaCount -
                    // 1] picks this round's value; paochaCount is read when the callback runs, not
                    // when the query is sent.
                    application.bleDevice.sendQueryLearningDataCmd(new LearningDataCallBack() {
                        @Override
                        public void onSuccess(int totalPackSize, int currentPack, int[] datas, int totalPaoCount) {
                            int value = datas[paochaCount - 1];
                            // With Learning_HMS on, Pro-family values are in tenths: 125 gives
                            // p_hms "125" and, by integer division, p_second "12". Otherwise the
                            // value is in seconds, and 12 gives p_hms "120".
                            if (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {// 保存时间
                                second_type = "1";//百毫秒
                                p_hms = value + "";
                                p_second = value / 10 + "";
                                if (!MConfig.Learning_HMS) {
                                    second_type = "0";
                                    p_second = value + "";//秒
                                    p_hms = (value * 10) + "";
                                }
                            } else {
                                second_type = "0";
                                p_second = value + "";
                                p_hms = (value * 10) + "";
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog index is the 0-based round, matching the list
                                    // position the new entry is expected to take.
                                    showCommentDialog(paochaCount - 1);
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
                    // When Learning_Temperature is on, Pro-family devices are also asked for four
                    // readings that replace the recipe temperatures; a failure or timeout keeps
                    // the recipe values. This reply and the time reply are awaited separately, and
                    // an entry takes whatever values are set when the user confirms.
                    if (MConfig.Learning_Temperature && (application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3)) {
                        application.bleDevice.sendQueryLearningTemperatureCmd(new LearningTemperatureCallBack() {
                            @Override
                            public void onSuccess(int count, int currentPaoCount, float temp3s, float temp2s, float temp1s, float temp0s) {
                                LogUtils.e("\u7b2c" + currentPaoCount + "\u6ce1 temp3s:" + temp3s + " temp2s:" + temp2s + " temp1s:" + temp1s + " temp0s:" + temp0s);
                                p_wd = temp0s + "";
                                one_ago_wd = temp1s + "";
                                two_ago_wd = temp2s + "";
                                three_ago_wd = temp3s + "";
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

    /**
     * Back is swallowed, so learning can be left only through the exit or failure dialogs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Retries only the recipe load, after a 300 ms delay; the tag list is not fetched again.
     */
    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPaofaInfo(czDetailInfoJson.pfinfo.id);
            }
        }, 300);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        // Taps on taste, aroma and note all open the edit dialog for that row, while a tap on the
        // tag cell opens an attached list of tag names.
        switch (view.getId()) {
            case R.id.tv_taste:
                showEditCommentDialog(position);
                break;
            case R.id.tv_aroma:
                showEditCommentDialog(position);
                break;
            case R.id.tv_mark:
                showEditCommentDialog(position);
                break;
            case R.id.layout_tag:
                // Current tag of the tapped entry; an id with no matching tag shows the none label
                // instead.
                final TeaCommentInfo teaCommentInfo = teaCommentAdapter.getData().get(position);
                final PaoFaTag currentPaoFaTag = getPaoFaTagById(teaCommentInfo.paoFaTagId);
                String currentPaoFaTagName = getString(R.string.tag_none);
                if (currentPaoFaTag != null) {
                    currentPaoFaTagName = isChinese ? currentPaoFaTag.name : currentPaoFaTag.name_en;
                }
                // The offered names leave out the current one, so any selection changes the
                // entry's tag.
                String[] data = getTagArray(currentPaoFaTagName);

                final AttachListPopupView popupView = new XPopup.Builder(this)
                        .hasShadowBg(false)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .offsetY(MyUtils.dpToPx(this, -10))
                        .popupPosition(PopupPosition.Bottom)//手动指定弹窗的位置
                        .atView(view)
                        .asAttachList(data,
                                null,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        ViseLog.e("click " + text);
                                        if (text.equals(getString(R.string.tag_none))) {
                                            // Choosing "none" returns a single use of the current
                                            // tag, and stores id
                                            // "0".
                                            if (currentPaoFaTag != null)
                                                currentPaoFaTag.recoverOneTime();
                                            teaCommentInfo.paoFaTagId = "0";//这里也要把id改为0
                                        } else {
                                            // Switching to another tag returns one use to the
                                            // current tag and takes one from the chosen tag; the
                                            // chosen name comes from getTagArray, which lists only
                                            // tags with uses left.
                                            if (currentPaoFaTag != null)
                                                currentPaoFaTag.recoverOneTime();
                                            PaoFaTag paoFaTag = getPaoFaTagByName(text);
                                            paoFaTag.useOneTime();
                                            teaCommentInfo.paoFaTagId = paoFaTag.id;
                                            teaCommentInfo.tagName = paoFaTag.name;
                                            teaCommentInfo.tagName_en = paoFaTag.name_en;
                                        }
                                        // The whole list is refreshed after either choice.
                                        teaCommentAdapter.notifyDataSetChanged();
                                    }
                                },
                                0, R.layout.item_pf_tag);
                if (!isFinishing()) {
                    popupView.show();
                }
                // Posted so it runs after the popup has been laid out: on API 21 and up it removes
                // the content elevation, then removes the list's last item decoration, found
                // through reflection.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = popupView.getPopupContentView();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
                            view.setElevation(0);
                        }
                        VerticalRecyclerView verticalRecyclerView = getVerticalRecyclerView(popupView);
                        if (verticalRecyclerView != null) {
                            // Removing at getItemDecorationCount() - 1 requires at least one
                            // decoration to be present.
                            verticalRecyclerView.removeItemDecorationAt(verticalRecyclerView.getItemDecorationCount() - 1);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds the popup choices: the none label first, then each distinct localized name of a tag
     * with uses left, in list order, and finally removes the current name. For example, with tags
     * A (1 use), B (0 uses) and a duplicate A, a current tag of A gives [none], and a current tag
     * of none gives [A].
     */
    private String[] getTagArray(String result) {
        List<String> resultStr = new ArrayList<>();
        resultStr.add(getString(R.string.tag_none));
        for (PaoFaTag paoFaTag : paoFaTagList) {
            ViseLog.e(" " + paoFaTag.name + " can_use_time:" + paoFaTag.getCan_used_times());
            if (paoFaTag.getCan_used_times() > 0) {
                String str = isChinese ? paoFaTag.name : paoFaTag.name_en;
                if (!resultStr.contains(str)) {
                    resultStr.add(str);
                }
            }
        }
        resultStr.remove(result);
        return resultStr.toArray(new String[resultStr.size()]);
    }

    /**
     * Matches on the localized name and returns the first match or null; duplicate names resolve
     * to the earliest tag in sorted order.
     */
    private PaoFaTag getPaoFaTagByName(String name) {
        for (PaoFaTag paoFaTag : paoFaTagList) {
            String str = isChinese ? paoFaTag.name : paoFaTag.name_en;
            if (str.equals(name)) {
                return paoFaTag;
            }
        }
        return null;
    }

    /**
     * Returns null for a null id; otherwise it returns the first tag with an equal id, or null if
     * none matches.
     */
    private PaoFaTag getPaoFaTagById(String id) {
        if (id == null) return null;
        for (PaoFaTag paoFaTag : paoFaTagList) {
            if (id.equals(paoFaTag.id)) {
                return paoFaTag;
            }
        }
        return null;
    }

    // 通过反射取出弹窗内部的列表,用于去掉分割线
    private VerticalRecyclerView getVerticalRecyclerView(AttachListPopupView filterPopup) {
        // getDeclaredField searches only the popup's runtime class, not its superclasses, so a
        // field declared higher up or under another name yields null after the stack trace is
        // printed.
        try {
            Field recyclerViewField = filterPopup.getClass().getDeclaredField("recyclerView");
            recyclerViewField.setAccessible(true);
            Object recyclerViewObject = recyclerViewField.get(filterPopup);
            return (VerticalRecyclerView) recyclerViewObject;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
