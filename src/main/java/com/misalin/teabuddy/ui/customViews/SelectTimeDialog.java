/*
 * Lets the user pick a duration as minutes and seconds, each from 0 to 59. The constructor splits
 * the incoming total in seconds across the two pickers. After that, any change on either picker
 * recombines both values and reports the total in seconds to the listener.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.misalin.teabuddy.R;

public class SelectTimeDialog extends Dialog{
    Context context;
    View view;

    NumberPickerView picker_minute, picker_second;

    private OnTimeSelectListener onTimeSelectListener;

    /**
     * time is in seconds. For example, 125 becomes 2 minutes and 5 seconds. Only 0 to 3599 fits
     * the picker ranges.
     */
    public SelectTimeDialog(Context context, int time) {
        super(context, R.style.MyDialog);

        setCancelable(true);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.layout_select_time_dialog, null);

        picker_minute = (NumberPickerView) view.findViewById(R.id.picker_minute);
        picker_second = (NumberPickerView) view.findViewById(R.id.picker_second);

        picker_minute.setMinValue(0);
        picker_minute.setMaxValue(59);

        picker_second.setMinValue(0);
        picker_second.setMaxValue(59);

        int minute = time / 60;
        int second = time % 60;

        // The initial values are set before the change listeners are attached, so they raise no
        // callback.
        picker_minute.setValue(minute);
        picker_second.setValue(second);

        // Both handlers read both pickers rather than using newVal, so a change on either side
        // reports the full total. For example, with 2 minutes shown, moving seconds to 30 sends
        // 150.
        picker_minute.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                int minute = picker_minute.getValue();
                int second = picker_second.getValue();

                if(onTimeSelectListener != null){
                    onTimeSelectListener.onTimeChange(minute * 60 + second);
                }
            }
        });

        picker_second.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                int minute = picker_minute.getValue();
                int second = picker_second.getValue();

                if(onTimeSelectListener != null){
                    onTimeSelectListener.onTimeChange(minute * 60 + second);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    /**
     * Without a listener, changes still move the pickers but are not reported.
     */
    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSelectListener{
        void onTimeChange(int seconds);
    }
}
