/*
 * Drives the home screen of a tea-brewing app. It shows the active Bluetooth device's connection,
 * battery, brew state, tea and brewing-method names, and it starts brews, mode changes and device
 * binding from taps. Shared state lives on the App singleton: application.bleDevice is the active
 * device and application.mainService does the scanning and connecting. While the searching dialog
 * probes nearby devices, this fragment keeps its own candidate MyDevice in bleDevice. Most
 * EventBus events and AppStateMonitor callbacks re-run one of the update methods, which redraw
 * views from fields of application.bleDevice. Device discovery runs as a chain:
 * showSearchingDialog opens a timed scan window, delayRunnable hands the found devices to
 * connectDeviceForeach, and that method filters them against the server's bonded list and connects
 * the first one, with a timeout that drops it and tries the next.
 */
package com.misalin.teabuddy.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.client.scan.BLEScanResult;
import com.mimenix.okble.common.LogUtils;
import com.mimenix.okble.common.OKBLEDataUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.LogActivity;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.ble.callback.BatteryCallBack;
import com.misalin.teabuddy.ble.callback.BatteryStateCallBack;
import com.misalin.teabuddy.ble.callback.DeviceVersionCallBack;
import com.misalin.teabuddy.ble.callback.SetTeaModeCMDCallBack;
import com.misalin.teabuddy.message_event.AIWakedUpEvent;
import com.misalin.teabuddy.message_event.ChangeDeviceEvent;
import com.misalin.teabuddy.message_event.DeviceStateChangedEvent;
import com.misalin.teabuddy.message_event.GetDeviceAllStateEvent;
import com.misalin.teabuddy.message_event.GetDeviceModeEvent;
import com.misalin.teabuddy.message_event.GetPushNotificationEvent;
import com.misalin.teabuddy.message_event.GetTeaCountEvent;
import com.misalin.teabuddy.message_event.NeedForceSelectTeaEvent;
import com.misalin.teabuddy.message_event.PaofaChangedEvent;
import com.misalin.teabuddy.message_event.QueriedPaofaDetailEvent;
import com.misalin.teabuddy.message_event.ReceivedBatteryEvent;
import com.misalin.teabuddy.message_event.ReceivedTeaStatusEvent;
import com.misalin.teabuddy.message_event.ScanedTargetDeviceInOADModeEvent;
import com.misalin.teabuddy.message_event.TeaStatusChangedEvent;
import com.misalin.teabuddy.object.CzDetailInfo;
import com.misalin.teabuddy.object.CzDetailInfoJson;
import com.misalin.teabuddy.object.DeviceInfoObj;
import com.misalin.teabuddy.object.DeviceListJson;
import com.misalin.teabuddy.object.PaofaInfo;
import com.misalin.teabuddy.object.UnreadSumJson;
import com.misalin.teabuddy.service.DeviceSearchingListener;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.NewGuideActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.comment_pf.PaofaCommentActivityStepOne;
import com.misalin.teabuddy.ui.activity.comment_tea.TeaCommentActivityStepOne;
import com.misalin.teabuddy.ui.activity.device.DeviceManagerActivity;
import com.misalin.teabuddy.ui.activity.device.SearchDeviceActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.LearningActivity;
import com.misalin.teabuddy.ui.activity.learning_mode.LearningActivityStepOne;
import com.misalin.teabuddy.ui.activity.mine.AIHelloSettingActivity;
import com.misalin.teabuddy.ui.activity.mine.RankActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStartActivity;
import com.misalin.teabuddy.ui.activity.tea.ManageTeaActivity;
import com.misalin.teabuddy.ui.activity.tea.NotificationActivity;
import com.misalin.teabuddy.ui.activity.tea.ScanTeaQrCodeActivity;
import com.misalin.teabuddy.ui.activity.tea.SelectTeaActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.customViews.AppStateDialog;
import com.misalin.teabuddy.ui.customViews.DynamicWave;
import com.misalin.teabuddy.ui.customViews.MenuView;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.MyProgressDialog;
import com.misalin.teabuddy.ui.customViews.MyToastDialog;
import com.misalin.teabuddy.ui.customViews.MyYAnimation;
import com.misalin.teabuddy.ui.customViews.SearchingDeviceDialog;
import com.misalin.teabuddy.ui.customViews.SelectModeDialog;
import com.misalin.teabuddy.ui.customViews.SelectTeaDialog;
import com.misalin.teabuddy.utils.AppStateMonitor;
import com.misalin.teabuddy.utils.BLEScanResultComparetor;
import com.misalin.teabuddy.utils.BrewHelper;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.NotificationUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends MyFragment<MainActivity> implements AppStateMonitor.AppStateCallback, View.OnClickListener {

    /**
     * Milliseconds used for two waits: the scan window before delayRunnable decides what to do
     * with the found devices, and the per-candidate connection timeout set in
     * startConnectOverTimeDelay. 10 * 1000 gives ten seconds for each.
     */
    private int SearchDeviceDuration = 10 * 1000;

    TextView tv_mode, tv_paofa, tv_pao_unit, tv_connect_failed, tv_brand;
    ImageView tea_bat_img_id;
    private TextView tea_sum_cub_text_id;
    View layout_mode, layout_device;
    DynamicWave waveAnimationView;
    LinearLayout brewGifLayout;
    RelativeLayout layout_teapot, layout_cup, layout_nova;
    ImageView shape_new_cup;
    /**
     * brewingAnimator tilts the nova cup, stopBrewingAnimator turns it back, and translateAnimator
     * sweeps the light line across the cup. Each is built on first use and reused by later calls.
     */
    ValueAnimator brewingAnimator, stopBrewingAnimator, translateAnimator;
    ImageView imageview_flash;
    /**
     * Guards the manual battery read started from the battery area. It is set false when a read
     * starts and set back to true in each of that read's three callbacks, so repeated taps while a
     * read is pending return at once.
     */
    boolean canReadBattery = true;
    /**
     * Loading dialog for the manual battery read. Each outcome sets it to null, so the next read
     * builds a new one.
     */
    MyProgressDialog batteryProgress;
    App application;
    View view_nova_cover_1, view_nova_cover_2, view_nova_cover_3, view_nova_cover_4;
    private TextView tv_tcl, tv_wd;
    private TextView tv_tea_status;
    private TextView tv_device_status;
    /**
     * Half-turn pulse played on the light line at each end of its sweep. It is built in
     * showWaterAnimation.
     */
    MyYAnimation myYAnimation;
    View line_light;

    /**
     * True once the searching dialog has been shown for the current round, or when no search is
     * wanted. showSearchingDialog returns early while it is true, so every path that starts a new
     * round sets it false first.
     */
    boolean hasShowSearchingDeviceDialog;
    SearchingDeviceDialog searchingDeviceDialog;
    /**
     * Annotated for ButterKnife binding. It is shown when no device id is saved, and onVisible
     * reads its visibility to pick the status-bar colour.
     */
    @BindView(R.id.layout_no_device)
    View layout_no_device;
    /**
     * Dialog that asks the user to pick a tea. showNeedForceSelectTeaDialog replaces it on each
     * request, and onPaofaChangedEvent closes it once a brewing method is set.
     */
    MyDialog forceSelectTeaDialog;
    /**
     * Bonded devices last returned by connectDeviceForeach. getBondedDevice walks this list, so it
     * must be filled before any candidate reaches onConnected or the confirm button.
     */
    DeviceListJson bondedDeviceList;
    /**
     * Candidate device probed by the searching dialog, kept apart from application.bleDevice,
     * which is the active device. It becomes the active device only in bindDevice or changeDevice.
     * It is removed on timeout, on rejection with the change button, on exit, or when a different
     * device is already connected.
     */
    MyDevice bleDevice;
    MenuView menuView;
    View view_menu_dot;
    SelectModeDialog selectModeDialog;
    SelectTeaDialog selectTeaDialog;
    MySharedPreferences mySharedPreferences;
    MyCommonDialog tipDialog;
    /**
     * AI tip dialog. It is set to null whenever it closes, so both the wake-up event and the next
     * showAITipDialog can check whether one is open.
     */
    MyCommonDialog aiTipDialog;
    /**
     * Dialog listing which of network, Bluetooth and location is not ready. At most one exists,
     * because showAppStateDialog dismisses the old one before building a new one.
     */
    AppStateDialog appStateDialog;
    View layout_brew_again;
    private AppCompatTextView tv_tea_name;
    /**
     * Brewing-method choices for the current tea. getPaofaListByTea fetches them on demand and
     * showPfListPop displays them. updateTeaName sets the list to null each time it shows a method
     * name, so the next tap on tv_paofa fetches a fresh list for the new tea.
     */
    List<PaofaInfo> paofaInfoList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registered, because initView registers only when not already
        // registered. The connecting-dots loop is then stopped so it no longer reposts itself on
        // tv_device_status.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        stopConnectingAnimation();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        ViseLog.e("---- home Invisible");
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Returns when the fragment is not attached, because the steps below read resources, views
        // and the attached activity.
        if (!isAdded()) return;
        ViseLog.e("---- home visible");
        // Read by the delayed check in updateTeaName, which starts the new-user guide only while
        // home is visible.
        application.homeVisible = true;
        setBackgroundColorByDeviceId();
        // The status-bar colour follows what fills the top of the screen. The no-device colour is
        // used while the empty layout shows; otherwise the colour chosen for the current device
        // id.
        if (layout_no_device.getVisibility() == View.VISIBLE) {
            ViseLog.e("----- setStatusBarColor 1111");
            setStatusBarColor(R.color.color_no_device, true);
        } else {
            ViseLog.e("----- setStatusBarColor 22222");
            setStatusBarColor(getColorResIdByDeviceId(), true);
        }
        // States 1 and 5 are the two states in which updateDeviceUI runs the connecting-dots loop.
        // That loop stops rescheduling itself while the fragment is not resumed, so it is
        // restarted here when the screen returns.
        if (application.bleDevice.getDeviceState() == 1 || application.bleDevice.getDeviceState() == 5) {
            updateDeviceUI();
        }
        getUnReadMsgFromServer();
        // An open searching dialog redraws its content when the screen comes back.
        if (searchingDeviceDialog != null && searchingDeviceDialog.isShowing()) {
            searchingDeviceDialog.refresh();
        }
        // Re-checks network, Bluetooth and location readiness. An open app-state dialog redraws;
        // otherwise either allReady runs or a new app-state dialog opens.
        resetAppStateDialogUI();
        getUnReadMsgFromServer();
        if (application != null) {
            if (application.bleDevice != null) {
                // Refreshes battery level and charging state on each visit. Each result is stored
                // on application.bleDevice from the callback and then drawn on the UI thread.
                // Failures and timeouts leave the stored values and the icon as they were.
                application.bleDevice.sendQueryBatteryCmd(new BatteryCallBack() {
                    @Override
                    public void onSuccess(int battery) {
                        application.bleDevice.battery = battery;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                application.addLog("查询到电量：" + battery);
                                updateBattery();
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
                application.bleDevice.sendQueryBatteryStateCmd(new BatteryStateCallBack() {
                    @Override
                    public void onSuccess(int state) {
                        application.bleDevice.batteryState = state;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String stateText;
                                // Maps the charging state to a log label only: 0 is not charging,
                                // 1 charging, 2 full, and anything else gets an empty label.
                                // updateBattery reads the number itself, not this text.
                                switch (state) {
                                    case 0:
                                        stateText = "未充电";
                                        break;
                                    case 1:
                                        stateText = "充电中";
                                        break;
                                    case 2:
                                        stateText = "充电满";
                                        break;
                                    default:
                                        stateText = "";
                                        break;
                                }
                                application.addLog("查询到充电状态：" + state + " " + stateText);
                                updateBattery();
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
        }
    }

    @Override
    public void initView() {
        // Set first because setUpViews, afterInitView and every update method read application and
        // mySharedPreferences.
        application = App.getInstance();
        mySharedPreferences = MySharedPreferences.getInstance(getContext());
        ViseLog.e("----- setStatusBarColor 3333");
        setStatusBarColor(getColorResIdByDeviceId(), true);
        // Registered once, so the @Subscribe handlers below receive device, tea and battery events
        // on the main thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        iv_pf_more = findViewById(R.id.iv_pf_more);

        btn_new_tip = findViewById(R.id.btn_new_tip);
        btn_new_tip.setOnClickListener(this);
        // The new-tip button stays visible until showNewTipDialog clears this preference.
        if (mySharedPreferences.getNeedShowAIHelloSetting()) {
            btn_new_tip.setVisibility(View.VISIBLE);
        } else {
            btn_new_tip.setVisibility(View.INVISIBLE);
        }
        view_nova_cover_1 = findViewById(R.id.view_nova_cover_1);
        view_nova_cover_2 = findViewById(R.id.view_nova_cover_2);
        view_nova_cover_3 = findViewById(R.id.view_nova_cover_3);
        view_nova_cover_4 = findViewById(R.id.view_nova_cover_4);
        tv_brand = findViewById(R.id.tv_brand);
        image_paofa_logo = findViewById(R.id.image_paofa_logo);
        image_paofa_logo.setOnClickListener(this);

        findViewById(R.id.btn_menu).setOnClickListener(this);
        imageview_flash = findViewById(R.id.imageview_flash);
        tv_connect_failed = findViewById(R.id.tv_connect_failed);
        tv_connect_failed.setOnClickListener(this);
        layout_device = findViewById(R.id.layout_device);
        tv_paofa = findViewById(R.id.tv_paofa);
        tv_paofa.setOnClickListener(this);

        tv_mode = findViewById(R.id.tv_mode);
        findViewById(R.id.layout_mode).setOnClickListener(this);
        view_menu_dot = findViewById(R.id.view_menu_dot);
        tv_tcl = findViewById(R.id.tv_tcl);
        tv_wd = findViewById(R.id.tv_wd);
        shape_new_cup = findViewById(R.id.shape_new_cup);
        line_light = findViewById(R.id.line_light);
        line_light.setVisibility(View.INVISIBLE);
        View layout_battery = findViewById(R.id.layout_battery);
        layout_battery.setOnClickListener(this);
        findViewById(R.id.layout_select_tea).setOnClickListener(this);
        layout_brew_again = findViewById(R.id.layout_brew_again);
        layout_brew_again.setOnClickListener(this);
        tv_pao_unit = findViewById(R.id.tv_pao_unit);
        tea_bat_img_id = findViewById(R.id.tea_bat_img_id);
        tea_sum_cub_text_id = findViewById(R.id.tea_sum_cub_text_id);
        tv_tea_name = findViewById(R.id.tv_tea_name);

        tv_tea_name.setOnClickListener(this);
        tv_tea_status = findViewById(R.id.tv_tea_status);
        tv_device_status = findViewById(R.id.tv_device_status);


        setRank("-", "-");
        layout_teapot = findViewById(R.id.layout_teapot);
        layout_cup = findViewById(R.id.layout_cup);
        layout_nova = findViewById(R.id.layout_nova);
        // Draws the menu dot from the cached unread count straight away. getUnReadMsgFromServer
        // later replaces it with the server's count.
        updateUnReadNewsNum(mySharedPreferences.getUnreadNewsCount());
        // These four buttons run the testCode helpers near the end of the class.
        findViewById(R.id.btn_click).setOnClickListener(this);
        findViewById(R.id.btn_click1).setOnClickListener(this);
        findViewById(R.id.btn_click2).setOnClickListener(this);
        findViewById(R.id.btn_click3).setOnClickListener(this);
        // Each quick-brew button carries a tea name in its view tag. onClick passes that tag to
        // fastTea.
        findViewById(R.id.tv_fast_1).setOnClickListener(this);
        findViewById(R.id.tv_fast_2).setOnClickListener(this);
        findViewById(R.id.tv_fast_3).setOnClickListener(this);
        findViewById(R.id.tv_fast_4).setOnClickListener(this);
        findViewById(R.id.tv_fast_5).setOnClickListener(this);
        findViewById(R.id.tv_fast_more).setOnClickListener(this);
        findViewById(R.id.layout_add_device).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        // Must run after the layouts and text views above are found, because it picks one device
        // picture by type and redraws every panel from the active device.
        setUpViews();

        // Posted so that screen positions are real after layout. layout_count's bottom margin is
        // set to the vertical gap between tv_pao_unit and the battery area. For example, a unit
        // label at y 900 and a battery area at y 400 give a margin of 500 px.
        tv_pao_unit.post(new Runnable() {
            @Override
            public void run() {
                int[] locParent = new int[2];
                tv_pao_unit.getLocationOnScreen(locParent);
                int y = locParent[1];
                int xParent = locParent[0];

                int x, y1;
                int loc[] = new int[2];
                layout_battery.getLocationOnScreen(loc);
                x = loc[0];
                y1 = loc[1];

                View view = findViewById(R.id.layout_count);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int marginBottom = y - y1;
                params.bottomMargin = marginBottom;
                view.setLayoutParams(params);
                ViseLog.e(" y:" + y + " y1:" + y1);
            }
        });
        // After layout, limits the device pictures to half of layout_device's height. For example,
        // a 1200 px area with a 700 px teapot gives a ratio of 0.58, so the teapot, nova and cup
        // layouts are all set to 600 px. A 500 px teapot gives 0.42 and leaves all three
        // unchanged.
        layout_device.post(new Runnable() {
            @Override
            public void run() {
                int height = layout_device.getHeight();
                float ratio = layout_teapot.getHeight() * 1.0f / height;
                if (ratio > 0.5) {
                    int h = (int) (height * 0.5);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_teapot.getLayoutParams();
                    lp.height = h;
                    layout_teapot.setLayoutParams(lp);

                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) layout_nova.getLayoutParams();
                    lp1.height = h;
                    layout_nova.setLayoutParams(lp1);

                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) layout_cup.getLayoutParams();
                    lp2.height = h;
                    layout_cup.setLayoutParams(lp2);
                }
            }
        });
        // Decides whether the searching dialog or the app-state dialog opens, and registers this
        // fragment with AppStateMonitor.
        afterInitView();
        // A saved device id means a device is bound, so the empty layout is hidden and the device
        // colour used. Without one, the no-device layout and colour show.
        if (MyUtils.isValidString(mySharedPreferences.getuserDeviceId())) {
            layout_no_device.setVisibility(View.GONE);
            ViseLog.e("----- setStatusBarColor 44444");
            setStatusBarColor(getColorResIdByDeviceId(), true);
        } else {
            ViseLog.e("----- setStatusBarColor 55555");
            layout_no_device.setVisibility(View.VISIBLE);
            setStatusBarColor(R.color.color_no_device, true);
        }
    }

    private void getPaofaListByTea(String czId) {
        showProgressDialog(getString(R.string.loading), 500);
        Map<String, String> parames = new HashMap<>();
        parames.put("type", "get_cz_pf_list");
        parames.put("cz_id", czId);
        // Test builds use the second test server. Otherwise the main server URL is used with
        // server2.php swapped for server.php.
        String serverURL = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(serverURL, parames, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                if (resp != null) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        JSONArray array = object.optJSONArray("data");
                        if (array != null) {
                            int size = array.length();
                            // Entries are appended to whatever the list already holds.
                            // updateTeaName is the place that empties it.
                            for (int i = 0; i < size; i++) {
                                JSONObject itemObj = array.optJSONObject(i);
                                String pf_id = itemObj.optString("pf_id");
                                String pf_name = itemObj.optString("pf_name");
                                PaofaInfo info = new PaofaInfo();
                                info.id = pf_id;
                                info.pf = pf_name;
                                // Removes every occurrence of a fixed label word from the method
                                // name before it is shown.
                                info.pf = info.pf.replace("茶密", "");
                                if (paofaInfoList == null) {
                                    paofaInfoList = new ArrayList<>();
                                }
                                paofaInfoList.add(info);
                            }
                            if (paofaInfoList != null && paofaInfoList.size() > 0) {
                                // The response may arrive after the fragment is gone, so the popup
                                // opens only while isDestroyed is false and at least one method
                                // came back.
                                if (!isDestroyed) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPfListPop();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            // The loading dialog is hidden in onComplete rather than in onResponse, and this step
            // is skipped once the fragment is destroyed.
            @Override
            public void onComplete() {
                if (!isDestroyed) {
                    dismissProgressDialog();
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

    private void showPfListPop() {
        // Expects paofaInfoList to be non-null and non-empty; both callers check this first. Items
        // keep list order, so a chosen position indexes the same list in onSelect.
        int size = paofaInfoList.size();
        String[] items = new String[size];
        for (int i = 0; i < size; i++) {
            items[i] = paofaInfoList.get(i).pf;
        }
        // XPopup attach list anchored below iv_pf_more, with no shadow and no animation, using the
        // item_pf_tag3 row layout.
        AttachListPopupView popupView = new XPopup.Builder(getContext())
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.NoAnimation)
                .popupPosition(PopupPosition.Bottom)
                .atView(iv_pf_more)
                .asAttachList(items,
                        null,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                ViseLog.e("click " + text);
                                // Choosing a method sends a brew, which needs a connected device.
                                // Without one, a toast is shown and nothing is sent.
                                if (!application.bleDevice.isConnected()) {
                                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                                    return;
                                }

                                // Re-checks the list, because updateTeaName may have set it to
                                // null while the popup was open.
                                if (paofaInfoList != null) {
                                    if (paofaInfoList.size() > position) {
                                        getPaofaInfo(paofaInfoList.get(position).id);
                                    }
                                }
                            }
                        }, 0, R.layout.item_pf_tag3);
        if (!isDestroyed) {
            popupView.show();
        }

        // Posted so the popup's content view exists before its look is changed: the background
        // turns black, and the elevation is set to 0 from API 21 on.
        tv_paofa.post(new Runnable() {
            @Override
            public void run() {
                View v = popupView.getPopupContentView();
                v.setBackgroundColor(Color.BLACK);
                //API 21以下不支持原生阴影效果
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && v != null) {
                    v.setElevation(0);
                }
                // The list's RecyclerView is a private field of the popup, read by reflection. Its
                // last item decoration is removed.
                VerticalRecyclerView recyclerView = getVerticalRecyclerView(popupView);
                if (recyclerView != null) {
                    int count = recyclerView.getItemDecorationCount();
                    recyclerView.removeItemDecorationAt(count - 1);
                }
            }
        });
    }

    private void setUpViews() {
        // Picks which device picture to show for the current device type. It points brewGifLayout
        // and waveAnimationView at that picture's views, which every later brewing animation and
        // status drawer uses. All three pictures start with their wave and gif hidden.
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        DynamicWave teaCupDynamicwaveTeawave = findViewById(R.id.tea_cub_dynamicwave);
        LinearLayout teaCubGif = findViewById(R.id.tea_cub_gif);
        teaCupDynamicwaveTeawave.setVisibility(View.INVISIBLE);
        teaCupDynamicwaveTeawave.setWaveColor(0x68FFFFFF);
        teaCubGif.setVisibility(View.INVISIBLE);
        teaCupDynamicwaveTeawave.setWaveHeight(0.7f);

        DynamicWave teaPotWave = findViewById(R.id.tea_cub_dynamicwave_2);
        teaPotWave.setWaveColor(0x68FFFFFF);
        LinearLayout teaPotGif = findViewById(R.id.tea_pot_gif);
        teaPotWave.setVisibility(View.INVISIBLE);
        teaPotGif.setVisibility(View.INVISIBLE);
        teaPotWave.setWaveHeight(0.6f);

        DynamicWave teaNewCubWave = findViewById(R.id.tea_new_cub_dynamicwave);
        teaNewCubWave.setWaveColor(0x68FFFFFF);
        LinearLayout teaNewCubGif = findViewById(R.id.tea_new_cub_gif);
        teaNewCubWave.setVisibility(View.INVISIBLE);
        teaNewCubGif.setVisibility(View.INVISIBLE);

        layout_mode = findViewById(R.id.layout_mode);
        layout_mode.setVisibility(View.INVISIBLE);

        // The three teapot types share the teapot picture and its wave.
        if (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
            layout_cup.setVisibility(View.INVISIBLE);
            layout_nova.setVisibility(View.INVISIBLE);
            layout_teapot.setVisibility(View.VISIBLE);
            brewGifLayout = teaPotGif;
            waveAnimationView = teaPotWave;
            teaPotWave.setCycleFactorW(2);
        } else if (deviceType == DeviceType.T_Cup) {
            layout_teapot.setVisibility(View.INVISIBLE);
            layout_nova.setVisibility(View.INVISIBLE);
            layout_cup.setVisibility(View.VISIBLE);
            brewGifLayout = teaCubGif;
            waveAnimationView = teaCupDynamicwaveTeawave;
            teaCupDynamicwaveTeawave.setCycleFactorW(2);
        } else if (deviceType == DeviceType.T_Nova) {
            layout_teapot.setVisibility(View.INVISIBLE);
            layout_cup.setVisibility(View.INVISIBLE);
            layout_nova.setVisibility(View.VISIBLE);
            brewGifLayout = teaNewCubGif;
            waveAnimationView = teaNewCubWave;
            teaNewCubWave.setCycleFactorW(2);
            int color = getResources().getColor(R.color.main_new_cup);
            view_nova_cover_1.setBackgroundColor(color);
            view_nova_cover_2.setBackgroundColor(color);
            view_nova_cover_3.setBackgroundColor(color);
            view_nova_cover_4.setBackgroundColor(color);
            shape_new_cup.setImageResource(R.drawable.shape_new_cup);
        } else if (deviceType == DeviceType.T_SpaceWalk) {
            layout_teapot.setVisibility(View.INVISIBLE);
            layout_cup.setVisibility(View.INVISIBLE);
            layout_nova.setVisibility(View.VISIBLE);
            brewGifLayout = teaNewCubGif;
            waveAnimationView = teaNewCubWave;
            teaNewCubWave.setCycleFactorW(2);
            int color = getResources().getColor(R.color.main_space_walk);
            view_nova_cover_1.setBackgroundColor(color);
            view_nova_cover_2.setBackgroundColor(color);
            view_nova_cover_3.setBackgroundColor(color);
            view_nova_cover_4.setBackgroundColor(color);
            shape_new_cup.setImageResource(R.drawable.shape_spacewalk);
        }
        // Resets the cup rotation before every panel is redrawn from the device fields. The
        // status-bar colour and unread count are refreshed last.
        stopBrewingAnimation();
        updateTeaName();
        updateDeviceUI();
        updateTeaStatus();
        updateTeaCount();
        updateBattery();
        setBackgroundColorByDeviceId();
        ViseLog.e("----- setStatusBarColor 66666");
        setStatusBarColor(getColorResIdByDeviceId(), true);
        getUnReadMsgFromServer();
    }

    public void afterInitView() {
        LogUtils.e("--- Home afterInitView");
        // Already connected, so the searching dialog is marked as shown and no later path pops it
        // up.
        if (application != null && application.bleDevice != null && application.bleDevice.isConnected()) {//已经连接设备了
            LogUtils.e("---  hasShowSearchingDeviceDialog true 1111");
            hasShowSearchingDeviceDialog = true;
        } else {
            // Waits 300 ms. With a saved device id, the flag is reset and either the searching
            // dialog opens (network, Bluetooth and location all ready) or the app-state dialog
            // does. With no device, the flag is set so neither search nor dialog starts.
            layout_teapot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyUtils.isValidString(mySharedPreferences.getuserDeviceId())) {
                        hasShowSearchingDeviceDialog = false;
                        LogUtils.e("--- AppStateMonitor.getInstance -----:" + AppStateMonitor.getInstance(getContext()));
                        if (AppStateMonitor.getInstance(getContext()).isAllReady()) {
                            ViseLog.e("--- showSearchingDialog aaaaa");
                            showSearchingDialog();
                        } else {
                            LogUtils.e("----- appStateDialog:" + appStateDialog);
                            showAppStateDialog();
                        }
                    } else {//无设备
                        LogUtils.e("---  hasShowSearchingDeviceDialog true 2222");
                        hasShowSearchingDeviceDialog = true;
                    }
                }
            }, 300);
        }
        // From here on onNetworkStateChanged, onBluetoothStateChanged and onLocationServiceChanged
        // call back into this fragment.
        AppStateMonitor.getInstance(getContext()).addStateCallback(this);
        if (mySharedPreferences.getNeedAITip()) {
            showAITipDialog();
        }
    }

    private void updateModeLayoutProgram() {
        // Hidden unless the active device type supports modes. T_Master needs firmware at
        // MConfig.LearningModeVersion_Teapot or above; T_Master_Pro, T_Master_2_3, T_Nova and
        // T_SpaceWalk always show it; any other type never does.
        layout_mode.setVisibility(View.INVISIBLE);
        DeviceType deviceType = application.bleDevice.getDeviceType();
        if (deviceType == DeviceType.T_Master) {
            // deviceVersion is parsed as a float, so it must hold a numeric string. If the
            // threshold were 2.0, version "2.1" would show the layout and "1.9" would keep it
            // hidden.
            if (Float.parseFloat(application.bleDevice.deviceVersion) >= MConfig.LearningModeVersion_Teapot) {
                layout_mode.setVisibility(View.VISIBLE);
            }
        } else if (deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
            layout_mode.setVisibility(View.VISIBLE);
        } else if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            layout_mode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry for starting a new search. It does nothing while the dialog is already showing.
     * Otherwise it clears the shown flag so showSearchingDialog goes ahead, then asks the service
     * to scan.
     */
    public void reSearchDevice() {
        if (searchingDeviceDialog != null && searchingDeviceDialog.isShowing()) {
            return;
        }
        hasShowSearchingDeviceDialog = false;
        ViseLog.e("--- showSearchingDialog cccccc");
        showSearchingDialog();
        if (application != null) {
            if (application.mainService != null) {
                application.mainService.startScanDevice();
            }
        }
    }

    /**
     * Creates the menu once and reuses it. Its rows report clicks to this fragment's onClick,
     * which is why menu row ids appear in that switch.
     */
    private void showMenu(View view) {
        if (menuView == null) {
            menuView = new MenuView(getContext(), this);
        }
        menuView.showBelow(view);
    }

    private void dismissMenu() {
        if (menuView != null) {
            if (menuView.isShowing()) {
                menuView.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                showMenu(v);
                break;
            // Menu rows close the menu before leaving the screen; the plain screen buttons have no
            // menu to close.
            case R.id.layout_device_manager:
                dismissMenu();
                startActivity(new Intent(getContext(), DeviceManagerActivity.class));
                break;
            case R.id.layout_msg:
                dismissMenu();
                startActivity(new Intent(getContext(), NotificationActivity.class));
                break;
            case R.id.layout_mode:
                showModeDialog();
                break;
            case R.id.layout_scanTeaAction:
                dismissMenu();
                startActivity(new Intent(getContext(), ScanTeaQrCodeActivity.class));
                break;
            case R.id.layout_suggestionAction:
                dismissMenu();
                startActivity(new Intent(getContext(), SuggestonStartActivity.class));
                break;
            case R.id.layout_controlAction:
                dismissMenu();
                // The control board belongs to the attached MainActivity, which can be null once
                // the fragment is detached.
                MainActivity mainActivity = getAttachActivity();
                LogUtils.e(" mainActivity:" + mainActivity);
                if (mainActivity != null) {
                    mainActivity.showControlBoard();
                }
                break;
            case R.id.layout_rank:
                dismissMenu();
                Intent intent = new Intent(getContext(), RankActivity.class);
                // Tells RankActivity it was opened from home.
                intent.putExtra("FromHome", true);
                startActivity(intent);
                break;
            // The five quick-brew buttons share one path: the tag, a tea name, goes to fastTea.
            case R.id.tv_fast_1:
                fastTea(((TextView) v).getTag().toString());
                break;
            case R.id.tv_fast_2:
                fastTea(((TextView) v).getTag().toString());
                break;
            case R.id.tv_fast_3:
                fastTea(((TextView) v).getTag().toString());
                break;
            case R.id.tv_fast_4:
                fastTea(((TextView) v).getTag().toString());
                break;
            case R.id.tv_fast_5:
                fastTea(((TextView) v).getTag().toString());
                break;
            case R.id.tv_fast_more:
                startActivity(new Intent(getContext(), ManageTeaActivity.class));
                break;
            case R.id.layout_add_device:
                startActivity(new Intent(getActivity(), SearchDeviceActivity.class));
                break;
            case R.id.btn_buy:
                // Opens the shop page in the in-app web view, with the buy string as its title.
                Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                intent2.putExtra("url", "https://mall.example/store.html");
                intent2.putExtra("title", getString(R.string.buy));
                startActivity(intent2);
                break;
            case R.id.layout_battery: {
                // A manual battery read requires state 2, which updateDeviceUI shows as connected,
                // and no read already pending.
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                if (!canReadBattery) {
                    return;
                }
                canReadBattery = false;
                if (batteryProgress == null) {
                    batteryProgress = new MyProgressDialog(getContext(), getString(R.string.loading), -1);
                }
                batteryProgress.show();
                // All three outcomes re-arm canReadBattery and close the loading dialog on the UI
                // thread. Only success stores the level and redraws the icon.
                application.bleDevice.sendQueryBatteryCmd(new BatteryCallBack() {
                    @Override
                    public void onSuccess(int battery) {
                        HomeFragment.this.application.bleDevice.battery = battery;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                application.addLog("查询到电量：" + battery);
                                canReadBattery = true;
                                if (batteryProgress != null) {
                                    batteryProgress.dismiss();
                                }
                                batteryProgress = null;
                                updateBattery();
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                canReadBattery = true;
                                if (batteryProgress != null) {
                                    batteryProgress.dismiss();
                                }
                                batteryProgress = null;
                            }
                        });
                    }

                    @Override
                    public void onOverTime() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                canReadBattery = true;
                                if (batteryProgress != null) {
                                    batteryProgress.dismiss();
                                }
                                batteryProgress = null;
                            }
                        });
                    }
                });
                // The charging state is queried alongside the level and does not touch
                // canReadBattery or the loading dialog.
                application.bleDevice.sendQueryBatteryStateCmd(new BatteryStateCallBack() {
                    @Override
                    public void onSuccess(int state) {
                        application.bleDevice.batteryState = state;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String stateText;
                                switch (state) {
                                    case 0:
                                        stateText = "未充电";
                                        break;
                                    case 1:
                                        stateText = "充电中";
                                        break;
                                    case 2:
                                        stateText = "充电满";
                                        break;
                                    default:
                                        stateText = "";
                                        break;
                                }
                                application.addLog("查询到充电状态：" + state + " " + stateText);
                                updateBattery();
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
            break;
            case R.id.tv_connect_failed:
                // Retry after a failed connection. It runs only when a device id is saved, and
                // clears the flag so the searching dialog can open again.
                if (!MyUtils.isValidString(getDeviceId())) return;
                hasShowSearchingDeviceDialog = false;
                ViseLog.e("--- showSearchingDialog  false ddddd");
                showSearchingDialog();
                application.mainService.startScanDevice();
                break;
            case R.id.layout_select_tea:
                startActivity(new Intent(getContext(), SelectTeaActivity.class));
                break;
            case R.id.tv_tea_name:
                if (!application.bleDevice.isConnected()) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                getPaofaInfo("" + application.bleDevice.paofaId);
                break;
            case R.id.tv_paofa:
                // Runs only for a known method id above 0. A cached method list is shown straight
                // away; otherwise the list is fetched using the current tea's id from
                // paofaDetailInfo.
                if (application.bleDevice.paofaId > 0) {
                    if (paofaInfoList != null && paofaInfoList.size() > 0) {
                        showPfListPop();
                    } else {
                        getPaofaListByTea(application.bleDevice.paofaDetailInfo.cz_id);
                    }
                }
                break;
            // Test buttons wired to the testCode helpers.
            case R.id.btn_click:
                testCode();
                break;
            case R.id.btn_click1:
                testCode1();
                break;
            case R.id.btn_click2:
                testCode2();
                break;
            case R.id.btn_click3:
                testCode3();
                break;
            case R.id.layout_brew_again:
                if (!application.bleDevice.isConnected()) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                // While the countdown from the previous brew is running, a confirm dialog asks
                // first. Its left button brews again with the current method id; its right button
                // only closes the dialog.
                if (application.paofaCountdownHelper.inCountdownProgress()) {
                    MyDialog dialog = new MyDialog(getContext());
                    dialog.setTitle("");
                    dialog.setContent(getString(R.string.liuqiuping_tea_change_tip));
                    dialog.setLeftButtonText(getString(R.string.warning_sure));
                    dialog.setRightButtonText(getString(R.string.warning_cancel));
                    dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            getPaofaInfo("" + application.bleDevice.paofaId);
                        }
                    });
                    dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    getPaofaInfo("" + application.bleDevice.paofaId);
                }
                break;
            case R.id.btn_new_tip:
                // Hidden at once. showNewTipDialog also clears the preference, so the button stays
                // hidden after a restart.
                btn_new_tip.setVisibility(View.INVISIBLE);
                showNewTipDialog();
                break;
            case R.id.image_paofa_logo:
                // Opens the tea detail page only for a known tea. The old DIY tea name has no
                // detail page and gets a toast instead.
                if (MyUtils.isValidString(application.bleDevice.getTeaName())) {
                    if (application.bleDevice.getTeaName().equals(MConfig.OLD_DIY_TEANAME)) {
                        ToastUtils.showToast(getContext(), getString(R.string.old_tea_no_detail), 2000);
                        return;
                    }
                    Intent intent1 = new Intent(getContext(), TealeafDetailActivity.class);
                    intent1.putExtra(TealeafDetailActivity.EXTRA_cz_id, application.bleDevice.paofaDetailInfo.cz_id);
                    intent1.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    startActivity(intent1);
                    getAttachActivity().overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
                }
                break;
        }
    }

    /**
     * Sends brewing method paofaId to the device through BrewHelper and reports the outcome. The
     * callback is set before start(). Both callbacks post back to the UI thread before touching
     * views.
     */
    public void getPaofaInfo(String paofaId) {
        showProgressDialog(getString(R.string.loading), 0);
        LogUtils.e("Mira", " getPaofaInfo:" + paofaId);
        BrewHelper brewHelper = new BrewHelper(application, paofaId, false);
        brewHelper.setBrewCallback(new BrewHelper.BrewCallback() {
            @Override
            public void onFailed(int failedCode) {
                LogUtils.e(" startBrew failedCode:" + failedCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each listed failure code closes the loading dialog and shows its own
                        // message. Network and BLE-write failures share the same text.
                        switch (failedCode) {
                            case BrewHelper.FailedCode_BrewCount_Not_In_Range:
                                dismissProgressDialog();
                                getAttachActivity().showDialogToast(false, getString(R.string.paocha_order_error));
                                break;
                            case BrewHelper.FailedCode_NetworkError:
                                dismissProgressDialog();
                                getAttachActivity().showDialogToast(false, getString(R.string.paocha_failed));
                                break;
                            case BrewHelper.FailedCode_BLE_WriteFailed:
                                dismissProgressDialog();
                                getAttachActivity().showDialogToast(false, getString(R.string.paocha_failed));
                                break;
                            case BrewHelper.FailedCode_BLE_Not_Connected:
                                dismissProgressDialog();
                                getAttachActivity().showDialogToast(false, getString(R.string.device_unconnected));
                                break;
                            case BrewHelper.FailedCode_Device_Not_Support_XiCha_Twice:
                                dismissProgressDialog();
                                getAttachActivity().showDialogToast(false, getString(R.string.device_not_support_twice_xicha));
                                break;
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String paofaId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        updateTeaName();
                        new MyToastDialog(getContext()).show(getString(R.string.paocha_success_2));
                        // On T_Nova and T_SpaceWalk, a successful brew also posts the swap-tea
                        // notification.
                        if (application.bleDevice.getDeviceType() == DeviceType.T_Nova || application.bleDevice.getDeviceType() == DeviceType.T_SpaceWalk) {
                            NotificationUtils.notifySwapTea(getContext());
                        }
                    }
                });
            }
        });
        brewHelper.start();
    }

    private void showAppStateDialog() {
        // Needs an attached activity and a bound device. Without a saved device id there is
        // nothing to connect, so no dialog opens.
        if (getAttachActivity() == null) {
            return;
        }

        if (!MyUtils.isValidString(mySharedPreferences.getuserDeviceId())) {//无设备
            return;
        }
        // Replaces any earlier dialog so only one is open at a time.
        if (appStateDialog != null) {
            appStateDialog.dismiss();
            appStateDialog = null;
        }
        appStateDialog = new AppStateDialog(getAttachActivity());
        // When the user closes it and everything is ready, the search continues through allReady.
        appStateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.e("---hasShowSearchingDeviceDialog:" + hasShowSearchingDeviceDialog + " allready:" + AppStateMonitor.getInstance(getAttachActivity()).isAllReady());
                if (AppStateMonitor.getInstance(getAttachActivity()).isAllReady()) {
                    allReady();
                }
            }
        });
        appStateDialog.show();

        // The searching dialog is closed and its timers stopped while the app-state dialog is up.
        dismissSearchingDeviceDialog();
    }

    /**
     * Continues a pending search once network, Bluetooth and location are all ready. It runs only
     * when the dialog has not yet been shown this round and a device is bound.
     */
    private void allReady() {
        if (!hasShowSearchingDeviceDialog && MyUtils.isValidString(mySharedPreferences.getuserDeviceId())) {//有设备
            ViseLog.e("--- showSearchingDialog bbbbb");
            showSearchingDialog();
            // Not yet connected: state 1 is set and announced, so onDeviceStateChangedEvent starts
            // the connecting dots. The service then scans to connect.
            if (application.bleDevice.getDeviceState() != 2) {
                application.bleDevice.setDeviceStatus(1);
                EventBus.getDefault().post(new DeviceStateChangedEvent());
                LogUtils.e("startScanToConnect 111111");
                if (application.mainService != null) {
                    application.mainService.startScanToConnect();
                }
            }
        }
    }

    private void showSearchingDialog() {
        LogUtils.e(" showSearchingDialog  11111 " + hasShowSearchingDeviceDialog);
        // One show per round. Callers that want a new round clear hasShowSearchingDeviceDialog
        // first.
        if (hasShowSearchingDeviceDialog) return;
        if (application != null) {
            if (application.mainService != null) {
                if (application.bleDevice != null) {
                    LogUtils.e(" showSearchingDialog  2222");
                    LogUtils.e(" showSearchingDialog application.bleDevice.state:" + application.bleDevice.getDeviceState() + " isSearchingNew:" + (searchingDeviceDialog != null ? searchingDeviceDialog.isSearchingNew() : false));
                    // State 2 means connected, so there is nothing to search for.
                    if (application.bleDevice.getDeviceState() == 2) {
                        return;
                    }
                    LogUtils.e(" showSearchingDialog  33333");
                    // The dialog is built once and reused. Its click handler below works on the
                    // candidate field bleDevice, not on the active device.
                    if (searchingDeviceDialog == null) {
                        LogUtils.e(" ---- new searchingDeviceDialog ");
                        searchingDeviceDialog = new SearchingDeviceDialog(getAttachActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.btn_sure:
                                        // Confirm on the found device. sendFindDeviceCmd(false) is
                                        // the counterpart of the true sent in onConnected. A
                                        // bonded device becomes the active one through
                                        // changeDevice; any other device moves the dialog to name
                                        // entry.
                                        bleDevice.sendFindDeviceCmd(false, null);
                                        DeviceInfoObj bondedDevice = getBondedDevice(bleDevice.getBluetoothDevice().getAddress());
                                        if (bondedDevice != null) {//已绑定设备，切换到该设备
                                            bleDevice.removeDeviceListener(deviceListener);
                                            LogUtils.e("--- 此设备是已绑定设备");
                                            changeDevice(bondedDevice);
                                        } else {
                                            searchingDeviceDialog.setEditName(bleDevice.getDeviceType());
                                        }
                                        break;
                                    case R.id.btn_change:
                                        // Rejects this candidate. It is taken out of the
                                        // found-device map and removed, so the next
                                        // connectDeviceForeach picks the next device in order.
                                        bleDevice.sendFindDeviceCmd(false, null);
                                        application.mainService.getSearchedDevices().remove(bleDevice.getBluetoothDevice().getAddress());
                                        bleDevice.remove();
                                        if (searchingDeviceDialog.isSearchingNew()) {
                                            searchingDeviceDialog.setSearchingNew();
                                        } else {
                                            searchingDeviceDialog.setSearching();
                                        }
                                        connectDeviceForeach();
                                        break;
                                    case R.id.btn_new:
                                        // Searches for new devices only. Clearing the flag lets
                                        // the nested showSearchingDialog call go through.
                                        hasShowSearchingDeviceDialog = false;
                                        searchingDeviceDialog.setSearchingNew();
                                        showSearchingDialog();
                                        application.mainService.startScanDevice();
                                        break;
                                    case R.id.btn_retry:
                                        LogUtils.e(" ---- btn_retry ");
                                        hasShowSearchingDeviceDialog = false;
                                        searchingDeviceDialog.setSearching();
                                        ViseLog.e("--- showSearchingDialog eeee");
                                        showSearchingDialog();
                                        application.mainService.startScanDevice();
                                        break;
                                    case R.id.btn_complete:
                                        // Binding needs a non-empty alias; otherwise a toast asks
                                        // for one and nothing is sent.
                                        if (!MyUtils.isValidString(searchingDeviceDialog.getDeviceAlias())) {
                                            ToastUtils.showToast(getAttachActivity(), getString(R.string.please_input_device_alias), 2000);
                                            return;
                                        }
                                        bindDevice();
                                        break;
                                    case R.id.btn_exit:
                                        // Exit stops both timers and drops the candidate together
                                        // with its listener.
                                        dismissSearchingDeviceDialog();
                                        cancelConnectOverTimeDelay();
                                        if (bleDevice != null) {
                                            bleDevice.removeDeviceListener(deviceListener);
                                            bleDevice.remove();
                                            bleDevice = null;
                                        }

                                        break;
                                    case R.id.btn_no_device:
                                        dismissSearchingDeviceDialog();
                                        break;
                                }
                            }
                        });
                    }
                    // Each show restarts the round: the search listener is set, the found-device
                    // map is cleared, the dialog opens in new-device or normal search mode, and
                    // the scan-window timer starts.
                    application.mainService.setDeviceSearchingListener(deviceSearchingListener);
                    application.mainService.clearSearchedDevices();
                    searchingDeviceDialog.show();
                    if (searchingDeviceDialog.isSearchingNew()) {
                        searchingDeviceDialog.setSearchingNew();
                    } else {
                        searchingDeviceDialog.setSearching();
                    }
                    LogUtils.e(" ---- startSearchDelay1111 ");
                    startSearchDelay();
                    // Set last, so the early return at the top blocks only later calls, not this
                    // one.
                    hasShowSearchingDeviceDialog = true;
                }
            }
        }
    }

    /**
     * Tap counter for cloudClickAction, set back to 0 by resetRunnable.
     */
    int count = 0;

    /**
     * Runs at the end of the tap window, so counting starts again from zero.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            HomeFragment.this.count = 0;
        }
    };

    /**
     * Hidden log switch. The first tap schedules a reset after 2500 ms, and the tenth tap before
     * that reset turns on MConfig.TEST_LOG and opens LogActivity. For example, ten quick taps open
     * it, while nine taps then a pause start the count again from 0. Taps past ten do nothing
     * until the reset.
     */
    public void cloudClickAction(View view) {
        if (count == 0) {
            view.removeCallbacks(resetRunnable);
            view.postDelayed(resetRunnable, 2500);
        }
        count++;
        LogUtils.e(" cloudClickAction:" + count);
        if (count == 10) {
            MConfig.TEST_LOG = true;
            startActivity(new Intent(getContext(), LogActivity.class));
        }
    }

    /**
     * Runs SearchDeviceDuration after startSearchDelay, when the scan window ends. If devices were
     * found and there is no active connection, it stops listening for more and starts connecting.
     * If none were found, it asks the server for a status message to show in the dialog.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.e(" ---  delayRunnable  size:" + application.mainService.getSearchedDevices().size());
            // If devices were found but the active device is already connected, nothing happens
            // here.
            if (application.mainService.getSearchedDevices().size() > 0) {
                LogUtils.e("--- deviceStatus:" + application.bleDevice.getDeviceState());
                if (!application.bleDevice.isConnected()) {//未连接状态
                    application.mainService.setDeviceSearchingListener(null);
                    connectDeviceForeach();
                }
            } else {//未搜索到设备
                ViseLog.e("----setNoDevice ");
                // Server status reply: rcode 1 with info.status 1 shows the server's message.
                // rcode 1 with any other status, or unparsable JSON, shows the default no-device
                // view. Any other rcode leaves the dialog as it is.
                Map<String, String> parames = new HashMap<>();
                parames.put("type", "get_device_list_status");
                String serverURL = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
                MyHttpUtil.doGet(serverURL, parames, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String resp) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(resp);
                                    int rcode = object.optInt("rcode", 0);
                                    if (rcode == Integer.valueOf(1)) {
                                        JSONObject info = object.optJSONObject("info");
                                        int status = info.optInt("status", 0);
                                        if (status == 1) {//显示服务器返回的消息
                                            String message = info.optString("message");
                                            searchingDeviceDialog.setNoDevice(message);
                                        } else {
                                            searchingDeviceDialog.setNoDevice(null);
                                        }
                                    }
                                } catch (JSONException e) {
                                    searchingDeviceDialog.setNoDevice(null);
                                }
                            }
                        });


                    }

                    @Override
                    public void noNetwork() {
                        searchingDeviceDialog.setNoDevice(null);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        searchingDeviceDialog.setNoDevice(null);
                    }
                });


            }
        }
    };

    /**
     * Cancels first so at most one scan-window timer is pending. layout_nova only serves as the
     * view whose handler runs the timer.
     */
    private void startSearchDelay() {
        LogUtils.e(" ---- cancelSearchDelay  00000");
        cancelSearchDelay();
        layout_nova.postDelayed(delayRunnable, SearchDeviceDuration);
    }

    private void cancelSearchDelay() {
        LogUtils.e(" ---- cancelSearchDelay  1111");
        layout_nova.removeCallbacks(delayRunnable);
    }

    /**
     * Ends a search round. Both timers are cancelled, then the search listener is detached, the
     * found devices are cleared and the dialog closes; these last three steps need mainService.
     */
    private void dismissSearchingDeviceDialog() {
        cancelConnectOverTimeDelay();
        LogUtils.e(" ---- cancelSearchDelay  22222");
        cancelSearchDelay();
        if (application != null) {
            if (application.mainService != null) {
                application.mainService.setDeviceSearchingListener(null);
                application.mainService.clearSearchedDevices();
                if (searchingDeviceDialog != null && searchingDeviceDialog.isShowing()) {
                    searchingDeviceDialog.dismiss();
                }
            }
        }

    }

    private DeviceSearchingListener deviceSearchingListener = new DeviceSearchingListener() {
    };

    /**
     * Picks which found devices to try, using the server's bonded list of up to 50 devices. A
     * new-device search tries the found devices that are not bonded; a normal search tries only
     * the bonded ones. For example, with A, B and C found and B bonded, a new search tries A and C
     * and a normal search tries B.
     */
    private void connectDeviceForeach() {
        LogUtils.e("--- connectDeviceForeach:");
        Map<String, String> parames = new HashMap<>();
        parames.put("type", "getdevicelist");
        parames.put("start", "0");
        parames.put("count", "50");
        MyHttpUtil.doGet(MConfig.server, parames, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                // An empty response ends the round with the no-device view.
                if (!MyUtils.isValidString(resp)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchingDeviceDialog.setNoDevice(null);
                        }
                    });

                    return;
                }
                // Stored for getBondedDevice, which later checks whether a connected candidate is
                // already bonded.
                bondedDeviceList = (new Gson()).fromJson(resp, DeviceListJson.class);
                // Any rcode other than 1 stops here without changing the dialog.
                if (Integer.valueOf(bondedDeviceList.rcode) == 1) {
                    if (searchingDeviceDialog.isSearchingNew()) {
                        List<BLEScanResult> list = new ArrayList<>(application.mainService.getSearchedDevices().values());
                        List<BLEScanResult> sublist = new ArrayList<>();
                        for (DeviceInfoObj info : bondedDeviceList.devicelist) {
                            // Found devices are keyed by upper-case MAC, so the server's MAC is
                            // upper-cased before the lookup.
                            String macUpper = MyUtils.macStringToUpper(info.mac);
                            if (application.mainService.getSearchedDevices().containsKey(macUpper)) {
                                sublist.add(application.mainService.getSearchedDevices().get(macUpper));
                            }
                        }
                        list.removeAll(sublist);
                        // Sorted with BLEScanResultComparetor. doConnectForeach tries the head of
                        // this list, on the UI thread.
                        sortByRssi(list);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doConnectForeach(list);
                            }
                        });
                    } else {
                        List<BLEScanResult> list = new ArrayList<>();
                        for (DeviceInfoObj info : bondedDeviceList.devicelist) {
                            String macUpper = MyUtils.macStringToUpper(info.mac);
                            if (application.mainService.getSearchedDevices().containsKey(macUpper)) {
                                list.add(application.mainService.getSearchedDevices().get(macUpper));
                            }
                        }
                        sortByRssi(list);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doConnectForeach(list);
                            }
                        });
                    }
                }
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchingDeviceDialog.setNoDevice(null);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchingDeviceDialog.setNoDevice(null);
                    }
                });
            }
        });
    }

    /**
     * Sorts in place; the order comes entirely from BLEScanResultComparetor.
     */
    private void sortByRssi(List<BLEScanResult> list) {
        Collections.sort(list, new BLEScanResultComparetor());
    }

    /**
     * Connects the first device of the sorted list as the new candidate. With an empty list, it
     * shows the no-device view after the same server status query that delayRunnable uses.
     */
    private void doConnectForeach(List<BLEScanResult> current) {
        if (current != null && current.size() > 0) {
            LogUtils.e("--- connectDeviceForeach current size:" + current.size());
            BluetoothDevice bluetoothDevice = current.get(0).getBluetoothDevice();
            LogUtils.e(" bluetoothDevice:" + bluetoothDevice.getAddress());
            // Any previous candidate is removed before the next one is created.
            if (bleDevice != null) {
                bleDevice.remove();
                bleDevice.removeDeviceListener(application.mainService);
                bleDevice = null;
            }
            // The new candidate gets deviceListener and starts connecting, and the connect timeout
            // begins. onConnected cancels that timeout.
            bleDevice = new MyDevice(getAttachActivity().getApplicationContext(), bluetoothDevice.getAddress());
            bleDevice.setBluetoothDevice(bluetoothDevice);
            bleDevice.addDeviceListener(deviceListener);
            bleDevice.connect(true);
            startConnectOverTimeDelay();
        } else {
            Map<String, String> parames = new HashMap<>();
            parames.put("type", "get_device_list_status");
            String serverURL = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
            MyHttpUtil.doGet(serverURL, parames, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String resp) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(resp);
                                int rcode = object.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject info = object.optJSONObject("info");
                                    int status = info.optInt("status", 0);
                                    if (status == 1) {//显示服务器返回的消息
                                        String message = info.optString("message");
                                        searchingDeviceDialog.setNoDevice(message);
                                    } else {
                                        searchingDeviceDialog.setNoDevice(null);
                                    }
                                }
                            } catch (JSONException e) {
                                searchingDeviceDialog.setNoDevice(null);
                            }
                        }
                    });


                }

                @Override
                public void noNetwork() {
                    searchingDeviceDialog.setNoDevice(null);
                }

                @Override
                public void onFailure(Exception e) {
                    searchingDeviceDialog.setNoDevice(null);
                }
            });
        }
    }

    /**
     * Restarts the per-candidate timeout, so at most one is pending.
     */
    private void startConnectOverTimeDelay() {
        cancelConnectOverTimeDelay();
        layout_nova.postDelayed(connectOverTimeRunnable, SearchDeviceDuration);
    }

    private void cancelConnectOverTimeDelay() {
        layout_nova.removeCallbacks(connectOverTimeRunnable);
    }

    /**
     * Connect timeout: the candidate is dropped from the found-device map and removed, the dialog
     * goes back to searching, and the list is rebuilt without it. For example, with candidates [A,
     * B], A times out and the next round tries B alone.
     */
    private Runnable connectOverTimeRunnable = new Runnable() {
        @Override
        public void run() {
            application.mainService.getSearchedDevices().remove(bleDevice.getBluetoothDevice().getAddress());
            bleDevice.remove();
            searchingDeviceDialog.setSearching();
            connectDeviceForeach();
        }
    };

    /**
     * Listens on the candidate only. bindDevice, changeDevice and the confirm button detach it
     * before the candidate becomes the active device.
     */
    private OKBLEDeviceListener deviceListener = new OKBLEDeviceListener() {
        @Override
        public void onConnected(String macAddress) {
            // On connection the timeout is cancelled and notifications are enabled. Once the
            // version reply arrives, sendFindDeviceCmd(true) is sent; the confirm and change
            // buttons later send false.
            cancelConnectOverTimeDelay();
            bleDevice.enableNotify();
            bleDevice.sendQueryVersionCmd(new DeviceVersionCallBack() {
                @Override
                public void onSuccess(String version) {
                    bleDevice.sendFindDeviceCmd(true, null);
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onOverTime() {

                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchingDeviceDialog != null) {
                        if (bleDevice != null) {
                            // A bonded candidate ends the search and becomes the active device at
                            // once. An unbonded one shows its type in the dialog and waits for the
                            // user.
                            DeviceInfoObj bondedDevice = getBondedDevice(bleDevice.getBluetoothDevice().getAddress());
                            if (bondedDevice != null) {//已绑定设备，切换到该设备
                                dismissSearchingDeviceDialog();
                                bleDevice.removeDeviceListener(deviceListener);
                                LogUtils.e("--- 此设备是已绑定设备");
                                changeDevice(bondedDevice);
                            } else {
                                searchingDeviceDialog.setDeviceTypeAnimation(bleDevice.getDeviceType());
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDisconnected(String macAddress) {
        }

        @Override
        public void onNotifyOrIndicateComplete(String device_mac_address, String uuid, boolean success, boolean notify) {

        }

        @Override
        public void onReceivedValue(String macAddress, String uuid, byte[] value) {

        }

        @Override
        public void onWriteValue(String macAddress, String uuid, byte[] value, boolean reSend) {

        }

        @Override
        public void onReadValue(String macAddress, String uuid, byte[] value, boolean success) {

        }

        @Override
        public void onReadBattery(String macAddress, int battery) {

        }
    };

    /**
     * Closes an open AI tip dialog when the wake-up event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAIWakedUpEvent(AIWakedUpEvent event) {
        if (aiTipDialog != null && aiTipDialog.isShowing()) {
            aiTipDialog.dismiss();
            aiTipDialog = null;
        }
    }

    /**
     * A target device seen in OAD mode ends the open search round.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanedTargetDeviceInOADModeEvent(ScanedTargetDeviceInOADModeEvent event) {
        if (searchingDeviceDialog != null && searchingDeviceDialog.isShowing()) {
            dismissSearchingDeviceDialog();
        }
    }

    /**
     * State changes redraw the connection area. allReady and onBluetoothStateChanged post this
     * event right after setting a state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateChangedEvent(DeviceStateChangedEvent event) {
        ViseLog.e("------onDeviceStateChangedEvent-------");
        updateDeviceUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueriedTeaNameEvent(QueriedPaofaDetailEvent event) {
        ViseLog.e("------onQueriedTeaNameEvent-------");
        updateTeaName();
    }

    /**
     * A new brewing method redraws the names, closes the force-select dialog if it is open, and
     * asks the countdown helper to check the method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaofaChangedEvent(PaofaChangedEvent event) {
        ViseLog.e("------PaofaChangedEvent-------");
        updateTeaName();
        if (forceSelectTeaDialog != null && forceSelectTeaDialog.isShowing()) {
            forceSelectTeaDialog.dismiss();
        }

        checkPaofa();
    }

    /**
     * Passes the check to the shared countdown helper, the same helper the brew-again button
     * consults.
     */
    private void checkPaofa() {
        application.paofaCountdownHelper.checkPaofa();
    }

    /**
     * Opens the force-select dialog, replacing any earlier one, each time the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedForceSelectTeaEvent(NeedForceSelectTeaEvent event) {
        ViseLog.e("------NeedForceSelectTeaEvent-------");
        showNeedForceSelectTeaDialog();
    }

    /**
     * Battery and tea-status events redraw only while connected (state 2).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedBatteryEvent(ReceivedBatteryEvent event) {
        ViseLog.e("------ReceivedBatteryEvent-------");
        if (application.bleDevice.getDeviceState() == 2) {
            updateBattery();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedTeaStatusEvent(ReceivedTeaStatusEvent event) {
        ViseLog.e("------ReceivedTeaStatusEvent-------");
        if (application.bleDevice.getDeviceState() == 2) {
            updateTeaStatus();
            updateTeaCount();
        }
    }

    /**
     * Binding or switching a device posts this event. The empty layout is hidden, and the device
     * picture and all panels are rebuilt for the new device type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDeviceEvent(ChangeDeviceEvent event) {
        ViseLog.e("------ChangeDeviceEvent-------");
        layout_no_device.setVisibility(View.GONE);
        setUpViews();
    }

    /**
     * A push refreshes the unread count and menu dot from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPushNotificationEvent(GetPushNotificationEvent event) {
        ViseLog.e("------GetPushNotificationEvent-------");
        getUnReadMsgFromServer();
    }

    /**
     * The full-state reply redraws the battery and runs the nova-style tea status drawer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceAllStateEvent(GetDeviceAllStateEvent event) {
        ViseLog.e("------GetDeviceAllStateEvent-------");
        updateBattery();
        updateTeaStatusEA();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceModeEvent(GetDeviceModeEvent event) {
        ViseLog.e("------GetDeviceModeEvent-------");
        updatedDeviceModeUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTeaCountEvent(GetTeaCountEvent event) {
        ViseLog.e("------GetTeaCountEvent-------");
        updateTeaCount();
    }

    /**
     * For T_Nova and T_SpaceWalk the label follows deviceMode: 0 shows mode_0, 1 shows mode_1, 2
     * shows mode_3, and anything else mode_1. The teapot types always show mode_1. The mode
     * layout's visibility is decided first.
     */
    private void updatedDeviceModeUI() {
        updateModeLayoutProgram();
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            int mode = application.bleDevice.deviceMode;
            switch (mode) {
                case 0:
                    tv_mode.setText(R.string.mode_0);
                    break;
                case 1:
                    tv_mode.setText(R.string.mode_1);
                    break;
                case 2:
                    tv_mode.setText(R.string.mode_3);
                    break;
                default:
                    tv_mode.setText(R.string.mode_1);
                    break;
            }
        } else if (deviceType == DeviceType.T_Master || deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
            tv_mode.setText(R.string.mode_1);
        }
    }

    /**
     * Redraws the connection area from getDeviceState(). State 0 hides the status text; 1 dims the
     * area and starts the connecting dots; 2 shows connected and redraws every panel; 5 dims
     * further, stops the brewing visuals and shows connecting; 6 shows disconnected with the retry
     * text. Other values change nothing.
     */
    private void updateDeviceUI() {
        int deviceStatus = application.bleDevice.getDeviceState();
        ViseLog.e("updateDeviceUI deviceStatus:%d", deviceStatus);
        switch (deviceStatus) {
            case 0:
                tv_tea_status.setVisibility(View.INVISIBLE);
                break;
            // Connecting: the tea name shows the syncing text until updateTeaName gets real names.
            case 1:
                layout_device.setAlpha(0.6f);
                tv_tea_name.setText(R.string.syncing);
                autoSizeTextView(tv_tea_name);
                tv_connect_failed.setVisibility(View.GONE);
                tv_tea_status.setVisibility(View.INVISIBLE);
                startConnectingAnimation();
                break;
            case 2:
                // Connected: full opacity and the connected text, then every panel is redrawn from
                // the device and the dots stop.
                tv_connect_failed.setVisibility(View.GONE);
                layout_device.setAlpha(1);
                tv_device_status.setVisibility(View.VISIBLE);
                tv_device_status.setText(R.string.device_connected);
                tv_device_status.setTextColor(getResources().getColor(R.color.white));
                updateTeaName();
                updateTeaCount();
                updateTeaStatus();
                stopConnectingAnimation();
                updateBattery();
                // If the searching dialog exists when the device connects, a leftover candidate
                // that is not the active device is dropped and the round ends.
                if (searchingDeviceDialog != null) {
                    if (bleDevice != null) {
                        if (bleDevice != application.bleDevice) {
                            bleDevice.removeDeviceListener(deviceListener);
                            bleDevice.remove();
                            LogUtils.e("---  bleDevice置空");
                            bleDevice = null;
                        }
                    }
                    dismissSearchingDeviceDialog();
                }
                break;
            case 5:
                // State 5 dims to 0.3, hides the mode entry and stops every brewing visual while
                // the dots run.
                layout_device.setAlpha(0.3f);
                tv_connect_failed.setVisibility(View.GONE);
                layout_mode.setVisibility(View.INVISIBLE);
                brewGifLayout.clearAnimation();
                brewGifLayout.setVisibility(View.INVISIBLE);
                DeviceType deviceType = App.getInstance().getCurrentDeviceType();
                // The nova picture's empty cup stays visible while the brewing views are hidden.
                if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
                    shape_new_cup.setVisibility(View.VISIBLE);
                }
                waveAnimationView.clearAnimation();
                waveAnimationView.setVisibility(View.INVISIBLE);
                line_light.clearAnimation();
                line_light.setVisibility(View.INVISIBLE);
                stopBrewingAnimation();
                tv_tea_name.setText(R.string.syncing);
                autoSizeTextView(tv_tea_name);
                startConnectingAnimation();
                // States 5 and 6 both reset batteryState to 0 before redrawing, so the charging
                // flash stops.
                application.bleDevice.batteryState = 0;
                updateBattery();
                break;
            case 6:
                // State 6 shows the retry text and a faded disconnected label. The brewing visuals
                // and the dots stop.
                tv_connect_failed.setVisibility(View.VISIBLE);
                layout_device.setAlpha(0.6f);
                tv_device_status.setVisibility(View.VISIBLE);
                tv_device_status.setTextColor(getResources().getColor(R.color.white_alpha60));
                tv_device_status.setText(R.string.device_unconnected);
                brewGifLayout.clearAnimation();
                brewGifLayout.setVisibility(View.INVISIBLE);
                DeviceType deviceType1 = App.getInstance().getCurrentDeviceType();
                if (deviceType1 == DeviceType.T_Nova || deviceType1 == DeviceType.T_SpaceWalk) {
                    shape_new_cup.setVisibility(View.VISIBLE);
                }
                waveAnimationView.clearAnimation();
                waveAnimationView.setVisibility(View.INVISIBLE);
                line_light.clearAnimation();
                line_light.setVisibility(View.INVISIBLE);
                stopBrewingAnimation();
                tv_tea_name.setText(R.string.syncing);
                autoSizeTextView(tv_tea_name);
                stopConnectingAnimation();
                application.bleDevice.batteryState = 0;
                updateBattery();
                break;
        }
    }

    /**
     * Fills the tea name, brewing method, brand, picture and the two detail texts from
     * application.bleDevice, in Chinese or English by device language. A missing tea name shows
     * the syncing text; a missing brand shows the default label.
     */
    private void updateTeaName() {
        String teaName;
        if (MyUtils.isChineseLanguage(getContext())) {
            teaName = application.bleDevice.getTeaName();
        } else {
            teaName = application.bleDevice.getTeaName_en();
        }
        LogUtils.e("--- updateTeaName teaname:" + teaName);
        if (MyUtils.isValidString(teaName)) {
            tv_tea_name.setText(teaName);
        } else {
            tv_tea_name.setText(R.string.syncing);
        }
        autoSizeTextView(tv_tea_name);
        String paofa;
        if (MyUtils.isChineseLanguage(getContext())) {
            paofa = application.bleDevice.getPfName();
        } else {
            paofa = application.bleDevice.getPfName_en();
        }
        LogUtils.e("--- updateTeaName paofa:" + paofa);
        // A known method shows the method arrow and sets the cached method list to null, so it is
        // fetched again for the new tea on the next tap.
        if (MyUtils.isValidString(paofa)) {
            tv_paofa.setText(paofa);
            iv_pf_more.setVisibility(View.VISIBLE);
            if (paofaInfoList != null) {
                paofaInfoList.clear();
                paofaInfoList = null;
            }
            // Delayed by 1 ms so the guide check runs after this redraw. The guide starts only
            // while it has not yet been shown and home is visible.
            layout_brew_again.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mySharedPreferences.getNewGuideShown() && application.homeVisible) {
                        startNewGuide();
                    }
                }
            }, 1);
        } else {
            iv_pf_more.setVisibility(View.GONE);
            tv_paofa.setText("");
        }
        String brand;
        if (MyUtils.isChineseLanguage(getContext())) {
            brand = application.bleDevice.getBrand();
        } else {
            brand = application.bleDevice.getBrand_en();
        }
        if (MyUtils.isValidString(brand)) {
            tv_brand.setText(brand);
        } else {
            tv_brand.setText(R.string.you_are_drinking);
        }
        // Glide loads the method picture cropped to a circle.
        Glide.with(this)
                .load(application.bleDevice.getPaofaImageURL())
                .apply(RequestOptions.circleCropTransform())
                .into(image_paofa_logo);
        tv_tcl.setText(application.bleDevice.getTcl());
        tv_wd.setText(application.bleDevice.getWd());
    }

    ImageView iv_pf_more;
    ImageView btn_new_tip;
    /**
     * 0 means not measured yet; autoSizeTextView sets it once.
     */
    float maxWidth = 0;

    /**
     * Shrinks the text until it fits the space left beside the two buttons. The width goes back to
     * wrap_content first; after layout, the slot width is measured once and kept in maxWidth. For
     * example, a 1000 px row with buttons of 200 px and 150 px gives maxWidth 650. Each pass
     * lowers the size by 0.2 dp from 22 and measures again. Once the size would reach 18 dp or
     * less, it stays at 18 dp and the view width is set to maxWidth.
     */
    private void autoSizeTextView(TextView textView) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(params);
        View layout_teaname = findViewById(R.id.layout_teaname);
        View layout_select_tea = findViewById(R.id.layout_select_tea);
        View layout_brew_again = findViewById(R.id.layout_brew_again);
        layout_teaname.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("layout_teaname width:" + layout_teaname.getWidth() + " layout_select_tea:" + layout_select_tea.getWidth());
                if (maxWidth == 0) {
                    maxWidth = layout_teaname.getWidth() - layout_select_tea.getWidth() - layout_brew_again.getWidth();
                }
                float originalSize = 22;
                float currentSize = originalSize;
                String text = textView.getText().toString();
                // measureText uses the paint's current size, which each setTextSize call updates,
                // so every pass measures at the new size.
                while (textView.getPaint().measureText(text) > maxWidth) {
                    currentSize -= 0.2f;
                    if (currentSize <= 18) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);//保底
                        //最后固定宽度
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                        params.width = (int) maxWidth;
                        textView.setLayoutParams(params);
                        break;
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentSize);
                    }
                }
            }
        });
    }

    /**
     * Picks a status drawer by device type. T_Nova and T_SpaceWalk use updateTeaStatusEA, T_Cup
     * uses updateTeaStatusCA, and every other type is drawn here from nullCup, xicha, teaStatus
     * and teaCount, with a TeaStatusChangedEvent posted for each state found. For example, nullCup
     * 0, xicha 0, teaStatus 0 and teaCount 3 post Water, then Ready, and show the ready text.
     */
    private void updateTeaStatus() {
        LogUtils.e(" ---updateTeaStatus()---");
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            updateTeaStatusEA();
        } else if (deviceType == DeviceType.T_Cup) {
            updateTeaStatusCA();
        } else {
            tv_tea_status.setVisibility(View.VISIBLE);
            tv_tea_status.setText("");
            line_light.setVisibility(View.INVISIBLE);
            line_light.clearAnimation();
            if (application.bleDevice.nullCup == 1) {//无杯
                waveAnimationView.setVisibility(View.INVISIBLE);
                EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_NoWater));
            } else if (application.bleDevice.nullCup == 0) {//有杯
                waveAnimationView.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Water));
            }
            if (application.bleDevice.xicha == 1) {//洗茶中
                tv_tea_status.setText(getString(R.string.paocha_state_xicha));
                EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_XiCha));
            } else {//非洗茶中
                if (application.bleDevice.teaStatus == 1) {//冲泡中
                    brewGifLayout.setVisibility(View.VISIBLE);
                    waveAnimationView.setVisibility(View.VISIBLE);
                } else {
                    brewGifLayout.setVisibility(View.INVISIBLE);
                    waveAnimationView.setVisibility(View.INVISIBLE);
                }
                if (application.bleDevice.teaStatus == 1) {//冲泡中
                    // With teaStatus already 1, this passes only for a non-zero teaCount, so a
                    // brew at count 0 leaves the status text empty.
                    if (application.bleDevice.teaCount != 0 || application.bleDevice.teaStatus != 1) {
                        EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Brewing));
                        tv_tea_status.setText(getString(R.string.paocha_state_paochaing));
                    }
                } else if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0) {//正常状态
                    // The ready text and event need at least one brewed cup. The wave is shown
                    // either way.
                    if (application.bleDevice.teaCount > 0) {
                        tv_tea_status.setText(getString(R.string.paocha_state_fine));
                        EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Ready));
                    }
                    waveAnimationView.setVisibility(View.VISIBLE);
                } else {//初始状态
                    line_light.clearAnimation();
                    line_light.setVisibility(View.INVISIBLE);
                    tv_tea_status.setText("");
                }
            }
        }
    }

    /**
     * Cup variant. Washing is not a separate flag here but a brew at teaCount 0, and the light
     * line shows during any brew. For example, teaStatus 1 with teaCount 0 shows washing, and with
     * teaCount 2 shows brewing. A brew shows the gif and wave; otherwise they are hidden.
     */
    public void updateTeaStatusCA() {
        tv_tea_status.setVisibility(View.VISIBLE);
        tv_tea_status.setText("");
        if (application.bleDevice.nullCup == 1) {//无杯
            waveAnimationView.setVisibility(View.INVISIBLE);
            EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_NoWater));
        } else if (application.bleDevice.nullCup == 0) {//有杯
            waveAnimationView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Water));
        }
        if (application.bleDevice.teaStatus == 1) {//冲泡中
            brewGifLayout.setVisibility(View.VISIBLE);
            waveAnimationView.setVisibility(View.VISIBLE);
        } else {
            brewGifLayout.setVisibility(View.INVISIBLE);
            waveAnimationView.setVisibility(View.INVISIBLE);
        }
        if (application.bleDevice.teaStatus == 1) {//冲泡中
            line_light.setVisibility(View.VISIBLE);
            if (application.bleDevice.teaCount == 0 && application.bleDevice.teaStatus == 1) {//洗茶中
                tv_tea_status.setText(getString(R.string.paocha_state_xicha));
                EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_XiCha));
            } else {
                tv_tea_status.setText(getString(R.string.paocha_state_paochaing));
                EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Brewing));
            }
        } else if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0) {//正常状态
            if (application.bleDevice.teaCount > 0) {
                tv_tea_status.setText(getString(R.string.paocha_state_fine));
                EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Ready));
            }
            waveAnimationView.setVisibility(View.VISIBLE);
        } else {//初始状态
            tv_tea_status.setText("");
        }
    }

    /**
     * Nova-style drawer. It first stops every animation and hides the brewing views, then picks
     * text, event and animation from teaStatus and teaStatus_sub. With teaStatus 1, sub 1 is
     * washing, 2 is ready and 4 is brewing with startBrewingAnimation. With teaStatus 0, sub 1 is
     * washing, 2 is ready only if teaCount is above 0, and 4 leaves the text empty. Any other
     * teaStatus leaves the text as it was.
     */
    public void updateTeaStatusEA() {
        LogUtils.e(" ---updateTeaStatusEA()---");
        tv_tea_status.setVisibility(View.VISIBLE);
        shape_new_cup.setVisibility(View.VISIBLE);
        waveAnimationView.clearAnimation();
        brewGifLayout.clearAnimation();
        line_light.clearAnimation();
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
        if (myYAnimation != null) {
            myYAnimation.cancel();
        }
        waveAnimationView.setVisibility(View.INVISIBLE);
        brewGifLayout.setVisibility(View.INVISIBLE);
        line_light.setVisibility(View.INVISIBLE);
        LogUtils.e("teaStatus:" + application.bleDevice.teaStatus);
        application.addLog("---updateTeaStatusEA() teaStatus:" + application.bleDevice.teaStatus + " teaStatus_sub:" + application.bleDevice.teaStatus_sub);
        if (application.bleDevice.teaStatus == 0) {
            stopBrewingAnimation();
            tv_tea_status.setText("");
            switch (application.bleDevice.teaStatus_sub) {
                case 1:
                    stopBrewingAnimation();
                    tv_tea_status.setText(getString(R.string.paocha_state_xicha));
                    EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_XiCha));
                    break;
                case 2:
                    if (application.bleDevice.teaCount > 0) {
                        tv_tea_status.setText(getString(R.string.paocha_state_fine));
                        EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Ready));
                    }
                    break;
                case 4:
                    break;
                default:
                    tv_tea_status.setText("");
                    break;
            }
        } else if (application.bleDevice.teaStatus == 1) {
            switch (application.bleDevice.teaStatus_sub) {
                case 1:
                    stopBrewingAnimation();
                    tv_tea_status.setText(getString(R.string.paocha_state_xicha));
                    EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_XiCha));
                    break;
                case 2:
                    tv_tea_status.setText(getString(R.string.paocha_state_fine));
                    stopBrewingAnimation();
                    EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Ready));
                    break;
                case 4:
                    EventBus.getDefault().post(new TeaStatusChangedEvent(TeaStatusChangedEvent.TeaStatus.TeaStatus_Brewing));
                    tv_tea_status.setText(getString(R.string.paocha_state_paochaing));
                    startBrewingAnimation();
                    break;
                default:
                    stopBrewingAnimation();
                    tv_tea_status.setText("");
                    break;
            }
        }
    }

    private void startShakeAnimation() {
        Animation mShakeAnimation = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.8f);
        mShakeAnimation.setDuration(30L);
        mShakeAnimation.setRepeatMode(Animation.REVERSE);
        mShakeAnimation.setRepeatCount(30);
        layout_nova.startAnimation(mShakeAnimation);
        mShakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                line_light.clearAnimation();
                line_light.setVisibility(View.INVISIBLE);
                shape_new_cup.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Cancels the tilt and turns the cup back from its current angle to 0 over one second. The
     * return animator is made once with no values and gets new start and end values on each call,
     * for example from 180 to 0 after a full tilt or from 90 to 0 after a tilt cut short. The
     * light line's flip and sweep stop too.
     */
    private void stopBrewingAnimation() {
        if (brewingAnimator != null) {
            // If the tilt is running, cancel() also ends it, so its onAnimationEnd calls
            // showWaterAnimation. That method returns early unless teaStatus is 1 and teaCount is
            // above 0.
            brewingAnimator.cancel();
        }
        if (stopBrewingAnimator == null) {
            stopBrewingAnimator = ValueAnimator.ofInt();
            stopBrewingAnimator.setDuration(1000);
            stopBrewingAnimator.setRepeatCount(0);
            stopBrewingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    shape_new_cup.setRotation(value);
                }
            });
        }
        stopBrewingAnimator.setIntValues((int) shape_new_cup.getRotation(), 0);
        stopBrewingAnimator.start();

        line_light.clearAnimation();
        if (myYAnimation != null) {
            myYAnimation.cancel();
        }
        if (translateAnimator != null) {
            translateAnimator.cancel();
        }
    }

    /**
     * Tilts the cup from 0 to 180 degrees over one second; when the tilt ends, showWaterAnimation
     * starts the pouring visuals. The animator and its listeners are built once and restarted on
     * each call. The light line's rotation is reset so its flips start from 0.
     */
    private void startBrewingAnimation() {
        LogUtils.e("---- startBrewingAnimation ---");
        line_light.setRotation(0);
        if (brewingAnimator == null) {
            brewingAnimator = ValueAnimator.ofInt(0, 180);
            brewingAnimator.setDuration(1000);
            brewingAnimator.setRepeatCount(0);
            brewingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    shape_new_cup.setRotation(value);
                }
            });
            brewingAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showWaterAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        brewingAnimator.start();
    }

    /**
     * Shows the pouring state only while brewing with at least one cup counted. It fades in the
     * gif, wave and light line over 3 s, then sweeps the light between 10% of the cup width and
     * the far edge. For example, a 200 px cup and a 20 px light give paddingLeft 20 and
     * paddingRight 160: the light is placed at 160, then sweeps between 20 and 160 every 600 ms.
     */
    private void showWaterAnimation() {
        if (application.bleDevice.teaStatus != 1 || application.bleDevice.teaCount <= 0) return;
        brewGifLayout.setVisibility(View.VISIBLE);
        line_light.setVisibility(View.VISIBLE);
        waveAnimationView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(3000);
        animation.setRepeatCount(0);  //动画的执行次数
        animation.setFillAfter(true);

        brewGifLayout.startAnimation(animation);
        waveAnimationView.startAnimation(animation);
        line_light.startAnimation(animation);
        int paddingLeft = (int) (shape_new_cup.getWidth() * 0.1f);
        int paddingRight = shape_new_cup.getWidth() - line_light.getWidth() - paddingLeft;

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) line_light.getLayoutParams();
        linearParams.leftMargin = paddingRight;// 控件距离左边的距离
        line_light.setLayoutParams(linearParams);

        // Half-turn pulse played at each end of the sweep. When it ends, it resumes the paused
        // sweep.
        if (myYAnimation == null) {
            myYAnimation = new MyYAnimation();
            myYAnimation.setRepeatCount(0);
            myYAnimation.setFillAfter(true);
            myYAnimation.setDuration(300);
            myYAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (translateAnimator != null) {
                        if (translateAnimator.isPaused()) {
                            translateAnimator.resume();
                        }
                    }
                }
            });
        }
        // Built once, so its range comes from the cup and light widths at the first call. It
        // repeats forever, reversing direction each time, until stopBrewingAnimation or
        // updateTeaStatusEA cancels it.
        if (translateAnimator == null) {
            translateAnimator = ValueAnimator.ofInt(paddingLeft, paddingRight);
            translateAnimator.setDuration(600);
            translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            translateAnimator.setRepeatMode(ValueAnimator.REVERSE);
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) line_light.getLayoutParams();
                    linearParams.leftMargin = (Integer) animation.getAnimatedValue();
                    line_light.setLayoutParams(linearParams);
                }
            });
            translateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // At each end the sweep pauses, the light turns a further 180 degrees (0 to
                    // 180, or 180 to 0), and myYAnimation plays; its end resumes the sweep.
                    translateAnimator.pause();
                    float angle = (line_light.getRotation() + 180) % 360;
                    line_light.setRotation(angle);
                    line_light.startAnimation(myYAnimation);
                }
            });
        }
        translateAnimator.start();
    }


    /**
     * Shows the brewed-cup count with a unit string. A count of 0 or less shows 0; counts 1 to 3
     * use their own unit strings; 4 to 9 and 10 or more use the general one. For example, teaCount
     * 2 shows 2 with cup_num_unit_2. Counts of 10 or more keep the current text size instead of
     * setting 110.
     */
    private void updateTeaCount() {
        if (application.bleDevice.teaCount <= 0) {
            tea_sum_cub_text_id.setTextSize(110);
            tea_sum_cub_text_id.setText("0");
            tv_pao_unit.setText(getString(R.string.cup_num_unit));
        } else if (application.bleDevice.teaCount > 0 && application.bleDevice.teaCount < 10) {
            tea_sum_cub_text_id.setText(application.bleDevice.teaCount + "");
            tea_sum_cub_text_id.setTextSize(110);
            if (application.bleDevice.teaCount == 1) {
                tv_pao_unit.setText(getString(R.string.cup_num_unit_1));
            } else if (application.bleDevice.teaCount == 2) {
                tv_pao_unit.setText(getString(R.string.cup_num_unit_2));
            } else if (application.bleDevice.teaCount == 3) {
                tv_pao_unit.setText(getString(R.string.cup_num_unit_3));
            } else {
                tv_pao_unit.setText(getString(R.string.cup_num_unit));
            }
        } else {
            tea_sum_cub_text_id.setText(application.bleDevice.teaCount + "");
            tv_pao_unit.setText(getString(R.string.cup_num_unit));
        }
    }

    /**
     * Device ids starting with CA, in any case, draw the level directly with no charging state.
     * Other devices first switch the charging flash by batteryState and treat state 2 as 100. For
     * example, a level of 45 gives bat_31_60 for a CA device but bat_61_80 otherwise, because the
     * two tables use different bands.
     */
    private void updateBattery() {
        String deviceId = mySharedPreferences.getuserDeviceId();
        int battery = application.bleDevice.battery;
        if (deviceId.toUpperCase().startsWith("CA")) {
            // Values above 98, and negative ones, fall through to the else branch and show
            // bat_100.
            if (battery == 0) {
                tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_0));
            } else if (battery >= 1 && battery <= 30) {
                tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_1_30));
            } else if (battery >= 31 && battery <= 60) {
                tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_31_60));
            } else if (battery >= 61 && battery <= 80) {
                tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_61_80));
            } else if (battery >= 81 && battery <= 90) {
                tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_81_90));
            } else if (battery >= 91 && battery <= 98) {
                tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_91_98));
            } else {
                tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_100));
            }
        } else {
            LogUtils.e(" ----- update bayytery batteryState :" + application.bleDevice.batteryState);
            // batteryState values other than 0, 1 and 2 leave both the icon and the flash
            // unchanged.
            if (application.bleDevice.batteryState == 0) {//未充电
                stopChargingAnimation();
                updateBatteryImg(battery);
            } else if (application.bleDevice.batteryState == 1) {//充电中
                startChargingAnimation();
                updateBatteryImg(battery);
            } else if (application.bleDevice.batteryState == 2) {//充电满
                stopChargingAnimation();
                updateBatteryImg(100);
            }
        }
    }

    /**
     * Maps 0 to 100 onto seven icons with bands 0, 1–9, 10–29, 30–49, 50–69, 70–89 and 90–100.
     * Anything outside 0 to 100 shows bat_0. For example, 72 shows bat_91_98.
     */
    private void updateBatteryImg(int battery) {
        if (battery == 0) {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_0));
        } else if (battery >= 1 && battery <= 9) {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_1_30));
        } else if (battery >= 10 && battery <= 29) {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_31_60));
        } else if (battery >= 30 && battery <= 49) {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_61_80));
        } else if (battery >= 50 && battery <= 69) {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_81_90));
        } else if (battery >= 70 && battery <= 89) {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_91_98));
        } else if (battery >= 90 && battery <= 100) {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_100));
        } else {
            tea_bat_img_id.setImageDrawable(getResources().getDrawable(R.drawable.bat_0));
        }
    }

    private void startChargingAnimation() {
        imageview_flash.setVisibility(View.VISIBLE);
    }

    public void stopChargingAnimation() {
        imageview_flash.setVisibility(View.INVISIBLE);
    }

    /**
     * Cycles through 0, 1 and 2 to pick one, two or three dots.
     */
    int connectingDotIndex = 0;
    /**
     * Redraws the connecting text every second with one, two, then three dots, padded with spaces
     * to three characters. It stops rescheduling itself once the fragment is not resumed, which is
     * why onVisible restarts it for states 1 and 5.
     */
    Runnable connectingAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }
            if (connectingDotIndex == 0) {
                tv_device_status.setText(getString(R.string.connecting) + ".  ");
            } else if (connectingDotIndex == 1) {
                tv_device_status.setText(getString(R.string.connecting) + ".. ");
            } else if (connectingDotIndex == 2) {
                tv_device_status.setText(getString(R.string.connecting) + "...");
            }
            connectingDotIndex++;
            if (connectingDotIndex > 2) {
                connectingDotIndex = 0;
            }
            tv_device_status.postDelayed(this, 1000);
        }
    };

    /**
     * Removes any pending run first, so only one loop reposts itself. The text colour is reset to
     * white because state 6 fades it.
     */
    private void startConnectingAnimation() {
        stopConnectingAnimation();
        tv_device_status.setTextColor(getResources().getColor(R.color.white));
        tv_device_status.setVisibility(View.VISIBLE);
        tv_device_status.post(connectingAnimationRunnable);
    }

    private void stopConnectingAnimation() {
        // Resetting the index makes the next start begin at one dot.
        connectingDotIndex = 0;
        tv_device_status.removeCallbacks(connectingAnimationRunnable);
    }

    private void updateUnReadNewsNum(int unreadNum) {
        // The menu dot shows for any count above 0.
        if (unreadNum > 0) {
            view_menu_dot.setVisibility(View.VISIBLE);
        } else {
            view_menu_dot.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the unread count by POST, with the request type in the query string. On rcode 1 with
     * a non-empty count, the count is saved to preferences from the callback and the dot is
     * redrawn on the UI thread. Network failures leave the dot as it was.
     */
    private void getUnReadMsgFromServer() {
        MyHttpUtil.doPost(MConfig.server + "?type=getnotreadcount&platform=android", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                if (resp != null && !resp.equals("")) {
                    Gson gson = new Gson();
                    UnreadSumJson unread = gson.fromJson(resp, UnreadSumJson.class);
                    if (Integer.valueOf(unread.rcode) == 1) {//请求成功
                        ViseLog.e("未读消息总共" + unread.obj + "条");
                        if (!TextUtils.isEmpty(unread.obj)) {
                            Integer unreadnum = Integer.valueOf(unread.obj);
                            mySharedPreferences.saveUnreadNewsCount(unreadnum);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUnReadNewsNum(unreadnum);
                                }
                            });
                        }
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

    private void getOnlineRank() {
        Map<String, String> paremas = new HashMap<>();
        paremas.put("type", "curonline");
        MyHttpUtil.doGet(MConfig.server, paremas, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                if (resp != null && !resp.equals("")) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        int rcode = object.optInt("rcode", 0);
                        if (rcode == Integer.valueOf("1")) {
                            JSONObject infoObj = object.optJSONObject("info");
                            String curonlinenum = infoObj.optString("curonlinenum", "");
                            String curranking = infoObj.optString("curranking", "");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setRank(curonlinenum, curranking);
                                }
                            });
                        }
                    } catch (JSONException e) {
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

    private void setRank(String num, String rank) {
    }

    /**
     * Opens the mode dialog for the current device type. Its buttons map to tempMode 1 (mode 1), 2
     * (mode 2 or 3), 3 (tea review) or 4 (method review), and 0 for any other id. Reviews open
     * their activities. On teapot types, mode 2 opens learning mode and modes 0 and 1 do nothing;
     * other types send the mode to the device.
     */
    private void showModeDialog() {
        selectModeDialog = new SelectModeDialog(getContext(), App.getInstance().getCurrentDeviceType(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectModeDialog.dismiss();
                if (!application.bleDevice.isConnected()) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                int tempMode = 0;
                switch (v.getId()) {
                    case R.id.btn_mode_1:
                        tempMode = 1;
                        break;
                    case R.id.btn_mode_2:
                    case R.id.btn_mode_3:
                        tempMode = 2;
                        break;
                    case R.id.btn_tea_comment:
                        tempMode = 3;
                        break;
                    case R.id.btn_paofa_comment:
                        tempMode = 4;
                        break;
                }
                if (tempMode == 4) {//泡法评价
                    // On teapot types a review is refused while a brew with cups is running or
                    // while a cup is present (nullCup 0). For example, teaStatus 0 with nullCup 1
                    // passes, while teaStatus 1 with teaCount 2 is refused.
                    if (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                        if (application.bleDevice.teaStatus == 1 && application.bleDevice.teaCount > 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        } else if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0 && application.bleDevice.teaCount > 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        } else if (application.bleDevice.nullCup == 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        }
                    }
                    Intent intent = new Intent(getContext(), PaofaCommentActivityStepOne.class);
                    intent.putExtra(PaofaCommentActivityStepOne.Extra_PaofaId, application.bleDevice.paofaId + "");
                    startActivity(intent);
                    return;
                } else if (tempMode == 3) {//茶叶评价
                    if (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                        if (application.bleDevice.teaStatus == 1 && application.bleDevice.teaCount > 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        } else if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0 && application.bleDevice.teaCount > 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        } else if (application.bleDevice.nullCup == 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        }
                    }

                    Intent intent = new Intent(getContext(), TeaCommentActivityStepOne.class);
                    intent.putExtra(TeaCommentActivityStepOne.Extra_CzId, application.bleDevice.paofaDetailInfo.cz_id);
                    startActivity(intent);
                    return;
                }
                if (application.bleDevice.getDeviceType() == DeviceType.T_Master || application.bleDevice.getDeviceType() == DeviceType.T_Master_Pro || application.bleDevice.getDeviceType() == DeviceType.T_Master_2_3) {
                    if (tempMode == 2) {//进入学习模式
                        if (application.bleDevice.teaStatus == 1 && application.bleDevice.teaCount > 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        } else if (application.bleDevice.teaStatus == 0 && application.bleDevice.nullCup == 0 && application.bleDevice.teaCount > 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        } else if (application.bleDevice.nullCup == 0) {
                            ToastUtils.showToast(getContext(), getString(R.string.learning_failed_2), 2000);
                            return;
                        }

                        // MConfig.NewLearningMode chooses between LearningActivityStepOne and
                        // LearningActivity.
                        if (MConfig.NewLearningMode) {
                            startActivity(new Intent(getContext(), LearningActivityStepOne.class));
                        } else {
                            startActivity(new Intent(getContext(), LearningActivity.class));
                        }
                        return;
                    }
                } else {
                    // Copied to a final local for the callback. On success the mode is stored,
                    // mode 2 shows the driving tip, and the label is redrawn. Failures and
                    // timeouts change nothing.
                    int finalTempMode = tempMode;
                    application.bleDevice.sendSetTeaModeCmd(tempMode, new SetTeaModeCMDCallBack() {
                        @Override
                        public void onSuccess() {
                            application.bleDevice.deviceMode = finalTempMode;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalTempMode == 2) {
                                        showDrivingModeTip();
                                    }
                                    updatedDeviceModeUI();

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
            }
        });
        selectModeDialog.show();
    }

    private void showTeaDialog() {
        selectTeaDialog = new SelectTeaDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTeaDialog.dismiss();
                switch (v.getId()) {
                    case R.id.btn_mode_0:
                        if (!application.bleDevice.isConnected()) {
                            getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                            return;
                        }
                        getPaofaInfo("" + application.bleDevice.paofaId);
                        break;
                    case R.id.btn_mode_1:
                        startActivity(new Intent(getContext(), SelectTeaActivity.class));
                        break;
                }
            }
        });
        selectTeaDialog.setCancelable(true);
        selectTeaDialog.show();
    }


    ImageView image_paofa_logo;

    /**
     * Linear search of bondedDeviceList by MAC. Server MACs are upper-cased, but mac is compared
     * as given, so callers pass the Bluetooth address, which Android reports in upper case.
     * Returns null when the device is not bonded.
     */
    private DeviceInfoObj getBondedDevice(String mac) {
        for (DeviceInfoObj info : bondedDeviceList.devicelist) {
            if (mac.equals(MyUtils.macStringToUpper(info.mac))) {
                return info;
            }
        }
        return null;
    }

    private void bindDeviceTest(String mac, String deviceType) {
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> parames = new HashMap<>();
        parames.put("devicetype", deviceType);
        parames.put("mac", mac.replace(":", "").toLowerCase());
        parames.put("alias", "我的测试设备");
        parames.put("bluename", "Teabuddy");
        ViseLog.e(parames);
        MyHttpUtil.doPost(MConfig.server + "?type=newbinding&app_version=" + MyUtils.getAppVersionName(getContext()), parames, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                LogUtils.e("Mira", "设备绑定结果：" + resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject object = new JSONObject(resp);
                                int rcode = object.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject dataObj = object.optJSONObject("obj");
                                    String mac = dataObj.optString("mac", "");
                                    String deviceid = dataObj.optString("deviceid", "");
                                    mySharedPreferences.saveuserDeviceMac(mac);
                                    mySharedPreferences.saveuserDeviceId(deviceid);
                                    EventBus.getDefault().post(new ChangeDeviceEvent());
                                    ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_success), 1500);
                                    dismissSearchingDeviceDialog();
                                    checkNeedShowBindDeviceAITip();
                                } else {
                                    ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                                }
                            } catch (JSONException e) {
                                ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                            }
                        } else {
                            ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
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
                        ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                    }
                });
            }
        });
    }

    /**
     * Binds the candidate to the account with the alias typed in the dialog, then makes it the
     * active device. The MAC is sent without colons in lower case, so AA:BB:CC:DD:EE:FF becomes
     * aabbccddeeff. A missing Bluetooth name is sent as the text null.
     */
    private void bindDevice() {
        String deviceAlias = searchingDeviceDialog.getDeviceAlias();
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> parames = new HashMap<>();
        parames.put("devicetype", bleDevice.getDeviceType().getName());
        parames.put("mac", bleDevice.getMacAddress().replace(":", "").toLowerCase());
        parames.put("alias", deviceAlias);
        String bluetoothDeviceName = bleDevice.getBluetoothDeviceName();
        parames.put("bluename", bluetoothDeviceName == null ? "null" : bluetoothDeviceName);
        ViseLog.e(parames);
        MyHttpUtil.doPost(MConfig.server + "?type=newbinding&app_version=" + MyUtils.getAppVersionName(getContext()), parames, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                LogUtils.e("Mira", "设备绑定结果：" + resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject object = new JSONObject(resp);
                                int rcode = object.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject dataObj = object.optJSONObject("obj");
                                    String mac = dataObj.optString("mac", "");
                                    String deviceid = dataObj.optString("deviceid", "");
                                    // The saved MAC and id come from the server reply, not from
                                    // the candidate. ChangeDeviceEvent makes onChangeDeviceEvent
                                    // rebuild the views.
                                    mySharedPreferences.saveuserDeviceMac(mac);
                                    mySharedPreferences.saveuserDeviceId(deviceid);
                                    EventBus.getDefault().post(new ChangeDeviceEvent());

                                    // deviceListener is removed before the hand-over, so this
                                    // fragment no longer handles the new active device's
                                    // connection callbacks. The old active device is removed and
                                    // mainService switches to the candidate.
                                    bleDevice.removeDeviceListener(deviceListener);
                                    application.bleDevice.remove();
                                    application.bleDevice = bleDevice;
                                    if (application.mainService != null) {
                                        application.mainService.changeConnectedDevice();
                                    }
                                    ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_success), 1500);
                                    dismissSearchingDeviceDialog();
                                    // The first successful bind may open the AI tip.
                                    checkNeedShowBindDeviceAITip();
                                } else {
                                    ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                                }
                            } catch (JSONException e) {
                                ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                            }
                        } else {
                            ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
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
                        ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(getAttachActivity(), getString(R.string.device_bind_failed), 1500);
                    }
                });
            }
        });
    }

    /**
     * Switches the account to an already bonded device, then makes the candidate the active device
     * the same way bindDevice does. Any failure, empty reply or bad JSON shows the bind-failed
     * toast and keeps the current device.
     */
    private void changeDevice(DeviceInfoObj deviceid) {
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> parames = new HashMap<>();
        parames.put("deviceid", deviceid.deviceid);
        parames.put("mac", deviceid.mac);
        MyHttpUtil.doPost(MConfig.server + "?type=changedevice&app_version=" + MyUtils.getAppVersionName(getContext()), parames, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                if (MyUtils.isValidString(resp)) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        int rcode = object.optInt("rcode", 0);
                        if (rcode == Integer.valueOf(1)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mySharedPreferences.saveuserDeviceMac(deviceid.mac);
                                    mySharedPreferences.saveuserDeviceId(deviceid.deviceid);
                                    EventBus.getDefault().post(new ChangeDeviceEvent());
                                    application.bleDevice.remove();
                                    application.bleDevice = bleDevice;
                                    if (application.mainService != null) {
                                        application.mainService.changeConnectedDevice();
                                    }
                                    dismissProgressDialog();
                                    dismissSearchingDeviceDialog();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastUtils.showToast(getAttachActivity(), getString(R.string.bind_device_failed), 2000);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                ToastUtils.showToast(getAttachActivity(), getString(R.string.bind_device_failed), 2000);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ToastUtils.showToast(getAttachActivity(), getString(R.string.bind_device_failed), 2000);
                        }
                    });
                }
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(getAttachActivity(), getString(R.string.bind_device_failed), 2000);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(getAttachActivity(), getString(R.string.bind_device_failed), 2000);
                    }
                });
            }
        });
    }

    /**
     * Quick brew by tea name: shows the loading dialog, then looks up the name, and the lookup
     * brews that tea's method.
     */
    private void fastTea(String czName) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        getTeaInfoBycz_name(czName);
    }

    /**
     * Brews the top tea of the ranking. It asks for two entries; when exactly two come back, it
     * takes the first unless that one has one of the two old DIY tea names, in which case it takes
     * the second. Only the chosen name is passed on, to getTeaInfoBycz_name.
     */
    private void getRankFirstTea() {
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> parames = new HashMap<>();
        parames.put("type", "getczphb2");
        parames.put("start", "0");
        parames.put("count", "2");
        MyHttpUtil.doGet(MConfig.server, parames, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject object = new JSONObject(resp);
                                int rcode = object.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    int total = object.getInt("returncount");
                                    JSONArray array = object.getJSONArray("searchinfo");
                                    if (total == 2) {
                                        JSONObject dataObj = array.getJSONObject(0);
                                        if (dataObj.optString("czname").equals(MConfig.OLD_DIY_TEANAME) || dataObj.optString("czname").equals(MConfig.OLD_DIY_TEANAME_2)) {
                                            dataObj = array.getJSONObject(1);
                                        }
                                        CzDetailInfo info = new CzDetailInfo();
                                        info.cz_sys_detail_id = dataObj.optString("cz_sys_detail_id", "");
                                        info.cz_name = dataObj.optString("czname", "");
                                        info.cz_name_en = dataObj.optString("czname_en", "");
                                        info.cz_type = dataObj.optString("cz_type", "");
                                        info.cz_type_en = dataObj.optString("cz_type_en", "");
                                        info.headimgurl = dataObj.optString("cz_headimgurl", "");
                                        info.totaltimes = dataObj.optString("totaltimes", "0");
                                        info.fav_flag = dataObj.optString("isfav", "0");
                                        getTeaInfoBycz_name(info.cz_name);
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

    /**
     * Looks up a tea by name and, on rcode 1, brews the method in pfinfo through getPaofaInfo.
     * Failures only close the loading dialog.
     */
    private void getTeaInfoBycz_name(String cz_name) {
        Map<String, String> parames = new HashMap<>();
        parames.put("type", "scantea2");
        parames.put("step", "czname");
        parames.put("value", cz_name);
        MyHttpUtil.doGet(MConfig.server, parames, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (resp != null && !resp.equals("")) {
                            Gson gson = new Gson();
                            CzDetailInfoJson info = gson.fromJson(resp, CzDetailInfoJson.class);
                            if (Integer.valueOf(info.rcode) == 1) {
                                getPaofaInfo(info.pfinfo.id);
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

    /**
     * Runs only while the first-bind preference is true. That preference is cleared before the AI
     * tip check, so later binds never reach the tip through here.
     */
    public void checkNeedShowBindDeviceAITip() {
        if (mySharedPreferences.getFirstBindDevice()) {
            mySharedPreferences.saveFirstBindDevice(false);
            if (mySharedPreferences.getNeedAITip()) {
                showAITipDialog();
            }
        }
    }

    /**
     * Opens the AI tip one second later, replacing any open one. The known button only closes it,
     * so it can show again next time; the finish button also saves needAITip as false.
     */
    private void showAITipDialog() {
        layout_teapot.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (aiTipDialog != null && aiTipDialog.isShowing()) {
                    aiTipDialog.dismiss();
                    aiTipDialog = null;
                }
                aiTipDialog = new MyCommonDialog(getAttachActivity(), R.layout.layout_ai_tip_dialog, true);
                aiTipDialog.findViewById(R.id.btn_known).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aiTipDialog.dismiss();
                        aiTipDialog = null;
                    }
                });
                aiTipDialog.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aiTipDialog.dismiss();
                        mySharedPreferences.saveNeedAITip(false);
                        aiTipDialog = null;
                    }
                });
                aiTipDialog.show();
            }
        }, 1000);
    }

    /**
     * Clears the new-tip preference, speaks the tip text through alphaTea's TTS, and shows a
     * dialog whose go button opens AIHelloSettingActivity.
     */
    private void showNewTipDialog() {
        mySharedPreferences.saveNeedShowAIHelloSetting(false);
        application.alphaTea.startTTS(getString(R.string.new_tip_ai_hello_setting));
        tipDialog = new MyCommonDialog(getAttachActivity(), R.layout.layout_new_tip_dialog, true);
        tipDialog.setCancelable(true);
        tipDialog.findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getAttachActivity(), AIHelloSettingActivity.class));
                tipDialog.dismiss();
                tipDialog = null;
            }
        });
        tipDialog.show();
    }


    /**
     * Opens the system location source settings.
     */
    private void testCode() {
        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * Posts the washing notification with false as its flag.
     */
    private void testCode1() {
        NotificationUtils.notifyXicha(getAttachActivity(), false);
    }

    /**
     * Feeds a constant byte payload into mainService.onReceivedValue as if the device had sent it,
     * with an empty address and UUID.
     */
    private void testCode2() {
        application.mainService.onReceivedValue("", "", OKBLEDataUtils.hexStringToBytes("EC0A010101010000"));
    }

    /**
     * Saves a drinking time of 0.
     */
    private void testCode3() {
        MySharedPreferences.getInstance(getContext()).saveDrinkingTime(0);
    }

    /**
     * Asks the user to pick a tea. The left button brews the top-ranked tea and the right button
     * opens SelectTeaActivity. Any earlier dialog is replaced, and onPaofaChangedEvent closes this
     * one once a method is set.
     */
    private void showNeedForceSelectTeaDialog() {
        if (forceSelectTeaDialog != null) {
            forceSelectTeaDialog.dismiss();
            forceSelectTeaDialog = null;
        }
        forceSelectTeaDialog = new MyDialog(getAttachActivity());
        forceSelectTeaDialog.setTitle(R.string.force_select_tea_title);
        forceSelectTeaDialog.setContent(R.string.force_select_tea_content);
        forceSelectTeaDialog.getLeftButton().setText(R.string.force_select_tea_sure);
        forceSelectTeaDialog.getRightButton().setText(R.string.force_select_tea_other);
        forceSelectTeaDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRankFirstTea();
            }
        });
        forceSelectTeaDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getAttachActivity(), SelectTeaActivity.class));
            }
        });
        forceSelectTeaDialog.show();
    }

    /**
     * Tip shown after the device switches to mode 2. Its left button closes it, and the right
     * button gets empty text.
     */
    private void showDrivingModeTip() {
        MyDialog dialog = new MyDialog(getAttachActivity());
        dialog.setTitle("");
        dialog.setContent(getString(R.string.driving_mode_tip));
        dialog.setLeftButtonText(R.string.warning_sure_2);
        dialog.setRightButtonText("");
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void dismissAppStateDialog() {
        if (appStateDialog != null && appStateDialog.isShowing()) {
            appStateDialog.dismiss();
        }
    }

    /**
     * Re-checks readiness when the screen returns. An open app-state dialog redraws its rows;
     * otherwise allReady continues the search if everything is ready, and a new app-state dialog
     * opens if anything is missing.
     */
    public void resetAppStateDialogUI() {
        if (appStateDialog != null && appStateDialog.isShowing()) {
            appStateDialog.resetStateUI();
        } else {
            if (getAttachActivity() == null) {
                return;
            }
            if (AppStateMonitor.getInstance(getAttachActivity()).isAllReady()) {
                allReady();
            } else {
                showAppStateDialog();
            }
        }
    }

    /**
     * AppStateMonitor callback. Regaining the network either redraws the open dialog or, when
     * everything else is ready, continues the search; losing it opens the app-state dialog.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected) {
            if (appStateDialog != null && appStateDialog.isShowing()) {
                appStateDialog.resetStateUI();
            } else {
                if (AppStateMonitor.getInstance(getAttachActivity()).isAllReady()) {
                    allReady();
                }
            }
        } else {
            showAppStateDialog();
        }
    }

    @Override
    public void onBluetoothStateChanged(boolean enable) {
        if (enable) {
            if (appStateDialog != null && appStateDialog.isShowing()) {
                appStateDialog.resetStateUI();
            } else {
                if (AppStateMonitor.getInstance(getAttachActivity()).isAllReady()) {
                    allReady();
                }
            }
        } else {
            // Losing Bluetooth also marks a bound device as state 6, announces the change, and
            // stops the service's connection attempts.
            showAppStateDialog();
            if (MyUtils.isValidString(mySharedPreferences.getuserDeviceMac())) {//有绑定设备才显示断开
                application.bleDevice.setDeviceStatus(6);
                EventBus.getDefault().post(new DeviceStateChangedEvent());
                if (application.mainService != null) {
                    application.mainService.stopConnect();
                }
            }
        }
    }

    /**
     * Same pattern as the network callback, for location services.
     */
    @Override
    public void onLocationServiceChanged(boolean enable) {
        if (enable) {
            if (appStateDialog != null && appStateDialog.isShowing()) {
                appStateDialog.resetStateUI();
            } else {
                if (AppStateMonitor.getInstance(getAttachActivity()).isAllReady()) {
                    allReady();
                }
            }
        } else {
            showAppStateDialog();
        }
    }

    /**
     * Reads the popup's private recyclerView field by reflection. getDeclaredField looks only at
     * the runtime class itself, so this works while that class declares the field. It returns null
     * when the field is missing or cannot be read.
     */
    private VerticalRecyclerView getVerticalRecyclerView(AttachListPopupView mAttachListPopupView) {
        try {
            Field field = mAttachListPopupView.getClass().getDeclaredField("recyclerView");
            field.setAccessible(true);
            VerticalRecyclerView recyclerView = (VerticalRecyclerView) field.get(mAttachListPopupView);
            return recyclerView;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Captures the whole window as a bitmap through the decor view's drawing cache and stores it
     * in application.guideBgImage for NewGuideActivity. The brew-again button's window position is
     * passed as the location extra.
     */
    private void startNewGuide() {
        View decorView = getAttachActivity().getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        // The drawing cache is turned off once createBitmap has copied the image out.
        decorView.setDrawingCacheEnabled(false);
        application.guideBgImage = bitmap;
        int[] location = new int[2];
        layout_brew_again.getLocationInWindow(location);

        Intent intent = new Intent(getContext(), NewGuideActivity.class);
        intent.putExtra("location", location);
        startActivity(intent);
        getAttachActivity().overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }
}
