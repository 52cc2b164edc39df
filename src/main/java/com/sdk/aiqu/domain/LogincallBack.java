/*
 * Login success data handed to the game, built once with all three values.
 */
package com.sdk.aiqu.domain;

/**
 * 登录成功回调给游戏的数据
 */
public class LogincallBack {
	public String username;
	public long logintime;
	public String sign;

	public LogincallBack(String username, long logintime, String sign) {
		this.username = username;
		this.logintime = logintime;
		this.sign = sign;
	}
}
