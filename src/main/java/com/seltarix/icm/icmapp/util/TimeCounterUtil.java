/*
 * A CountDownTimer that disables the button and shows the whole seconds left on each tick, then
 * enables it again when time runs out.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮倒计时：计时中按钮不可点，结束后恢复
 */
public class TimeCounterUtil extends CountDownTimer {
    private final Button button;

    public TimeCounterUtil(Context context, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates: 59,800 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取验证码");
    }
}
