/*
 * Shows the account-and-password registration form, prefilled with a random account name, and
 * starts registration once the input passes its checks. initView finds the views by resource name,
 * loads the channel logo with a bundled fallback image, and sends clicks to onClick. onClick
 * validates the input, writes the name and password into the shared user info and hands off to
 * RegisterAsyTask, which reads them back on its worker thread and hides the progress dialog shown
 * here. The agreement checkbox and password visibility are toggled in place, and the agreement
 * link is passed to a listener set from outside.
 */
package com.sdk.aiqu.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sdk.aiqu.domain.OnAgreementClickListener;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

import java.util.Random;
import java.util.regex.Pattern;

public class NormalRegisterFragment extends BaseFragment implements View.OnClickListener {

	private EditText et_username;
	private EditText et_pwd;
	private Button btn_game_in;
	private ImageView iv_pwdisshow;
	/**
	 * False keeps the password masked; the eye icon flips it.
	 */
	private boolean is_pwdshow = false;
	private ImageView iv_agree;
	/**
	 * Starts as agreed; registration is refused while this is false.
	 */
	private boolean isAgree = true;
	private TextView tv_user_aggrement;
	private OnAgreementClickListener onAgreementClickListener;

	private ImageView iv_logo;

	// Suggested account name: two random lowercase letters followed by a random number
	private String getUserNo() {

		// nextInt gives 0 to 99999998 and the modulo folds that into 0 to 89999999, so the suffix
		// runs from 1000 to 90000999, four to eight digits; for example 95000000 becomes 5000000
		// and then 5001000. With the two letters the name is 6 to 10 characters long, inside the
		// 6-to-12 rule that onClick checks.
		int suffix = new Random().nextInt(99999999) % 90000000 + 1000;
		String letters = "abcdefghijklmnopqrstuvwxyz";
		// Math.random() is below 1, so the index is 0 to 25 and stays inside the alphabet.
		String firstLetter = String.valueOf(letters.charAt((int) (Math.random() * 26)));
		String secondLetter = String.valueOf(letters.charAt((int) (Math.random() * 26)));
		return firstLetter + secondLetter + suffix;
	}

	@Override
	protected void initView() {

		et_username = (EditText) contentView.findViewById(MResource.getIdByName(mContext, "id", "et_username"));
		et_pwd = (EditText) contentView.findViewById(MResource.getIdByName(mContext, "id", "et_pwd"));
		tv_user_aggrement = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_user_aggrement"));
		iv_agree = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_agree"));
		iv_pwdisshow = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_pwdishow"));

		btn_game_in = (Button) contentView.findViewById(MResource.getIdByName(mContext, "id", "btn_game_in"));
		btn_game_in.setOnClickListener(this);
		tv_user_aggrement.setOnClickListener(this);

		iv_logo = (ImageView) (contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_logo")));
		Glide.with(mContext).load(Uri.parse(WancmsSDKAppService.userinfo.channel_img_url)).error(MResource.getIdByName(mContext, "drawable", "aiqu_logo")).into(iv_logo);
		// The suggested name can be edited before submitting and is checked like any typed name.
		et_username.setText(getUserNo());
		iv_agree.setOnClickListener(this);
		iv_pwdisshow.setOnClickListener(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected String setContentView() {

		return "wancms_register";
	}

	public void setOnAgreementClickListener(OnAgreementClickListener onAgreementClickListener) {

		this.onAgreementClickListener = onAgreementClickListener;
	}

	@Override
	public void onClick(View v) {

		// Each failed check ends with return, so at most one message is shown and nothing is sent
		// until every check passes.
		if (v.getId() == MResource.getIdByName(mContext, "id", "btn_game_in")) {
			String et_username_text = et_username.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();
			String regEx = "[\u4e00-\u9fa5]";
			Pattern pat = Pattern.compile(regEx);

			if(TextUtils.isEmpty(et_username_text)){
				Toast.makeText(mContext,"请输入账号",Toast.LENGTH_SHORT).show();
				return;
			}

			// This tests the untrimmed text, so spaces alone pass here, but trimmed they give
			// length 0 and fail the length rule below.
			if(TextUtils.isEmpty(et_pwd.getText().toString())){
				Toast.makeText(mContext,"请输入密码",Toast.LENGTH_SHORT).show();
				return;
			}

			// 6 to 12 letters or digits, starting with a letter, as the message says.
			if (et_username_text.length() < 6 || et_username_text.length() > 12 || pat.matcher(et_username_text).find()
					|| !et_username_text.matches("[a-zA-Z][a-zA-Z0-9]*")) {
				Toast.makeText(mContext, "账号只能由6到12位英文或数字组成，且开头为字母", Toast.LENGTH_SHORT).show();
				return;
			} else if (password.length() < 6 || password.length() > 12 || pat.matcher(password).find()) {
				Toast.makeText(mContext, "密码只能由6到12位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			} else if (!isAgree) {
				Toast.makeText(mContext, "您还没有同意用户协议!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Stored in the shared user info because RegisterAsyTask builds its request body
				// from there, not from the form.
				WancmsSDKAppService.userinfo.username = et_username_text;
				WancmsSDKAppService.userinfo.password = password;
				DialogUtil.showDialog(mContext, "正在注册帐号...");
				new RegisterAsyTask(this).execute();
			}
		}
		// These are separate ifs rather than else-if, so each click is tested against every view
		// id in turn.
		if (iv_agree != null) {
			if (iv_agree.getId() == v.getId()) {
				if (isAgree) {
					isAgree = false;
					iv_agree.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_corner_square"));
				} else {
					isAgree = true;
					iv_agree.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_crossout"));
				}
			}
		}

		if (iv_pwdisshow != null) {
			if (v.getId() == iv_pwdisshow.getId()) {
				if (is_pwdshow) {
					is_pwdshow = false;

					iv_pwdisshow.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_eye_close"));
					// Changing the input type moves the cursor, so it is put back at the end of
					// the text.
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable passwordText = et_pwd.getText();
					Selection.setSelection(passwordText, passwordText.length());
				} else {

					iv_pwdisshow.setImageResource(MResource.getIdByName(mContext, "drawable", "wancms_eye_open"));
					is_pwdshow = true;
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable passwordText = et_pwd.getText();
					Selection.setSelection(passwordText, passwordText.length());
				}
			}
		}

		if (v.getId() == MResource.getIdByName(mContext, "id", "tv_user_aggrement")) {
			if (onAgreementClickListener != null) {
				onAgreementClickListener.onClick("");
			}
		} else if (v.getId() == MResource.getIdByName(mContext, "id", "btn_offical_web")) {
			if (AppUtil.isAppInstalled(mContext, "com.box.aiqu")) {
				AppUtil.openOtherApp(mContext, "com.box.aiqu");
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://www.gamebox.example/app?channel=" + WancmsSDKAppService.agentid));
				startActivity(intent);
			}
		}

	}

}
