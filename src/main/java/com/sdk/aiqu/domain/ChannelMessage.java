/*
 * One payment method as offered to the player. ChargeActivity fills only channelId, paymentname
 * and pic.
 */
package com.sdk.aiqu.domain;

/**
 * 充值方式
 */
public class ChannelMessage {
	public int channelId;
	public int gameid;
	public String remark;
	public String paymentkey;
	public int id;
	public String paymenttitle;
	public String paymentname;
	public String pic;
	public String keyV;
	public String mchId;
}
