// Stand-in for NumberPickerView (not served): a scroll wheel over android.widget.NumberPicker picking a value in
// [min, max], optionally labelled by displayed values (also from the layout's npv_TextArray), reporting user changes
// to its OnValueChangeListener.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

public class NumberPickerView extends FrameLayout {
    private final NumberPicker picker;
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private OnValueChangeListener listener;

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                value = newVal;
                if (listener != null) {
                    listener.onValueChange(NumberPickerView.this, oldVal, newVal);
                }
            }
        });
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        CharSequence[] labels = a.getTextArray(R.styleable.NumberPickerView_npv_TextArray);
        a.recycle();
        if (labels != null) {
            String[] values = new String[labels.length];
            for (int i = 0; i < labels.length; i++) {
                values[i] = labels[i].toString();
            }
            setDisplayedValues(values);
        }
        sync();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        sync();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        sync();
    }

    public void setValue(int value) {
        this.value = value;
        sync();
    }

    public int getValue() {
        return value;
    }

    /**
     * The labels of minValue..maxValue; the range becomes minValue..minValue + length - 1.
     */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        if (displayedValues != null) {
            maxValue = minValue + displayedValues.length - 1;
        }
        sync();
    }

    public void setDisplayedValues(String[] displayedValues, boolean needRefresh) {
        // needRefresh is ignored here and the wheel is always resynced, whereas in
        // NumberPickerView it decides whether the view is refreshed.
        setDisplayedValues(displayedValues);
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setDisplayedValuesAndPickedIndex(String[] displayedValues, int pickedIndex, boolean needRefresh) {
        minValue = 0;
        value = pickedIndex;
        setDisplayedValues(displayedValues);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the state to the wheel in an order it accepts: labels only when they cover the range.
     */
    private void sync() {
        if (minValue < 0 || maxValue < minValue) {
            return;
        }
        value = Math.max(minValue, Math.min(maxValue, value));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        if (displayedValues != null && displayedValues.length >= maxValue - minValue + 1) {
            picker.setDisplayedValues(displayedValues);
        }
        picker.setValue(value);
    }
}
