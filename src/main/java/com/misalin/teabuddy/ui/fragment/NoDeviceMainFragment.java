/*
 * Shows the home tab used when no device is bound: five tiles open the device, tea, scan, store
 * and suggestion screens. After the view is built, getBondedDevices asks the server for up to 50
 * bound devices and records two flags, initFinish and hasBondedDevice, which the bind-device tile
 * reads when tapped. A reply with rcode 1 sets initFinish, and a non-empty device list also sets
 * hasBondedDevice and swaps that tile's icon and label on the UI thread. Until such a reply
 * arrives, tapping the tile shows a toast and repeats the request instead of navigating.
 */
package com.misalin.teabuddy.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.object.DeviceListJson;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.device.DeviceManagerActivity;
import com.misalin.teabuddy.ui.activity.device.SearchDeviceActivity;
import com.misalin.teabuddy.ui.activity.suggestion.SuggestonStartActivity;
import com.misalin.teabuddy.ui.activity.tea.ScanTeaQrCodeActivity;
import com.misalin.teabuddy.ui.activity.tea.SelectTeaActivity;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class NoDeviceMainFragment  extends BaseFragment {
    ImageView   imageview;
    TextView    textview;

    /**
     * True once a device-list reply came back with rcode 1; the failure and no-network callbacks
     * leave it false.
     */
    boolean     initFinish;
    /**
     * Set only when that reply carries at least one device; nothing in this class sets it back to
     * false.
     */
    boolean     hasBondedDevice;

    @Override
    public int setContentLayout() {
        return R.layout.fragment_nodevice_tab;
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void initView() {
        imageview           = findViewById(R.id.imageview);
        textview            = findViewById(R.id.textview);
        LinearLayout bindDeviceLayout = findViewById(R.id.layout_bingDeviceAction);
        LinearLayout findTeaLayout    = findViewById(R.id.layout_findTeaAction);
        LinearLayout scanTeaLayout    = findViewById(R.id.layout_scanTeaAction);
        LinearLayout storeLayout      = findViewById(R.id.layout_storeAction);
        LinearLayout suggestionLayout = findViewById(R.id.layout_suggestionAction);

        bindDeviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before the first successful reply the target screen is unknown, so the tap
                    // reports it and retries getBondedDevices; the user has to tap again once that
                    // request succeeds.
                    if(initFinish == false) {
                        ToastUtils.showToast(mContext, getString(R.string.init_failed), 2000);
                        getBondedDevices();
                    } else {
                        LogUtils.e(" --- hasBondedDevice:" + hasBondedDevice);
                        // With a bound device the tile leads to device management, otherwise to
                        // the device search screen.
                        if (hasBondedDevice == true) {
                            startActivity(new Intent(mContext, DeviceManagerActivity.class));
                        } else {
                            bingDeviceAction();
                        }
                    }
                }
            });
        findTeaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findTeaAction();
                }
            });
        scanTeaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scanTeaAction();
                }
            });
        storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    storeAction();
                }
            });
        suggestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    suggestionAction();
                }
            });
    }

    @Override
    public void afterInitView() {
        // 获取历史绑定的设备
        getBondedDevices();
    }

    @Override
    public void onClickEvent(View view) {

    }

    void suggestionAction() {
        startActivity(new Intent(mContext, SuggestonStartActivity.class));
    }

    void storeAction() {
        // A saved pay URL is used when it is non-null and non-empty, and only that branch passes a
        // title; otherwise the fixed shop address opens with no title extra.
        String url = mySharedPreferences.getPayUrl();
        if(url != null && !url.equals("")) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", this.getString(R.string.buy));
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", "http://www.shop.example");
            startActivity(intent);
        }
    }

    void findTeaAction() {
        startActivity(new Intent(mContext, SelectTeaActivity.class));
    }

    void bingDeviceAction() {
        Intent intent = new Intent(mContext, SearchDeviceActivity.class);
        // Tags the launch with this fragment's name under the From key.
        intent.putExtra("From", "NoDeviceMainFragment");
        startActivity(intent);
    }

    void scanTeaAction() {
        startActivity(new Intent(mContext, ScanTeaQrCodeActivity.class));
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 类内部方法
    // /////////////////////////////////////////////////////////////////////////////////////////////
    private void getBondedDevices() {
       Map<String,String> param = new HashMap<>();
        // Asks for the first page, offset 0, of at most 50 devices; only whether the returned list
        // is empty matters here.
        param.put("type", "getdevicelist");
        param.put("start", "0");
        param.put("count", "50");

        // onFailure and noNetwork do nothing, so on those paths initFinish stays false and the
        // next tap on the bind tile retries.
        MyHttpUtil.doGet(MConfig.server, param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                DeviceListJson deviceListJson = gson.fromJson(response, DeviceListJson.class);
                // Any rcode other than 1 leaves both flags as they were.
                if(Integer.valueOf(deviceListJson.rcode).intValue() == 1) {
                    initFinish = true;

                    if(deviceListJson.devicelist != null && deviceListJson.devicelist.size() > 0) {
                        hasBondedDevice = true;
                        // Only the view change is posted through runOnUiThread; the two flags are
                        // written in the callback itself.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateImageView();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(final Exception e) {
            }

            @Override
            public void noNetwork() {
            }
        });
    }

    private void updateImageView() {
        // Picks the manager icon and label when a device is bound, otherwise the scan-and-bind
        // ones.
        if(hasBondedDevice == true) {
            imageview.setImageResource(R.drawable.icon_manager);
            textview.setText(R.string.device_manager);
        } else {
            imageview.setImageResource(R.drawable.icon_scan_device);
            textview.setText(R.string.bind_device);
        }
    }
}
