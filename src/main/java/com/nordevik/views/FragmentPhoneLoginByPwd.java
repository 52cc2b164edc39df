/*
 * Signs a user in with a phone number and password, then optionally checks the device before
 * reporting success. When the password field gains focus, the phone number goes through two web
 * calls whose replies show or hide the rl2 layout. The login button checks both fields, shows a
 * loading dialog and calls the phone login helper. The reply is kept in loginInfo for
 * dealLoginSuccessResult to parse, so that method must only run after a successful login. Device
 * verification opens a container activity with request code 2, and onActivityResult either ends
 * the login or dismisses the dialog.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPhoneLoginByPwd extends Fragment {

	private HYGameEditText nordevik_phone_login_by_pwd_et_phone;
	private HYGameEditText nordevik_phone_login_by_pwd_et_pwd;
	private Button nordevik_phone_login_by_pwd_bt_login;
	private RelativeLayout nordevik_phone_login_by_pwd_rl2;
	/**
	 * Both are captured when the login starts; dealLoginSuccessResult later reads them for the
	 * stored record and the welcome toast.
	 */
	private String username;
	private String pwd;
	private TextView nordevik_phone_login_by_pwd_tv_forgetpwd;
	private TextView nordevik_phone_login_by_pwd_tv_register;
	/**
	 * Raw JSON reply from a successful login, parsed again by dealLoginSuccessResult.
	 */
	private String loginInfo;
	/**
	 * Created only in startPhoneLogin; checkDevice, onActivityResult and dealLoginSuccessResult
	 * dismiss it, so they assume a login has already started.
	 */
	private HYGameLoadingDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at runtime through getIdentifier, which returns
		// 0 when no resource of that name and type exists in the host package.
		View view = inflater.inflate(
				getIdentifier("nordevik_phone_login_by_pwd_view", "layout"), null);
		nordevik_phone_login_by_pwd_et_phone = (HYGameEditText) view
				.findViewById(getIdentifier("nordevik_phone_login_by_pwd_et_phone", "id"));
		nordevik_phone_login_by_pwd_et_pwd = (HYGameEditText) view
				.findViewById(getIdentifier("nordevik_phone_login_by_pwd_et_pwd", "id"));
		// Each time the password field gains focus the number is checked again, so moving focus
		// back and forth sends repeated requests.
		nordevik_phone_login_by_pwd_et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkPhoneRegister();
				}
			}
		});
		nordevik_phone_login_by_pwd_bt_login = (Button) view
				.findViewById(getIdentifier("nordevik_phone_login_by_pwd_bt_login", "id"));
		nordevik_phone_login_by_pwd_bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty string is rejected, so input of a single space passes this check
				// and goes to the server.
				if (nordevik_phone_login_by_pwd_et_phone.getText().toString()
						.length() == 0) {
					Toast.makeText(getActivity(),
							getIdentifier("nordevik_no_phone", "string"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (nordevik_phone_login_by_pwd_et_pwd.getText().toString()
						.length() == 0) {
					Toast.makeText(getActivity(),
							getIdentifier("nordevik_no_password", "string"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				startPhoneLogin();
			}
		});
		nordevik_phone_login_by_pwd_rl2 = (RelativeLayout) view
				.findViewById(getIdentifier("nordevik_phone_login_by_pwd_rl2", "id"));
		// Starts hidden and becomes visible only when the registration check replies with an "ok"
		// key.
		nordevik_phone_login_by_pwd_rl2.setVisibility(View.INVISIBLE);
		nordevik_phone_login_by_pwd_tv_forgetpwd = (TextView) view
				.findViewById(getIdentifier("nordevik_phone_login_by_pwd_tv_forgetpwd", "id"));
		nordevik_phone_login_by_pwd_tv_forgetpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_FIND_PWD);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), ContainerActivity.class);
				// Started from the activity with request code 1, which this fragment's
				// onActivityResult ignores because it only handles code 2.
				getActivity().startActivityForResult(intent, 1);
				// Zero resource ids turn off the enter and exit animations.
				getActivity().overridePendingTransition(0, 0);
			}
		});
		nordevik_phone_login_by_pwd_tv_register = (TextView) view
				.findViewById(getIdentifier("nordevik_phone_login_by_pwd_tv_register", "id"));
		nordevik_phone_login_by_pwd_tv_register.setOnClickListener(new View.OnClickListener() {
			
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
	
	private void checkPhoneRegister() {
		final String phoneString = nordevik_phone_login_by_pwd_et_phone.getText()
				.toString();
		// First asks the server whether the number is valid; only an "ok" reply leads to the
		// second call, which checks registration with device and app identifiers.
		HYGameWebApi.getInstance().nordevikJudgePhoneNum(phoneString,
				new HYGameWebResult() {
					
					@Override
					public void result(String result) {
						// The reply can arrive after the fragment is detached, and getActivity
						// would then return null.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							if (json.has("ok")) {
								HYGameWebApi.getInstance().nordevikCheckPhoneNumRegister(phoneString, HYGameImp.instance().getImei(), HYGameImp.instance().getAppKey(), HYGameImp.instance().getAppChannel(), new HYGameWebResult() {
									
									@Override
									public void result(String result) {
										try {
											JSONObject json = new JSONObject(result);
											if (json.has("ok")) {
												nordevik_phone_login_by_pwd_rl2.setVisibility(View.VISIBLE);
											} else {
												nordevik_phone_login_by_pwd_rl2.setVisibility(View.INVISIBLE);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							} else {
								nordevik_phone_login_by_pwd_rl2
										.setVisibility(View.INVISIBLE);
								// The toast is posted to the UI thread.
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												getActivity(),
												getIdentifier("nordevik_error_phone",
														"string"),
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void startPhoneLogin() {
		// The dialog stays open until a failure, a device verification outcome or
		// dealLoginSuccessResult dismisses it.
		dialog = new HYGameLoadingDialog(
				getActivity(),
				getActivity()
						.getResources()
						.getString(
								getIdentifier("nordevik_start_to_login", "string")));
		dialog.show();
		username = nordevik_phone_login_by_pwd_et_phone.getText().toString();
		pwd = nordevik_phone_login_by_pwd_et_pwd.getText().toString();
		HYGameUtils.loginByPhoneAndPwd(getActivity(), username, pwd,
				new HYGameCommonResult() {

					@Override
					public void onSuccess(String result) {
						loginInfo = result;
						// When the flag is set, success is held back until checkDevice has
						// verified the device.
						if (HYGameImp.instance().getDeviceVerificationFlag()) {
							checkDevice(username);
						} else {
							dealLoginSuccessResult();
						}
					}

					@Override
					public void onFailed(String error) {
						dialog.dismiss();
						Toast.makeText(getActivity(),
								error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void checkDevice(final String name) {
		// A user already known on this device skips the bound-phone lookup and completes the login
		// at once.
		if (HYGameUtils.checkUserLoginOnThisDevice(name)) {
			dealLoginSuccessResult();
		} else {
			HYGameWebApi.getInstance().nordevikCheckIsBindPhone(name,
					new HYGameWebResult() {

						@Override
						public void result(String result) {
							try {
								JSONObject json = new JSONObject(result);
								// The reply leads to one of three outcomes: an "error" key shows
								// the message and stops; an empty phone value finishes the login
								// after a notice; a non-empty phone opens verification.
								if (json.has("error")) {
									HYGameUtils.showToastMsg(getActivity(), json.optString("error"), Toast.LENGTH_SHORT);
									dialog.dismiss();
								} else if (json.optString("phone") == null || json.optString("phone").equals("")) {
									HYGameUtils.showToastMsg(getActivity(), getIdentifier("nordevik_device_verification_msg3", "string"));
									dealLoginSuccessResult();
								} else {
									// A bound phone exists: open the device verification screen
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("phone", json.optString("phone"));
									bundle.putString("username", name);
									bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_DEVICE_VERIFICATION);
									intent.putExtras(bundle);
									intent.setClass(getActivity(), ContainerActivity.class);
									// Called on the fragment rather than the activity, so the
									// result comes back to this fragment's onActivityResult with
									// code 2.
									startActivityForResult(intent, 2);
									getActivity().overridePendingTransition(0, 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();
							}
						}
					});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 30 from verification completes the login, and result 40 only closes the dialog;
		// any other result code leaves the dialog showing.
		if (requestCode == 2 && resultCode == 30) {
			dealLoginSuccessResult();
		}
		if (requestCode == 2 && resultCode == 40) {
			dialog.dismiss();
		}
	}
	
	private void dealLoginSuccessResult() {
		try {
			// getString throws when "username" or "userid" is missing; the catch at the end then
			// skips every later step, so the dialog stays open and the activity is not finished.
			JSONObject object = new JSONObject(loginInfo);
			// Stores the password as typed, not a value from the reply, along with the fixed flags
			// "0", "1" and "1".
			UserDBManager.getInstance().addNormalUserInfo(
					object.getString("username"), pwd, "0",
					"1", "1", object.optString("isidentity"));
			Toast toast = Toast
					.makeText(
							getActivity(),
							String.format(
									getActivity()
											.getResources()
											.getString(
													getIdentifier(
															"nordevik_welcome_back",
															"string")),
									username), Toast.LENGTH_SHORT);
			// Shown at the top centre of the screen rather than in the default position.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			HYGameUtils.createFile("", username);
			// Sends heartbeat data for the user id with the package name; the empty callback
			// ignores the reply.
			HYGameWebApi.getInstance().nordevikSendHeartData(
					object.getString("userid"), getActivity()
							.getPackageName(), new HYGameWebResult() {

						@Override
						public void result(String result) {
						}
					});

			// The host callback receives the full login reply. Result 10 then tells the calling
			// activity that login succeeded before this activity closes.
			HYGameImp.instance().getHYGameCb().onLoginSuccess(object);
			dialog.dismiss();
			Intent intent = new Intent();
			getActivity().setResult(10, intent);
			getActivity().finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up resources in the host app's package by name and type, so it needs an attached
	 * activity.
	 */
	private int getIdentifier(String name, String type) {
		return getActivity()
				.getResources()
				.getIdentifier(name, type, getActivity().getPackageName());
	}
}
