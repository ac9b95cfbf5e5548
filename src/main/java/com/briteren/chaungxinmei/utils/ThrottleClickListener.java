package com.briteren.chaungxinmei.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores clicks that come within a second of the last accepted one.
 */
public abstract class ThrottleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    private long lastClick = -INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= INTERVAL) {
            lastClick = now;
            onThrottledClick(v);
        }
    }

    protected abstract void onThrottledClick(View v);
}
