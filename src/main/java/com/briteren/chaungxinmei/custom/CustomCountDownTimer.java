package com.briteren.chaungxinmei.custom;

/**
 * The app's captcha-button timer; it counts down exactly as CountDownTimer.
 */
public abstract class CustomCountDownTimer extends CountDownTimer {

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
