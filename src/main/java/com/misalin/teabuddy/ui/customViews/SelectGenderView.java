/*
 * Shows a popup, anchored at the bottom of the screen, with a two-entry picker for gender: value 0
 * is male and value 1 is female. Pressing the confirm button sends the picker's current value to
 * the listener. The popup does not close itself on confirm; the outside-touch settings let a tap
 * outside dismiss it.
 */
package com.misalin.teabuddy.ui.customViews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.misalin.teabuddy.R;

public class SelectGenderView extends PopupWindow{
    private Context mContext;
    View contentView;

    NumberPickerView pickerview;

    private OnGenderSureListener onGenderSureListener;
    public SelectGenderView(Context context, int curGender) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.layout_select_gender, null);
        setContentView(contentView);

        // Being focusable, combined with the non-null background and outside touchability set
        // below, lets a touch outside the popup close it.
        setFocusable(true);
        setTouchable(true);

        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);//设置单独的动画

        pickerview = (NumberPickerView) contentView.findViewById(R.id.pickerview);

        contentView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onGenderSureListener != null){
                    // Reads the value at the moment of the press, so scrolling the picker earlier
                    // raises no callback.
                    onGenderSureListener.onSureGender(pickerview.getValue());
                }
            }
        });

        // The order of the labels defines the mapping, so index 0 is the male string and index 1
        // the female string. The range is set before setValue, and curGender must fall within 0 to
        // 1.
        String[] displayedValues = {context.getString(R.string.gender_male), context.getString(R.string.gender_female)};
        pickerview.setDisplayedValues(displayedValues);
        pickerview.setMinValue(0);
        pickerview.setMaxValue(1);

        pickerview.setValue(curGender);
    }

    public void show(){
        // Full width, flush with the bottom edge, with no offset.
        showAtLocation(contentView,Gravity.BOTTOM, 0, 0);
    }

    public void setOnGenderSureListener(OnGenderSureListener onGenderSureListener) {
        this.onGenderSureListener = onGenderSureListener;
    }

    public interface OnGenderSureListener{
        void onSureGender(int gender);
    }

}
