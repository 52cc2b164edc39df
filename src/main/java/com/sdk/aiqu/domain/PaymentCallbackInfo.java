/*
 * Success data for a payment; ChargeActivity sets msg to its fixed success text.
 */
package com.sdk.aiqu.domain;

/**
 * 支付成功回调给游戏的数据
 */
public class PaymentCallbackInfo {
	public String msg;
}
