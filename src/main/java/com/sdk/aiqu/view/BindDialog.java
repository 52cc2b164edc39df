/*
 * Collects a phone number and an SMS code and hands them to a listener set by the caller; that
 * listener does the sending and binding. onCreate inflates the layout, changes the title for mode
 * 2 and wires the three buttons.
 */
package com.sdk.aiqu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.aiqu.util.CountDownTimerUtils;
import com.sdk.aiqu.util.MResource;

/**
 * 绑定手机（mode 1）或更换绑定的手机（mode 2）：手机号和短信验证码，发送和绑定交给 ClickListenerInterface
 */
public class BindDialog extends AlertDialog {
	private final Context context;
	private final int mode;
	private ClickListenerInterface clickListenerInterface;
	/**
	 * Assigned in onCreate, so it stays null until the dialog has been shown once.
	 */
	private Button btnSend;

	public interface ClickListenerInterface {
		void doSend(String phone);

		void doBind(String phone, String code);
	}

	public BindDialog(Context context, int mode, int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.mode = mode;
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	/** 验证码已发出：60 秒后才能再发 */
	public void initTimer() {
		// Must be called only after show(), because btnSend is set in onCreate; the caller calls
		// it once the code has really gone out.
		new CountDownTimerUtils(context, btnSend, 60000, 1000).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(context, "layout", "aiqu_bind_dialog"));
		// Any other mode, including 1, keeps the title from the layout.
		if (mode == 2) {
			((TextView) findViewById(MResource.getIdByName(context, "id", "tv_title"))).setText("更换绑定手机");
		}
		final EditText etPhone = (EditText) findViewById(MResource.getIdByName(context, "id", "dialog_phonenumber"));
		final EditText etCode = (EditText) findViewById(MResource.getIdByName(context, "id", "dialog_yzm"));
		btnSend = (Button) findViewById(MResource.getIdByName(context, "id", "dialog_send_yzm"));
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing. Values are trimmed but not checked here,
				// so the listener must handle an empty phone number or code.
				if (clickListenerInterface != null) {
					clickListenerInterface.doSend(etPhone.getText().toString().trim());
				}
			}
		});
		findViewById(MResource.getIdByName(context, "id", "btn_bind")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doBind(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
				}
			}
		});
		findViewById(MResource.getIdByName(context, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
