/*
 * Removes the float view through WancmsSDKManager, clears the static floatView reference and
 * closes the tip; the dialog's context must be an Activity.
 */
package com.sdk.aiqu.view;

import android.app.Activity;
import android.view.View;

import com.sdk.aiqu.WancmsSDKManager;

/**
 * 悬浮球提示框的确定：关掉悬浮球，到下次登录再出现
 */
class TipDialogOkListener implements View.OnClickListener {
	private final TipDialog tipDialog;

	TipDialogOkListener(TipDialog tipDialog) {
		this.tipDialog = tipDialog;
	}

	@Override
	public void onClick(View v) {
		WancmsSDKManager.getInstance((Activity) tipDialog.context).removeFloatView();
		WancmsSDKManager.floatView = null;
		tipDialog.dismiss();
	}
}
