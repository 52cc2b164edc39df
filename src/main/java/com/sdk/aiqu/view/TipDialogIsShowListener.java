/*
 * Each tap flips TipDialog's isShow flag and swaps the image to match: wancms_corner_square when
 * isShow is true, wancms_crossout when it is false.
 */
package com.sdk.aiqu.view;

import android.view.View;

import com.sdk.aiqu.util.MResource;

/**
 * 悬浮球提示框的“不再提示”勾选
 */
class TipDialogIsShowListener implements View.OnClickListener {
	private final TipDialog tipDialog;

	TipDialogIsShowListener(TipDialog tipDialog) {
		this.tipDialog = tipDialog;
	}

	@Override
	public void onClick(View v) {
		tipDialog.isShow = !tipDialog.isShow;
		tipDialog.ivIsShow.setImageResource(MResource.getIdByName(tipDialog.context, "drawable",
				tipDialog.isShow ? "wancms_corner_square" : "wancms_crossout"));
	}
}
