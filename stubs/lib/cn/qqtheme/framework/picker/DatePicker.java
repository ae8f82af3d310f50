// Stand-in for the qqtheme AndroidPicker DatePicker (not served): year, month and day wheels in a dialog, limited
// to [rangeStart, rangeEnd]; reports the date as "yyyy", "MM", "dd". Turning a wheel keeps the picked month and day
// where they still exist (the callers' setResetWhileWheel(false)).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends WheelDialog {
    /**
     * Labels default to empty here, so no label shows unless setLabel is called; the library
     * starts with 年, 月 and 日.
     */
    private String yearLabel = "", monthLabel = "", dayLabel = "";
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int selectedYear = -1, selectedMonth = 1, selectedDay = 1;
    private NumberPicker yearWheel, monthWheel, dayWheel;
    private OnYearMonthDayPickListener onDatePickListener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    /**
     * The argument is ignored, so a caller passing true still keeps the picked month and day,
     * whereas in the library true sends them back to the first entry when a higher wheel turns.
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener onDatePickListener) {
        this.onDatePickListener = onDatePickListener;
    }

    @Override
    protected View makeCenterView() {
        if (selectedYear < startYear || selectedYear > endYear) {
            selectedYear = startYear;
        }
        yearWheel = newWheel();
        monthWheel = newWheel();
        dayWheel = newWheel();
        String[] years = new String[endYear - startYear + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(startYear + i);
        }
        setWheel(yearWheel, years, selectedYear - startYear);
        fillMonths();
        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = startYear + newVal;
                fillMonths();
            }
        });
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMonth = firstMonth() + newVal;
                fillDays();
            }
        });
        dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedDay = firstDay() + newVal;
            }
        });
        LinearLayout row = newRow();
        addWheel(row, yearWheel, yearLabel);
        addWheel(row, monthWheel, monthLabel);
        addWheel(row, dayWheel, dayLabel);
        return row;
    }

    private int firstMonth() {
        return selectedYear == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return selectedYear == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
    }

    private int lastDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(selectedYear, selectedMonth - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return selectedYear == endYear && selectedMonth == endMonth ? Math.min(endDay, days) : days;
    }

    private void fillMonths() {
        int first = firstMonth();
        int last = lastMonth();
        selectedMonth = Math.max(first, Math.min(last, selectedMonth));
        String[] months = new String[last - first + 1];
        for (int i = 0; i < months.length; i++) {
            months[i] = twoDigits(first + i);
        }
        setWheel(monthWheel, months, selectedMonth - first);
        fillDays();
    }

    private void fillDays() {
        int first = firstDay();
        int last = lastDay();
        selectedDay = Math.max(first, Math.min(last, selectedDay));
        String[] days = new String[last - first + 1];
        for (int i = 0; i < days.length; i++) {
            days[i] = twoDigits(first + i);
        }
        setWheel(dayWheel, days, selectedDay - first);
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(String.valueOf(selectedYear), twoDigits(selectedMonth), twoDigits(selectedDay));
        }
    }
}
