/*
 * Builds the SDK's dialogs from layouts, styles and view ids looked up by name through MResource.
 * The loading dialog is kept in one static field, so showing a new one first dismisses the old
 * one. Confirm and tips dialogs share tipsDialog, whose cancel button already closes the dialog.
 */
package com.sdk.aiqu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdk.aiqu.ui.ConfirmDialogInterface;

/**
 * SDK 的对话框：加载中（同时只有一个）、确认、提示、更新和输入
 */
public class DialogUtil {
	/**
	 * Holds the current loading dialog, or null; showDialog, isShowing and dismissDialog all go
	 * through it, and it is static, so it belongs to no single screen.
	 */
	private static Dialog loading;

	public interface UpdateBack {
		void onOkClick(ProgressBar mProgressBar, Dialog dialog, TextView txt_down_info);
	}

	public static void showDialog(Context context, String msg) {
		// Dismissing first makes sure an earlier loading dialog is not left open and unreachable
		// once the field is overwritten.
		dismissDialog();
		loading = dialog(context, "wancms_pd");
		text(loading, "tv_msg").setText(msg);
		loading.setCancelable(false);
		loading.show();
	}

	public static boolean isShowing() {
		return loading != null && loading.isShowing();
	}

	public static void dismissDialog() {
		Dialog shown = loading;
		// The field is cleared before dismissing, so it is null even if dismiss throws because the
		// dialog's window has gone.
		loading = null;
		try {
			if (shown != null && shown.isShowing()) {
				shown.dismiss();
			}
		} catch (RuntimeException e) {
			// 它所在的界面已经关闭
		}
	}

	/** 确认框：确定时调用 onConfirm，由它关闭对话框 */
	public static Dialog showConfirmDialog(Context context, String msg, View.OnClickListener onConfirm) {
		Dialog dialog = tipsDialog(context, msg);
		text(dialog, "tv_confirm").setOnClickListener(onConfirm);
		dialog.show();
		return dialog;
	}

	/** 提示框：点确定关闭并调用 confirm；showCancel 为 false 时只有确定 */
	public static void popupWarmPromptDialog(Activity activity, boolean cancelable, boolean showCancel, String title, String content,
			String okText, String cancelText, final ConfirmDialogInterface confirm) {
		final Dialog dialog = tipsDialog(activity, content);
		dialog.setCancelable(cancelable);
		text(dialog, "tv_title").setText(title);
		text(dialog, "tv_confirm").setText(okText);
		text(dialog, "tv_cancel").setText(cancelText);
		text(dialog, "tv_cancel").setVisibility(showCancel ? View.VISIBLE : View.GONE);
		// The dialog is dismissed before confirm runs, so confirm may open another dialog without
		// the two overlapping.
		text(dialog, "tv_confirm").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				confirm.confirm();
			}
		});
		dialog.show();
	}

	/** 有新版本：点更新后显示进度，交给 back 下载 */
	public static void updateDialog(Activity activity, String text, final UpdateBack back) {
		final Dialog dialog = dialog(activity, "aiqu_dialog_update");
		dialog.setCancelable(false);
		text(dialog, "dialog_update_content").setText(text);
		text(dialog, "dialog_update_download").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the update button stops a second press from starting the download again;
				// the progress area then replaces it.
				v.setVisibility(View.GONE);
				dialog.findViewById(MResource.getIdByName(activity, "id", "rl_progress")).setVisibility(View.VISIBLE);
				// back receives the progress bar, the dialog and the progress text, so it is
				// responsible for updating them and for closing the dialog, which cannot be
				// cancelled.
				back.onOkClick((ProgressBar) dialog.findViewById(MResource.getIdByName(activity, "id", "progress_download")),
						dialog, text(dialog, "tv_progress"));
			}
		});
		dialog.show();
	}

	/** 带输入框的对话框，确定时调用 onConfirm */
	public static void popupEdittextimeDialog(Activity activity, String title, String hint, DialogInterface.OnClickListener onConfirm) {
		EditText editText = new EditText(activity);
		editText.setHint(hint);
		// onConfirm receives only the DialogInterface, not the EditText, and the negative button
		// just closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setView(editText)
				.setPositiveButton("确定", onConfirm).setNegativeButton("取消", null).show();
	}

	private static Dialog tipsDialog(Context context, String content) {
		final Dialog dialog = dialog(context, "aiqu_dialog_tips");
		text(dialog, "tv_content").setText(content);
		text(dialog, "tv_cancel").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * The style and layout are looked up by name at run time, so both must exist in the host app's
	 * resources.
	 */
	private static Dialog dialog(Context context, String layout) {
		Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "MyDialogStyle"));
		dialog.setContentView(MResource.getIdByName(context, "layout", layout));
		return dialog;
	}

	private static TextView text(Dialog dialog, String id) {
		// A view id that is missing resolves to 0, findViewById then returns null, and the
		// caller's setText or setOnClickListener throws.
		return (TextView) dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id));
	}
}
