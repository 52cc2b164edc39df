/*
 * A CountDownTimer that keeps a verification-code button disabled and shows the remaining seconds
 * until the countdown ends. The caller must call start().
 */
package com.sdk.aiqu.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点，结束后恢复
 */
public class CountDownTimerUtils extends CountDownTimer {
	private final Button button;

	public CountDownTimerUtils(Context context, Button button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division drops the remainder; for example, 59999 ms left shows as 59 seconds.
		button.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText("重新获取");
	}
}
