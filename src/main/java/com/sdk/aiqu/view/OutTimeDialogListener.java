/*
 * Handles OutTimeDialog's buttons: btn_ok opens a themed IdentifyDialog, and any other id ends the
 * game.
 */
package com.sdk.aiqu.view;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import com.sdk.aiqu.util.MResource;

/**
 * 防沉迷提示的按钮：实名认证打开认证框，退出游戏结束进程
 */
class OutTimeDialogListener implements View.OnClickListener {
	OutTimeDialog outTimeDialog;

	OutTimeDialogListener(OutTimeDialog outTimeDialog) {
		this.outTimeDialog = outTimeDialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(outTimeDialog.mContext, "id", "btn_ok")) {
			IdentifyDialog identifyDialog = new IdentifyDialog(outTimeDialog.mContext,
					MResource.getIdByName(outTimeDialog.mContext, "style", "MyDialogStyle"));
			identifyDialog.setView(new EditText(outTimeDialog.mContext));
			identifyDialog.show();
			// The listener is set after show(), which still works because the sure button reads it
			// only when tapped.
			identifyDialog.setClicklistener(new IdentifyClickListener(this, identifyDialog));
		} else {
			if (outTimeDialog.mContext instanceof Activity) {
				((Activity) outTimeDialog.mContext).finish();
			}
			// The app ends at once here, so the finish request just before this line may never run
			// its callbacks.
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}
}
