/*
 * Starts a WeChat payment from the order parameters the server returned, through one shared
 * instance. pay creates an IWXAPI for the order's app id. If WeChat is installed, it registers the
 * app, copies the seven order fields into a PayReq and sends it. A refused send is passed on to
 * AliUtil.report.
 */
package com.sdk.aiqu.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.sdk.aiqu.domain.WxPayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器下单得到的参数调起微信；没装微信或调起失败时提示，
 * handler 不为 null 时以 AliUtil.SDK_PAY_FLAG 消息（obj 为 false）告诉它。支付结果由微信回调给应用
 */
public class WxPayUtil {
	private static WxPayUtil instance;

	private final Context context;

	private WxPayUtil(Context context) {
		this.context = context;
	}

	public static synchronized WxPayUtil getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, and it is reduced to the application
			// context so the shared instance does not keep an activity alive.
			instance = new WxPayUtil(context.getApplicationContext());
		}
		return instance;
	}

	public void pay(WxPayInfo info) {
		pay(info, null);
	}

	public void pay(WxPayInfo info, Handler handler) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, info.getAppId());
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, MResource.getIdByName(context, "string", "wx_not_install"), Toast.LENGTH_SHORT).show();
			if (handler != null) {
				handler.obtainMessage(AliUtil.SDK_PAY_FLAG, false).sendToTarget();
			}
			return;
		}
		api.registerApp(info.getAppId());
		PayReq req = new PayReq();
		req.appId = info.getAppId();
		req.partnerId = info.getPartnerId();
		req.prepayId = info.getPrepayId();
		req.nonceStr = info.getNonceStr();
		req.timeStamp = info.getTimeStamp();
		req.packageValue = info.getPackageValue();
		req.sign = info.getSign();
		if (!api.sendReq(req)) {
			AliUtil.report(context, handler, false);
		}
	}
}
