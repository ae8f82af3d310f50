// Stand-in for the qqtheme AndroidPicker NumberPicker (not served): a dialog wheel over a number range.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NumberPicker extends WheelDialog {
    private final List<Integer> items = new ArrayList<>();
    private String label;
    private int selectedIndex;
    private android.widget.NumberPicker wheel;
    private OnNumberPickListener onNumberPickListener;

    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }

    public NumberPicker(Activity activity) {
        super(activity);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRange(int startNumber, int endNumber, int step) {
        items.clear();
        for (int i = startNumber; i <= endNumber; i += step) {
            items.add(i);
        }
    }

    public void setSelectedItem(int number) {
        int index = items.indexOf(number);
        if (index >= 0) {
            selectedIndex = index;
        }
    }

    public void setOnNumberPickListener(OnNumberPickListener onNumberPickListener) {
        this.onNumberPickListener = onNumberPickListener;
    }

    @Override
    protected View makeCenterView() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel = newWheel();
        setWheel(wheel, labels, selectedIndex);
        LinearLayout row = newRow();
        addWheel(row, wheel, label);
        return row;
    }

    @Override
    protected void onSubmit() {
        int index = wheel.getValue();
        if (onNumberPickListener != null && index < items.size()) {
            onNumberPickListener.onNumberPicked(index, items.get(index));
        }
    }
}
