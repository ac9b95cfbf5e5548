package com.briteren.chaungxinmei.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.briteren.chaungxinmei.main.PrefsManager;

/**
 * Captcha button countdown. Each tick sends what=1001 with the label ("59s") in obj and stores the
 * seconds left under prefs "time", so another screen can resume; the finish message carries the
 * button text again and "time" goes back to -1.
 */
public class CaptchaCountDownTimer extends CountDownTimer {
    public static final int MSG_TICK = 1001;
    public static final int MSG_FINISH = 1002;

    private final Handler handler;

    public CaptchaCountDownTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int seconds = (int) ((millisUntilFinished + 999) / 1000);
        saveTime(seconds);
        handler.sendMessage(Message.obtain(handler, MSG_TICK, seconds + "s"));
    }

    @Override
    public void onFinish() {
        saveTime(-1);
        handler.sendMessage(Message.obtain(handler, MSG_FINISH, "获取验证码"));
    }

    private void saveTime(int seconds) {
        PrefsManager.getInstance().getPreferences().edit().putInt("time", seconds).apply();
    }
}
