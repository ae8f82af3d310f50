/*
 * Runs the control board for the device connected over BLE through the shared App instance: each
 * tile click passes through onClick, which checks connection state, device type and brewing status
 * before it sends a command through application.bleDevice, opens a popup or starts an activity.
 * Replies from the device and from HTTP requests arrive in callbacks, and UI changes are moved to
 * the main thread with runOnUiThread or a view's postDelayed. initView binds the views and
 * registers for EventBus, and updateDeviceTypeUI picks which ring and update views the later
 * methods use, so both must run before any click or query. State is shared through
 * application.bleDevice fields (lightStatus, deviceRingState, deviceVersion, effectId) and the
 * fragment fields ringing and effectId.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.callback.AlarmSettingCallBack;
import com.misalin.teabuddy.ble.callback.DeviceAllStateCallBack;
import com.misalin.teabuddy.ble.callback.EffectIDCallBack;
import com.misalin.teabuddy.ble.callback.FindDeviceCMDCallBack;
import com.misalin.teabuddy.ble.callback.LightStatusCallBack;
import com.misalin.teabuddy.ble.callback.SetEffectIDCallBack;
import com.misalin.teabuddy.ble.callback.SetTempSupportCallBack;
import com.misalin.teabuddy.ble.callback.TeaStatusCallBack;
import com.misalin.teabuddy.ble.callback.TempSupportStatusCallBack;
import com.misalin.teabuddy.message_event.ChangeDeviceEvent;
import com.misalin.teabuddy.message_event.DeviceRingStateChangedEvent;
import com.misalin.teabuddy.message_event.DeviceStateChangedEvent;
import com.misalin.teabuddy.message_event.NeedUpdateLightStatusEvent;
import com.misalin.teabuddy.object.DeviceVersionJson;
import com.misalin.teabuddy.object.DeviceVersionObj;
import com.misalin.teabuddy.object.EffectInfoJson;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.MineRemindsettingActivity;
import com.misalin.teabuddy.ui.activity.RecordActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.firmware_update.FirmwareInfoActivity;
import com.misalin.teabuddy.ui.customViews.FoxProgressbarInterfaceHot;
import com.misalin.teabuddy.ui.customViews.MyCommonDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.ui.customViews.One_Permission_Popwindow;
import com.misalin.teabuddy.ui.customViews.Record_Setting_Popwindow;
import com.misalin.teabuddy.ui.customViews.SelectEffectDADialog;
import com.misalin.teabuddy.ui.customViews.SelectEffectDialog;
import com.misalin.teabuddy.ui.customViews.Volume_Popwindow;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick can route every tile by view id, and takes
 * MainActivity as the attach activity for toasts, dialogs and navigating back.
 */
public class ControlFragment extends MyFragment<MainActivity> implements View.OnClickListener {

    /**
     * The three find tiles belong to the standard, Nova and SpaceWalk layouts; pressState and
     * normalState toggle all three together, whichever one is showing.
     */
    LinearLayout layout_find, layout_find_2, layout_find_3;
    /**
     * Layout containers whose visibility updateDeviceTypeUI switches by device type; layout_alarm
     * is shown or hidden only for the teapot types.
     */
    View layout_bottom, layout_top, layout_new_cup, layout_spacewalk,layout_alarm;
    /**
     * imageview_ring, imageview_update and tv_ring are not bound in initView. updateDeviceTypeUI
     * reassigns them to the _2, _3 or base views, so they follow whichever layout is showing.
     */
    ImageView imageview_ring;
    ImageView imageview_update;
    TextView tv_ring;
    View shutdown_line;
    ImageView imageview_light_status;
    ImageView imageview_effect;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_control;
    }

    /**
     * Both are assigned in initView; the click, query and visibility methods dereference them
     * without a null check.
     */
    App application;
    MySharedPreferences mySharedPreferences;


    /**
     * Unregisters the EventBus subscriptions made in initView. The isRegistered guard covers a
     * fragment that is destroyed before initView registered it.
     */
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The title bar's left button returns MainActivity to its control board; a null activity means
     * the fragment is detached, and the click is ignored.
     */
    @Override
    public void onLeftClick(View v) {
        MainActivity activity=getAttachActivity();
        if(activity!=null) {
            activity.backControlBoard();
        }
    }

    /**
     * Each time the fragment is shown, the status bar and background are reapplied for the current
     * device id, and App.homeVisible is cleared.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        setStatusBarColor( getColorResIdByDeviceId(), true);
        setBackgroundColorByDeviceId();
        application.homeVisible=false;
        ViseLog.e("  application.homeVisible:"+application.homeVisible);
    }

    @Override

    public void initView() {

        // EventBus throws if the same subscriber registers twice, so the call is guarded for the
        // case where initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        application = App.getInstance();
        mySharedPreferences = MySharedPreferences.getInstance(App.getInstance());
        setStatusBarColor( getColorResIdByDeviceId(), true);

        layout_top = this.findViewById(R.id.layout_top);
        layout_bottom = this.findViewById(R.id.layout_bottom);
        layout_new_cup = this.findViewById(R.id.layout_new_cup);
        layout_spacewalk = this.findViewById(R.id.layout_spacewalk);
        layout_find = ((LinearLayout) this.findViewById(R.id.layout_find));
        layout_find_2 = (LinearLayout) findViewById(R.id.layout_find2);
        layout_find_3 = (LinearLayout) findViewById(R.id.layout_find3);
        // The temperature support tile gets its listener here, while the other tiles are wired
        // below by id; updateDeviceTypeUI later hides it for every type except T_Master_Pro and
        // T_Master_2_3.
        layout_temp_support=findViewById(R.id.layout_temp_support);
        layout_temp_support.setOnClickListener(this);
        iv_temp_support=(ImageView)findViewById(R.id.iv_temp_support);
        layout_alarm=findViewById(R.id.layout_alarm);

        shutdown_line=findViewById(R.id.shutdown_line);
        shutdown_line.setOnClickListener(this);

        ((TextView) findViewById(R.id.mg_title_id)).setText(String.format(getString(R.string.tea_partner_of_someone), mySharedPreferences.getuserName()));
        // The title line above uses the user name stored in preferences; if that name is empty,
        // setUserVisibleHint calls loadUserInfo, which sets this text again after the server
        // replies.
        setTitle(getString(R.string.controlboard));

        this.findViewById(R.id.layout_effect).setOnClickListener(this);
        imageview_effect = (ImageView) findViewById(R.id.imageview_effect);

        // Every tile in all three layouts routes to the same onClick, so adding a tile needs both
        // a listener here and a case there.
        findViewById(R.id.layout_find2).setOnClickListener(this);
        findViewById(R.id.layout_firmware2).setOnClickListener(this);
        findViewById(R.id.layout_find3).setOnClickListener(this);
        findViewById(R.id.layout_voice_tip2).setOnClickListener(this);
        findViewById(R.id.layout_firmware3).setOnClickListener(this);

        findViewById(R.id.layout_turnoff).setOnClickListener(this);
        findViewById(R.id.layout_music).setOnClickListener(this);
        findViewById(R.id.layout_volume).setOnClickListener(this);
        findViewById(R.id.layout_light).setOnClickListener(this);
        findViewById(R.id.layout_find).setOnClickListener(this);
        findViewById(R.id.layout_alarm).setOnClickListener(this);
        findViewById(R.id.layout_firmware).setOnClickListener(this);
        findViewById(R.id.layout_voice_tip).setOnClickListener(this);
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.layout_turnoff2).setOnClickListener(this);


        imageview_light_status = (ImageView) findViewById(R.id.imageview_light_status);
        // The starting light icon is picked from the device id prefix: "CA" gets the cup light
        // icon, while "DA", "FA" and "HA" get the teapot light-off icon; other prefixes keep the
        // icon from the layout.
        String deviceId = getDeviceId();
        if (deviceId.startsWith("CA")) {
            imageview_light_status.setImageResource(R.drawable.fc_light);
        } else if (deviceId.startsWith("DA") || deviceId.startsWith("FA") || deviceId.startsWith("HA")) {
            imageview_light_status.setImageResource(R.drawable.icon_teapot_light_off);
        }


        // Must run last, because updateDeviceTypeUI uses shutdown_line, layout_top and the other
        // views bound above.
        afterInitView();
    }

    /**
     * Shared by initView and the device change path, so the background colour and the layout
     * layout for the current device type are applied in one place.
     */
    public void afterInitView() {
        setBackgroundColorByDeviceId();
        updateDeviceTypeUI();
    }

    @Override
    protected void initData() {

    }

    /**
     * Kept as a field so the alarm reply callbacks, which run later, can stop the same progress
     * bar that readAlarmSetting started.
     */
    FoxProgressbarInterfaceHot dialog_readAlarmSetting;

    /**
     * Current effect index; set from the BLE reply before the effect list request and passed to
     * the selection dialog as its starting choice.
     */
    int effectId;

    /**
     * Each tile case checks for device state 2 before sending anything; any other state shows the
     * connect-first toast and stops. Nova and SpaceWalk devices get the no-function dialog for
     * alarm, volume and music, and that check runs before the state check.
     */
    @Override
    public void onClick(final View v) {
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        switch (v.getId()) {
            case R.id.shutdown_line:
            case R.id.layout_turnoff:
            case R.id.layout_turnoff2:

                // Shutdown is sent without waiting for a BLE reply. After confirmation, the local
                // status is set to 5, and DeviceStateChangedEvent lets subscribers redraw before
                // the activity goes back to its control board.
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                One_Permission_Popwindow one_permission_popwindow = new One_Permission_Popwindow();
                one_permission_popwindow.showPopwindow(getAttachActivity(), v, getString(R.string.sure_to_turn_off_device), getString(R.string.warning_sure), getString(R.string.warning_cancel), new One_Permission_Popwindow.CallBackPayWindow() {
                    @Override
                    public void handleCallBackSure() {//sure
                        application.bleDevice.sendShutDownCmd();
                        application.bleDevice.setDeviceStatus(5);
                        EventBus.getDefault().post(new DeviceStateChangedEvent());
                        MainActivity activity=getAttachActivity();
                        if (activity != null) {
                            activity.backControlBoard();
                        }
                    }

                    @Override
                    public void handleCallBackCancel() {
                    }
                });
                break;
            case R.id.layout_voice_tip:
            case R.id.layout_voice_tip2:
                showVoiceTipDialog();
                break;
            case R.id.layout_record:
                startActivity(new Intent(getContext(), RecordActivity.class));

                break;
            case R.id.layout_effect:
                // The loading dialog is shown before the state check, so the not-connected branch
                // has to dismiss it again. On success it stays open across the BLE read and the
                // HTTP list request, and it closes in queryEffectList.
                showProgressDialog(getString(R.string.loading),MConfig.DIALOG_DELAT_VISABLE_DURATION);
                if (application.bleDevice.getDeviceState() != 2) {
                    dismissProgressDialog();
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                readEffectIndex();

                break;
            case R.id.layout_alarm: {

                // For alarm settings the order of checks matters: unsupported type, then
                // connection, then teaStatus 1, which shows the brewing-please-wait toast instead
                // of reading the alarm.
                if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
                    showNoFunctionDialog();
                    return;
                }
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                if (application.bleDevice.teaStatus == 1) {
                    getAttachActivity().showDialogToast(false, getString(R.string.brewing_please_wait));
                    return;
                }

                readAlarmSetting();
            }
            break;
            case R.id.layout_find:
            case R.id.layout_find2:
            case R.id.layout_find3:
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                // Finding the device is blocked while teaStatus is 1, just as alarm and music are;
                // volume and light have no such check.
                if (application.bleDevice.teaStatus == 1) {
                    getAttachActivity().showDialogToast(false, getString(R.string.brewing_please_wait));
                    return;
                }

                ringDevice();
                break;
            case R.id.layout_firmware3:
            case R.id.layout_firmware2:
            case R.id.layout_firmware:
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }

                showProgressDialog(getString(R.string.loading),MConfig.DIALOG_DELAT_VISABLE_DURATION);
                // Passing true makes the firmware check show a result dialog or the update popup;
                // the quiet check in setUserVisibleHint passes false and only updates the icon.
                getFirmwareVersionFromServer(true);
                break;
            case R.id.layout_volume: {
                if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
                    showNoFunctionDialog();
                    return;
                }
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }

                Volume_Popwindow volume_popwindow = new Volume_Popwindow();
                // Volume is not blocked by teaStatus, unlike music below, which also rejects the
                // click while teaStatus is 1.
                volume_popwindow.showPopwindow(getAttachActivity(), v, "", null);
                break;
            }
            case R.id.layout_music: {
                if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
                    showNoFunctionDialog();
                    return;
                }
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                if (application.bleDevice.teaStatus == 1) {
                    getAttachActivity().showDialogToast(false, getString(R.string.brewing_please_wait));
                    return;
                }
                Record_Setting_Popwindow musicSetting_popwindow = new Record_Setting_Popwindow();
                musicSetting_popwindow.showPopwindow(getAttachActivity(), v, "", null);
                break;
            }
            case R.id.layout_light: {

                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                // Light handling splits three ways: T_Cup toggles on or off, T_Master_Pro and
                // T_Master_2_3 open the effect dialog, and T_Master chooses by firmware version.
                // Turning the light off asks for confirmation, turning it on is sent at once, and
                // both then re-query so the icon shows what the device reports.
                if (deviceType == DeviceType.T_Cup) {
                    if (application.bleDevice.lightStatus == 1) {
                        One_Permission_Popwindow one_permission_popwindow_lightOff = new One_Permission_Popwindow();
                        one_permission_popwindow_lightOff.showPopwindow(getAttachActivity(), v, getString(R.string.sure_to_turn_off_the_light), getString(R.string.warning_sure), getString(R.string.warning_cancel), new One_Permission_Popwindow.CallBackPayWindow() {
                            @Override
                            public void handleCallBackSure() {//sure
                                application.bleDevice.sendEnableLightCmd(false);
                                queryAndUpdateLightStatus();
                            }

                            @Override
                            public void handleCallBackCancel() {
                            }
                        });
                    } else {
                        application.bleDevice.sendEnableLightCmd(true);
                        queryAndUpdateLightStatus();
                    }
                } else if ( deviceType==DeviceType.T_Master_Pro|| deviceType == DeviceType.T_Master_2_3) {
                    readEffectIndexDA();
                } else if ( deviceType==DeviceType.T_Master) {
                    // deviceVersion is parsed as a float and compared with
                    // MConfig.LightEffectVersion_Teapot; at or above it the teapot gets the effect
                    // dialog, below it the plain on/off toggle the cup uses.
                    if( Float.parseFloat(application.bleDevice.deviceVersion)>=MConfig.LightEffectVersion_Teapot){
                        readEffectIndexDA();
                    }else{
                        if (application.bleDevice.lightStatus == 1) {
                            One_Permission_Popwindow one_permission_popwindow_lightOff = new One_Permission_Popwindow();
                            one_permission_popwindow_lightOff.showPopwindow(getAttachActivity(), v, getString(R.string.sure_to_turn_off_the_light), getString(R.string.warning_sure), getString(R.string.warning_cancel), new One_Permission_Popwindow.CallBackPayWindow() {
                                @Override
                                public void handleCallBackSure() {//sure
                                    application.bleDevice.sendEnableLightCmd(false);
                                    queryAndUpdateLightStatus();
                                }

                                @Override
                                public void handleCallBackCancel() {
                                }
                            });
                        } else {
                            application.bleDevice.sendEnableLightCmd(true);
                            queryAndUpdateLightStatus();
                        }
                    }

                }

                break;
            }
            case R.id.layout_temp_support:
                if (application.bleDevice.getDeviceState() != 2) {
                    getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                    return;
                }
                // The new value is the opposite of the cached tempSupport: 1 sends false, any
                // other value sends true. On success the status is read back so the icon shows
                // what the device reports rather than the value that was sent.
                boolean need_change_tempSupportStaus= application.bleDevice.tempSupport==1?false:true;
                application.bleDevice.sendSetTempSupportCmd(need_change_tempSupportStaus, new SetTempSupportCallBack() {
                    @Override
                    public void onSuccess() {
                        queryAndUpdateTempSupportStatus();
                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onOverTime() {

                    }
                });

                break;
            default:
                break;
        }
    }

    ImageView iv_temp_support;
    View layout_temp_support;

    /**
     * When the page becomes visible, it reloads the user profile if no name is stored, and, for a
     * device in state 2, queries the light and ring state its type supports. It then runs a
     * firmware check without dialogs so the update icon is current.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ViseLog.e(" %s isVisibleToUser :%b ", simpleName(), isVisibleToUser);
        if(isVisibleToUser) {
            if (!MyUtils.isValidString(mySharedPreferences.getuserName())) {
                loadUserInfo();
            }
            if (application.bleDevice.getDeviceState() == 2) {
                DeviceType deviceType = application.bleDevice.getDeviceType();
                if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
                    queryAndUpdateRingState();
                } else if (deviceType == DeviceType.T_Master) {
                    queryAndUpdateLightStatus();
                    // T_Master firmware reports ring state from version 5.6 up: "5.6" and above
                    // query the ring, while "5.5" only queries the light. ringDevice and
                    // ringOverTimeRunnable use the same cut-off.
                    if(Float.parseFloat(application.bleDevice.deviceVersion)>=5.6f) {
                        queryAndUpdateRingState();
                    }
                }  else if ( deviceType==DeviceType.T_Master_Pro|| deviceType == DeviceType.T_Master_2_3) {
                    queryAndUpdateLightStatus();
                    queryAndUpdateRingState();
                } else {
                    queryAndUpdateLightStatus();
                }
                getFirmwareVersionFromServer(false);
            }

        }
    }

    /**
     * Syncs ringing and the ring animation with the device. The UI thread reads
     * application.bleDevice.deviceRingState instead of the callback's argument, and 1 means
     * ringing. Any other value also cancels the pending timeout check and restores the find tiles.
     */
    private void queryAndUpdateRingState(){
        application.bleDevice.sendQueryAllStateCmd(new DeviceAllStateCallBack() {
            @Override
            public void onSuccess(int deviceRingState) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (application.bleDevice.deviceRingState == 1) {
                            ringing = true;
                            startRingAnimation();
                        } else {
                            ringing = false;
                            tv_ring.removeCallbacks(ringOverTimeRunnable);
                            stopRingAnimation();
                            normalState();
                        }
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
     * Runs on the main thread after the user switches device, so the layout and colours are
     * rebuilt for the new device type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeDeviceEvent(ChangeDeviceEvent event) {
        ViseLog.e("------ChangeDeviceEvent-------");
        updateDeviceTypeUI();
        setBackgroundColorByDeviceId();
    }

    /**
     * Like queryAndUpdateRingState, but the not-ringing branch does not call normalState, so tiles
     * disabled by pressState stay disabled until a ring callback restores them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRingStateChangedEvent(DeviceRingStateChangedEvent event) {
        ViseLog.e("------DeviceRingStateChangedEvent-------");

        if (application.bleDevice.deviceRingState == 1) {
            ringing = true;
            startRingAnimation();
        } else {
            ringing = false;
            tv_ring.removeCallbacks(ringOverTimeRunnable);
            stopRingAnimation();
        }
    }

    /**
     * Lets other screens ask for a light refresh; the query writes the result into
     * bleDevice.lightStatus before it redraws the icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpdateLightStatusEvent(NeedUpdateLightStatusEvent event) {
        ViseLog.e("------NeedUpdateLightStatusEvent-------");
        queryAndUpdateLightStatus();
    }


    /**
     * Layouts are chosen from App's current device type: Nova uses layout_new_cup with the _2
     * views, SpaceWalk uses layout_spacewalk with the _3 views, and every other type uses the top
     * and bottom layouts with the base views. shutdown_line ends up visible only for Nova.
     */
    private void updateDeviceTypeUI() {
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        // The temperature tile is hidden first, so on a device switch it reappears only if the new
        // type is T_Master_Pro or T_Master_2_3.
        if(layout_temp_support!=null){
            layout_temp_support.setVisibility(View.GONE);
        }
        shutdown_line.setVisibility(View.VISIBLE);
        if (deviceType == DeviceType.T_Nova) {
            imageview_ring = (ImageView) findViewById(R.id.imageview_ring_2);
            imageview_update = (ImageView) findViewById(R.id.imageview_update_2);
            tv_ring = (TextView) findViewById(R.id.tv_ring_2);
            layout_top.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
            layout_new_cup.setVisibility(View.VISIBLE);
            layout_spacewalk.setVisibility(View.GONE);

        } else if (deviceType == DeviceType.T_SpaceWalk) {
            imageview_ring = (ImageView) findViewById(R.id.imageview_ring_3);
            imageview_update = (ImageView) findViewById(R.id.imageview_update_3);
            tv_ring = (TextView) findViewById(R.id.tv_ring_3);
            layout_top.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
            layout_new_cup.setVisibility(View.GONE);
            layout_spacewalk.setVisibility(View.VISIBLE);
            shutdown_line.setVisibility(View.INVISIBLE);
        } else {
            shutdown_line.setVisibility(View.INVISIBLE);
            imageview_ring = (ImageView) findViewById(R.id.imageview_ring);
            imageview_update = (ImageView) findViewById(R.id.imageview_update);
            tv_ring = (TextView) findViewById(R.id.tv_ring);
            layout_top.setVisibility(View.VISIBLE);
            layout_bottom.setVisibility(View.VISIBLE);
            layout_new_cup.setVisibility(View.GONE);
            layout_spacewalk.setVisibility(View.GONE);

            // layout_alarm is changed only for the teapot branches, so a T_Cup keeps whatever
            // visibility the layout or an earlier call left on it.
            if (deviceType == DeviceType.T_Cup) {
                imageview_light_status.setImageResource(R.drawable.fc_light);
            }else if (deviceType == DeviceType.T_Master) {
                layout_alarm.setVisibility(View.VISIBLE);
                layout_temp_support.setVisibility(View.GONE);
                imageview_light_status.setImageResource(R.drawable.icon_teapot_light_off);
            }else if ( deviceType==DeviceType.T_Master_Pro|| deviceType == DeviceType.T_Master_2_3) {
                imageview_light_status.setImageResource(R.drawable.icon_teapot_light_off);
                layout_temp_support.setVisibility(View.VISIBLE);
                layout_alarm.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets the temperature support icon from the device's answer; failure and timeout leave the
     * icon as it was.
     */
    private void queryAndUpdateTempSupportStatus(){
        application.bleDevice.sendQueryTempSupportStatusCmd(new TempSupportStatusCallBack() {
            @Override
            public void onSuccess(final boolean isOn) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isOn) {
                            iv_temp_support.setImageResource(R.drawable.icon_temp_support_enable);
                        } else {
                            iv_temp_support.setImageResource(R.drawable.icon_temp_support_disable);
                        }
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
     * The reply is written into application.bleDevice.lightStatus on the callback thread before
     * the icon changes, because onClick and the DA effect dialog read that field later to decide
     * on/off and the switch's starting state.
     */
    private void queryAndUpdateLightStatus() {
        application.bleDevice.sendQueryLightStatusCmd(new LightStatusCallBack() {
            @Override
            public void onSuccess(final int lightStatus) {
                application.bleDevice.lightStatus = lightStatus;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 selects the lit icon (fc_light_c for the cup,
                        // icon_teapot_light_on for the teapot types); any other value selects the
                        // unlit one. Nova and SpaceWalk match no branch, so their icon is left
                        // unchanged.
                        if (application.bleDevice.lightStatus == 1) {
                            DeviceType deviceType = App.getInstance().getCurrentDeviceType();
                            if (deviceType == DeviceType.T_Cup) {
                                imageview_light_status.setImageResource(R.drawable.fc_light_c);
                            }else if (deviceType == DeviceType.T_Master || deviceType==DeviceType.T_Master_Pro
                                    || deviceType == DeviceType.T_Master_2_3 ) {
                                imageview_light_status.setImageResource(R.drawable.icon_teapot_light_on);
                            }

                        } else {
                            DeviceType deviceType = App.getInstance().getCurrentDeviceType();
                            if (deviceType == DeviceType.T_Cup) {
                                imageview_light_status.setImageResource(R.drawable.fc_light);
                            }else if (deviceType == DeviceType.T_Master || deviceType==DeviceType.T_Master_Pro
                                    || deviceType == DeviceType.T_Master_2_3 ) {
                                imageview_light_status.setImageResource(R.drawable.icon_teapot_light_off);
                            }


                        }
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
     * Restores the find tiles after an old-style ring, which gets no ring state back from the
     * device to end on.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            normalState();
        }
    };

    /**
     * Devices that report ring state (Nova, SpaceWalk, T_Master_Pro, T_Master_2_3, and T_Master
     * from firmware 5.6) use the start/stop toggle in ringDevice_EA. T_Cup and older T_Master only
     * send a start and reset the tile after a fixed delay.
     */
    private void ringDevice() {
        DeviceType deviceType = application.bleDevice.getDeviceType();
        if (deviceType == DeviceType.T_Cup) {
            ringDeviceOld();
        } else if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            ringDevice_EA();
        } else if (deviceType == DeviceType.T_Master) {
            if(Float.parseFloat(application.bleDevice.deviceVersion)>=5.6f) {
                ringDevice_EA();
            }else {
                ringDeviceOld();
            }
        }else if(deviceType == DeviceType.T_Master_Pro || deviceType == DeviceType.T_Master_2_3 ) {
            ringDevice_EA();
        }
    }

    /**
     * Sends a single start-ring command and ignores the callbacks. The tiles stay disabled for
     * 2000 ms; removing resetRunnable first keeps a second tap from queuing two resets.
     */
    private void ringDeviceOld() {
        pressState();
        application.bleDevice.sendFindDeviceCmd(true, new FindDeviceCMDCallBack() {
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
        tv_ring.removeCallbacks(resetRunnable);
        tv_ring.postDelayed(resetRunnable, 2000);
    }

    /**
     * Disables layout_find, layout_find_2 and layout_find_3.
     */
    private void pressState() {
        layout_find_2.setEnabled(false);
        layout_find.setEnabled(false);
        layout_find_3.setEnabled(false);
        // Besides disabling the tiles, this swaps in the pressed ring icon and dims the ring label
        // to white_alpha60; normalState reverses all three changes.
        imageview_ring.setImageResource(R.drawable.fc_search_c);
        tv_ring.setTextColor(getResources().getColor(R.color.white_alpha60));
    }

    private void normalState() {
        layout_find_2.setEnabled(true);
        imageview_ring.setImageResource(R.drawable.fc_search);
        tv_ring.setTextColor(getResources().getColor(R.color.white));
        layout_find.setEnabled(true);
        layout_find_3.setEnabled(true);
    }

    /**
     * Whether the device is believed to be ringing. ringDevice_EA reads it to choose stop or
     * start, and it is updated by that method's success callbacks, the ring state query and the
     * ring event.
     */
    boolean ringing = false;


    /**
     * Scheduled 21000 ms after a successful start when MConfig.RingDeviceAutoOverTime is set. It
     * asks the device for its real ring state so the animation stops if the device stopped ringing
     * on its own; it uses the same type and version rule as ringDevice.
     */
    private Runnable ringOverTimeRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceType deviceType = application.bleDevice.getDeviceType();
            if (deviceType == DeviceType.T_Master_Pro||deviceType == DeviceType.T_Master_2_3||deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk ||
                    (deviceType == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) >= 5.6f)
            ) {
                queryAndUpdateRingState();
            }
        }
    };

    /**
     * Toggles ringing: with ringing true it sends stop, otherwise start. Any pending timeout check
     * is cancelled first, so it cannot fire during the new command. The tiles stay disabled until
     * a callback restores them.
     */
    private void ringDevice_EA() {
        pressState();
        tv_ring.removeCallbacks(ringOverTimeRunnable);
        LogUtils.e("点击 isring :" + ringing);
        if (ringing) {
            application.bleDevice.sendFindDeviceCmd(false, new FindDeviceCMDCallBack() {
                @Override
                public void onSuccess() {
                    // After a successful stop the tiles come back 500 ms later through tv_ring's
                    // handler, which also moves the work from the BLE callback thread onto the
                    // main thread.
                    ringing = false;
                    tv_ring.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            normalState();
                            stopRingAnimation();
                        }
                    }, 500);
                }

                @Override
                public void onFailed() {
                    // If the stop fails, the animation is restarted because the device is taken to
                    // still be ringing; ringing stays true, so the next tap tries to stop again.
                    tv_ring.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            normalState();
                            startRingAnimation();
                        }
                    }, 500);
                }

                @Override
                public void onOverTime() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            normalState();
                            startRingAnimation();
                        }
                    });

                }
            });
        } else {
            application.bleDevice.sendFindDeviceCmd(true, new FindDeviceCMDCallBack() {
                @Override
                public void onSuccess() {
                    // ringing is set at once, but the visual change waits 500 ms; then the timeout
                    // check is re-armed for 21000 ms from this moment.
                    ringing = true;
                    tv_ring.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            normalState();
                            startRingAnimation();
                        }
                    }, 500);

                    tv_ring.removeCallbacks(ringOverTimeRunnable);
                    if(MConfig.RingDeviceAutoOverTime) {
                        tv_ring.postDelayed(ringOverTimeRunnable, 21000);
                    }
                }

                @Override
                public void onFailed() {
                    // If the start fails or times out, the tiles return with no animation and
                    // ringing stays false.
                    tv_ring.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            normalState();
                            stopRingAnimation();
                        }
                    }, 500);
                }

                @Override
                public void onOverTime() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            normalState();
                            stopRingAnimation();
                        }
                    });

                }
            });
        }
    }

    /**
     * Clears any animation on whichever ring icon updateDeviceTypeUI bound last.
     */
    private void stopRingAnimation() {
        imageview_ring.clearAnimation();
    }

    private void startRingAnimation() {
        // Scales from 0.7 to 1.5 around the icon centre (pivot 0.5 relative to itself). With
        // REVERSE and 800 ms, one grow-and-shrink cycle takes 1600 ms and repeats until
        // stopRingAnimation.
        ScaleAnimation animation = new ScaleAnimation(0.7f, 1.5f, 0.7f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imageview_ring.startAnimation(animation);
    }


    /**
     * Shows a progress bar whose callback also reports a read failure, then queries the device's
     * alarm settings. Only a non-empty reply while still in state 2 opens
     * MineRemindsettingActivity; the lowercased reply is passed as "trimResult".
     */
    private void readAlarmSetting() {
        dialog_readAlarmSetting = new FoxProgressbarInterfaceHot();
        dialog_readAlarmSetting.startProgressBar(getAttachActivity(), getString(R.string.loading), 15, new FoxProgressbarInterfaceHot.FoxHotCallback() {
            @Override
            public void foxhotCallback() {
                if (dialog_readAlarmSetting != null) {
                    dialog_readAlarmSetting.stopProgressBar();
                }
                getAttachActivity().showDialogToast(false, getString(R.string.remind_data_read_failed));
            }
        });
        application.bleDevice.sendQueryAlarmSettingCmd(new AlarmSettingCallBack() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog_readAlarmSetting != null) {
                            dialog_readAlarmSetting.stopProgressBar();
                        }

                        // If the device left state 2 while the reply was on its way, the bar
                        // closes and nothing else happens, with no toast and no screen.
                        if (application.bleDevice.getDeviceState() == 2) {
                            if (MyUtils.isValidString(result)) {
                                Intent intent = new Intent(getAttachActivity(), MineRemindsettingActivity.class);
                                intent.putExtra("trimResult", result.toLowerCase());
                                startActivity(intent);
                            } else {
                                getAttachActivity().showDialogToast(false, getString(R.string.remind_data_read_failed));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog_readAlarmSetting != null) {
                            dialog_readAlarmSetting.stopProgressBar();
                        }
                        getAttachActivity().showDialogToast(false, getString(R.string.remind_data_read_failed));
                    }
                });
            }

            @Override
            public void onOverTime() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog_readAlarmSetting != null) {
                            dialog_readAlarmSetting.stopProgressBar();
                        }
                        getAttachActivity().showDialogToast(false, getString(R.string.remind_data_read_failed));
                    }
                });
            }
        });

    }

    /**
     * Asks the server for firmware newer than bleDevice.deviceVersion, sent with type "gj" and the
     * stored device id. "" + deviceVersion turns a null version into the text "null" rather than
     * failing here.
     */
    private synchronized void getFirmwareVersionFromServer(final boolean needShowDialog) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "gj");
        params.put("deviceid", mySharedPreferences.getuserDeviceId());
        params.put("version", "" + application.bleDevice.deviceVersion);

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // With MConfig.TEST_OAD set, the server reply is replaced by a JSON object built
                // here, with rcode 1 and one entry at version 9.99 carrying MConfig.TEST_OAD_URL,
                // so the update path below runs for any device below that version.
                if (MConfig.TEST_OAD) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("rcode", 1);
                        jsonObject.put("rmsg", "ok");
                        jsonObject.put("rmsg_en", "ok");
                        JSONArray jsonArray = new JSONArray();
                        JSONObject item = new JSONObject();
                        item.put("id", "129");
                        item.put("head", "CA");
                        item.put("ver", "9.99");
                        item.put("url", MConfig.TEST_OAD_URL);
                        item.put("downloadsize", "67269");
                        item.put("content", "我的测试测试测试");
                        item.put("time", "2020-01-27 12:38:07");
                        item.put("md5", "a8dff9309750ceab295e3f3448f1b5d7");
                        item.put("content_en", "我的测试测试测试");
                        jsonArray.put(item);
                        jsonObject.put("obj", jsonArray);
                        LogUtils.e("robin", " my jsonobj:" + jsonObject.toString());
                        result = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ViseLog.e("oad resp:" + result);
                // The progress dialog is closed as soon as any reply arrives, whatever it
                // contains. An empty reply ends the flow here with nothing shown. No network and
                // failure also close it, with a toast when needShowDialog is true.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                if (result != null && !result.equals("")) {
                    // Parsed first as a generic map because only rcode is needed for the
                    // up-to-date case; Gson's default map parsing yields JSON numbers as Double,
                    // hence the cast before comparing with 0.0.
                    Map<String, Object> resp = new Gson().fromJson(result, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    // rcode 0 means the device is current: the icon is reset and, when
                    // needShowDialog is true, a dialog shows the current version.
                    if (((double) resp.get("rcode")) == 0.0) {//已经是最新固件版本
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNeedUpdateFirmwareUI(false);
                                if (needShowDialog) {
                                    String message = String.format("%s\n%s:%s", getString(R.string.device_version_up_to_date), getString(R.string.current_version), application.bleDevice.deviceVersion);
                                    getAttachActivity().showOneButtonDialog(message,
                                            getString(R.string.warning_sure));
                                }
                            }
                        });
                        return;
                    }
                    DeviceVersionJson entity = new Gson().fromJson(result, DeviceVersionJson.class);
                    // Only rcode 1 goes on to the version list, and only its first entry is used.
                    // An empty list, or an entry with no url, ends the flow with the icon
                    // unchanged and no dialog.
                    if (Integer.valueOf(entity.rcode) == 1) {
                        DeviceVersionObj deviceVersion = null;
                        List<DeviceVersionObj> deviceVersions = entity.obj;
                        if (deviceVersions != null && !deviceVersions.isEmpty()) {
                            deviceVersion = deviceVersions.get(0);
                        }

                        if (deviceVersion != null && deviceVersion.url != null && !deviceVersion.url.equals("")) {
                            double serverVerison = Double.valueOf(deviceVersion.ver);
                            ViseLog.e("服务器固件版本号:%f,设备固件版本号:%s", serverVerison, application.bleDevice.deviceVersion);
                            // Versions are compared as decimal numbers: a server "9.99" against a
                            // device "5.6" gives 9.99 > 5.6, so the update icon is lit and, when
                            // asked, a popup anchored on imageview_update offers
                            // FirmwareInfoActivity with that entry.
                            if (serverVerison > Double.valueOf(application.bleDevice.deviceVersion)) {
                                final DeviceVersionObj finalDeviceVersionObj = deviceVersion;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setNeedUpdateFirmwareUI(true);
                                        if (needShowDialog) {
                                            One_Permission_Popwindow one_permission_popwindow = new One_Permission_Popwindow();
                                            one_permission_popwindow.showPopwindow(getAttachActivity(), imageview_update, getString(R.string.caution_new_firmware), getString(R.string.update_now), getString(R.string.update_later), new One_Permission_Popwindow.CallBackPayWindow() {
                                                @Override
                                                public void handleCallBackSure() {
                                                    Intent intent_firmware = new Intent(getAttachActivity(), FirmwareInfoActivity.class);
                                                    intent_firmware.putExtra("FirmwareInfo", finalDeviceVersionObj);
                                                    startActivity(intent_firmware);
                                                }

                                                @Override
                                                public void handleCallBackCancel() {

                                                }
                                            });

                                        }

                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setNeedUpdateFirmwareUI(false);
                                        if (needShowDialog) {
                                            String message = String.format("%s\n%s:%s", getString(R.string.device_version_up_to_date), getString(R.string.current_version), application.bleDevice.deviceVersion);
                                            getAttachActivity().showOneButtonDialog(message,
                                                    getString(R.string.warning_sure));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (needShowDialog) {
                            getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failure is handled as no network: the dialog closes, and the
                // reading-failed toast appears only for a user-started check.
                noNetwork();
            }
        });

    }

    /**
     * The _c icon marks that newer firmware is available; false restores the plain icon.
     */
    private void setNeedUpdateFirmwareUI(boolean needUpdate) {
        if (needUpdate) {
            imageview_update.setImageResource(R.drawable.cm_update_device_c);
        } else {
            imageview_update.setImageResource(R.drawable.cm_update_device);
        }
    }


    /**
     * Loads the profile from the server with type "status", step "person". On rcode 1 every field
     * is saved to preferences and the title is rebuilt from the saved name; missing numbers
     * default to 0 and missing strings to "".
     */
    private void loadUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "status");
        params.put("step", "person");

        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int rcode = jsonObject.optInt("rcode", 0);
                    if (rcode == Integer.valueOf(1)) {
                        jsonObject = jsonObject.getJSONObject("obj");
                        String headimgurl = jsonObject.optString("headimgurl");
                        String nickname = jsonObject.optString("nickname");

                        int totalcup = jsonObject.optInt("totalcups_30", 0);
                        int today = jsonObject.optInt("today", 0);
                        int week = jsonObject.optInt("week", 0);
                        int month = jsonObject.optInt("month", 0);
                        String birthday = jsonObject.optString("birthday");
                        // For a JSON null, org.json's optString returns the text "null", so it is
                        // stored as an empty birthday instead.
                        if (birthday != null && birthday.equals("null")) {
                            birthday = "";
                        }
                        String tea_age = jsonObject.optString("tea_age");
                        String area0_id = jsonObject.optString("area0_id");
                        String area1_id = jsonObject.optString("area1_id");

                        mySharedPreferences.saveTea_age(tea_age);
                        mySharedPreferences.saveBirthday(birthday);

                        mySharedPreferences.saveArea0_id(area0_id);
                        mySharedPreferences.saveArea1_id(area1_id);
                        mySharedPreferences.saveHeadImageURL(headimgurl);
                        mySharedPreferences.saveuserName(nickname);
                        mySharedPreferences.saveTotalcups_30(totalcup);
                        mySharedPreferences.saveWeek(week);
                        mySharedPreferences.saveToday(today);
                        mySharedPreferences.saveMonth(month);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.mg_title_id)).setText(String.format(getString(R.string.tea_partner_of_someone), mySharedPreferences.getuserName()));
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * The dialog is cancelable, and tapping its sub-content line opens the stored pay URL in
     * WebViewActivity. With no URL stored, the tap only closes the dialog.
     */
    private void showNoFunctionDialog() {
        final MyDialog dialog = new MyDialog(getAttachActivity(), getString(R.string.your_device_hava_no_function_title), getString(R.string.your_device_hava_no_function_content));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView text_sub_content = dialog.getText_sub_content();
        if (text_sub_content != null) {
            text_sub_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog == null) {
                        return;
                    }
                    dialog.dismiss();
                    String url = mySharedPreferences.getPayUrl();
                    if (url != null && !url.equals("")) {
                        Intent intent = new Intent(getAttachActivity(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", getString(R.string.buy));
                        startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * First step of the cup effect flow: the index read from the device is stored in effectId,
     * then the effect names are requested. Failure and timeout close the loading dialog started in
     * onClick.
     */
    private void readEffectIndex() {
        application.bleDevice.sendQueryEffectIndexCmd(new EffectIDCallBack() {
            @Override
            public void onSuccess(int id) {
                effectId = id;
                queryEffectList();
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });
            }

            @Override
            public void onOverTime() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });
            }
        });
    }

    /**
     * Posts to the server for effect names. rcode 1 with totalcount of at least 4 shows the first
     * four entries; for example, totalcount 6 still offers four. Any other result closes the
     * loading dialog with the setting-failed toast.
     */
    private void queryEffectList() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", mySharedPreferences.getuserDeviceId());
        String url = MConfig.server + "?type=getthemename";

        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null || result.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                        }
                    });
                    return;
                }
                EffectInfoJson jsonResult = new Gson().fromJson(result, EffectInfoJson.class);
                if (Integer.valueOf(jsonResult.rcode) == 1) {
                    if (Integer.valueOf(jsonResult.totalcount) >= 4) {
                        final List effectInfoList = jsonResult.info.subList(0, 4);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                final SelectEffectDialog selectEffectDialog = new SelectEffectDialog(getAttachActivity(),
                                        effectId, effectInfoList);
                                selectEffectDialog.setCancelable(true);
                                selectEffectDialog.setOnSelectEffectListener(new SelectEffectDialog.OnSelectEffectListener() {
                                    @Override
                                    public void onSelect(int id) {
                                        // Connection is checked again at selection time because
                                        // the device may have dropped while the dialog was open.
                                        // The -1 duration goes to showProgressDialog here, where
                                        // onClick passes MConfig.DIALOG_DELAT_VISABLE_DURATION.
                                        if (!application.bleDevice.isConnected()) {
                                            selectEffectDialog.dismiss();
                                            getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                                            return;
                                        }
                                        showProgressDialog(getString(R.string.setting),-1);
                                        application.bleDevice.sendSetEffectCmd(id, new SetEffectIDCallBack() {

                                            @Override
                                            public void onSuccess() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        // The dialog's selection moves only after the device
                                                        // confirms; on failure or timeout it keeps the
                                                        // previous choice.
                                                        selectEffectDialog.updateSelectedState(id);
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onFailed() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onOverTime() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                                                    }
                                                });

                                            }
                                        });
                                    }
                                });
                                selectEffectDialog.show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                            }
                        });

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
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
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });

            }
        });
    }

    /**
     * Teapot effect flow: the tea status query's four arguments are ignored, and the current
     * effect is taken from application.bleDevice.effectId before the list request.
     */
    private void readEffectIndexDA() {
        application.bleDevice.sendQueryTeaStatusCmd(new TeaStatusCallBack() {
            @Override
            public void onSuccess(int i, int i1, int i2, int i3) {
                effectId=application.bleDevice.effectId;
                queryEffectListDA();
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });
            }

            @Override
            public void onOverTime() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });
            }
        });
    }

    /**
     * Same as queryEffectList but for teapots: three entries are needed and shown. The dialog also
     * gets the cached lightStatus, with 1 meaning on, to start its light switch.
     */
    private void queryEffectListDA() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceid", mySharedPreferences.getuserDeviceId());
        String url = MConfig.server + "?type=getthemename";
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null || result.equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                        }
                    });
                    return;
                }
                EffectInfoJson jsonResult = new Gson().fromJson(result, EffectInfoJson.class);
                if (Integer.valueOf(jsonResult.rcode) == 1) {
                    if (Integer.valueOf(jsonResult.totalcount) >= 3) {
                        final List effectInfoList = jsonResult.info.subList(0, 3);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                final SelectEffectDADialog selectEffectDialog = new SelectEffectDADialog(getAttachActivity(),
                                        application.bleDevice.lightStatus == 1, effectId, effectInfoList);
                                selectEffectDialog.setCancelable(true);
                                selectEffectDialog.setOnSelectEffectListener(new SelectEffectDADialog.OnSelectEffectListener() {
                                    @Override
                                    public void onSelect(int id) {
                                        if (!application.bleDevice.isConnected()) {
                                            selectEffectDialog.dismiss();
                                            getAttachActivity().showDialogToast(false, getString(R.string.please_connect_device_first));
                                            return;
                                        }
                                        showProgressDialog(getString(R.string.setting),-1);
                                        // Teapots use sendSetDAEffectCmd; the reply handling
                                        // matches the cup dialog's, moving the selection only
                                        // after success.
                                        application.bleDevice.sendSetDAEffectCmd(id, new SetEffectIDCallBack() {

                                            @Override
                                            public void onSuccess() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        selectEffectDialog.updateSelectedState(id);
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onFailed() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onOverTime() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgressDialog();
                                                        getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                                                    }
                                                });

                                            }
                                        });
                                    }

                                    @Override
                                    public void onChecked(boolean isChecked) {
                                        application.bleDevice.sendEnableLightCmd(isChecked);
                                        queryAndUpdateLightStatus();
                                    }
                                });
                                selectEffectDialog.show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
                            }
                        });

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            getAttachActivity().showDialogToast(false, getString(R.string.setting_failed));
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
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        getAttachActivity().showDialogToast(false, getString(R.string.reading_failed));
                    }
                });

            }
        });
    }

    /**
     * Voice settings are saved to preferences on every tap, with no BLE command sent here. The
     * chosen language is drawn in white and the other in white_alpha40.
     */
    private void showVoiceTipDialog() {
        MyCommonDialog dialog = new MyCommonDialog(getAttachActivity(), R.layout.layout_voice_tip_dialog, false);
        dialog.setCancelable(true);
        final TextView tv_cn = (TextView) dialog.findViewById(R.id.tv_cn);
        final TextView tv_en = (TextView) dialog.findViewById(R.id.tv_en);
        boolean isCN = mySharedPreferences.getVoiceIsCN();
        if (isCN) {
            tv_cn.setTextColor(getResources().getColor(R.color.white));
            tv_en.setTextColor(getResources().getColor(R.color.white_alpha40));
        } else {
            tv_cn.setTextColor(getResources().getColor(R.color.white_alpha40));
            tv_en.setTextColor(getResources().getColor(R.color.white));
        }
        tv_cn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySharedPreferences.saveVoiceIsCN(true);
                tv_cn.setTextColor(getResources().getColor(R.color.white));
                tv_en.setTextColor(getResources().getColor(R.color.white_alpha40));
            }
        });
        tv_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySharedPreferences.saveVoiceIsCN(false);
                tv_cn.setTextColor(getResources().getColor(R.color.white_alpha40));
                tv_en.setTextColor(getResources().getColor(R.color.white));
            }
        });


        CheckBox cb = (CheckBox) dialog.findViewById(R.id.switch_voice);
        // The stored value is applied before the listener is attached, so setting it does not
        // trigger a save; later toggles save immediately.
        cb.setChecked(mySharedPreferences.getVoiceTip());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mySharedPreferences.saveVoiceTip(isChecked);
            }
        });
        dialog.show();
    }


}
