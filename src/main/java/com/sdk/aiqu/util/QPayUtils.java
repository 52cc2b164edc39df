/*
 * Pays through the QQ Wallet app via PayApps on a new thread, using the token from the server
 * order, and reports the result through AliUtil.report.
 */
package com.sdk.aiqu.util;

import android.content.Context;
import android.os.Handler;

import com.evnonor.standin.PayApps;
import com.sdk.aiqu.domain.QPayInfo;

/**
 * QQ钱包支付：把服务器下单得到的 token 交给 QQ 钱包，结果同 AliUtil
 */
public class QPayUtils {
	/**
	 * A lazily created singleton that keeps the application context, so holding it never keeps an
	 * Activity alive.
	 */
	private static QPayUtils instance;

	private final Context context;

	private QPayUtils(Context context) {
		this.context = context;
	}

	public static synchronized QPayUtils getInstance(Context context) {
		if (instance == null) {
			instance = new QPayUtils(context.getApplicationContext());
		}
		return instance;
	}

	public void pay(QPayInfo info) {
		// With no handler, the user only sees the toast.
		pay(info, null);
	}

	/** handler 不为 null 时结果以 AliUtil.SDK_PAY_FLAG 消息发给它 */
	public void pay(final QPayInfo info, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null token gives false without calling the wallet, so the user sees the "not
				// completed" toast.
				AliUtil.report(context, handler, info.getTokenId() != null && PayApps.qqWallet(info.getTokenId()));
			}
		}).start();
	}
}
