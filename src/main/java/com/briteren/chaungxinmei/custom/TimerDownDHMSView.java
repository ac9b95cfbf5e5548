/*
 * start fixes endTime from uptime and runs tick at once. tick rounds the time left up to whole
 * seconds, formats it, and reposts itself for the next whole-second boundary while time remains.
 * Detaching removes the pending tick. Reattaching resumes a running countdown, and because endTime
 * is fixed, it catches up to the current time.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Countdown text, "1天02:03:04" (the day part only when above 0), updated each second from
 * start() down to 00:00:00, where it stops. setTime takes effect on the next start().
 */
public class TimerDownDHMSView extends TextView {

    private long timeMillis;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, endTime - SystemClock.uptimeMillis());
            // Rounding up means 1500 ms shows 00:00:02, and 00:00:00 appears only when no time is
            // left.
            long seconds = (left + 999) / 1000;
            long days = seconds / 86400;
            // Hours wrap at a day: 93784000 ms is 93784 s, 1 day, shown as 1天02:03:04.
            String hms = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
            setText(days > 0 ? days + "天" + hms : hms);
            running = left > 0;
            if (running) {
                // Waits until the shown second changes: 2300 ms left gives 300 ms, then 2000 left
                // gives a full 1000.
                postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
            }
        }
    };

    public TimerDownDHMSView(Context context) {
        this(context, null);
    }

    public TimerDownDHMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long millis) {
        timeMillis = Math.max(0, millis);
    }

    public void setTime(int day, int hour, int min, int second) {
        // The 24L keeps the arithmetic in long, so large day counts do not overflow int.
        setTime((((day * 24L + hour) * 60 + min) * 60 + second) * 1000);
    }

    public void start() {
        removeCallbacks(tick);
        // uptimeMillis stops during deep sleep, so the countdown pauses while the device sleeps.
        endTime = SystemClock.uptimeMillis() + timeMillis;
        tick.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a countdown that was still running resumes; one that reached zero stays at
        // 00:00:00.
        if (running) {
            removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
