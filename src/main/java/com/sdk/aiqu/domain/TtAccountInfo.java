/*
 * A sub-account as shown to the player: display nickname, login username and server sign.
 */
package com.sdk.aiqu.domain;

/**
 * 小号
 */
public class TtAccountInfo {
	public String nickname;
	public String username;
	public String sign;
}
