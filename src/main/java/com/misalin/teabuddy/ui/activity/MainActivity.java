/*
 * Runs the app's main three-page screen and coordinates the work around it: a ViewPager with
 * custom bottom tab icons, a started and bound MainService stored on the App object, and a series
 * of server requests whose results go into MySharedPreferences. initView creates the views, pages
 * and EventBus registration and starts the first requests; initData relies on those views, selects
 * the middle page, and starts the app-version and nickname checks and the service. Most device and
 * account reactions arrive as EventBus events on the main thread and become dialogs or further
 * requests. The int field state links the OAD dialog's buttons to later connection and scan
 * events, so the order of those events decides whether firmware info is fetched or the device is
 * switched back and rebooted.
 */
package com.misalin.teabuddy.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.callback.SetOADModeCallBack;
import com.misalin.teabuddy.message_event.ChangeDeviceEvent;
import com.misalin.teabuddy.message_event.DeviceConnectedEvent;
import com.misalin.teabuddy.message_event.DeviceNotExistEvent;
import com.misalin.teabuddy.message_event.InviteCodeFinishEvent;
import com.misalin.teabuddy.message_event.LogOutEvent;
import com.misalin.teabuddy.message_event.LowBatteryEvent;
import com.misalin.teabuddy.message_event.MustOADEvent;
import com.misalin.teabuddy.message_event.PaofaChangedEvent;
import com.misalin.teabuddy.message_event.RecordPermissionGrantedEvent;
import com.misalin.teabuddy.message_event.RequestAIRecordEvent;
import com.misalin.teabuddy.message_event.ScanedTargetDeviceInNormalModeEvent;
import com.misalin.teabuddy.message_event.ScanedTargetDeviceInOADModeEvent;
import com.misalin.teabuddy.message_event.ShakeDisconnectEvent;
import com.misalin.teabuddy.object.AdInfo;
import com.misalin.teabuddy.object.BrewHistoryInfo;
import com.misalin.teabuddy.object.CommentTag;
import com.misalin.teabuddy.object.CommentTagJson;
import com.misalin.teabuddy.object.DeviceVersionJson;
import com.misalin.teabuddy.object.DeviceVersionObj;
import com.misalin.teabuddy.object.HealthQAModel;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.ui.activity.firmware_update.FirmwareInfoActivity;
import com.misalin.teabuddy.ui.activity.healthqa.HealthQAActivity;
import com.misalin.teabuddy.ui.activity.mine.AccountInfoActivity;
import com.misalin.teabuddy.ui.activity.mine.InviteCodeActivityNew;
import com.misalin.teabuddy.ui.activity.mine.NewMineFragment;
import com.misalin.teabuddy.ui.activity.social.SocialMainFragment;
import com.misalin.teabuddy.ui.activity.store.main.StoreMainFragmentNew;
import com.misalin.teabuddy.ui.adapter.ViewPagerFragmentAdapter;
import com.misalin.teabuddy.ui.customViews.BrewCommentDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.NoScrollViewpager;
import com.misalin.teabuddy.ui.fragment.ControlFragment;
import com.misalin.teabuddy.ui.fragment.HomeFragment;
import com.misalin.teabuddy.ui.fragment.MainFragment;
import com.misalin.teabuddy.ui.fragment.MineFragment;
import com.misalin.teabuddy.ui.fragment.TealeafFavFragment;
import com.misalin.teabuddy.ui.fragment.VoiceFragment;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewPager.OnPageChangeListener so that page scrolls can prune extra fragments.
 * onClick is left empty; the tabs are handled by clickTap_0, clickTap_1 and clickTap_2, which take
 * a View parameter they never read, so code in this class calls them with null.
 */
public class MainActivity extends MyActivity implements ViewPager.OnPageChangeListener {
    /**
     * Application object that also carries runtime state this screen reads and writes:
     * mainService, bleDevice, AI_Actived, needReSearchDevice and alphaTea.
     */
    App application;
    /**
     * Rebuilt by showDeviceNotExistDialog whenever it is not on screen, and dismissed when a
     * ChangeDeviceEvent arrives.
     */
    MyDialog deviceNotExistDialog;
    /**
     * Created on first use by showOADModeDialog and reused afterwards; its button listeners set
     * state and start either the OAD path or the cancel path.
     */
    MyDialog oadModeDialog;
    /**
     * Created lazily by showResetDialog and closed by dismissResetDialog when the device is seen
     * again in normal mode.
     */
    MyDialog resetDialog;
    /**
     * Holds only the dialog built in onMustOADEvent. showUpdateDialog declares a local variable
     * with the same name, so app-update dialogs are never stored here.
     */
    MyDialog updateDialog;
    /**
     * Built once, with a single button that opens the system Bluetooth settings.
     */
    MyDialog bluetoothDisableDialog;
    /**
     * Once this is set, showShakeDisconnectDialog returns early, so the shake tip appears at most
     * once for this activity instance, even after it has been dismissed.
     */
    MyDialog shakeTipDialog;
    /**
     * Cached instance used for every persisted value that this screen reads or writes.
     */
    MySharedPreferences mySharedPreferences;


    /**
     * Pages in pager order: 0 is social or store, 1 is MainFragment, 2 is mine. The tab handlers
     * and initData hard-code these indexes.
     */
    List<Fragment> fragmentList;
    NoScrollViewpager viewpager;

    /**
     * Red-dot badge for the mine tab. checkAPPUpdate shows the line with empty text when a newer
     * app version exists and hides it otherwise.
     */
    TextView mine_msg_id;
    LinearLayout mine_msg_line;
    /**
     * Each tab has a checked icon and a normal icon. resetImg shows every normal icon, and a tab
     * handler then swaps one pair to mark the selection.
     */
    private ImageView tab_voice_img_checked;
    private ImageView tab_voice_img_normal;
    private ImageView tab_home_img_checked;
    private ImageView tab_home_img_normal;
    private ImageView tab_my_img_checked;
    private ImageView tab_my_img_normal;
    private TextView tab_voice_text;
    private TextView tab_home_text;
    private TextView tab_mine_text;

    /**
     * Most recent comment dialog. When postComment's request succeeds, it calls setSuccess on
     * whatever dialog this field holds at that moment.
     */
    BrewCommentDialog commentDialog;



    /**
     * OAD hand-off flag. The OAD dialog's left button sets it to 1 when the device is not yet
     * connected, and its right button sets it to 2. It returns to 0 on a normal-mode scan, or when
     * onDeviceConnectedEvent handles state 1. onDeviceConnectedEvent leaves 2 in place, so only a
     * normal-mode scan clears it.
     */
    int state = 0;

    /**
     * Delegates to the base class's toHome instead of calling super.onBackPressed, so this
     * activity is not finished by the back key.
     */
    @Override
    public void onBackPressed() {
        // 调用onBackPressed后禁止退出App
        super.toHome();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Runs before initData, which uses the pager and tab views built here. The store-URL and
     * person-status requests start first; their callbacks write only preferences and touch no
     * views.
     */
    @Override
    public void initView() {
        // application and mySharedPreferences must be set before anything else, because every
        // later step, including the two requests that follow, reads them.
        application = (App) getApplication();
        mySharedPreferences = MySharedPreferences.getInstance(this);

        setStatusBarWhite();
        getStoreURL();
        loadUserInfo();

        // The isRegistered check stops a repeated initView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Test switch: overwrites the stored device MAC with MConfig.MAC_TEST before anything
        // reads it.
        if (MConfig.TEST_MAC) {
            mySharedPreferences.saveuserDeviceMac(MConfig.MAC_TEST);

        }


        // The test cup types prepend a two-letter prefix to the stored device id and save it back.
        // For example, with TEST_CUP_TYPE 2 a stored id of 1234 becomes DA1234. Any other value
        // leaves the id unchanged.
        if (MConfig.TEST_CUP_TYPE == 1) {
            String deviceId = "CA" + mySharedPreferences.getuserDeviceId();
            mySharedPreferences.saveuserDeviceId(deviceId);
        } else if (MConfig.TEST_CUP_TYPE == 2) {
            String deviceId = "DA" + mySharedPreferences.getuserDeviceId();
            mySharedPreferences.saveuserDeviceId(deviceId);
        } else if (MConfig.TEST_CUP_TYPE == 3) {
            String deviceId = "EA" + mySharedPreferences.getuserDeviceId();
            mySharedPreferences.saveuserDeviceId(deviceId);
        }
        ViseLog.e("deviceid:%s", mySharedPreferences.getuserDeviceId());

        ViseLog.e("---userid:%s",mySharedPreferences.getuserId());

        // New users go to the invite-code screen first. onInviteCodeFinishEvent calls getAd when
        // that event arrives, so for them the ad request, and the getUserInfo call that follows
        // it, are deferred until then.
        if (App.getInstance().isNewUser){
            startActivity(InviteCodeActivityNew.class);
        }else {
            getAd();
        }

        mine_msg_id = findViewById(R.id.mine_msg_id);
        mine_msg_line = findViewById(R.id.mine_msg_line);


        // MConfig.SHOW_STORE chooses the classes for pages 0 and 2. When it is on, page 2 is a
        // NewMineFragment, which getMineFragment's name match does not find.
        MyFragment mineFragment = MConfig.SHOW_STORE?NewMineFragment.newInstance(null):new MineFragment();
        MyFragment socialMainFragment = MConfig.SHOW_STORE?new StoreMainFragmentNew():new SocialMainFragment();
        MainFragment mainFragment = new MainFragment();
        fragmentList = new ArrayList<Fragment>();
        //viewpager 需要与fragment的下标一致
        fragmentList.add(socialMainFragment);
        fragmentList.add(mainFragment);
        fragmentList.add(mineFragment);

        viewpager = findViewById(R.id.viewpager);
        // A limit equal to the page count keeps all three fragments attached, so getMainFragment
        // can find MainFragment while another tab is showing.
        viewpager.setOffscreenPageLimit(fragmentList.size());

        // This activity's onPageScrolled runs clearOtherFragment on every scroll callback,
        // including those caused by setCurrentItem.
        viewpager.addOnPageChangeListener(this);
        viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));

        tab_voice_img_checked = findViewById(R.id.tab_voice_img_checked);
        tab_voice_img_normal = findViewById(R.id.tab_voice_img_normal);
        tab_home_img_checked = findViewById(R.id.tab_home_img_checked);
        tab_home_img_normal = findViewById(R.id.tab_home_img_normal);
        tab_my_img_checked = findViewById(R.id.tab_my_img_checked);
        tab_my_img_normal = findViewById(R.id.tab_my_img_normal);
        tab_voice_text = findViewById(R.id.tab_voice_text);
        tab_home_text = findViewById(R.id.tab_home_text);
        tab_mine_text = findViewById(R.id.tab_mine_text);
        // The first tab reuses the voice views but gets the store icons and its label here in
        // code, replacing whatever the layout sets.
        tab_voice_img_normal.setImageResource(R.drawable.icon_store_normal);
        tab_voice_img_checked.setImageResource(R.drawable.icon_store_checked);
        tab_voice_text.setText("元宇宙");
        // Leaves no tab marked; initData then selects the middle tab.
        resetImg();

        // Turns off AutoSize screen adaptation for this activity.
        AutoSizeConfig.getInstance().stop(this);
    }

    @Override
    protected void initData() {
        // The extra defaults to true, so push-id registration is skipped only when the caller
        // passes false.
        if (getIntent().getBooleanExtra("needRegisterJPushId",true)){
            registerJPushId();
        }
        // Sets the middle tab's icon pair for the current device type before that tab is marked as
        // selected.
        updateUIByDeviceType();


        // clickTap_1 repeats the page switch, marks the middle tab icon and calls
        // MainFragment.showHome; the null View is ignored.
        viewpager.setCurrentItem(1);
        clickTap_1(null);

        // These two requests and the service start run independently, and none of them waits for
        // another.
        checkAPPUpdate();
        startAndBindMainService();
        checkNickname();
    }

    /**
     * Fetches the profile for the stored phone number and copies it into preferences. It turns on
     * AI when the server reports it, and requests the health questionnaire for users who have not
     * answered it. It is called only from getAd's response handler and from its own retries. On no
     * network or failure it schedules itself again after 3000 ms with no retry limit, so it keeps
     * trying until some response arrives.
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "getuserinfo");
        params.put("step", "mobile");
        params.put("value", mySharedPreferences.getUserPhonenum());
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                // The whole response is handled on the UI thread, including the initAIEngine call
                // and the start of the questionnaire request.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        try {
                            if (resp != null && !resp.equals("")) {
                                JSONObject json = new JSONObject(resp);
                                int rcode = json.optInt("rcode", 0);
                                // rcode defaults to 0, so a response without it is ignored.
                                // Integer.valueOf(1) is unboxed, which makes this a plain int
                                // comparison.
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject obj = json.optJSONObject("userinfo");
                                    // aiuistatus is read from the top-level response, not from
                                    // userinfo. A value of 1 is saved to App and to preferences,
                                    // and the AI engine is started at once only if the service is
                                    // already bound.
                                    int aiStatus = json.optInt("aiuistatus", 0);

                                    if (aiStatus == 1) {//AI是否开通
                                        application.AI_Actived = true;
                                        mySharedPreferences.saveAIActived(true);
                                        if (application.mainService != null)
                                            application.mainService.initAIEngine();
                                    }

                                    // An empty or invalid userid leaves the previously saved id in
                                    // place. allow_device below, by contrast, is saved even when
                                    // it is empty.
                                    String userid = obj.optString("userid", "");
                                    if (MyUtils.isValidString(userid)) {
                                        mySharedPreferences.saveuserId(userid);
                                        LogUtils.e("Dev", " 获取到userid：" + userid);
                                    }

                                    String allow_device = obj.optString("allow_device", "");
                                    mySharedPreferences.saveAllowDevice(allow_device);
                                    LogUtils.e("Dev", " 获取到allow_device：" + allow_device);


                                    String area0_id = obj.optString("area0_id");
                                    String area1_id = obj.optString("area1_id");
                                    String area2_id = obj.optString("area2_id");
                                    String area3_id = obj.optString("area3_id");

                                    String birthday = obj.optString("birthday");
                                    String tea_age = obj.optString("tea_age");
                                    String sex = obj.optString("sex", "0");
                                    String nickname = obj.optString("nickname");
                                    String province = obj.optString("province");
                                    String city = obj.optString("city");
                                    // optString turns a JSON null into the text null, so birthday,
                                    // province and city are reset to an empty string before
                                    // saving. The other fields are saved as returned.
                                    if (birthday != null && birthday.equals("null"))
                                        birthday = "";
                                    if (MyUtils.isValidString(province) && province.equals("null"))
                                        province = "";
                                    if (MyUtils.isValidString(city) && city.equals("null"))
                                        city = "";

                                    mySharedPreferences.saveuserName(nickname);
                                    mySharedPreferences.saveGender(sex);
                                    mySharedPreferences.saveTea_age(tea_age);
                                    mySharedPreferences.saveBirthday(birthday);

                                    mySharedPreferences.saveArea0_id(area0_id);
                                    mySharedPreferences.saveArea1_id(area1_id);
                                    mySharedPreferences.saveArea2_id(area2_id);
                                    mySharedPreferences.saveArea3_id(area3_id);

                                    mySharedPreferences.saveProvince(province);
                                    mySharedPreferences.saveCity(city);

                                    // 获取是否答题
                                    int is_health_answer = obj.optInt("is_health_answer",1);
                                    // A missing is_health_answer defaults to 1, so only an
                                    // explicit other value triggers the questionnaire request.
                                    if (is_health_answer != 1){ // 没答过
                                        getHealthQAData();
                                    }


                                }
                            }

                        } catch (JSONException e) {
                            // A parse error is only logged; no retry is scheduled when the
                            // response is malformed.
                            LogUtils.e("Dev", " wocacacaccacaca");
                        }
                    }

                });

            }

            @Override
            public void noNetwork() {
                // Posting with delay on the pager moves the retry to the main thread after 3 s.
                // The failure branch below does the same.
                viewpager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserInfo();
                    }
                },3000);
            }

            @Override
            public void onFailure(Exception e) {
                viewpager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserInfo();
                    }
                },3000);
            }
        });
    }

    /**
     * Handles an intent delivered to this running activity. ShowPaocha returns the middle tab to
     * its home view, and BindDeviceSuccess asks HomeFragment whether to show the AI tip after
     * binding. checkHasDevice runs for every new intent, whatever its extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MainFragment mainFragment = getMainFragment();
        boolean showPaocha = intent.getBooleanExtra("ShowPaocha", false);
        boolean bindDeviceSuccess  = intent.getBooleanExtra("BindDeviceSuccess", false);
        LogUtils.e("showPaocha:" + showPaocha);
        if (intent != null && showPaocha) {

            if (mainFragment != null) {
                LogUtils.e("mainFragment:" + mainFragment);
                mainFragment.showHome();
            }
            // Only the pager moves here. The tab icons are not updated the way clickTap_1 updates
            // them.
            viewpager.setCurrentItem(1);
        }
        if (mainFragment != null) {
            mainFragment.checkHasDevice();
        }

        if (bindDeviceSuccess){//绑定成功
            HomeFragment homeFragment = getHomeFragment();
            if (homeFragment != null){
                homeFragment.checkNeedShowBindDeviceAITip();
            }
        }


    }

    /**
     * Resumes battery polling only when a service is bound and the device is connected. onPause
     * stops the loop, so polling started here ends when the screen leaves the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (application.mainService!=null && application.bleDevice.isConnected())
            application.mainService.startReadBatteryLoop();

        MainFragment mainFragment = getMainFragment();
        LogUtils.e("--- ChangeDeviceEvent ---11111");
        if (mainFragment!=null) {
            LogUtils.e("--- ChangeDeviceEvent ---2222");
            mainFragment.checkHasDevice();
        }

        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            homeFragment.resetAppStateDialogUI();

            // A re-search happens only when a device id is saved, there is no live connection, and
            // App's needReSearchDevice flag is set. The flag is cleared first, so each request
            // leads to one search.
            if (MyUtils.isValidString(MySharedPreferences.getInstance(this).getuserDeviceId())) {
                if (!application.bleDevice.isConnected()) {
                    if (application.needReSearchDevice) {
                        application.needReSearchDevice = false;
                        homeFragment.reSearchDevice();
                    }
                }
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if(application.mainService!=null)
            application.mainService.stopReadBatteryLoop();
        // Dismissing the app-state dialog here pairs with resetAppStateDialogUI in onResume.
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            homeFragment.dismissAppStateDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops the @Subscribe methods from being called on the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Second half of the new-user path started in initView: once the invite-code step finishes,
     * the ad request and the user-info request start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteCodeFinishEvent(InviteCodeFinishEvent event) {
        getAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestAIRecordEvent(RequestAIRecordEvent event) { //需要打开录音权限

        // Asks only when the microphone permission is missing; when it is already granted, this
        // event does nothing.
        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)){
            requestRecordPermission();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordPermissionGrantedEvent(RecordPermissionGrantedEvent event) { //录音权限申请成功
       application.mainService.checkNeedAIStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLowBatteryEvent(LowBatteryEvent event) { //低电量
        showOneButtonDialog(getString(R.string.tts_battery_low),getString(R.string.suggestion_start_tip_known));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogOutEvent(LogOutEvent event) { //退出登录

        // Logging out only stops and unbinds the main service here; the screen itself is not
        // changed by this handler.
        stopMainService();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanedTargetDeviceInOADModeEvent(ScanedTargetDeviceInOADModeEvent event) { //扫描到OAD模式设备
        ViseLog.e("------ScanedTargetDeviceInOADModeEvent-------");

        // While state is 2, the device is being switched back and rebooted, so further OAD-mode
        // scans must not reopen the dialog.
        if (state == 2) { //正在重启设备
            return;
        }

        showOADModeDialog();


    }


    //状态：0 空闲 1：用户点击了OAD按钮，连接后获取固件信息 2：用户取消OAD，连接后切回正常模式并重启
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanedTargetDeviceInNormalModeEvent(ScanedTargetDeviceInNormalModeEvent event) { //扫描到正常模式设备

        ViseLog.e("------ScanedTargetDeviceInNormalModeEvent-------");
        // Seeing the device in normal mode ends any OAD flow. The reset and OAD dialogs close and
        // state returns to idle, which also lets a later OAD-mode scan show the dialog again.
        dismissResetDialog();
        if (oadModeDialog != null) {
            oadModeDialog.dismiss();
        }
        this.state = 0;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnectedEvent(DeviceConnectedEvent event) { //设备连接成功
        ViseLog.e("------onDeviceConnectedEvent-------");


        // State 1 was set by the OAD dialog's left button while the device was disconnected. It is
        // cleared before the request, so a later reconnection does not fetch firmware info again.
        if (state == 1) { //用户点击了OAD按钮
            this.state = 0;
            getFirmwareVersionFromServer();

        } else if (state == 2) { //发送退出OAD模式指令
            // State 2 repeats the cancel path from the dialog's right button now that a connection
            // exists. state stays 2 until a normal-mode scan arrives.
            dismissProgressDialog();
            application.bleDevice.sendSetOADModeCmd(false, new SetOADModeCallBack() {
                @Override
                public void onSuccess() { //指令发送成功
                    // state is checked again inside the callback because a normal-mode scan may
                    // have reset it to 0 before the command was acknowledged. Only while it is
                    // still 2 are the reboot sent and the reset dialog shown.
                    if (state == 2) {
                        ViseLog.e("------模式切换成功-------");
                        application.bleDevice.sendReboot();

                        // Dialog work from this callback is done only through runOnUiThread.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (oadModeDialog != null) {
                                    oadModeDialog.dismiss();
                                }
                                showResetDialog();
                            }
                        });
                    }
                }

                // On failure or timeout nothing happens: state stays 2 and no dialog is shown.
                @Override
                public void onFailed() { //指令发送失败

                }

                @Override
                public void onOverTime() { //指令发送超时

                }
            });

        } else if (state == 0) { //其他场景
            // State 0 only clears the loading dialog, which the OAD dialog's buttons may have left
            // open while waiting for a connection.
            dismissProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDeviceEvent(ChangeDeviceEvent event) { //设备切换后更新底部图标
        ViseLog.e("------ChangeDeviceEvent-------");
        // Switching devices clears a stale device-not-exist warning before the tab icons are
        // updated.
        if (deviceNotExistDialog != null){
            deviceNotExistDialog.dismiss();
        }
        updateUIByDeviceType();

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotExistEvent(DeviceNotExistEvent event) { //设备不存在
        ViseLog.e("------DeviceNotExistEvent-------");
        showDeviceNotExistDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShakeDisconnectEvent(ShakeDisconnectEvent event) {
        ViseLog.e("------ShakeDisconnectEvent-------");
        showShakeDisconnectDialog();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaofaChangedEvent(PaofaChangedEvent event) { //泡法改变
        // Each PaofaChangedEvent asks the server whether a comment dialog is due.
        checkNeedCommentDialog();
    }

    /**
     * Builds the dialog with its listeners once and reuses it; later calls only show it again. The
     * left button continues the OAD flow and the right one cancels it. When the device is not
     * connected yet, each button leaves a state value and a loading dialog for
     * onDeviceConnectedEvent to act on.
     */
    private void showOADModeDialog() {
        if (oadModeDialog == null) {
            oadModeDialog = new MyDialog(this);
            oadModeDialog.setTitle("");

            oadModeDialog.setContent(getString(R.string.last_oad_failed_content));

            oadModeDialog.setLeftButtonText(getString(R.string.warning_sure));

            oadModeDialog.setRightButtonText(getString(R.string.warning_cancel));

            oadModeDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    oadModeDialog.dismiss();

                    // When getDeviceState() returns 2, firmware info is fetched at once and state
                    // is not changed. Otherwise state 1 defers the fetch to
                    // onDeviceConnectedEvent, and the loading dialog stays open until that path
                    // clears it.
                    if (application.bleDevice.getDeviceState() == 2) {//已经连接成功
                        LogUtils.e("-----已经连接成功,从服务器获取bin文件然后进入升级页面------");
                        getFirmwareVersionFromServer();
                    } else {
                        LogUtils.e("-----未连接成功,等待连接成功------");
                        state = 1;
                        showProgressDialog(getString(R.string.loading),-1);
                    }


                }
            });

            oadModeDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oadModeDialog.dismiss();

                    // state is set to 2 before the connection check, so both the immediate send
                    // and a later onDeviceConnectedEvent see the cancel in progress, and so does
                    // the OAD-mode scan handler.
                    state = 2;

                    if (application.bleDevice.getDeviceState() == 2) {//已经连接成功

                        LogUtils.e("-----已经连接成功,发送eb 16 00------");
                        // Unlike the event path, this onSuccess does not check state again before
                        // rebooting and showing the reset dialog.
                        application.bleDevice.sendSetOADModeCmd(false, new SetOADModeCallBack() {
                            @Override
                            public void onSuccess() { //指令发送成功
                                ViseLog.e("------模式切换成功-------");
                                application.bleDevice.sendReboot();
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (oadModeDialog != null) {
                                            oadModeDialog.dismiss();
                                        }
                                        showResetDialog();
                                    }
                                });

                            }

                            @Override
                            public void onFailed() { //指令发送失败

                            }

                            @Override
                            public void onOverTime() { //指令发送超时

                            }
                        });
                    } else {
                        // Without a connection, the command is sent later from
                        // onDeviceConnectedEvent, provided state is still 2.
                        LogUtils.e("-----未连接成功,等待连接成功------");
                        showProgressDialog(getString(R.string.loading),-1);
                    }
                }
            });

        }

        oadModeDialog.show();
    }


    private void showResetDialog() {
        // Created once and shown again on later calls.
        if (resetDialog == null) {
            resetDialog = new MyDialog(this, getString(R.string.need_charge_to_reset));
        }
        resetDialog.show();
    }

    private void dismissResetDialog() {
        if (resetDialog != null) {
            resetDialog.dismiss();
        }
    }

    /**
     * Handler for the first tab. It requires a saved device id, then fetches user info and
     * branches on star_type: 1 launches a WeChat mini program whose id comes from applet_id, 2
     * opens star_href in WebViewActivity, and any other value, including a missing field, does
     * nothing. The pager does not change page here.
     */
    public void clickTap_0(View view) {
        if (!MyUtils.isValidString(mySharedPreferences.getuserDeviceId())) {
            ToastUtils.showShort("请先绑定设备");
            return;
        }
        // showLoading is matched by showComplete on every outcome: at the top of the response
        // handler, and through the pager on no network or failure.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", "getuserinfo");
        params.put("step", "mobile");
        params.put("value", mySharedPreferences.getUserPhonenum());
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        try {
                            if (resp != null && !resp.equals("")) {
                                JSONObject json = new JSONObject(resp);
                                int rcode = json.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject obj = json.optJSONObject("userinfo");
                                    String star_type = obj.optString("star_type");

                                    // star_type is compared as text. optString turns a numeric 1
                                    // in the JSON into the text 1, so that form matches too.
                                    if (star_type.equals("1")) {//唤起小程序
                                        LogUtils.e("未安装微信");

                                        IWXAPI api = App.getInstance().api;
                                        if (!api.isWXAppInstalled()) {
                                            com.misalin.teabuddy.utils.ToastUtils.showToast(getActivity(), getString(R.string.install_wechat_first), 1);
                                        } else {
                                            String defaultUserName = "YOUR_MINI_PROGRAM_ID";
                                            // applet_id falls back to the default when it is
                                            // absent. Any value containing null, such as a JSON
                                            // null read as text, is also replaced by the default,
                                            // and the id is trimmed before sending.
                                            String appletId = obj.optString("applet_id",defaultUserName);
                                            if (appletId.contains("null")){
                                                appletId = defaultUserName;
                                            }
                                            LogUtils.e("打开小程序:" + appletId);
                                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                            req.userName = appletId.trim(); // 填小程序原始id
                                            // Always launches the release type of the mini
                                            // program.
                                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                            api.sendReq(req);
                                        }

                                    } else if (star_type.equals("2")) {//跳转到指定的url
                                        // star_href falls back to a built-in address when it is
                                        // absent.
                                        String url = obj.optString("star_href", "http://www.teashop.example/");
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        intent.putExtra("url", url);
                                        startActivity(intent);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            LogUtils.e("Dev", " wocacacaccacaca");
                        }
                    }

                });

            }

            @Override
            public void noNetwork() {
                // Posting to the pager runs showComplete on the main thread.
                viewpager.post(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                viewpager.post(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * Marks the middle tab, switches to page 1 and returns MainFragment to its home view. It is
     * also the cancel action of the no-device and no-function dialogs.
     */
    public void clickTap_1(View view) { //点击配置的按钮
        resetImg();
        tab_home_img_checked.setVisibility(View.VISIBLE);
        tab_home_img_normal.setVisibility(View.INVISIBLE);
        viewpager.setCurrentItem(1);

        MainFragment mainFragment = getMainFragment();
        if (mainFragment!=null){
            mainFragment.showHome();
        }
    }

    /**
     * Handler for page 2. It also removes a TealeafFavFragment if one was added with its class
     * name as tag. commitAllowingStateLoss lets that removal go through even after the activity's
     * state has been saved.
     */
    public void clickTap_2(View view) { //点击我的按钮
        resetImg();
        tab_my_img_checked.setVisibility(View.VISIBLE);
        tab_my_img_normal.setVisibility(View.INVISIBLE);
        viewpager.setCurrentItem(2);
        Fragment tealeafFavFragment = getSupportFragmentManager().findFragmentByTag(TealeafFavFragment.class.getSimpleName());
        if (tealeafFavFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(tealeafFavFragment).commitAllowingStateLoss();
        }
    }

    private void resetImg() {
        tab_voice_img_normal.setVisibility(View.VISIBLE);
        tab_voice_img_checked.setVisibility(View.INVISIBLE);
        tab_home_img_normal.setVisibility(View.VISIBLE);
        tab_home_img_checked.setVisibility(View.INVISIBLE);
        tab_my_img_normal.setVisibility(View.VISIBLE);
        tab_my_img_checked.setVisibility(View.INVISIBLE);

    }

    /**
     * Picks the middle tab's icon pair from the current device type. T_Master, T_Master_Pro and
     * T_Master_2_3 share the teapot icons, and T_Nova and T_SpaceWalk share the new-cup icons.
     * T_Cup, any other type and a null type all get the paocha icons.
     */
    private void updateUIByDeviceType(){
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        if (deviceType == DeviceType.T_Master){
            tab_home_img_checked.setImageResource(R.drawable.icon_tab_teapot_selected);
            tab_home_img_normal.setImageResource(R.drawable.icon_tab_teapot_normal);
        }else if (deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3) {
            tab_home_img_checked.setImageResource(R.drawable.icon_tab_teapot_selected);
            tab_home_img_normal.setImageResource(R.drawable.icon_tab_teapot_normal);
        }else if (deviceType == DeviceType.T_Cup){
            tab_home_img_checked.setImageResource(R.drawable.paocha_icon_c);
            tab_home_img_normal.setImageResource(R.drawable.paocha_icon);

        }else if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk){
            tab_home_img_checked.setImageResource(R.drawable.icon_tab_newcup_selected);
            tab_home_img_normal.setImageResource(R.drawable.icon_tab_newcup_normal);
        }else {
            tab_home_img_checked.setImageResource(R.drawable.paocha_icon_c);
            tab_home_img_normal.setImageResource(R.drawable.paocha_icon);
        }
    }

    /**
     * Binding hands the service to App.mainService, where the rest of this class reads it. When
     * the service disconnects, this field is set to null, which makes stopMainService skip
     * unbindService afterwards.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ViseLog.e(" onServiceConnected");
            MainService.LocalBinder binder = (MainService.LocalBinder) service;
            application.mainService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ViseLog.e(" onServiceDisconnected");
            serviceConnection = null;
        }
    };

    private void startAndBindMainService() {
        Intent mainServiceIntent = new Intent(this, MainService.class);
        // The service is both started and bound. startService keeps it alive after unbinding until
        // stopService is called, and the binding supplies the LocalBinder. BIND_AUTO_CREATE
        // creates the service if needed.
        startService(mainServiceIntent);
        bindService(mainServiceIntent,serviceConnection, BIND_AUTO_CREATE);

    }

    /**
     * Stops the started service and releases this activity's binding; the second step is skipped
     * once the connection field has been cleared.
     */
    public void stopMainService() {
        Intent mainServiceIntent = new Intent(this, MainService.class);
        stopService(mainServiceIntent);
        if (serviceConnection != null)
            unbindService(serviceConnection);
    }

    /**
     * Asks the server, with type gj, for firmware matching the stored device id with version 0.
     * When the first returned entry has a non-empty url, it opens FirmwareInfoActivity with that
     * entry. The loading dialog shown here is dismissed on the UI thread on every outcome.
     */
    private void getFirmwareVersionFromServer() {
        showProgressDialog(getString(R.string.loading),-1);

        Map<String, String> params = new HashMap<>();
        params.put("type", "gj");
        params.put("deviceid", mySharedPreferences.getuserDeviceId());
        params.put("version", "0");

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

                // With MConfig.TEST_OAD on, the real response is discarded and replaced by a
                // one-entry test reply that points at MConfig.TEST_OAD_URL, and the rest of the
                // method runs on that data.
                if (MConfig.TEST_OAD) {
                    //测试升级

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("rcode",1);
                        jsonObj.put("rmsg","ok");
                        jsonObj.put("rmsg_en","ok");

                        JSONArray array = new JSONArray();
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("id","129");
                        jsonObject1.put("head","CA");
                        jsonObject1.put("ver","9.99");
                        jsonObject1.put("url",MConfig.TEST_OAD_URL);
                        jsonObject1.put("downloadsize","67269");
                        jsonObject1.put("content","我的测试测试");
                        jsonObject1.put("time","2020-01-27 12:38:07");
                        jsonObject1.put("md5","a8dff9309750ceab295e3f3448f1b5d7");
                        jsonObject1.put("content_en","我的测试");
                        array.put(jsonObject1);
                        jsonObj.put("obj",array);
                        LogUtils.e("Dev"," my jsonobj:" + jsonObj.toString());
                        resp = jsonObj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

                if (resp != null && !resp.equals("")) {
                    Gson gson = new Gson();
                    // Gson reads an untyped map, so every JSON number comes back as a Double,
                    // which is why rcode is cast to Double. A value of 0.0 only logs that nothing
                    // is available.
                    Map<String, Object> map = gson.fromJson(resp, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    double rcode = (Double) map.get("rcode");
                    if (rcode == 0.0) {
                        LogUtils.e("---服务器上没有bin文件,暂时无法升级---");
                    } else {

                        // Any other rcode is parsed again into DeviceVersionJson. The firmware
                        // page opens only when that typed rcode equals 1 and the first entry has a
                        // url; any further entries are ignored.
                        DeviceVersionJson deviceVersionJson = gson.fromJson(resp, DeviceVersionJson.class);
                        if (Integer.valueOf(deviceVersionJson.rcode) == 1) {
                            List<DeviceVersionObj> obj = deviceVersionJson.obj;
                            DeviceVersionObj deviceVersionObj = null;
                            if (obj != null && !obj.isEmpty())
                                deviceVersionObj = obj.get(0);
                            if (deviceVersionObj != null && deviceVersionObj.url != null && !deviceVersionObj.url.equals("")) {
                                Intent intent = new Intent(getActivity(), FirmwareInfoActivity.class);
                                intent.putExtra("FirmwareInfo", deviceVersionObj);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            public void noNetwork() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    //获取昵称和等级
    private void loadUserInfo() {
        // Reads the person status and copies avatar, name, the cup counts, birthday, tea age, two
        // area ids and art grade into preferences. It writes only preferences, so it runs directly
        // in the callback. Counts default to 0; a missing obj throws a JSONException, which is
        // caught and printed. getUserInfo writes some of the same keys, so whichever response
        // arrives later wins.
        Map<String, String> params = new HashMap<>();
        params.put("type", "status");
        params.put("step", "person");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                try {
                    if (resp != null && !resp.equals("")) {
                        JSONObject json = new JSONObject(resp);
                        int rcode = json.optInt("rcode", 0);
                        if (rcode == Integer.valueOf(1)) {
                            JSONObject obj = json.getJSONObject("obj");
                            String headImgURL = obj.optString("headimgurl");
                            String nickname = obj.optString("nickname");

                            int totalcups = obj.optInt("totalcups_30", 0);
                            int today = obj.optInt("today", 0);
                            int week = obj.optInt("week", 0);
                            int month = obj.optInt("month", 0);

                            String birthday = obj.optString("birthday");
                            String tea_age = obj.optString("tea_age");

                            String area0_id = obj.optString("area0_id");
                            String area1_id = obj.optString("area1_id");

                            String art_grade = obj.optString("art_grade");

                            if (birthday != null && birthday.equals("null"))
                                birthday = "";


                            mySharedPreferences.saveArtGrade(art_grade);

                            mySharedPreferences.saveTea_age(tea_age);
                            mySharedPreferences.saveBirthday(birthday);
                            mySharedPreferences.saveArea0_id(area0_id);
                            mySharedPreferences.saveArea1_id(area1_id);
                            mySharedPreferences.saveHeadImageURL(headImgURL);
                            mySharedPreferences.saveuserName(nickname);
                            mySharedPreferences.saveTotalcups_30(totalcups);
                            mySharedPreferences.saveWeek(week);
                            mySharedPreferences.saveToday(today);
                            mySharedPreferences.saveMonth(month);


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Single-button notice built anew on each call. Cancelling it, by back or by a touch outside,
     * returns to the middle tab. No listener is set on its button here.
     */
    private void showNoDeviceDialog() {
        final MyDialog myDialog = new MyDialog(this);
        myDialog.setTitle("");
        myDialog.setContent(getString(R.string.you_hava_no_device));
        myDialog.setLeftButtonText(getString(R.string.warning_sure));
        myDialog.setRightButtonText("");
        myDialog.show();
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clickTap_1(null);
            }
        });
    }

    /**
     * Built once and shown again on later calls. Its only button opens the system Bluetooth
     * settings.
     */
    private void showBluetoothDisableDialog() {
        if (bluetoothDisableDialog == null) {
            bluetoothDisableDialog = new MyDialog(getActivity());
            bluetoothDisableDialog.setCancelable(true);
            bluetoothDisableDialog.setTitle("");
            bluetoothDisableDialog.setContent(getString(R.string.please_make_bluetooth_on));
            bluetoothDisableDialog.setLeftButtonText(getString(R.string.go_to_setting));
            bluetoothDisableDialog.setRightButtonText("");
            bluetoothDisableDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent( Settings.ACTION_BLUETOOTH_SETTINGS));
                }
            });
        }

        bluetoothDisableDialog.show();

    }

    /**
     * New dialog on each call; cancelling it returns to the middle tab. Tapping the sub-content
     * text calls cancel, which runs that same cancel listener, and then opens the purchase page at
     * the pay URL saved by getStoreURL, if one is saved.
     */
    private void showNoFunctionDialog() {
        final MyDialog myDialog = new MyDialog(this, getString(R.string.your_device_hava_no_function_title), getString(R.string.your_device_hava_no_function_content));
        myDialog.show();
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clickTap_1(null);
            }
        });
        final TextView textView = myDialog.getText_sub_content();
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myDialog != null) {
                        myDialog.cancel();
                        String url = mySharedPreferences.getPayUrl();
                        if (url != null && !url.equals("")) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", getString(R.string.buy));
                            startActivity(intent);
                        }

                    }

                }
            });

        }
    }

    /**
     * Switches MainFragment to its item 0. Like the three methods below, it does nothing when
     * MainFragment is not found.
     */
    public void backControlBoard() {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.setCurrentItem(0);
        }
    }

    public void showControlBoard() {
        MainFragment mainFragment = getMainFragment();
        LogUtils.e(" mainFragment:" + mainFragment);
        if (mainFragment != null) {
            mainFragment.setCurrentItem(1);
        }
    }

    public void showSelectTea() {
        MainFragment mainFragment = getMainFragment();
        LogUtils.e(" mainFragment:" + mainFragment);
        if (mainFragment != null) {
            mainFragment.onSelectTeaClick();
        }
    }

    public void showNotification() {
        MainFragment mainFragment = getMainFragment();
        LogUtils.e(" mainFragment:" + mainFragment);
        if (mainFragment != null) {
            mainFragment.onNotifiationClick();
        }
    }

    /**
     * Reaches HomeFragment through MainFragment, so it returns null whenever MainFragment is not
     * attached or returns none.
     */
    public HomeFragment getHomeFragment() {
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null) {
            return mainFragment.getHomeFragment();
        }
        return null;
    }

    /**
     * Searches the fragment manager's current fragments by simple class name and returns the first
     * match, or null. Because it matches the name rather than using instanceof, a subclass with a
     * different name is not found.
     */
    public MainFragment getMainFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        MainFragment mainFragment = null;
        for (Fragment fragment : fragments) {
            LogUtils.e(" fragment:" + fragment);
            if (fragment.getClass().getSimpleName().equals(MainFragment.class.getSimpleName())) {
                mainFragment = (MainFragment) fragment;
                break;
            }
        }
        LogUtils.e(" mainFragment:" + mainFragment);
        return mainFragment;
    }

    /**
     * Same lookup for MineFragment. With MConfig.SHOW_STORE on, page 2 holds a NewMineFragment, so
     * this returns null and the badge updates in checkAPPUpdate are skipped unless some other
     * MineFragment is attached.
     */
    public MineFragment getMineFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        MineFragment mineFragment = null;
        for (Fragment fragment : fragments) {
            LogUtils.e(" fragment:" + fragment);
            if (fragment.getClass().getSimpleName().equals(MineFragment.class.getSimpleName())) {
                mineFragment = (MineFragment) fragment;
                break;
            }
        }
        LogUtils.e(" mineFragment:" + mineFragment);
        return mineFragment;
    }

    /**
     * Called many times during each swipe and each setCurrentItem, so clearOtherFragment runs
     * repeatedly for a single page move.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        clearOtherFragment();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Compares the server's Android version with this app's version name, on the UI thread. A
     * newer server version saves the update flag, shows the red dot and, if preferences allow,
     * opens the update dialog; mustupdate 1 makes that dialog mandatory. Otherwise the flag and
     * the dot are cleared. On no network or failure, nothing changes.
     */
    private void checkAPPUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "version");
        params.put("step", "android");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resp != null && !resp.equals("")) {
                            try {
                                JSONObject json = new JSONObject(resp);
                                int rcode = json.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    JSONObject obj = json.getJSONObject("obj");
                                    String version = obj.getString("version");

                                    String appVersion = MyUtils.getAppVersionName(getActivity());

                                    // Both versions are padded to three parts, then compared part
                                    // by part as numbers. For example, server "2.1" becomes "2.1.0",
                                    // which is newer than app "2.0.5" or "1.10.0".
                                    String[] version_split = version.split("\\.");
                                    String[] appVersion_split = appVersion.split("\\.");
                                    // Only one-part and two-part strings are padded; a version
                                    // with three or more parts is compared as given.
                                    if (version_split.length == 1) {
                                        version += ".0.0";
                                    } else if (version_split.length == 2) {
                                        version += ".0";
                                    }

                                    if (appVersion_split.length == 1) {
                                        appVersion += ".0.0";
                                    } else if (appVersion_split.length == 2) {
                                        appVersion += ".0";
                                    }

                                    // mustupdate is read before the comparison, so it is parsed
                                    // even when no update is due.
                                    int mustupdate_server = Integer.parseInt(obj.getString("mustupdate"));

                                    LogUtils.e("version:", "APP版本号 最新:" + version + "..." + "当前" + appVersion);

                                    // Used so that a positive result means the server version is
                                    // newer; equal or older versions take the else branch.
                                    if (LaunchActivity.compareVersion(version, appVersion) > 0) {
                                        mySharedPreferences.saveAPPNeedUpate(true);
                                        mine_msg_line.setVisibility(View.VISIBLE);
                                        // The line is made visible with empty text, which gives a
                                        // plain dot without a count.
                                        mine_msg_id.setText("");//存在小红点

                                        MineFragment mineFragment = getMineFragment();
                                        if (mineFragment != null && mineFragment.isAdded()){
                                            mineFragment.updateAPPNeedUpdate(true);
                                        }

                                        // getNeedShowUpdateDialog controls only the dialog; the
                                        // saved flag and the dot are updated either way.
                                        if (mySharedPreferences.getNeedShowUpdateDialog()) {
                                            boolean mustUpdate = false;
                                            if (mustupdate_server == 1) {

                                                mustUpdate = true;


                                            }
                                            showUpdateDialog(mustUpdate);

                                        }

                                    } else {
                                        mySharedPreferences.saveAPPNeedUpate(false);
                                        mine_msg_line.setVisibility(View.INVISIBLE);
                                        MineFragment mineFragment = getMineFragment();
                                        if (mineFragment != null && mineFragment.isAdded()){
                                            mineFragment.updateAPPNeedUpdate(false);
                                        }

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                });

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
     * Removes every attached fragment whose class is not MainFragment, HomeFragment,
     * ControlFragment, VoiceFragment or MineFragment. Names are collected first and removed in a
     * second loop. Each removal looks the fragment up by a tag equal to its simple class name, so
     * only fragments added with that tag go away; for the rest, findFragmentByTag returns null and
     * removeFragment skips them.
     */
    public void clearOtherFragment() {

        List<String> otherTags = new ArrayList<>();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            String fragmentName = fragment.getClass().getSimpleName();
            // The empty branches keep these five classes.
            if (fragmentName.equals(MainFragment.class.getSimpleName())) {

            } else if (fragmentName.equals(HomeFragment.class.getSimpleName())) {

            } else if (fragmentName.equals(ControlFragment.class.getSimpleName())) {

            } else if (fragmentName.equals(VoiceFragment.class.getSimpleName())) {

            } else if (fragmentName.equals(MineFragment.class.getSimpleName())) {

            } else {
                otherTags.add(fragmentName);
            }
        }
        for (String tag : otherTags) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            removeFragment(fragment);
        }
    }

    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            // Uses commit, which throws if called after the activity has saved its state, unlike
            // the commitAllowingStateLoss used in clickTap_2.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

    }


    /**
     * Builds a new dialog on each call. For a mandatory update the right button is hidden, and the
     * left button sends the user to the app market without dismissing, so the dialog stays up. For
     * an optional update, either button dismisses it. The local variable hides the updateDialog
     * field.
     */
    private void showUpdateDialog(boolean mustUpdate) {

        final MyDialog updateDialog = new MyDialog(getActivity());
        updateDialog.setTitle("");
        updateDialog.setContent(getString(R.string.app_has_new_version));
        updateDialog.setLeftButtonText(getString(R.string.update_now));
        if (mustUpdate) {
            updateDialog.setRightButtonText("");
        } else {
            updateDialog.setRightButtonText(getString(R.string.update_later));
            updateDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
        }

        updateDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mustUpdate)
                    updateDialog.dismiss();
                MyUtils.goToMarket(getActivity());
            }
        });


        updateDialog.show();
    }

    private void showDeviceNotExistDialog() {
        // A dialog already on screen is left as is; otherwise a new one replaces the field.
        if (deviceNotExistDialog != null && deviceNotExistDialog.isShowing()) {
            return;
        }
        deviceNotExistDialog = new MyDialog(this);
        deviceNotExistDialog.setTitle(R.string.warning_title);
        deviceNotExistDialog.setContent(R.string.caution_device_not_exist);
        deviceNotExistDialog.setLeftButtonText(R.string.warning_sure);
        deviceNotExistDialog.setRightButtonText("");

        deviceNotExistDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceNotExistDialog.dismiss();
            }
        });

        deviceNotExistDialog.show();
    }

    private void showShakeDisconnectDialog() {
        if (shakeTipDialog != null ) {
            return;
        }
        // Uses the top activity as context, so the tip appears over whichever screen is in front.
        shakeTipDialog = new MyDialog(ActivityUtils.getTopActivity());
        shakeTipDialog.setTitle(R.string.warning_title);
        shakeTipDialog.setContent(R.string.shake_disconnect_tip);
        shakeTipDialog.setLeftButtonText(R.string.warning_sure);
        shakeTipDialog.setRightButtonText("");

        shakeTipDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shakeTipDialog.dismiss();
            }
        });

        shakeTipDialog.show();
    }

    /**
     * Saves the JPush registration id and sends it together with the platform and a brand-model
     * text; for example, brand X and model Y give X-Y. The reply is only logged, and failures are
     * ignored.
     */
    public void registerJPushId() {
        String register_id = JPushInterface.getRegistrationID(this);

        mySharedPreferences.savePushClientId(register_id);

        Map tempMap = new HashMap();
        tempMap.put("registrationID", register_id);
        tempMap.put("mobiletype", "android");
        String desc = Build.BRAND + "-" + Build.MODEL;
        tempMap.put("mobiledesc", desc);

        LogUtils.e(" registrationID:" + register_id);
        // type is appended to the URL, while the other values are passed as the request map.
        MyHttpUtil.doPost(MConfig.server + "?type=registrationIDsave", tempMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                LogUtils.e("jupsh response:" + resp);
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
     * Fetches the purchase-instruction URL and saves it as the pay URL that showNoFunctionDialog
     * opens. Only preferences are touched, so no UI-thread hop is needed; a reply that is not JSON
     * is caught and printed.
     */
    private void getStoreURL() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "geturl");
        params.put("step", "purchaseinstruction");
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                try {
                    JSONObject json = new JSONObject(resp);
                    int rcode = json.optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) {
                        String obj = json.getString("obj");
                        mySharedPreferences.savePayUrl(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Forces a firmware update. While one such dialog is on screen, further events are ignored.
     * Its only button opens FirmwareInfoActivity with the event's firmware entry and must_update
     * set, then dismisses the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMustOADEvent(final MustOADEvent event) {
        if (updateDialog != null && updateDialog.isShowing()){
            return;
        }
        updateDialog = new MyDialog(MainActivity.this);
        updateDialog.setTitle(R.string.warning_title);
        updateDialog.setContent(R.string.caution_new_firmware);
        updateDialog.setLeftButtonText(R.string.update_now);
        updateDialog.setRightButtonText("");

        updateDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FirmwareInfoActivity.class);
                intent.putExtra("FirmwareInfo", event.deviceVersionObj);
                intent.putExtra("must_update", true);
                startActivity(intent);
                updateDialog.dismiss();

            }
        });

        updateDialog.show();
    }

    //申请录音权限
    private void requestRecordPermission() {
        // Requests the MICROPHONE permission group through PermissionUtils. When it is granted,
        // App's alphaTea is started if it exists. When it is denied, RequestPermissionActivity is
        // opened for a result with the AI explanation and the record flag, using the direct enter
        // animations.
        PermissionUtils.permission("MICROPHONE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                LogUtils.e(" onGranted MICROPHONE");
                if (application.alphaTea != null) {
                    application.alphaTea.start();
                }

            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                Intent intent = new Intent(getActivity(), RequestPermissionActivity.class);
                intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_ai));
                intent.putExtra(RequestPermissionActivity.Extra_Request_Record, true);
                startActivityForResult(intent, RequestPermissionActivity.Request_Code);
                overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
            }
        }).request();
    }

    /**
     * Asks whether to prompt for a comment on the latest brew record. When is_alert is 1, it
     * builds a BrewHistoryInfo from info and continues with queryCommentTag. No UI is touched
     * until queryCommentTag's response.
     */
    private void checkNeedCommentDialog() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_is_alert_comment");

        // Endpoint choice shared by the comment, nickname, ad and questionnaire requests:
        // MConfig.test_server_2 when TEST_Server is set, otherwise MConfig.server with server2.php
        // replaced by server.php. For example, a path ending in api/server2.php becomes
        // api/server.php.
        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {

                if (resp != null && !resp.equals("")) {
                    try {
                        JSONObject jsonObj = new JSONObject(resp);
                        int rcode = jsonObj.optInt("rcode");
                        if (rcode == 1) {
                            JSONObject info = jsonObj.optJSONObject("info");
                            int is_alert = info.optInt("is_alert");
                            if (is_alert == 1) {
                                BrewHistoryInfo brewHistoryInfo = new BrewHistoryInfo();
                                brewHistoryInfo.cz_name = info.optString("cz_name");
                                brewHistoryInfo.pf_name = info.optString("pf_name");
                                brewHistoryInfo.cz_name_en = info.optString("cz_name_en");
                                brewHistoryInfo.pf_name_en = info.optString("pf_name_en");
                                // A blank English name falls back to the plain name, so the dialog
                                // always has some text for both fields.
                                if (!MyUtils.isValidString(brewHistoryInfo.cz_name_en))
                                    brewHistoryInfo.cz_name_en = brewHistoryInfo.cz_name;
                                if (!MyUtils.isValidString(brewHistoryInfo.pf_name_en))
                                    brewHistoryInfo.pf_name_en = brewHistoryInfo.pf_name;

                                // logid becomes the record id, which queryCommentTag sends as
                                // hc_id and postComment puts in its URL.
                                brewHistoryInfo.id = info.optString("logid");
                                queryCommentTag(brewHistoryInfo);
                            }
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

    /**
     * Loads the tag list for the record and, when rcode is 1, shows the comment dialog from the UI
     * thread. On no network or failure, it only dismisses the progress dialog.
     */
    private void queryCommentTag(final BrewHistoryInfo brewHistoryInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "getCommentTag");
        params.put("hc_id", brewHistoryInfo.id);

        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (resp != null && !resp.equals("")) {

                            Gson gson = new Gson();
                            CommentTagJson commentTagJson = gson.fromJson(resp, CommentTagJson.class);

                            if (Integer.valueOf(commentTagJson.rcode) == 1) {

                                showCommentDialog(brewHistoryInfo, commentTagJson.data);
                            }
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Each call replaces commentDialog. On completion, tag ids are collected from the same list
     * that was handed to the dialog, so a selection counts only if it is marked as checked on
     * those objects.
     */
    private void showCommentDialog(final BrewHistoryInfo brewHistoryInfo, final List<CommentTag> commentTags) {
        commentDialog = new BrewCommentDialog(this, brewHistoryInfo, commentTags);
        commentDialog.show();


        commentDialog.setOnCommentListener(new BrewCommentDialog.OnCommentListener() {
            @Override
            public void onComplete(int stars, String comment) {

                List<String> tagList = new ArrayList<>();
                for (CommentTag commentTag : commentTags) {
                    if (commentTag.checked)
                        tagList.add(commentTag.tag_id);
                }
                postComment(brewHistoryInfo, stars, comment, tagList);
            }
        });

    }

    /**
     * Posts the score, tag ids and message for the record, with the record id in the URL as logid.
     * A success response calls setSuccess on the current commentDialog. The progress dialog is
     * dismissed on every outcome.
     */
    private void postComment(BrewHistoryInfo brewHistoryInfo, int score, String message, List<String> tagIds) {
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        Map<String, String> params = new HashMap<>();
        params.put("score", "" + score);

        JSONArray tagArray = new JSONArray();
        for (String tagId : tagIds) {
            tagArray.put(tagId);
        }

        // labels is a JSON array string; for example, tag ids 3 and 7 give ["3","7"], and no tags
        // give []. An invalid message is sent as an empty string.
        params.put("labels", tagArray.toString());
        message = MyUtils.isValidString(message) ? message : "";
        params.put("message", message);


        MyHttpUtil.doPost((MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php")) + "?type=evaluation&logid=" + brewHistoryInfo.id,
                params, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(final String resp) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                if (resp != null && !resp.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(resp);
                                        int rcode = jsonObject.optInt("rcode", 0);
                                        if (rcode == Integer.valueOf(1)) {
                                            // setSuccess goes to whichever dialog commentDialog
                                            // holds now, so a comment dialog opened in the
                                            // meantime would receive it.
                                            commentDialog.setSuccess();
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                            }
                        });
                    }

                    @Override
                    public void noNetwork() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                    }
                });


    }

    /**
     * Sends this app's version and asks whether the nickname must be reset; when is_need is 1, it
     * shows the reset dialog. Parse errors and network failures are ignored.
     */
    private void checkNickname() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "nickname_need_reset");
        params.put("app_version", MyUtils.getAppVersionName(this));

        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {

                if (resp != null && !resp.equals("")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(resp);
                        int rcode = rootJsonObj.optInt("rcode");
                        if (rcode == 1) {
                            JSONObject jsonObject = rootJsonObj.optJSONObject("json");
                            int is_need = jsonObject.optInt("is_need");
                            if (is_need == 1) {
                                // Only the dialog is posted to the UI thread; the parsing above
                                // runs in the callback.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNicknameResetDialog();
                                    }
                                });

                            }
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

    /**
     * Single-button dialog that opens AccountInfoActivity with Extra_ForceChangeNickname set to
     * true.
     */
    private void showNicknameResetDialog() {
        final MyDialog dialog = new MyDialog(getActivity());
        dialog.setTitle("");
        dialog.setContent(getString(R.string.nickname_need_reset_tip));
        dialog.setLeftButtonText(getText(R.string.go_to_reset_nickname));
        dialog.setRightButtonText("");

        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), AccountInfoActivity.class);
                intent.putExtra("Extra_ForceChangeNickname", true);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Requests one ad and opens AdActivity when the ad's time window contains the current moment.
     * Every response callback then goes on to getUserInfo. On no network or failure, neither
     * happens.
     */
    private void getAd() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "ad");
        params.put("count", "1");

        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php","server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resp) {
                LogUtils.e("获取到广告：" + resp);
                // Only a null body skips parsing. An empty string makes the JSONObject constructor
                // throw a JSONException, which is caught, and the method still reaches
                // getUserInfo.
                if (resp != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        int rcode = jsonObject.optInt("rcode");
                        if (rcode == 1){
                           JSONArray jsonArray = jsonObject.getJSONArray("data");
                           if (jsonArray != null && jsonArray.length() > 0){
                               JSONObject adInfoObj = jsonArray.getJSONObject(0);
                               String url = adInfoObj.optString("url");
                               String startTime = adInfoObj.optString("start_time");
                               String endTime = adInfoObj.optString("end_time");
                               String pic = adInfoObj.optString("pic");

                               AdInfo adInfo = new AdInfo();
                               adInfo.end_time = endTime;
                               adInfo.start_time= startTime;
                               adInfo.pic = pic;
                               adInfo.url= url;

                               // Both times must be present. The window is open at both ends: with
                               // start 1000, end 2000 and now 1500 the ad shows, but when now
                               // equals 1000 or 2000 it does not.
                               if (MyUtils.isValidString(adInfo.end_time) && MyUtils.isValidString(adInfo.start_time)){
                                   long endTimeLong = MyUtils.formatTimeToLong(adInfo.end_time);
                                   long startTimeLong = MyUtils.formatTimeToLong(adInfo.start_time);
                                   long currentTime = System.currentTimeMillis();
                                   LogUtils.e("current:"+currentTime+" start:"+startTimeLong + " end:" + endTimeLong);
                                   if (startTimeLong <  currentTime && currentTime < endTimeLong) {
                                       Intent intent = new Intent(getActivity(), AdActivity.class);
                                       intent.putExtra(AdActivity.Extra_AdInfo, adInfo);
                                       startActivity(intent);
                                       overridePendingTransition(R.anim.popshow_anim,
                                               R.anim.pophidden_anim);
                                   }
                               }

                           }
                        }

                    } catch (JSONException e) {
                    }
                }

                // Runs for every response, so the user-info request follows the ad request instead
                // of running alongside it.
                getUserInfo();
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
     * Fetches the questionnaire and, if rcode is 1 and data is present, opens HealthQAActivity one
     * second later from whatever activity is then on top. Network errors are ignored.
     */
    private void getHealthQAData() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_question");
        params.put("app_version", MyUtils.getAppVersionName(this));

        MyHttpUtil.doGet(MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {

                // Parses twice: first into BaseResponse to read rcode, then, only when rcode is 1,
                // into the generic list type.
                BaseResponse baseResponse = GsonUtils.fromJson(resp, BaseResponse.class);
                if (baseResponse.rcode == 1) {
                    BaseListJson<HealthQAModel> baseListJson = GsonUtils.fromJson(resp, new TypeToken<BaseListJson<HealthQAModel>>() {}.getType());
                    if (baseListJson != null && baseListJson.data != null) {
                       //启动问卷
                        ViseLog.e("---启动健康问答");
                        // The delay is 1000 ms on the pager, and the top activity is looked up
                        // when the delay ends, so the questionnaire can open over a screen started
                        // meanwhile, such as AdActivity.
                        viewpager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Activity topActivity = ActivityUtils.getTopActivity();
                                Intent intent = new Intent(topActivity, HealthQAActivity.class);
                                topActivity.startActivity(intent);
                            }
                        },1000);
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

}
