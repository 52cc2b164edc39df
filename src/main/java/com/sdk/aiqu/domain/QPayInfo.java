/*
 * Carries the token_id that ChargeActivity reads from the order response.
 */
package com.sdk.aiqu.domain;

/**
 * QQ钱包支付参数
 */
public class QPayInfo {
	private String tokenId;

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenId() {
		return tokenId;
	}
}
