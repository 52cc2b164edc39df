/*
 * Failure data handed to the game's login listener; toString gives "code:msg".
 */
package com.sdk.aiqu.domain;

/**
 * 登录失败回调给游戏的数据
 */
public class LoginErrorMsg {
	public int code;
	public String msg;

	public LoginErrorMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return code + ":" + msg;
	}
}
