/*
 * Holds the WeChat pay parameters from an order response. ChargeActivity fills it through the
 * setters, one for each server key. Being Serializable lets it travel as an Intent extra;
 * NativePayActivity reads it back under "wxInfo".
 */
package com.sdk.aiqu.domain;

import java.io.Serializable;

/**
 * 微信支付参数
 */
public class WxPayInfo implements Serializable {
	private String appId;
	private String nonceStr;
	private String partnerId;
	private String sign;
	private String prepayId;
	private String timeStamp;
	/**
	 * Filled from the response key "packageValue", unlike the other fields, which use
	 * all-lowercase keys.
	 */
	private String packageValue;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setSign(String sign) {
		// The server's signature over the other values, passed through unchanged.
		this.sign = sign;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getAppId() {
		return appId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getSign() {
		return sign;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getPackageValue() {
		return packageValue;
	}
}
