/*
 * Builds a date-and-time wheel picker on an inflated layout. A DatePicker drives the date wheels,
 * and two AreaWheels found in the same root view give the hour and the minute. Callers set
 * screenHeight, then call initDateTimePicker, then read getTime. During init the height is copied
 * into the DatePicker's textSize, so changing screenHeight afterwards has no effect on wheels
 * already built. getTime joins the date text with the two wheel indices and normalises the whole
 * string through DateUtils.reformatDate.
 */
package com.briteren.chaungxinmei.utils.wheelview;

import android.view.View;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.area.AreaWheel;

/**
 * DatePicker's wheels plus hour and minute wheels (ids wheel_hour, wheel_minute), which are hidden
 * unless hasSelectTime.
 */
public class WheelDateTimePicker {
    public int screenHeight;
    private final boolean hasSelectTime;
    private final DatePicker datePicker;
    private final AreaWheel hourWheel;
    private final AreaWheel minuteWheel;

    public WheelDateTimePicker(View rootView, boolean hasSelectTime) {
        this.hasSelectTime = hasSelectTime;
        datePicker = new DatePicker(rootView);
        hourWheel = (AreaWheel) rootView.findViewById(R.id.wheel_hour);
        minuteWheel = (AreaWheel) rootView.findViewById(R.id.wheel_minute);
        if (!hasSelectTime) {
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
        }
    }

    /** month is zero-based, as Calendar.MONTH. */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        // screenHeight must already be set here, because its value becomes the date picker's text
        // size before the wheels are built.
        datePicker.textSize = screenHeight;
        datePicker.initPickers(year, month, day);
        hourWheel.setViewAdapter(datePicker.numbers(0, 23, "时"));
        // The adapter runs from 0 to 23, so the item index is the hour itself. The minute wheel's
        // 0 to 59 works the same way.
        hourWheel.setCurrentItem(hour);
        minuteWheel.setViewAdapter(datePicker.numbers(0, 59, "分"));
        minuteWheel.setCurrentItem(minute);
    }

    /** "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time wheels. */
    public String getTime() {
        String time = datePicker.getSelectedDate();
        if (!hasSelectTime) return DateUtils.reformatDate(time, "yyyy-MM-dd");
        // Wheel indices are unpadded, so hour 9 and minute 5 append " 9:5". SimpleDateFormat
        // parsing does not require two digits for HH or mm, so reformatDate reads this and writes
        // "09:05".
        return DateUtils.reformatDate(time + " " + hourWheel.getCurrentItem() + ":" + minuteWheel.getCurrentItem(),
                "yyyy-MM-dd HH:mm");
    }
}
