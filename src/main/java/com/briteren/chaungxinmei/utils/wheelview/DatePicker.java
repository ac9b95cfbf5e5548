/*
 * Binds three AreaWheels from the root view to number labels with a suffix: years from 1900 to
 * endYear, months 1 to 12, and the days of the chosen month. A change on the year or month wheel
 * rebuilds the day adapter through updateDays, which keeps the chosen day when it still exists.
 * initPickers has to run before getSelectedDate, and endYear and textSize affect only adapters
 * built after they are set.
 */
package com.briteren.chaungxinmei.utils.wheelview;

import android.content.Context;
import android.view.View;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.area.AreaWheel;
import com.briteren.chaungxinmei.utils.area.ArrayWheelAdapter;
import com.briteren.chaungxinmei.utils.area.OnWheelChangedListener;

import java.util.Calendar;

/**
 * Year, month and day wheels (ids wheel_year, wheel_month, wheel_day in the given layout). The day
 * wheel follows the length of the chosen month.
 */
public class DatePicker {
    private static final int START_YEAR = 1900;
    /** Set from the screen height in pixels; rows use a 40th of it as text size (0: default). */
    public int textSize;
    /**
     * Defaults to the current year.
     */
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    private final Context context;
    private final AreaWheel yearWheel;
    private final AreaWheel monthWheel;
    private final AreaWheel dayWheel;

    public DatePicker(View rootView) {
        context = rootView.getContext();
        yearWheel = (AreaWheel) rootView.findViewById(R.id.wheel_year);
        monthWheel = (AreaWheel) rootView.findViewById(R.id.wheel_month);
        dayWheel = (AreaWheel) rootView.findViewById(R.id.wheel_day);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AreaWheel wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        yearWheel.addChangedListener(listener);
        monthWheel.addChangedListener(listener);
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /** month is zero-based, as Calendar.MONTH. */
    public void initPickers(int year, int month, int day) {
        monthWheel.setViewAdapter(numbers(1, 12, "月"));
        monthWheel.setCurrentItem(month);
        yearWheel.setViewAdapter(numbers(START_YEAR, endYear, "年"));
        yearWheel.setCurrentItem(year - START_YEAR);
        // Called directly because setCurrentItem fires listeners only on a change; for example,
        // January 1900 would otherwise leave the day wheel without an adapter.
        updateDays();
        // day is one-based; setCurrentItem clamps the index to the month's length.
        dayWheel.setCurrentItem(day - 1);
    }

    /** The chosen date as "yyyy-M-d", without zero padding. */
    public String getSelectedDate() {
        return (START_YEAR + yearWheel.getCurrentItem()) + "-" + (monthWheel.getCurrentItem() + 1) + "-"
                + (dayWheel.getCurrentItem() + 1);
    }

    ArrayWheelAdapter<String> numbers(int from, int to, String suffix) {
        // For example, 1 to 12 gives twelve labels, each number followed by suffix.
        String[] labels = new String[to - from + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (from + i) + suffix;
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, labels);
        // With a screen height of 1920 the text is 48px; a textSize under 40 gives 0, which means
        // the adapter's default of 18sp.
        adapter.textSizePx = textSize / 40;
        return adapter;
    }

    private void updateDays() {
        int day = dayWheel.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 is valid in any month, so getActualMaximum reads that month's length: February
        // 1900 gives 28, since 1900 is not a leap year.
        calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // setViewAdapter resets the day to index 0, so the index saved earlier is restored and
        // clamped: day 31 (index 30) in a 30-day month becomes day 30.
        dayWheel.setViewAdapter(numbers(1, days, "日"));
        dayWheel.setCurrentItem(Math.min(day, days - 1));
    }
}
