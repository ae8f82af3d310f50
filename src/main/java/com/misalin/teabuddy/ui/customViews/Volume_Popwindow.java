/*
 * Shows a centred popup with a ten-step slider for the connected device's volume. showPopwindow
 * inflates the layout and passes it to initUi, which wires the slider, shows the window and dims
 * the activity; it then starts a query whose result moves the slider. The slider's change listener
 * keeps the number label in step with the progress, and releasing the slider sends progress times
 * ten to the device. The window, slider and label fields are set by initUi and shared by the
 * callbacks; closePopupWindow restores the activity's alpha and clears window.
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
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.DeviceVolumeQueryHelper;
import com.misalin.teabuddy.utils.DeviceVolumeSettingHelper;

/**
 * Centered volume slider for the connected device. Opening it reads the current volume; letting go
 * of the slider sets the device volume (0~100, in steps of ten).
 */
public class Volume_Popwindow {
    PopupWindow window;
    SeekBar seekbar_volume;
    TextView tv_volume;
    App application;

    /**
     * initUi runs before the query starts, so seekbar_volume already exists when the query result
     * arrives.
     */
    public void showPopwindow(Activity context, View v, String privateDBRecord, CallBackPayWindow callBackPayWindow) {
        application = (App) context.getApplication();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_volume, null);
        initUi(context, view, v);

        // The query reads application.bleDevice; on success remoteVolume is divided by ten with
        // integer division, e.g. 57 gives progress 5 and the label then shows 50.
        new DeviceVolumeQueryHelper(application.bleDevice).setQueryCallback(new DeviceVolumeQueryHelper.QueryCallback() {
            @Override
            public void onSuccess(final int remoteVolume, int touchVolume) {
                // The callback may arrive off the main thread, and setProgress touches a view, so
                // it is posted to the UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The slider's listener shows the volume
                        seekbar_volume.setProgress(remoteVolume / 10);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode) {

            }
        }).query();
    }

    public void initUi(final Activity context, View popupWindow, View v) {
        seekbar_volume = popupWindow.findViewById(R.id.seekbar_volume);
        tv_volume = popupWindow.findViewById(R.id.tv_volume);
        // Ten steps, so the progress times ten is the volume sent.
        seekbar_volume.setMax(10);
        // No query result has arrived yet and the progress is still 0, so the label starts at 0.
        tv_volume.setText(seekbar_volume.getProgress() * 10 + "");
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress from the query alike, so the label
                // follows the slider either way.
                tv_volume.setText(progress * 10 + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release sends a command, so dragging from 2 to 7 sends one value, 70,
                // rather than one per step.
                new DeviceVolumeSettingHelper(application.bleDevice, seekBar.getProgress() * 10).set();
            }
        });
        popupWindow.findViewById(R.id.volume_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow(context);
            }
        });

        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow以外区域点击消失
        window.setFocusable(true);
        // With focusable set, this fully transparent background lets a tap outside the window
        // dismiss it without drawing anything behind the layout.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Halves the alpha of the whole activity window while the popup is showing.
        backgroundAlpha(0.5f, context);
        //popupWindow消失屏幕变为不透明
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismissal by outside tap or back key also comes through here; closePopupWindow
                // then clears window, so a later call only restores the alpha.
                closePopupWindow(context);
            }
        });
    }

    /**
     * 恢复布局透明度并关闭
     */
    public void closePopupWindow(Activity context) {
        // The alpha is restored before the null check, so the activity is undimmed on every call,
        // even when window is already null.
        backgroundAlpha(1f, context);
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 while the popup shows, 1 when it closes.
     */
    public static void backgroundAlpha(float bgAlpha, Activity context) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    /**
     * Its one caller passes null: nothing is reported back.
     */
    public interface CallBackPayWindow {
    }
}
