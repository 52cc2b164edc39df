/*
 * Shows a two-button AlertDialog and routes each button press to one callback of a
 * DialogClickListener.
 */
package com.sdk.aiqu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Constant {

	public interface DialogClickListener {
		void clickLeft();

		void clickRight();
	}

	/**
	 * 两个按钮的提示框：左边确认，右边取消
	 */
	public static void showDialog(Context context, String msg, String leftText, String rightText, final DialogClickListener listener) {
		// The left text becomes the positive button and the right text the negative one.
		// AlertDialog closes itself after either press, and listener must not be null or the press
		// throws.
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(leftText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.clickLeft();
					}
				}).setNegativeButton(rightText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.clickRight();
					}
				}).show();
	}
}
