package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Countdown of the time left to pay, "02:03:04", updated each second after start().
 */
public class TimerDownPayRemainView extends TimerDownDHMSView {

    public TimerDownPayRemainView(Context context) {
        this(context, null);
    }

    public TimerDownPayRemainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int hour, int min, int second) {
        setTime(0, hour, min, second);
    }
}
