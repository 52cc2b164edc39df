/*
 * Callback for the confirm button of a dialog.
 */
package com.sdk.aiqu.ui;

public interface ConfirmDialogInterface {
	void confirm();
}
