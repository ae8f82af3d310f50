// Stand-in for the qqtheme AndroidPicker OptionPicker (not served): a dialog wheel over a list of strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class OptionPicker extends WheelDialog {
    private final String[] items;
    private int selectedIndex;
    private NumberPicker wheel;
    private OnOptionPickListener onOptionPickListener;

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.length) {
            selectedIndex = index;
        }
    }

    public void setOnOptionPickListener(OnOptionPickListener onOptionPickListener) {
        this.onOptionPickListener = onOptionPickListener;
    }

    @Override
    protected View makeCenterView() {
        wheel = newWheel();
        setWheel(wheel, items, selectedIndex);
        LinearLayout row = newRow();
        addWheel(row, wheel, null);
        return row;
    }

    @Override
    protected void onSubmit() {
        int index = wheel.getValue();
        if (onOptionPickListener != null && index < items.length) {
            onOptionPickListener.onOptionPicked(index, items[index]);
        }
    }
}
