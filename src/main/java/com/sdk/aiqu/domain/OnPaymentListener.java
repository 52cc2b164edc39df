/*
 * Game-side callback for the outcome of a payment; ChargeActivity calls it at most once.
 */
package com.sdk.aiqu.domain;

public interface OnPaymentListener {
	void paymentSuccess(PaymentCallbackInfo paymentcallbackinfo);

	void paymentError(PaymentErrorMsg paymenterrormsg);
}
