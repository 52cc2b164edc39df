/*
 * Runs a phone-number-plus-SMS-code login screen inside a support Fragment. Every field action
 * goes through checkPhoneRegister, which chains two web calls: first a phone-number validity
 * check, then a registration check. Only when the second response lacks "ok" does it go on to
 * getCode (action 1) or startPhoneLogin (action 2). getCode starts a Timer whose ticks are posted
 * to the Handler, and the Handler counts the shared timeCount down on the button. A successful
 * login stores the user locally, notifies the game callback and finishes the host activity with
 * result 10.
 */
package com.nordevik.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证码登陆Fragment
 * 
 */
public class FragmentPhoneLoginByCode extends Fragment {
	/** 手机号 **/
	private HYGameEditText nordevik_phone_login_by_code_et_phone;

	/** 验证码 **/
	private HYGameEditText nordevik_phone_login_by_code_et_code;

	/** 登陆按钮 **/
	private Button nordevik_phone_login_by_code_bt_login;

	/** 获取验证码按钮 **/
	private Button nordevik_phone_login_by_code_bt_getCode;

	/**
	 * Starts invisible and is shown only when the registration check's response contains "ok"; any
	 * other response hides it again.
	 */
	private RelativeLayout nordevik_phone_login_by_code_rl2;
	
	/** 忘记密码 **/
	private TextView nordevik_phone_login_by_code_tv_forgetpwd;
	
	/** 注册 **/
	private TextView nordevik_phone_login_by_code_tv_register;

	/** 计时器 **/
	private Timer timer;

	/** 时间记录 **/
	private int timeCount;
	
	/**
	 * Set in startPhoneLogin to the locally stored password, or to "0" when the local lookup
	 * returns no cursor; on success "0" is replaced by the server's "pwd" value.
	 */
	private String pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at runtime through getIdentifier, so the
		// fragment must be attached and the named resources must exist.
		View view = inflater.inflate(getIdentifier("nordevik_phone_login_by_code_view", "layout"), null);
		
		nordevik_phone_login_by_code_et_phone = (HYGameEditText) view.findViewById(getIdentifier("nordevik_phone_login_by_code_et_phone", "id"));
		nordevik_phone_login_by_code_et_code = (HYGameEditText) view.findViewById(getIdentifier("nordevik_phone_login_by_code_et_code", "id"));
		// Focusing the code field runs the check with action 0, which only toggles rl2 and never
		// requests a code or logs in.
		nordevik_phone_login_by_code_et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkPhoneRegister(0);
				}
			}
		});
		nordevik_phone_login_by_code_bt_login = (Button) view.findViewById(getIdentifier("nordevik_phone_login_by_code_bt_login", "id"));
		nordevik_phone_login_by_code_bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty code stops the login before any network call; otherwise action 2 runs
				// both phone checks and then startPhoneLogin.
				if (nordevik_phone_login_by_code_et_code.getText().toString().length() == 0) {
					Toast.makeText(getActivity(), getIdentifier("nordevik_no_code", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				checkPhoneRegister(2);
			}
		});
		nordevik_phone_login_by_code_bt_getCode = (Button) view.findViewById(getIdentifier("nordevik_phone_login_by_code_bt_getCode", "id"));
		nordevik_phone_login_by_code_bt_getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPhoneRegister(1);
			}
		});
		nordevik_phone_login_by_code_rl2 = (RelativeLayout) view.findViewById(getIdentifier("nordevik_phone_login_by_code_rl2", "id"));
		nordevik_phone_login_by_code_rl2.setVisibility(View.INVISIBLE);
		
		nordevik_phone_login_by_code_tv_forgetpwd = (TextView) view.findViewById(getIdentifier("nordevik_phone_login_by_code_tv_forgetpwd", "id"));
		nordevik_phone_login_by_code_tv_forgetpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forgot-password and register open the same ContainerActivity, told apart only by
				// the FUNCTION_CODE extra, with request code 1 and no transition animation.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_FIND_PWD);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ContainerActivity.class);
				getActivity().startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(0, 0);
			}
		});
		nordevik_phone_login_by_code_tv_register = (TextView) view.findViewById(getIdentifier("nordevik_phone_login_by_code_tv_register", "id"));
		nordevik_phone_login_by_code_tv_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_REGISTER);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ContainerActivity.class);
				getActivity().startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(0, 0);
			}
		});

		return view;
	}

	/**
	 * 验证手机号是否已注册
	 */
	private void checkPhoneRegister(final int action) {
		// Here action 0 only updates rl2 visibility, 1 requests a code and 2 logs in. The phone
		// text is not trimmed here, unlike in getCode.
		final String phoneString = nordevik_phone_login_by_code_et_phone.getText().toString();
		if (phoneString.length() == 0) {
			Toast.makeText(getActivity(), getIdentifier("nordevik_no_phone", "string"), Toast.LENGTH_SHORT).show();
			return;
		}

		// 验证手机号是否有效
		HYGameWebApi.getInstance().nordevikJudgePhoneNum(phoneString, new HYGameWebResult() {

			@Override
			public void result(String data) {
				// The response can arrive after the fragment is detached; the result is then
				// dropped rather than touching a null activity.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject jo = new JSONObject(data);
					if (jo.has("ok")) {
						// The registration check also sends the device IMEI, app key and channel
						// held by HYGameImp.
						HYGameWebApi.getInstance().nordevikCheckPhoneNumRegister(phoneString, HYGameImp.instance().getImei(),
								HYGameImp.instance().getAppKey(), HYGameImp.instance().getAppChannel(), new HYGameWebResult() {

									@Override
									public void result(String data) {
										// 验证手机号是否已注册
										try {
											JSONObject jo = new JSONObject(data);
											// For example, a response like {"ok":...} shows rl2
											// and ignores the action, while {"error":...} hides
											// rl2 and dispatches action 1 or 2.
											if (jo.has("ok")) {
												nordevik_phone_login_by_code_rl2.setVisibility(View.VISIBLE);
											} else {
												nordevik_phone_login_by_code_rl2.setVisibility(View.INVISIBLE);
												if(action == 1){
													// 获取验证码
													getCode();
												}else if(action == 2){
													// 发起手机号验证码登陆
													startPhoneLogin();
												}
											}
										} catch (JSONException e) {
											// A malformed response is only logged, so the user
											// gets no feedback and nothing proceeds.
											e.printStackTrace();
										}
									}
								});
					} else {
						// 输入的手机号无效
						nordevik_phone_login_by_code_rl2.setVisibility(View.INVISIBLE);
						// The invalid-number toast is posted through runOnUiThread rather than
						// shown directly from the callback.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getActivity(), getIdentifier("nordevik_error_phone", "string"), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 启动定时器
	 */
	private void startTimer() {
		// Sets timeCount to 60 and ticks every 1000 ms after a 1000 ms delay; each tick decrements
		// first, so the button shows 59 down to 1 and re-enables about 60 seconds later.
		timer = new Timer();
		timeCount = 60;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer thread does not touch views; it posts a message with arg1 0, and the
				// Handler updates the button on its own looper thread.
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only arg1 0 is handled. While detached, ticks are skipped without decrementing
			// timeCount.
			if (msg.arg1 == 0) {
				if (getActivity() != null) {
					timeCount--;
					if (timeCount <= 0) {
						// Nulling the timer lets startPhoneLogin and onDestroy see that no
						// countdown is running.
						timer.cancel();
						timer = null;
						nordevik_phone_login_by_code_bt_getCode.setEnabled(true);
						nordevik_phone_login_by_code_bt_getCode.setText(getActivity().getResources().getString(
								getIdentifier("nordevik_get_code", "string")));
					} else {
						// Writes the remaining seconds into the nordevik_get_code_second format
						// string.
						nordevik_phone_login_by_code_bt_getCode.setText(String.format(
								getActivity().getResources().getString(getIdentifier("nordevik_get_code_second", "string")), timeCount));
					}
				}
			}
		}

	};

	private void getCode() {
		String phone = nordevik_phone_login_by_code_et_phone.getText().toString().trim();
		if (phone.length() == 0) {
			Toast.makeText(getActivity(), getIdentifier("nordevik_no_phone", "string"), Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling the button prevents repeat requests. It is re-enabled on an "error" response
		// or bad JSON, but after a successful request it stays disabled until the countdown ends.
		nordevik_phone_login_by_code_bt_getCode.setEnabled(false);
		final HYGameLoadingDialog dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources().getString(
				getIdentifier("nordevik_start_to_getcode", "string")));
		dialog.show();
		HYGameWebApi.getInstance().nordevikRequestPhoneLoginCode(phone, new HYGameWebResult() {

			@Override
			public void result(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					// The presence of any "error" key counts as failure, and its text is shown as
					// the toast message.
					if (jo.has("error")) {
						nordevik_phone_login_by_code_bt_getCode.setEnabled(true);
						Toast.makeText(getActivity(), jo.optString("error"), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						dialog.dismiss();
						startTimer();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					nordevik_phone_login_by_code_bt_getCode.setEnabled(true);
				}
			}
		});
	}

	/**
	 * 发起手机号验证码登陆
	 */
	private void startPhoneLogin() {
		if (nordevik_phone_login_by_code_et_phone.getText().toString().length() == 0) {
			Toast.makeText(getActivity(), getIdentifier("nordevik_no_code", "string"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The loading dialog stays up through the local lookup and the network login; onFailed
		// dismisses it, and so does the success path.
		final HYGameLoadingDialog dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources().getString(
				getIdentifier("nordevik_start_to_getcode", "string")));
		dialog.show();
		final String username = nordevik_phone_login_by_code_et_phone.getText().toString();
		// The local record is looked up by the untrimmed phone text, while the login call sends
		// trimmed text.
		Cursor cursor = UserDBManager.getInstance().searchNormalUserInfoByUserName(username);
		if (cursor == null) {
			pwd = "0";
		} else {
			// Reads the "password" column at the cursor's current position without moving it, then
			// closes the cursor.
			pwd = cursor.getString(cursor.getColumnIndex("password"));
			cursor.close();
		}
		HYGameUtils.loginByPhoneAndCode(getActivity(), nordevik_phone_login_by_code_et_phone.getText().toString().trim(),
				nordevik_phone_login_by_code_et_code.getText().toString().trim(), new HYGameCommonResult() {

					@Override
					public void onSuccess(String data) {
						// 登陆成功
						try {
							final JSONObject jo = new JSONObject(data);
							// The server-supplied password is used only when no local password was
							// found; a missing "pwd" key gives an empty string.
							if(pwd.equals("0")) {
								pwd = jo.optString("pwd", "");
							}
							// Saves the user with its password, three fixed flag values and the
							// response's "isidentity" value.
							UserDBManager.getInstance().addNormalUserInfo(username, pwd, "0", "1",
									"1", jo.optString("isidentity"));
							Toast toast = Toast.makeText(
									getActivity(),
									String.format(
											getActivity().getResources().getString(getIdentifier("nordevik_welcome_back", "string")),
											username), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
							HYGameUtils.createFile("", username);
							// getString throws JSONException when "userid" is absent. That jumps
							// to the catch and skips dismissing the dialog, the login callback and
							// finishing the activity.
							HYGameWebApi.getInstance().nordevikSendHeartData(jo.getString("userid"), getActivity().getPackageName(),
									new HYGameWebResult() {
										@Override
										public void result(String data) {
										}
									});
							dialog.dismiss();
							// The game callback receives the whole login response object.
							HYGameImp.instance().getHYGameCb().onLoginSuccess(jo);
							// 倒计时结束后计时器已被置空
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							// Stops any running countdown and restores the button before leaving,
							// so the screen is reset if shown again.
							nordevik_phone_login_by_code_bt_getCode.setEnabled(true);
							nordevik_phone_login_by_code_bt_getCode.setText(getActivity().getResources().getString(
									getIdentifier("nordevik_get_code", "string")));
							Intent intent = new Intent();
							// Returns result code 10 to the activity that started the host, then
							// closes it.
							getActivity().setResult(10, intent);
							getActivity().finish();
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailed(String msg) {
						// 登陆失败
						dialog.dismiss();
						// The failure message from HYGameUtils is shown unchanged.
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 离开界面时停止倒计时
		if (timer != null) {
			// Cancelling stops further ticks so the Handler is not updated after destruction; the
			// field is not cleared here.
			timer.cancel();
		}
	}

	private int getIdentifier(String name, String type) {
		// Resolves a resource id by name and type in the host package; it needs an attached
		// activity, and Resources.getIdentifier returns 0 when no such resource exists.
		return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
	}
}
