/*
 * Checks whether a string is a mobile phone number.
 */
package com.sdk.aiqu.util;

public class Utils {
	/** 11 位大陆手机号 */
	public static boolean isMobile(String phone) {
		// matches needs the whole string to fit: a 1, then a digit from 3 to 9, then nine digits,
		// 11 in all; null gives false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
