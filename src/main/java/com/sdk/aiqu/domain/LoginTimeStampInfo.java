/*
 * Holds one login or exit time record, set and read through plain accessors.
 */
package com.sdk.aiqu.domain;

/**
 * 登录/退出时间记录：type "1" 登录，"0" 退出；timestamp 为秒
 */
public class LoginTimeStampInfo {
	/**
	 * Write-only here: only a setter is provided.
	 */
	private String username;
	private String type;
	private String is_out_time;
	/**
	 * Seconds, as stated in the class comment.
	 */
	private long timestamp;

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIs_out_time() {
		return is_out_time;
	}

	public void setIs_out_time(String is_out_time) {
		this.is_out_time = is_out_time;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
