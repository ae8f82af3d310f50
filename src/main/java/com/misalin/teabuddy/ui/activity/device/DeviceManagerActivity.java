/*
 * Lists the devices bound to the account in a swipeable, pull-to-refresh list and lets the user
 * switch the current device, rename a device or unbind it, while a Bluetooth region monitor marks
 * which devices are nearby. getBondedDevices fetches the list from the server into
 * bondedDeviceList, puts the stored current device first and starts one monitor region per MAC
 * address. The region callbacks update each model's inRange and rssi and call refreshRssi, which
 * re-sorts the list and redraws at most once per second. The adapter, the region callbacks and the
 * HTTP callbacks all share bondedDeviceList and the swipe-expand state, and adapter refreshes are
 * posted with runOnUiThread. Connect and disconnect callbacks from application.bleDevice redraw
 * the rows, and a connect within 10 seconds of a successful switch closes the page.
 */
package com.misalin.teabuddy.ui.activity.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimenix.okble.beacon.OKBLEDeviceMonitorManager;
import com.mimenix.okble.beacon.OKBLEDeviceRegion;
import com.mimenix.okble.client.core.OKBLEDeviceListener;
import com.mimenix.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseScreenAdapterActivity;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.message_event.ChangeDeviceEvent;
import com.misalin.teabuddy.message_event.DeviceNotExistEvent;
import com.misalin.teabuddy.message_event.DeviceStateChangedEvent;
import com.misalin.teabuddy.object.DeviceInfoObj;
import com.misalin.teabuddy.object.DeviceListJson;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.customViews.EditNameDialog;
import com.misalin.teabuddy.ui.customViews.MyDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
设备管理页
 */
public class DeviceManagerActivity extends BaseScreenAdapterActivity implements OKBLEDeviceListener, OKBLEDeviceMonitorManager.OKBLEDeviceMonitorRegionListener {

    /**
     * Assigned in afterInitView; used to find the visible row of an open swipe menu and to post
     * the delayed rescan after Bluetooth turns on.
     */
    ListView listview;
    private RefreshLayout mRefreshLayout;


    /**
     * Set to true once a device switch succeeds; onConnected then closes the page if the
     * connection arrives within 10 seconds of changeStartTime.
     */
    boolean needGoToPaocha;
    /**
     * Time in milliseconds when the last successful switch finished, the start of the 10 second
     * window checked in onConnected.
     */
    long changeStartTime;

    /**
     * True while a row's swipe menu is open; refreshRssi returns early in that case, so the list
     * is neither re-sorted nor redrawn under the open menu.
     */
    private boolean isBtnExpand;
    /**
     * Adapter position of the last expanded row, taken from SwipeMenuLayout.getPosition;
     * getBondedDevices converts it to a visible child index to close that menu after a reload.
     */
    private int expandPosition;
    /**
     * Created on first use by showBluetoothDisableDialog and reused; the Bluetooth state receiver
     * dismisses it when the adapter reports STATE_ON.
     */
    MyDialog bluetoothDisableDialog;

    /**
     * The one list object that the adapter draws, the region callbacks update and refreshRssi
     * sorts; after a load or a switch the current device sits at index 0.
     */
    List<DeviceModel> bondedDeviceList;



    /**
     * Created in beforeInitView; holds one region per bound MAC address, re-registered after every
     * successful load.
     */
    OKBLEDeviceMonitorManager monitorManager;

    /**
     * Draws one row per entry of bondedDeviceList; the list's order on screen is the list's order
     * in memory, so any sort or swap shows up at the next notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (bondedDeviceList != null) {
                return bondedDeviceList.size();
            }
            return 0;
        }

        @Override
        public DeviceModel getItem(int position) {
            return bondedDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers find their item through the position
            // stored in the view tags instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the root layout parameters in item_device_mananger
                // are not applied by the inflater.
                convertView = getLayoutInflater().inflate(R.layout.item_device_manager, null);
                convertView.setTag(holder);
                holder.rootview = convertView.findViewById(R.id.rootview);
                holder.swipe_layout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
                holder.image_device_type = (ImageView) convertView.findViewById(R.id.image_device_type);
                holder.view_top = convertView.findViewById(R.id.view_top);
                holder.tv_alias = (TextView) convertView.findViewById(R.id.tv_alias);
                holder.btn_state = (TextView) convertView.findViewById(R.id.btn_state);
                holder.btn_unbind = (Button) convertView.findViewById(R.id.btn_unbind);
                holder.imageview_pencil = (ImageView) convertView.findViewById(R.id.imageview_pencil);
                holder.layout_device = convertView.findViewById(R.id.layout_device);
                holder.imageview_rssi = (ImageView) convertView.findViewById(R.id.imageview_rssi);
                holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
                holder.tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);

                //修改别名按钮的点击事件
                holder.imageview_pencil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the adapter position set during the latest bind of this row.
                        int position = (int) v.getTag();
                        DeviceModel deviceModel = bondedDeviceList.get(position);
                        // Renaming is offered only for a device that is in scan range or is the
                        // current device; taps on other rows do nothing.
                        if (deviceModel.inRange || deviceModel.isCurrentDevice()) {
                            showEditNameDialog(deviceModel);
                        }
                    }
                });

                //点击设备的点击事件
                holder.layout_device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        DeviceModel deviceModel = bondedDeviceList.get(position);
                        //点击的是当前设备
                        if (deviceModel.isCurrentDevice()) {
                            //已连接状态（状态值2），关闭Activity
                            if (application.bleDevice.getDeviceState() == 2) {
                                // Tapping the current device closes the page only when it is
                                // connected; a disconnected current device ignores the tap.
                                finish();
                            }
                        } else {
                            //点击的不是当前设备，则需要在预览状态（在限定距离内），执行更换设备操作
                            if (deviceModel.inRange) {

                                // A switch is started only for a device the monitor has seen in
                                // range; out-of-range rows ignore the tap.
                                changeDevice(deviceModel);
                            }
                        }
                    }
                });

                //解绑设备的点击事件
                holder.btn_unbind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();


                        // getChildAt takes an index among the visible children, so the first
                        // visible position is subtracted; for example position 7 with first
                        // visible 5 gives child 2. The result is null when the row is scrolled
                        // away.
                        SwipeMenuLayout expandedMenuView = (SwipeMenuLayout) listview.getChildAt(position - listview.getFirstVisiblePosition());
                        if (expandedMenuView != null) {//null pointer check
                            expandedMenuView.quickClose();
                        }

                        // Cleared here as well as in onClose, so refreshRssi resumes redrawing
                        // once the menu has been closed by this tap.
                        isBtnExpand = false;



                        DeviceModel deviceModel = bondedDeviceList.get(position);
                        // The item is looked up after the menu is closed; unbindDevice reloads the
                        // whole list on success.
                        unbindDevice(deviceModel);

                    }
                });

                //标记当前列表是否有滑开的子项
                holder.swipe_layout.setOnSwipeListener(new SwipeMenuLayout.OnSwipeListener() {
                    @Override
                    public void onExpand(SwipeMenuLayout expandedMenuView) {
                        // getPosition returns the value stored by setPosition during the row's
                        // latest bind.
                        expandPosition = expandedMenuView.getPosition();
                        isBtnExpand = true;
                    }

                    @Override
                    public void onClose(SwipeMenuLayout closedMenuView) {
                        isBtnExpand = false;
                    }
                });

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Cleared first because a recycled row keeps its old tip; the tip is set again only
            // for a current device that is not connected or another device out of range.
            holder.tv_tip.setText("");


            //将该条目在数据集里的位置存入tag，方便ListView内点击事件获取该条目
            holder.btn_state.setTag(position);
            // Each clickable view gets the adapter position so its shared listener can find the
            // item.
            holder.layout_device.setTag(position);
            holder.btn_unbind.setTag(position);
            holder.imageview_pencil.setTag(position);
            // Lets the swipe listener report which position was expanded.
            holder.swipe_layout.setPosition(position);

            DeviceModel deviceModel = getItem(position);
            holder.tv_alias.setText(deviceModel.deviceInfo.alias);
            // Rows without a serial number show an empty SN line rather than the previous row's
            // text.
            if (deviceModel.deviceInfo.sn != null) {
                holder.tv_sn.setText("SN:" + deviceModel.deviceInfo.sn);
            } else {
                holder.tv_sn.setText("");
            }


            //如果是当前设备
            if (deviceModel.isCurrentDevice()) {
                // The current device row is drawn with a coloured background, white text and no
                // signal icon.
                holder.imageview_rssi.setVisibility(View.GONE);
                holder.view_top.setVisibility(View.VISIBLE);
                holder.imageview_pencil.setImageResource(R.drawable.icon_pencel_white);
                holder.tv_alias.setTextColor(getResources().getColor(R.color.white));
                holder.btn_state.setTextColor(getResources().getColor(R.color.white));




                //设置当前设备的图标
                DeviceType deviceType = deviceModel.getDeviceType();
                // T_Cup, T_Nova and T_SpaceWalk each get their own background colour; every other
                // type is drawn with the grey teapot style.
                if (deviceType == DeviceType.T_Cup) {
                    //茶盏类型
                    holder.rootview.setBackgroundColor(getResources().getColor(R.color.main_green));
                    holder.image_device_type.setImageResource(R.drawable.icon_cup_manager_white);
                } else if (deviceType == DeviceType.T_Nova) {
                    //nova
                    holder.rootview.setBackgroundColor(getResources().getColor(R.color.main_new_cup));
                    holder.image_device_type.setImageResource(R.drawable.icon_new_manager_white);
                } else if (deviceType == DeviceType.T_SpaceWalk) {
                    holder.rootview.setBackgroundColor(getResources().getColor(R.color.main_space_walk));
                    holder.image_device_type.setImageResource(R.drawable.icon_new_manager_white);

                } else {
                    //茶壶类型
                    holder.rootview.setBackgroundColor(getResources().getColor(R.color.main_gray));
                    holder.image_device_type.setImageResource(R.drawable.icon_teapot_manager_white);
                }

                // The label and opacity follow the live connection state of application.bleDevice,
                // not the scan result.
                if (application.bleDevice.getDeviceState() == 2) {
                    //已连接
                    holder.btn_state.setText(R.string.device_state_connected);
                    holder.layout_device.setAlpha(1);
                } else {
                    //断开连接
                    holder.btn_state.setText(R.string.device_state_disconnected);
                    // A disconnected current device is dimmed to 0.35, lighter than the 0.2 used
                    // for other devices out of range.
                    holder.layout_device.setAlpha(0.35f);
                    //显示异地登录提示
                    if (deviceModel.deviceInfo.is_other_online_status == 1 && !TextUtils.isEmpty(deviceModel.deviceInfo.is_other_online_message)) {
                        // The other-online message is shown only when the server flag is 1 and the
                        // message is not empty; onEnterRegion clears both once the device is seen
                        // nearby.
                        holder.tv_tip.setText(deviceModel.deviceInfo.is_other_online_message);
                        holder.tv_tip.setTextColor(getResources().getColor(R.color.white));
                    }
                }

                holder.tv_sn.setTextColor(getResources().getColor(R.color.white));

            } else {
                // Non-current rows use a white background with black text and always show the
                // disconnected label, since only the current device connects.
                holder.tv_sn.setTextColor(getResources().getColor(R.color.black));
                holder.imageview_rssi.setVisibility(View.VISIBLE);
                holder.view_top.setVisibility(View.GONE);
                holder.rootview.setBackgroundColor(getResources().getColor(R.color.white));
                holder.imageview_pencil.setImageResource(R.drawable.icon_pencel_black);
                holder.tv_alias.setTextColor(getResources().getColor(R.color.black));
                holder.btn_state.setTextColor(getResources().getColor(R.color.black));
                holder.btn_state.setText(R.string.device_state_disconnected);



                //设置设备的图标
                DeviceType deviceType = deviceModel.getDeviceType();
                // The icon has a found and a not-found variant per type, picked by inRange; T_Nova
                // and T_SpaceWalk share the same icons here.
                if (deviceType == DeviceType.T_Cup) {
                    //茶盏类型
                    if (deviceModel.inRange) {
                        //预览状态
                        holder.image_device_type.setImageResource(R.drawable.icon_cup_manager_found);
                    } else {
                        //未预览状态
                        holder.image_device_type.setImageResource(R.drawable.icon_cup_manager_not_found);
                    }
                } else if ((deviceType == DeviceType.T_Nova) || (deviceType == DeviceType.T_SpaceWalk)) {
                    //nova
                    if (deviceModel.inRange) {
                        //预览状态
                        holder.image_device_type.setImageResource(R.drawable.icon_new_manager_found);
                    } else {
                        //未预览状态
                        holder.image_device_type.setImageResource(R.drawable.icon_new_manager_not_found);
                    }
                } else {
                    //茶壶类型
                    if (deviceModel.inRange) {
                        //预览状态
                        holder.image_device_type.setImageResource(R.drawable.icon_teapot_manager_found);
                    } else {
                        //未预览状态
                        holder.image_device_type.setImageResource(R.drawable.icon_teapot_manager_not_found);
                    }
                }

                // Signal bars come from rssi in 10 dBm steps: for example -65 fails > -60 but
                // passes > -70 and shows icon_rssi_4, while -90 fails every test and shows
                // icon_rssi_1.
                if (deviceModel.inRange) {
                    holder.layout_device.setAlpha(1);
                    //根据rssi显示相应的信号强度
                    if (deviceModel.rssi > -60) {
                        holder.imageview_rssi.setImageResource(R.drawable.icon_rssi_5);
                    } else if (deviceModel.rssi > -70) {
                        holder.imageview_rssi.setImageResource(R.drawable.icon_rssi_4);
                    } else if (deviceModel.rssi > -80) {
                        holder.imageview_rssi.setImageResource(R.drawable.icon_rssi_3);
                    } else if (deviceModel.rssi > -90) {
                        holder.imageview_rssi.setImageResource(R.drawable.icon_rssi_2);
                    } else {
                        holder.imageview_rssi.setImageResource(R.drawable.icon_rssi_1);
                    }
                } else {
                    // Out-of-range devices are drawn at 0.2 opacity with the empty signal icon.
                    holder.layout_device.setAlpha(0.2f);
                    holder.imageview_rssi.setImageResource(R.drawable.icon_rssi_0);

                    //显示异地登录提示
                    if (deviceModel.deviceInfo.is_other_online_status == 1 && !TextUtils.isEmpty(deviceModel.deviceInfo.is_other_online_message)) {
                        holder.tv_tip.setText(deviceModel.deviceInfo.is_other_online_message);
                        holder.tv_tip.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }


            return convertView;
        }
    };


    @Override
    public void beforeInitView() {
        // Built before the views so getBondedDevices and the lifecycle methods can use it; 5000 is
        // passed as the scan duration and this activity receives the region callbacks.
        monitorManager = new OKBLEDeviceMonitorManager(this);
        monitorManager.setScanDuration(5000);
        monitorManager.setRegionListener(this);

        // Created here so getCount, the receiver and the lifecycle callbacks find a list, empty
        // until the first load.
        bondedDeviceList = new ArrayList<>();


        //监听手机蓝牙开关
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                    // A missing extra reads as 0, which is not STATE_ON, so such an intent is
                    // ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_ON) {
                        if (bluetoothDisableDialog != null) {
                            bluetoothDisableDialog.dismiss();
                        }
                        // 蓝牙已打开，延迟后重新扫描
                        listview.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The rescan runs one second later, and only when there is at
                                // least one bound device to look for.
                                if (bondedDeviceList.size() > 0) {
                                    monitorManager.startScan();
                                }
                            }
                        }, 1000);
                    }
                }
            }
        };
        // Registered with an action filter, so onReceive only sees Bluetooth state changes.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_device_manager);
    }

    @Override
    public void initView() {
        // Sets up the white header with a back arrow and an add-device button on the right.
        setStatusBarColor(R.color.white);
        setHeadLeftImage(R.drawable.icon_back_black);
        setHeadRightVisibility(View.VISIBLE);
        setHeadLeftButtonVisibility(View.VISIBLE);
        setHeadBgColor(R.color.white);
        setRightText(getString(R.string.add_new_device));
        setTitleColor(R.color.black);
        setTitle(R.string.device_manager, false);
    }

    @Override
    public void afterInitView() {
        updateNetworkViewBlackStyle();


        // The dialog is shown on top of the page; the list is still loaded while Bluetooth is off.
        if (!monitorManager.bluetoothIsEnable()) {
            showBluetoothDisableDialog();
        }

        //添加设备监听
        application.bleDevice.addDeviceListener(this);

        // The list view and refresh layout are looked up here, after the layout has been set.
        listview = (ListView) findViewById(R.id.listview);
        //刷新
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is used; load-more is disabled and its callback is empty.
        mRefreshLayout.setEnableLoadMore(false);
        ClassicsHeader mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setEnableLastTime(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each pull reloads the whole list from the server and restarts the region
                // monitor.
                getBondedDevices();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

            }
        });

        // The adapter is attached before the first load, so it first draws the empty list.
        listview.setAdapter(adapter);


        //获取已经配对过的设备
        getBondedDevices();
    }

    @Override
    public void onHeadRightClick(View v) {
        //添加新设备
        startActivity(SearchDeviceActivity.class);
    }

    /**
     * Builds the dialog once with only a left button, which opens the system Bluetooth settings,
     * then shows it.
     */
    private void showBluetoothDisableDialog() {
        if (bluetoothDisableDialog == null) {
            bluetoothDisableDialog = new MyDialog(this);
            bluetoothDisableDialog.setTitle("");
            bluetoothDisableDialog.setContent(getString(R.string.please_make_bluetooth_on));
            bluetoothDisableDialog.setLeftButtonText(getString(R.string.go_to_setting));
            bluetoothDisableDialog.setRightButtonText("");
            bluetoothDisableDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                }
            });
        }
        bluetoothDisableDialog.show();
    }


    /***************************************************************************************************
     ********************************  获取数据  ********************************************************
     ***************************************************************************************************/

    /*
    在服务器后台，获取已经绑定的设备信息
     */
    private void getBondedDevices() {
        // Shows a progress dialog with the configured display delay while the request runs.
        showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);

        Map<String, String> map = new HashMap<>();
        map.put("type", "getdevicelist");
        // Requests the first page of up to 50 devices; devices beyond 50 are not fetched.
        map.put("start", 0 + "");
        map.put("count", 50 + "");
        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                DeviceListJson deviceListJson = gson.fromJson(response, DeviceListJson.class);
                // Only an rcode of 1 is treated as success; any other value, or a null parse
                // result, goes to the error branch.
                if (deviceListJson != null && Integer.valueOf(deviceListJson.rcode) == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared and refilled in place, on the UI thread that draws
                            // its rows, so the adapter and the monitor keep the same list object.
                            bondedDeviceList.clear();
                            LogUtils.e(" current mac:" + mySharedPreferences.getuserDeviceMac());
                            for (DeviceInfoObj deviceInfo : deviceListJson.devicelist) {
                                // The MAC is upper-cased before it is compared with the stored
                                // current MAC and used for the region, because findDeviceModel and
                                // the current-device test compare with exact equals.
                                String mac = MyUtils.macStringToUpper(deviceInfo.mac);
                                DeviceModel deviceModel = new DeviceModel();
                                deviceModel.deviceInfo = deviceInfo;
                                deviceModel.mac = mac;
                                //如果是当前设备
                                if (deviceModel.mac.equals(mySharedPreferences.getuserDeviceMac())) {
                                    deviceModel.setCurrentDevice(true);
                                    // The current device is inserted at the front and the others
                                    // appended, for example server order A, B(current), C becomes
                                    // B, A, C.
                                    bondedDeviceList.add(0, deviceModel);
                                } else {
                                    bondedDeviceList.add(deviceModel);
                                }
                            }
                            dismissProgressDialog();

                            //收回按钮
                            SwipeMenuLayout expandedMenuView = (SwipeMenuLayout) listview.getChildAt(expandPosition - listview.getFirstVisiblePosition());
                            if (expandedMenuView != null) {//null pointer check
                                expandedMenuView.quickClose();
                            }
                            isBtnExpand = false;



                            //停止刷新
                            mRefreshLayout.finishRefresh();
                            // The list is redrawn before the monitor restarts, so the new rows
                            // appear even before any region callback arrives.
                            adapter.notifyDataSetChanged();

                            //开始监听绑定设备的状态
                            monitorManager.reStart();

                            // One region is registered per bound device after reStart, so the
                            // monitor watches exactly the MACs in the reloaded list.
                            for (DeviceModel deviceModel : bondedDeviceList) {
                                monitorManager.startMonitoringForRegion(OKBLEDeviceRegion.getInstance(deviceModel.mac));
                            }


                            // The swap-tip page is opened only when at least one device exists and
                            // the stored shown flag is still false.
                            if (bondedDeviceList.size()>0) {
                                //第一次展示更换方法弹窗
                                if (!mySharedPreferences.getDeviceSwapTipHasShown()) {
                                    startActivity(new Intent(mContext, DeviceSwapTipActivity.class));
                                    overridePendingTransition(R.anim.enter_center_in, R.anim.enter_center_out);
                                }
                            }







                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            mRefreshLayout.finishRefresh();
                            // The error view is shown only when dataSuccess, a field of the base
                            // class, is false.
                            if (!dataSuccess) {
                                showNetworkErrorView();
                            }
                        }
                    });
                }
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a missing network the progress dialog and refresh animation are
                        // stopped like on any other failure.
                        dismissProgressDialog();
                        mRefreshLayout.finishRefresh();

                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures are handled the same way as a missing network.
                        dismissProgressDialog();
                        mRefreshLayout.finishRefresh();

                        if (!dataSuccess) {
                            showNetworkErrorView();
                        }
                    }
                });
            }
        });
    }

    /***************************************************************************************************
     ********************************  请求权限  ********************************************************
     ***************************************************************************************************/
    /*
    请求权限
     */
    private void requestPermission() {
        // Opens the permission page for a result, asking for location access; onActivityResult
        // closes this page if that page returns the exit code.
        Intent intent = new Intent(mContext, RequestPermissionActivity.class);
        intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_qrcode));
        intent.putExtra(RequestPermissionActivity.Extra_Request_Location, true);
        startActivityForResult(intent, RequestPermissionActivity.Request_Code);
        overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
    }

    /*
    判断是否获取所有所需权限
     */
    private boolean isAllPermissionGranted() {
        // Either the coarse or the fine location permission is enough for this check to pass.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true;
        }
        return false;
    }


    /**
     * No view in this page routes its clicks through onClickEvent.
     */
    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    /**************************************************************************************************/
    /*************************************** 设备监听回调 *************************************************/
    /**************************************************************************************************/
    @Override
    public void onConnected(String mac) {
        // With no bound devices there are no rows to update, so nothing is done.
        if (bondedDeviceList.size() > 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                    //更换设备后10秒内连接成功，退出本页
                    if (needGoToPaocha) {
                        // Example: a switch finishing at time t and a connection at t+8000 ms
                        // gives 8000 < 10000, so the page closes; at t+12000 it stays open.
                        if (System.currentTimeMillis() - changeStartTime < 10 * 1000) {
                            finish();
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onDisconnected(String mac) {
        // Redraws so the current device's label and opacity follow the new connection state.
        if (bondedDeviceList.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * This page reacts only to connect and disconnect; these data and battery callbacks are left
     * empty.
     */
    @Override
    public void onReadBattery(String s, int i) {

    }

    @Override
    public void onReceivedValue(String s, String s1, byte[] bytes) {

    }



    @Override
    public void onWriteValue(String s, String s1, byte[] bytes, boolean b) {

    }

    @Override
    public void onReadValue(String s, String s1, byte[] bytes, boolean b) {

    }

    @Override
    public void onNotifyOrIndicateComplete(String s, String s1, boolean b, boolean b1) {

    }


    /************************************* 设备监控 *************************************************/
    long lastUpdateRssiTime = 0;

    @Override
    public synchronized void onUpdateRegionRssi(OKBLEDeviceRegion okBleDeviceRegion, int rssi) {
        DeviceModel deviceModel = findDeviceModel(okBleDeviceRegion.getMacAddress());
        if (deviceModel != null) {
            if (deviceModel.isCurrentDevice()) {
                // The current device's rssi is pinned at 0 instead of the scanned value; its row
                // hides the signal icon anyway.
                deviceModel.rssi = 0;
            } else {
                deviceModel.rssi = rssi;
            }
            //刷新界面
            refreshRssi();
        }
    }

    @Override
    public synchronized void onEnterRegion(OKBLEDeviceRegion okBleDeviceRegion, int rssi) {
        DeviceModel deviceModel = findDeviceModel(okBleDeviceRegion.getMacAddress());
        if (deviceModel != null) {
            if (deviceModel.isCurrentDevice()) {
                deviceModel.rssi = 0;
            } else {
                deviceModel.rssi = rssi;
            }
            deviceModel.inRange = true;
            deviceModel.deviceInfo.is_other_online_status = 0;
            deviceModel.deviceInfo.is_other_online_message = "";
            LogUtils.e("进入扫描范围：" + okBleDeviceRegion.getMacAddress());
            //刷新界面
            refreshRssi();
            // Redraws unconditionally because refreshRssi may skip this change when it falls
            // inside the one-second window or a menu is open.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public synchronized void onExitRegion(OKBLEDeviceRegion okBleDeviceRegion) {
        DeviceModel deviceModel = findDeviceModel(okBleDeviceRegion.getMacAddress());
        LogUtils.e("退出扫描范围：" + okBleDeviceRegion.getMacAddress());

        //退出范围，标记为不在范围内
        if (deviceModel != null && !deviceModel.isCurrentDevice()) {
            deviceModel.inRange = false;
            deviceModel.setRssiMin();
            refreshRssi();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();

                }
            });


        }
    }


    /*****************************************************************************************************/
    /*****************************************************************************************************/
    private DeviceModel findDeviceModel(String mac) {
        // Linear search by exact MAC match; returns the first match or null, and every caller
        // skips a null result.
        for (DeviceModel deviceModel : bondedDeviceList) {
            if (deviceModel.mac.equals(mac)) {
                return deviceModel;
            }
        }

        return null;
    }


    /*
    切换设备
     */
    private void changeDevice(final DeviceModel deviceModel) {

        // Shows a progress dialog with no delay before sending the switch request.
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> map = new HashMap<>();
        map.put("deviceid", deviceModel.deviceInfo.deviceid);
        // The server receives the MAC as it came from the device list, not the upper-cased copy in
        // the model.
        map.put("mac", deviceModel.deviceInfo.mac);

        // The request type and the app version name go in the query string; the device id and MAC
        // go in the POST body.
        MyHttpUtil.doPost(MConfig.server + "?type=changedevice&app_version=" + MyUtils.getAppVersionName(this), map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing rcode reads as 0 and counts as failure.
                        int rcode = jsonObject.optInt("rcode", 0);
                        if (rcode == Integer.valueOf(1)) {
                            //请求成功后，重置shake时间
                            mySharedPreferences.saveShakeTime(0);

                            // Every device loses the current flag and is marked out of range; the
                            // restarted monitor marks them in range again as they are seen.
                            for (DeviceModel deviceModel1 : bondedDeviceList) {
                                deviceModel1.setCurrentDevice(false);
                                deviceModel1.inRange = false;
                            }

                            deviceModel.setCurrentDevice(true);

                            monitorManager.reStart();

                            int index = bondedDeviceList.indexOf(deviceModel);
                            // The new current device is swapped into index 0, for example
                            // A(current), B, C switching to C gives C, B, A.
                            Collections.swap(bondedDeviceList,0,index);

                            //记录当前设备mac地址
                            mySharedPreferences.saveuserDeviceMac(deviceModel.deviceInfo.mac);
                            mySharedPreferences.saveuserDeviceId(deviceModel.deviceInfo.deviceid);

                            //发送更换设备事件
                            EventBus.getDefault().post(new ChangeDeviceEvent());
                            // Registers this page with application.bleDevice again, so it still
                            // receives connect callbacks after the switch.
                            application.bleDevice.addDeviceListener(DeviceManagerActivity.this);

                            // The service is told to switch only when it exists; the page still
                            // updates without it.
                            if (application.mainService != null) {
                                application.mainService.changeDevice();

                            }

                            // Opens the 10 second window in which a connection closes this page.
                            needGoToPaocha = true;
                            changeStartTime = System.currentTimeMillis();



                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    dismissProgressDialog();
                                }
                            });


                        } else {
                            onChangeDeviceFailed();
                        }
                    } catch (JSONException e) {
                        onChangeDeviceFailed();
                    }
                } else {
                    onChangeDeviceFailed();
                }
            }

            @Override
            public void noNetwork() {
                onChangeDeviceFailed();
            }

            @Override
            public void onFailure(Exception e) {
                onChangeDeviceFailed();
            }
        });
    }

    /**
     * Shared by every failure path of changeDevice: hides the progress dialog on the UI thread and
     * shows a two-second failure toast.
     */
    private void onChangeDeviceFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastUtils.showToast(mContext,getString(R.string.bind_device_failed),2000);
            }
        });
    }
    //解绑设备
    private void unbindDevice(final DeviceModel deviceModel) {

        // Removes the server-side binding of the given device, then reloads the list on success.
        showProgressDialog(getString(R.string.loading), 0);
        Map<String, String> map = new HashMap<>();
        map.put("type", "delhisbindingdevice");
        map.put("deviceid", deviceModel.deviceInfo.deviceid);

        MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {


                if (MyUtils.isValidString(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode", 0);
                        if (rcode == Integer.valueOf(1)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();

                                    // Unbinding the current device also removes it from
                                    // application.bleDevice, stops the service connection, clears
                                    // the stored MAC and id, posts the not-exist and state events
                                    // and sets the device status to 6.
                                    if (deviceModel.isCurrentDevice()) {
                                        //移除当前设备
                                        application.bleDevice.remove();
                                        application.mainService.stopConnect();

                                        mySharedPreferences.saveuserDeviceMac("");
                                        mySharedPreferences.saveuserDeviceId("");

                                        EventBus.getDefault().post(new DeviceNotExistEvent());
                                        application.bleDevice.setDeviceStatus(6);
                                        EventBus.getDefault().post(new DeviceStateChangedEvent());

                                    }

                                    // The list is reloaded from the server in every success case,
                                    // which also rebuilds the rows and restarts the monitor.
                                    getBondedDevices();
                                }
                            });
                        } else {
                            // An rcode other than 1 only hides the progress dialog and shows a
                            // failure toast; the list is unchanged.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastUtils.showToast(mContext,getString(R.string.unbind_device_failed),2000);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // An unparseable response is handled like a refused request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();

                                ToastUtils.showToast(mContext,getString(R.string.unbind_device_failed),2000);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            ToastUtils.showToast(mContext,getString(R.string.unbind_device_failed),2000);
                        }
                    });
                }

            }

            @Override
            public void noNetwork() {
                // A missing network leaves the list unchanged and shows the same failure toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToast(mContext,getString(R.string.unbind_device_failed),2000);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        ToastUtils.showToast(mContext,getString(R.string.unbind_device_failed),2000);
                    }
                });
            }
        });
    }


    /*
    展示修改设备别名输入框
     */
    private void showEditNameDialog(final DeviceModel deviceModel) {
        // The dialog starts with the current alias; it is dismissed only after the server accepts
        // the new name, so on failure it stays open for another try.
        final EditNameDialog dialog = new EditNameDialog(mContext, deviceModel.deviceInfo.alias);
        dialog.setOnNameChangedListener(new EditNameDialog.OnNameChangedListener() {
            @Override
            public void onChanged(final String name) {
                showProgressDialog(getString(R.string.loading), 0);
                Map<String, String> map = new HashMap<>();
                map.put("type", "modifydevicealias");
                map.put("deviceid", deviceModel.deviceInfo.deviceid);
                // The new name is sent as typed by the dialog.
                map.put("newalias", name);
                MyHttpUtil.doGet(MConfig.server, map, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        if (MyUtils.isValidString(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int rcode = jsonObject.optInt("rcode", 0);
                                if (rcode == Integer.valueOf(1)) {
                                    DeviceManagerActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            dialog.dismiss();
                                            // The alias is changed in the local model only after
                                            // success, and the row is redrawn without reloading
                                            // the list.
                                            deviceModel.deviceInfo.alias = name;
                                            adapter.notifyDataSetChanged();
                                        }
                                    });


                                } else {
                                    // Any failure keeps the old alias and shows the change-failed
                                    // toast.
                                    DeviceManagerActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            ToastUtils.showToast(mContext,getString(R.string.change_failed),2000);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                DeviceManagerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();

                                        ToastUtils.showToast(mContext,getString(R.string.change_failed),2000);
                                    }
                                });
                            }
                        } else {
                            DeviceManagerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();

                                    ToastUtils.showToast(mContext,getString(R.string.change_failed),2000);
                                }
                            });
                        }

                    }

                    @Override
                    public void noNetwork() {
                        DeviceManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();

                                ToastUtils.showToast(mContext,getString(R.string.change_failed),2000);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        DeviceManagerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();

                                ToastUtils.showToast(mContext,getString(R.string.change_failed),2000);
                            }
                        });
                    }
                });



            }
        });
        dialog.show();
    }

    /*
    刷新信号
     */
    synchronized private void refreshRssi() {
        // Skips the whole refresh while a swipe menu is open, so rows do not move under the user's
        // finger.
        if (isBtnExpand) {
            return;
        }

        //间隔1s刷新
        if (System.currentTimeMillis() - lastUpdateRssiTime > 1 * 1000) {
            LogUtils.e("--- 刷新 refreshRssi");
            // Sorts by DeviceModel's natural ordering, which uses the rssi and flags updated by
            // the region callbacks.
            Collections.sort(bondedDeviceList);
            for (DeviceModel deviceModel : bondedDeviceList) {
                LogUtils.e("isCurrentDevice: " + deviceModel.isCurrentDevice() + " " + deviceModel.rssi + " mac:" + deviceModel.mac);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    // The time is recorded when the redraw actually runs on the UI thread.
                    lastUpdateRssiTime = System.currentTimeMillis();
                }
            });


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning is paused while the page is hidden.
        if (monitorManager != null) {
            if (monitorManager.isScanning()) {
                //暂停扫描
                monitorManager.pause();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (monitorManager != null) {
            // Scanning resumes only when there is at least one bound device to look for.
            if ((bondedDeviceList != null) && (bondedDeviceList.size() > 0)) {
                //重新开始扫描
                monitorManager.startScan();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Scanning is stopped and this page removed as a device listener, so no callback reaches
        // the destroyed activity.
        super.onDestroy();

        //停止所有扫描
        monitorManager.stopScan();
        //移除设备监听
        application.bleDevice.removeDeviceListener(this);


    }

    @Override
    public void reloadClick() {
        // Hides the error view and shows the progress dialog, then reloads the list after 300 ms.
        hideNetworkErrorView();
        showProgressDialog(getString(R.string.loading), 0);
        layout_network_error.postDelayed(new Runnable() {
            @Override
            public void run() {
                getBondedDevices();
            }
        }, 300);
    }

    /*
    listview item
     */
    class ViewHolder {
        /**
         * Views of one list row, created when the row is inflated and kept as the row's tag for
         * reuse.
         */
        View rootview;
        SwipeMenuLayout swipe_layout;
        ImageView image_device_type;
        View view_top;
        TextView tv_alias, btn_state, tv_tip,tv_sn;
        Button btn_unbind;
        ImageView imageview_pencil, imageview_rssi;
        View layout_device;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //权限请求页返回
        if ((requestCode == RequestPermissionActivity.Request_Code) && (resultCode == RequestPermissionActivity.Result_Code_Exit)) {
            finish();
        }
    }


}
