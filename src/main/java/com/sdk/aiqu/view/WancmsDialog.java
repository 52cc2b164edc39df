/*
 * Asks for a new nickname and passes the trimmed value to the listener set by the caller. An empty
 * entry shows a toast instead, and with no listener set the tap does nothing.
 */
package com.sdk.aiqu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sdk.aiqu.util.MResource;

/**
 * 修改昵称（会员中心只用 type 0）：新昵称交给 ClickListenerInterface
 */
public class WancmsDialog extends AlertDialog {
	private final Context context;
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doChangeNick(String nick);
	}

	public WancmsDialog(Context context, int themeResId, int type) {
		super(context, themeResId);
		this.context = context;
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(context, "layout", "aiqu_nike_dialog"));
		final EditText etNick = (EditText) findViewById(MResource.getIdByName(context, "id", "dialog_et"));
		findViewById(MResource.getIdByName(context, "id", "btn_sure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick = etNick.getText().toString().trim();
				// Text made only of spaces counts as empty, because it is trimmed first.
				if (TextUtils.isEmpty(nick)) {
					Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
				} else if (clickListenerInterface != null) {
					clickListenerInterface.doChangeNick(nick);
				}
			}
		});
	}
}
