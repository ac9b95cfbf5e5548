package com.briteren.chaungxinmei.custom;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread on a fixed grid: onTick gets exactly millisInFuture, then that
 * less one interval, and so on while above 0; onFinish follows millisInFuture after start.
 * start() restarts from the beginning; cancel() stops without onFinish.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private int ticks;
    private boolean cancelled = true;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long left = millisInFuture - ticks * countDownInterval;
            if (left <= 0) {
                cancelled = true;
                onFinish();
                return;
            }
            onTick(left);
            ticks++;
            long next = startTime + Math.min(ticks * countDownInterval, millisInFuture);
            handler.postAtTime(this, next);
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        handler.removeCallbacks(step);
        cancelled = false;
        ticks = 0;
        startTime = SystemClock.uptimeMillis();
        handler.post(step);
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(step);
    }
}
