/*
 * Dialog with a wheel picker listing country codes. The constructor builds one label per list
 * entry, in Chinese or English depending on the device language, and preselects the entry matching
 * the current code. It then reports the code under the selected row whenever the wheel value
 * changes. onCreate only attaches the inflated view.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.CountryCodeObj;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.List;

public class CountryCodeSelectDialog extends Dialog {

    Context context;
    View view;
    boolean isChinese;
    private NumberPickerView pickerview;

    List<CountryCodeObj> countryCodeObjs;

    private OnCodeChangedListener onCodeChangedListener;


    public void setOnCodeChangedListener(OnCodeChangedListener onCodeChangedListener) {
        this.onCodeChangedListener = onCodeChangedListener;
    }

    public interface OnCodeChangedListener {
        void onCodeChanged(String code);
    }

    public CountryCodeSelectDialog(Context context, List<CountryCodeObj> dt, String currentCountryCode) {
        super(context, R.style.MyDialog_2);
        setCancelable(true);
        this.context = context;
        this.countryCodeObjs = dt;
        isChinese = MyUtils.isChineseLanguage(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_select_countrycode_dialog, null);
        pickerview = view.findViewById(R.id.pickerview);
        int len = dt.size();
        String[] strs = new String[len];
        int current = 0;
        for (int i = 0; i < len; i++) {
            // Each label is the localized country name, a space, then the code.
            strs[i] = isChinese ? dt.get(i).countryname : dt.get(i).countryname_en;
            strs[i] = strs[i] + " " + dt.get(i).code;
            // If several entries share the code, the last match wins; with no match, the first row
            // stays selected.
            if (dt.get(i).code.equals(currentCountryCode)) {
                current = i;
            }
        }

        pickerview.setDisplayedValues(strs);
        pickerview.setMinValue(0);
        // Picker values are list indices 0 to len - 1, so a value maps straight back to an entry
        // in dt.
        pickerview.setMaxValue(len - 1);
        pickerview.setValue(current);
        pickerview.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (null != onCodeChangedListener) {
                    // Looks up the code through picker.getValue() in the list passed to the
                    // constructor, so the listener receives the code string rather than the label.
                    onCodeChangedListener.onCodeChanged(dt.get(picker.getValue()).code);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

}
