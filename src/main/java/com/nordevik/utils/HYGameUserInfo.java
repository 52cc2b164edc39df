/*
 * Holds one saved account's name, password, last login time and account flags, and orders accounts
 * so that sorting a list of them puts the most recent login first.
 */
package com.nordevik.utils;

import java.io.Serializable;

/**
 * 用户信息实体对象
 */
public class HYGameUserInfo implements Comparable<HYGameUserInfo>,Serializable{

	private static final long serialVersionUID = 1L;
	public String username;
	public String password;
	/**
	 * Sort key for compareTo; a larger value sorts earlier in a list.
	 */
	public long logintime;
	public boolean isBind;
	public boolean isTourist;//是否是游客用户
	public boolean isPhone;//是否绑定手机号
	public boolean isSMRZSuccess;//是否实名认证
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public long getLogintime() {
		return logintime;
	}
	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}
	public boolean isBind() {
		return isBind;
	}
	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}
	public boolean isTourist() {
		return isTourist;
	}
	public void setTourist(boolean isTourist) {
		this.isTourist = isTourist;
	}
	public boolean isPhone() {
		return isPhone;
	}
	public void setIsPhone(boolean isPhone) {
		this.isPhone = isPhone;
	}
	public boolean isSMRZSuccess() {
		return isSMRZSuccess;
	}
	public void setIsSMRZSuccess(boolean isSMRZSuccess) {
		this.isSMRZSuccess = isSMRZSuccess;
	}
	
	
	//按照登陆时间进行排序
	@Override
	public int compareTo(HYGameUserInfo info) {
		// Compares the argument's time against this one, which reverses the natural order: with
		// this at 100 and info at 200, Long(200).compareTo(100) is positive, so the login at 200
		// sorts first, and equal times give 0.
		return new Long(info.getLogintime()).compareTo(getLogintime());
	}
}
