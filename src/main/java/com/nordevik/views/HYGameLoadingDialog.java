/*
 * Shows a dialog with a progress layout and a message while keeping the system bars hidden. With a
 * callback the dialog cannot be cancelled, and the back key only notifies the callback.
 */
package com.nordevik.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 正在加载提示框
 */
public class HYGameLoadingDialog extends Dialog {

	private String message = "";
	private Callback callback;
	private Context context;

	public HYGameLoadingDialog(Context context, String message) {
		super(context, context.getResources().getIdentifier("HYGame_Dialog", "style", context.getPackageName()));
		this.message = message;
		this.context = context;
		hideBottomUIMenu();
	}

	public HYGameLoadingDialog(Context context, String message, Callback callback) {
		super(context, context.getResources().getIdentifier("HYGame_Dialog", "style", context.getPackageName()));
		this.message = message;
		this.callback = callback;
		this.context = context;
		hideBottomUIMenu();
	}

	//隐藏底部虚拟按键
	protected void hideBottomUIMenu() {
		// API 12 to 18 can only hide the navigation bar; from API 19 on, immersive mode hides both
		// bars and the navigation bar is made translucent.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideBottomUIMenu();

		setContentView(context.getResources().getIdentifier("nordevik_progressbar", "layout", context.getPackageName()));
		TextView progress_text = (TextView) findViewById(context.getResources().getIdentifier("nordevik_progress_text", "id", context.getPackageName()));
		progress_text.setText(message);
		// Non-cancelable means neither a touch outside nor Dialog's own back handling dismisses
		// it.
		if (callback != null) {
			setCancelable(false);
		}
	}

	@Override
	public void onBackPressed() {
		// With a callback, onCancel runs but super does nothing since the dialog is not
		// cancelable; without one, super cancels the dialog.
		if (callback != null) {
			callback.onCancel();
		}
		super.onBackPressed();
	}

	/**
	 * Notified when the user presses back on a dialog built with a callback.
	 */
	public interface Callback {
		public void onCancel();
	}
}
