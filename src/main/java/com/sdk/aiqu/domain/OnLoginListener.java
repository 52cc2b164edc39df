/*
 * Game-side callback for the outcome of a login.
 */
package com.sdk.aiqu.domain;

public interface OnLoginListener {
	void loginSuccess(LogincallBack logincallback);

	void loginError(LoginErrorMsg loginerrormsg);
}
