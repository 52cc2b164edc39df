/*
 * Hands an order string to the Alipay app through PayApps and reports the outcome. The static
 * report method is shared with QPayUtils: it shows a toast on the main thread and, when a handler
 * is given, sends it the result.
 */
package com.sdk.aiqu.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evnonor.standin.PayApps;

/**
 * 支付宝支付：在后台线程调用 pay，把服务器下单得到的订单串交给支付宝；
 * 结果以 SDK_PAY_FLAG 消息发给 handler（obj 为 Boolean，true 为已支付），并提示用户
 */
public class AliUtil {
	public static final int SDK_PAY_FLAG = 1000;

	private final Activity activity;
	private final Handler handler;

	public AliUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * PayApps.alipay runs on the calling thread and its boolean result goes straight to report, so
	 * this call blocks for as long as that call does.
	 */
	public void pay(String orderInfo) {
		report(activity, handler, PayApps.alipay(orderInfo));
	}

	/** 各支付方式共用：提示结果，handler 不为 null 时把结果发给它 */
	static void report(final Context context, Handler handler, final boolean paid) {
		// Posting to the main looper lets report be called from any thread, because a toast has to
		// be shown from a thread with a looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT).show();
			}
		});
		if (handler != null) {
			// The boolean is autoboxed into msg.obj, so the receiver reads it as a Boolean from a
			// message whose what is SDK_PAY_FLAG.
			handler.obtainMessage(SDK_PAY_FLAG, paid).sendToTarget();
		}
	}
}
