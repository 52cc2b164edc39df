/*
 * Provides the three URL separator characters used when building query strings.
 */
package com.sdk.aiqu.util;

/**
 * 拼接 URL 用的符号
 */
public enum Regex {
	/**
	 * Each value holds its literal character, returned by getRegext; none is used as a regular
	 * expression here.
	 */
	QUESTION_MARK("?"), AND("&"), EQUALS("=");

	private final String regext;

	Regex(String regext) {
		this.regext = regext;
	}

	public String getRegext() {
		return regext;
	}
}
