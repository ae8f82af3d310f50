/*
 * Shows a centered popup holding a grid of sound sources, dims the activity behind it and links
 * the grid to the BLE device held by App. Opening the popup asks the device for its current music
 * ID and highlights that cell. Tapping a cell sends its ID to the device and, once the device
 * confirms, starts, stops or toggles the find sound. Grid positions count from 0 and device music
 * IDs count from 1, so each conversion adds or subtracts one.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.callback.MusicIDCallBack;
import com.misalin.teabuddy.ble.callback.SetMusicIDCallBack;
import com.misalin.teabuddy.ui.adapter.MyGridSettingRecordAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;

public class Record_Setting_Popwindow {
    CallBackPayWindow callBackPayWindow;
    View relView;
    private Activity context;
    View view;
    PopupWindow window;
    GridView gridview;
    MyGridSettingRecordAdapter myGridDbRecordAdapter;
    App application;

    /**
     * context is stored before initUi because initUi builds the adapter from the field, not from
     * its argument. The query runs after initUi so that its reply finds the adapter already
     * created.
     */
    public void showPopwindow(Activity context, View v, String privateDBRecord, CallBackPayWindow callBackPayWindow) {
        this.callBackPayWindow = callBackPayWindow;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cm_setting_popwindow, null);

        relView = v;
        initUi(context, view, v);

        application = (App) context.getApplication();
        application.bleDevice.sendQueryMusicIdCmd(new MusicIDCallBack() {
            @Override
            public void onSuccess(int musicID) {
                // The reply may arrive off the UI thread, so the adapter change is posted to it; a
                // reply of 3 selects grid position 2.
                selectedMusicId = musicID;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myGridDbRecordAdapter.setSelection(selectedMusicId - 1);
                    }
                });
            }

            @Override
            public void onOverTime() {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 1-based ID of the current source, set either by the device query or by the last tap.
     */
    int selectedMusicId = 0;
    /**
     * ID of the previously tapped cell. It is 0 until the first tap, so the first tap always
     * counts as a new source; the device query does not update it.
     */
    int lastValue = 0;

    public void initUi(Activity context, View popupWindow, View v) {
        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridview = popupWindow.findViewById(R.id.gridview);
        myGridDbRecordAdapter = new MyGridSettingRecordAdapter(this.context);
        gridview.setAdapter(myGridDbRecordAdapter);
        gridview.setOnItemClickListener(new ItemClickListener());

        //设置popupWindow以外区域点击消失
        window.setFocusable(true);//设置获取焦点
        ColorDrawable dw = new ColorDrawable(0x00000000);//背景
        window.setBackgroundDrawable(dw);//设置背景
        // Both branches show the popup at the center of v's window. With a navigation bar, the 0.5
        // dimming also sets FLAG_DIM_BEHIND; otherwise only the window alpha changes.
        if (MyUtils.checkDeviceHasNavigationBar(context)) {
            window.showAtLocation(v, Gravity.CENTER, 0, 0);
            setBackgroundAlpha(context, 0.5f);
        } else {
            window.showAtLocation(v, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f, context);
        }

        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
                // Undoes the dimming however the popup was closed, for example by an outside touch
                // or the back key.
                closePopupWindow(context);
            }
        });

    }

    /**
     * window消失的方法
     * 恢复布局透明度
     */
    public void closePopupWindow(Activity context) {

        // Alpha is reset before the null check, so this still undims the activity when the popup
        // is already gone. Setting window to null means any later call only resets alpha.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 1f;
        context.getWindow().setAttributes(lp);
        if (window != null) {
            window.dismiss();// 关闭popupWindow
            window = null;
            System.out.println("popWindow消失 ...");
        }
    }


    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);

    }


    /**
     * Works like backgroundAlpha, but also adds FLAG_DIM_BEHIND for any alpha other than exactly 1
     * and clears it at 1; 0.5 adds the flag.
     */
    public static void setBackgroundAlpha(Activity acitivity, float bgAlpha) {
        WindowManager.LayoutParams lp = acitivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            acitivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            acitivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        acitivity.getWindow().setAttributes(lp);

    }

    public interface CallBackPayWindow {
        void handleCallBackDbSelect(String itemClick);
    }


    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Cell position 2 becomes music ID 3. sendFind is true only when that ID differs from
            // the previously tapped one.
            selectedMusicId = position + 1;
            boolean sendFind = false;
            if (selectedMusicId != lastValue) {
                sendFind = true;
            }
            // Read before setSelectionAndToggle, so isPlaying holds the cell's state from before
            // this tap; the branch for other devices below relies on that.
            boolean isPlaying = myGridDbRecordAdapter.getItem(position).isPlaying();
            myGridDbRecordAdapter.setSelectionAndToggle(position);
            lastValue = selectedMusicId;

            boolean finalSendFind = sendFind;
            application.bleDevice.sendSetMusicIdCmd(selectedMusicId, new SetMusicIDCallBack() {
                @Override
                public void onSuccess(int value) {
                    // Master teapots at or above MConfig.TwiceXichaVersion_Teapot decide by
                    // whether the source changed: a new source starts the find sound and a
                    // repeated tap toggles it. Other devices start or stop based on the playing
                    // state read before the tap.
                    if (application.bleDevice.getDeviceType() == DeviceType.T_Master && Float.parseFloat(application.bleDevice.deviceVersion) >= MConfig.TwiceXichaVersion_Teapot) {
                        //所选音源与上次不同时发送查找命令，否则切换
                        if (finalSendFind) {
                            application.bleDevice.sendFindDeviceCmd(true, null);
                        } else {
                            application.bleDevice.sendFindToggle();
                        }
                    } else {
                        //根据当前播放状态切换播放
                        if (isPlaying) {
                            //发送播放暂停
                            application.bleDevice.sendFindDeviceCmd(false, null);
                        } else {
                            //发送播放开始
                            application.bleDevice.sendFindDeviceCmd(true, null);
                        }
                    }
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
