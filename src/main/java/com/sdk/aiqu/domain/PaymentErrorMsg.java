/*
 * Failure data for a payment; ChargeActivity uses -1 for failed and -3 for cancelled.
 */
package com.sdk.aiqu.domain;

/**
 * 支付失败回调给游戏的数据
 */
public class PaymentErrorMsg {
	public int code;
}
