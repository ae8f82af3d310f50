/*
 * Turns the hex reply passed in as "trimResult" into one RemindItem per complete six-character
 * group, then draws one row per item. Rows edit their item in place. The time picker sets hour and
 * minute and the switch sets enabled, and nothing reaches the device until save. Save checks the
 * device state, rebuilds the command from the items in list order, shows a progress dialog and
 * sends it. Success closes the screen, while failure or timeout leaves it open with a toast so the
 * user can try again.
 */
package com.misalin.teabuddy.ui.activity;

import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.ble.callback.SetAlarmSettingCallBack;
import com.misalin.teabuddy.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝茶提醒: the device's tea-drinking reminders as read from it ("trimResult", the lower-case hex
 * reply "ea14" followed by one group of three bytes per reminder: on/off, hour, minute). Each
 * reminder can be switched and its time changed; saving writes "EB14" with the groups back to the
 * device and closes the screen once the device confirms.
 */
public class MineRemindsettingActivity extends BaseAPPActivity {

    /**
     * Matched case-sensitively, so a reply starting with upper-case letters yields no reminders.
     */
    private static final String REPLY_HEAD = "ea14";

    /**
     * One reminder of the device.
     */
    static class RemindItem {
        boolean enabled;
        int hour;
        int minute;
    }

    List<RemindItem> remindItems = new ArrayList<>();
    LinearLayout layout_remind_list;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_remind_setting);
    }

    @Override
    public void beforeInitView() {
        String trimResult = getIntent().getStringExtra("trimResult");
        // With a missing or non-matching extra the list stays empty, and the screen shows no rows.
        if (trimResult != null && trimResult.startsWith(REPLY_HEAD)) {
            String data = trimResult.substring(REPLY_HEAD.length());
            // Steps six hex characters at a time and drops any shorter tail. For example,
            // "010830000000" gives two items: one on at 08:48 (0x08, 0x30) and one off at 00:00.
            for (int i = 0; i + 6 <= data.length(); i += 6) {
                RemindItem item = new RemindItem();
                // Only a first byte of exactly 1 means on, and any other value reads as off. A
                // character that is not hex throws NumberFormatException here.
                item.enabled = Integer.parseInt(data.substring(i, i + 2), 16) == 1;
                item.hour = Integer.parseInt(data.substring(i + 2, i + 4), 16);
                item.minute = Integer.parseInt(data.substring(i + 4, i + 6), 16);
                remindItems.add(item);
            }
        }
    }

    @Override
    public void initView() {
        setHeadVisibility(View.VISIBLE);
        setTitle(getString(R.string.ui_remind_title));
        setRightText(getString(R.string.ui_save));
        layout_left.setOnClickListener(this);
        layout_right.setOnClickListener(this);
        layout_remind_list = findViewById(R.id.layout_remind_list);
        showReminds();
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(R.color.white);
    }

    private void showReminds() {
        // Clearing first keeps a second call from adding rows twice.
        layout_remind_list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < remindItems.size(); i++) {
            final RemindItem item = remindItems.get(i);
            // Rows are numbered from i + 1, so the first reminder shows as 1.
            View row = inflater.inflate(R.layout.item_remind_setting, layout_remind_list, false);
            ((TextView) row.findViewById(R.id.tv_remind_name)).setText(String.format(getString(R.string.ui_remind_name), i + 1));
            final TextView tv_remind_time = row.findViewById(R.id.tv_remind_time);
            // Zero-padded, so hour 8 and minute 5 show as "08:05".
            tv_remind_time.setText(String.format("%02d:%02d", item.hour, item.minute));
            tv_remind_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens in 24-hour mode at the item's current time. The chosen time goes into
                    // the captured item and that row's label only.
                    new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            item.hour = hourOfDay;
                            item.minute = minute;
                            tv_remind_time.setText(String.format("%02d:%02d", item.hour, item.minute));
                        }
                    }, item.hour, item.minute, true).show();
                }
            });
            Switch switch_remind = row.findViewById(R.id.switch_remind);
            switch_remind.setChecked(item.enabled);
            switch_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes only the in-memory item, and save reads it later.
                    item.enabled = isChecked;
                }
            });
            layout_remind_list.addView(row);
        }
    }

    /**
     * 保存到设备
     */
    private void saveAction() {
        // Goes on only when getDeviceState() returns 2. Any other state gives the connect-device
        // toast and sends nothing.
        if (application.bleDevice.getDeviceState() != 2) {
            showDialogToast(false, getString(R.string.please_connect_device_first));
            return;
        }
        // Each item adds enabled as 1 or 0, then hour, then minute, in list order, which is the
        // order they were parsed in. An empty list sends just the head.
        StringBuilder builder = new StringBuilder("EB14");
        for (RemindItem item : remindItems) {
            builder.append(DataUtils.unsignedIntToHexString(item.enabled ? 1 : 0))
                    .append(DataUtils.unsignedIntToHexString(item.hour))
                    .append(DataUtils.unsignedIntToHexString(item.minute));
        }
        // A delay of 0 shows the dialog at once.
        showProgressDialog(getString(R.string.loading), 0);
        application.bleDevice.sendSetAlarmSettingCmd(builder.toString(), new SetAlarmSettingCallBack() {
            @Override
            public void onSuccess() {
                // runOnUiThread lets the reply arrive on any thread. The dialog is dismissed
                // before finish so it is not left over the closing screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showDialogToast(true, getString(R.string.ui_save_success));
                        finish();
                    }
                });
            }

            @Override
            public void onFailed() {
                // Failure and timeout share showFailed. The edits stay in place for another save.
                showFailed();
            }

            @Override
            public void onOverTime() {
                showFailed();
            }
        });
    }

    private void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showDialogToast(false, getString(R.string.setting_failed));
            }
        });
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            // Back closes without saving, and unsaved edits are lost.
            case R.id.layout_left:
                finish();
                break;
            case R.id.layout_right:
                saveAction();
                break;
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
