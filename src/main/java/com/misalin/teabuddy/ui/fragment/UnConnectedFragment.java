/*
 * Shows a two-step help screen for an unconnected device, with its tip text and pictures chosen by
 * the device type that App reports. initView binds the views, registers this fragment for clicks
 * on the left title, tea_unconnect_comment and tea_tryagainconnect_comment, and opens on step 1
 * with step 2 hidden. afterInitView then sets the background colour. onClickEvent moves between
 * the steps: tea_unconnect_comment opens step 2 with one of two instruction blocks, and the left
 * title goes back to step 1. The retry entry either warns that Bluetooth is off, or starts a
 * scan-and-connect on the main service and removes this fragment.
 */
package com.misalin.teabuddy.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimenix.okble.common.LogUtils;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseFragment;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ui.activity.MainActivity;

public class UnConnectedFragment extends BaseFragment {
    /**
     * Alternative instruction blocks for step 2; each time step 2 opens, one is shown and the
     * other hidden, chosen by device type.
     */
    LinearLayout layout_mad_2_2, layout_mad_3_0;
    RelativeLayout layout_step_1, layout_step_2;
    ImageView pc_cub_img_id;

    @Override
    public void beforeInitView() {
    }

    @Override
    public void initView() {
        findViewById(R.id.left_title_line).setOnClickListener(this);
        findViewById(R.id.right_title_line).setVisibility(View.GONE);
        layout_mad_2_2 = findViewById(R.id.layout_mad_2_2);
        layout_mad_3_0 = findViewById(R.id.layout_mad_3_0);
        layout_step_1 = findViewById(R.id.layout_step_1);
        layout_step_2 = findViewById(R.id.layout_step_2);
        // Step 1 is the starting state; onClickEvent repeats this same pair of calls when the left
        // title is tapped.
        layout_step_1.setVisibility(View.VISIBLE);
        layout_step_2.setVisibility(View.GONE);
        findViewById(R.id.tea_unconnect_comment).setOnClickListener(this);
        findViewById(R.id.tea_tryagainconnect_comment).setOnClickListener(this);

        TextView pc_unconnect_second = findViewById(R.id.pc_unconnect_second);
        ImageView pc_cub_img_id = findViewById(R.id.pc_cub_img_id);
        TextView tv_fix_1 = findViewById(R.id.tv_fix_1);
        ImageView imageview_daozhi = findViewById(R.id.imageview_daozhi);
        TextView tv_fix_2 = findViewById(R.id.tv_fix_2);
        ImageView imageview_chongdian = findViewById(R.id.imageview_chongdian);

        // The three branches cover three groups of device types. For T_Nova and T_SpaceWalk only
        // the second tip and the main picture change, so tv_fix_1, tv_fix_2 and the two lower
        // images keep what the layout defines. Any other type keeps the layout defaults for all
        // six views.
        DeviceType deviceType = App.getInstance().getCurrentDeviceType();
        if (deviceType == DeviceType.T_Cup) {
            pc_unconnect_second.setText(R.string.device_unconnected_tip_2);
            pc_cub_img_id.setImageResource(R.drawable.pc_cub);
            tv_fix_1.setText(R.string.fix_1);
            tv_fix_2.setText(R.string.fix_2);
            imageview_daozhi.setImageResource(R.drawable.pc_daozhi);
            imageview_chongdian.setImageResource(R.drawable.pc_chadian);
        } else if (deviceType == DeviceType.T_Master || deviceType==DeviceType.T_Master_Pro || deviceType==DeviceType.T_Master_2_3) {
            pc_unconnect_second.setText(R.string.device_unconnected_tip_2_2);
            pc_cub_img_id.setImageResource(R.drawable.image_handholding_pot);
            tv_fix_1.setText(R.string.fix_1_2);
            tv_fix_2.setText(R.string.fix_2_2);
            imageview_daozhi.setImageResource(R.drawable.image_daozhi_pot);
            imageview_chongdian.setImageResource(R.drawable.image_chongdian);
        } else if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
            pc_unconnect_second.setText(R.string.device_unconnected_tip_2_3);
            pc_cub_img_id.setImageResource(R.drawable.image_handholding_ea);
        }
    }


    @Override
    public void afterInitView() {
        setBackgroundColorByDeviceId();
    }

    @Override
    public int setContentLayout() {
        return R.layout.fragment_unconnected;
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.left_title_line:
                layout_step_1.setVisibility(View.VISIBLE);
                layout_step_2.setVisibility(View.GONE);
                break;
            case R.id.tea_unconnect_comment:
                layout_step_1.setVisibility(View.GONE);
                layout_step_2.setVisibility(View.VISIBLE);
                // The type is read again at click time, so the block shown matches the current
                // device type at the moment of the tap rather than when initView ran.
                DeviceType deviceType = App.getInstance().getCurrentDeviceType();
                if (deviceType == DeviceType.T_Nova || deviceType == DeviceType.T_SpaceWalk) {
                    layout_mad_2_2.setVisibility(View.GONE);
                    layout_mad_3_0.setVisibility(View.VISIBLE);

                } else {
                    layout_mad_2_2.setVisibility(View.VISIBLE);
                    layout_mad_3_0.setVisibility(View.GONE);
                }
                break;
            case R.id.tea_tryagainconnect_comment:
                // While Bluetooth is off the fragment stays in place, so the user can tap retry
                // again after switching it on.
                if (application.mainService.bleScanManager.bluetoothIsEnable() == false) {
                    ((MainActivity)mContext).showDialogToast(false,getString(R.string.please_make_bluetooth_on));
                } else {
                    LogUtils.e("startScanToConnect() 66666");
                    application.mainService.startScanToConnect();
                    // commitAllowingStateLoss lets the removal run even after the host activity
                    // has saved its instance state. The trade-off is that the removal may be lost
                    // if that state is later restored.
                    getFragmentManager().beginTransaction().remove(UnConnectedFragment.this).commitAllowingStateLoss();
                }
                break;
        }
    }
}
