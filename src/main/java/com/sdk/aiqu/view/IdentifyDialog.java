/*
 * Shows a real-name form with a name field and an ID number field. Tapping sure hands both trimmed
 * values to the listener without checking them, and does nothing if no listener is set. The two
 * constructors differ only in whether a theme is passed.
 */
package com.sdk.aiqu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sdk.aiqu.util.MResource;

/**
 * 实名认证：填姓名和身份证号，提交交给 ClickListenerInterface
 */
public class IdentifyDialog extends AlertDialog {
	private final Context context;
	private ClickListenerInterface clickListenerInterface;

	/**
	 * Implemented by callers to do the actual verification; OutTimeDialogListener sets one after
	 * showing this dialog.
	 */
	public interface ClickListenerInterface {
		void doBind(String name, String idNumber);
	}

	public IdentifyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public IdentifyDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(context, "layout", "wancms_indentify"));
		final EditText etName = (EditText) findViewById(MResource.getIdByName(context, "id", "dialog_et"));
		final EditText etIdNumber = (EditText) findViewById(MResource.getIdByName(context, "id", "et_identify"));
		findViewById(MResource.getIdByName(context, "id", "btn_sure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doBind(etName.getText().toString().trim(), etIdNumber.getText().toString().trim());
				}
			}
		});
	}
}
