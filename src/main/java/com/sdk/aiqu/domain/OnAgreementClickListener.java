/*
 * Callback that passes a message when an agreement link is clicked.
 */
package com.sdk.aiqu.domain;

public interface OnAgreementClickListener {
	void onClick(String message);
}
