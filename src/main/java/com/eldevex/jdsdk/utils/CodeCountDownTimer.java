/*
 * Disables a button and shows the whole seconds left while counting down, then restores the
 * button's original text and enables it again.
 */
package com.eldevex.jdsdk.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮倒计时
 */
public class CodeCountDownTimer extends CountDownTimer {
    private final Button button;
    private final CharSequence text;

    public CodeCountDownTimer(Activity activity, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up to whole seconds: 4001 ms shows 5s, and 1000 ms shows 1s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
