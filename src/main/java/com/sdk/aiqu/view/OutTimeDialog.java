/*
 * Builds the anti-addiction block dialog. It is made non-cancelable in the constructor, so the
 * back key and outside taps cannot close it. Both buttons share one OutTimeDialogListener, which
 * tells them apart by view id; mContext is package-visible so that listener can reach it.
 */
package com.sdk.aiqu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.sdk.aiqu.util.MResource;

/**
 * 防沉迷：游戏时间已到，只能实名认证（成年后解除）或退出游戏，不能取消
 */
public class OutTimeDialog extends AlertDialog {
	Context mContext;

	public OutTimeDialog(Context context) {
		super(context);
		mContext = context;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(mContext, "layout", "aiqu_outtime_dialog"));
		((TextView) findViewById(MResource.getIdByName(mContext, "id", "tv_content")))
				.setText("根据防沉迷规定，未实名认证或未成年的玩家今天已不能继续游戏（未成年人22点至次日8点不能游戏）。请实名认证或退出游戏。");
		OutTimeDialogListener listener = new OutTimeDialogListener(this);
		findViewById(MResource.getIdByName(mContext, "id", "btn_ok")).setOnClickListener(listener);
		findViewById(MResource.getIdByName(mContext, "id", "btn_cancel")).setOnClickListener(listener);
	}
}
