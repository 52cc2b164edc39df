/*
 * Presents the account-and-password login screen inside the host activity and runs every login
 * path started from it. The login button goes through doLoginAction, which asks the web API
 * whether the typed name counts as a phone number and then starts a phone or username login. The
 * quick-login button either logs in the first stored account or registers a random account. The
 * login fields loginType, loginInfo, username, pwd and dialog are written when a login succeeds
 * and read later by checkDevice, onActivityResult and dealLoginSuccessResult, so they must be set
 * before device verification runs. Successful logins end in relayTwoSeconds, whose handler message
 * dismisses the dialog and finishes the host activity.
 */
package com.nordevik.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNormalLogin extends Fragment {
	private Button nordevik_defaultlogin_bt_login,nordevik_defaultlogin_bt_fastlogin,nordevik_defaultlogin_bt_phonelogin;
	private TextView nordevik_defaultlogin_tv_forgetpwd,nordevik_defaultlogin_tv_register;
	private HYGameEditText nordevik_defaultlogin_et_user,nordevik_defaultlogin_et_pwd;
	private ImageView nordevik_defaultlogin_iv_arrow, nordevik_defaultlogin_iv_eye;
	private ListView nordevik_defaultlogin_userlist;
	/**
	 * Stored normal accounts, sorted so index 0 is the one prefilled. The same list object is
	 * handed to AccountBaseAdapter, so removals made by the adapter's delete button also shrink
	 * this list.
	 */
	private List<HYGameUserInfo> userList;
	/**
	 * The account whose name and password are currently shown in the input fields. Initial fill,
	 * list clicks and deletions update it.
	 */
	private HYGameUserInfo firstUserInfo;
	private RotateAnimation animation;
	/**
	 * fromRoate and toRoate are set by each caller just before buttonAnimation, which reads them
	 * to build the rotation.
	 */
	private float fromRoate;
	private float toRoate;
	/**
	 * True while the account list is closed, so the next toggle opens it. Only the animation's end
	 * callback flips it, so it stays unchanged while a rotation is running.
	 */
	private boolean is_clockwise = true;
	/**
	 * Each login start replaces this loading dialog. Later dismiss calls in failure callbacks, the
	 * handler and onActivityResult close whichever dialog was created last.
	 */
	private HYGameLoadingDialog dialog;
	/**
	 * Written by the username and phone login success callbacks and read by
	 * dealLoginSuccessResult. That method can run much later, after the device-verification
	 * activity returns, so these values must outlive the callback.
	 */
	private String loginType,loginInfo,username,pwd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every resource is found by name at runtime through getIdentifier. Each name used here
		// must therefore exist in the host package's resources, because an unknown name yields id
		// 0.
		View view = inflater.inflate(
				getIdentifier("nordevik_normal_login_view", "layout"), null);
		nordevik_defaultlogin_tv_forgetpwd = (TextView) view
				.findViewById(getIdentifier("nordevik_defaultlogin_tv_forgetpwd",
						"id"));
		nordevik_defaultlogin_tv_forgetpwd
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the container activity in find-password mode with request code 1.
						// onActivityResult finishes this activity when that request returns result
						// code 10.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_FIND_PWD);
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								ContainerActivity.class);
						startActivityForResult(intent, 1);
						// Passing 0 for both animations makes the switch to the container activity
						// appear without a transition.
						getActivity().overridePendingTransition(0, 0);

					}
				});

		nordevik_defaultlogin_tv_register = (TextView) view
				.findViewById(getIdentifier("nordevik_defaultlogin_tv_register",
						"id"));
		nordevik_defaultlogin_tv_register
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_REGISTER);
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								ContainerActivity.class);
						startActivityForResult(intent, 1);
						getActivity().overridePendingTransition(0, 0);

					}
				});
		nordevik_defaultlogin_et_user = (HYGameEditText) view
				.findViewById(getIdentifier("nordevik_defaultlogin_et_user", "id"));
		nordevik_defaultlogin_et_pwd = (HYGameEditText) view
				.findViewById(getIdentifier("nordevik_defaultlogin_et_pwd", "id"));
		
		// The password starts masked. The eye icon toggles between this transformation and the
		// visible one.
		nordevik_defaultlogin_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 使密碼变成小黑点
		nordevik_defaultlogin_bt_login = (Button) view
				.findViewById(getIdentifier("nordevik_defaultlogin_bt_login",
						"id"));
		nordevik_defaultlogin_bt_login
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only an empty string is rejected here, so a name made of spaces still
						// reaches doLoginAction. Either empty field shows its own toast and stops
						// before any network call.
						if (nordevik_defaultlogin_et_user.getText()
								.toString().length() == 0) {
							Toast.makeText(
									getActivity(),
									getIdentifier("nordevik_no_account",
											"string"), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						if (nordevik_defaultlogin_et_pwd.getText()
								.toString().length() == 0) {
							Toast.makeText(
									getActivity(),
									getIdentifier("nordevik_no_password",
											"string"), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						doLoginAction();

					}
				});
		nordevik_defaultlogin_bt_fastlogin = (Button) view
				.findViewById(getIdentifier("nordevik_defaultlogin_bt_fastlogin",
						"id"));
		nordevik_defaultlogin_bt_fastlogin
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startQuickLogin();
					}
				});

		nordevik_defaultlogin_bt_phonelogin = (Button) view
				.findViewById(getIdentifier(
						"nordevik_defaultlogin_bt_phonelogin", "id"));
		nordevik_defaultlogin_bt_phonelogin
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_PHONE_LOGIN);
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								ContainerActivity.class);
						startActivityForResult(intent, 1);
						getActivity().overridePendingTransition(0, 0);

					}
				});
		nordevik_defaultlogin_iv_arrow = (ImageView) view
				.findViewById(getIdentifier("nordevik_defaultlogin_iv_arrow",
						"id"));
		nordevik_defaultlogin_iv_arrow
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The list only toggles when the database returns a non-null list of
						// normal accounts. Opening rotates the arrow from 0 to 180 degrees, and
						// closing rotates it from 180 back to 0.
						if (UserDBManager.getInstance().getAllNormalUserInfo() != null) {
							if (is_clockwise) {
								nordevik_defaultlogin_userlist
										.setVisibility(View.VISIBLE);

								fromRoate = 0;
								toRoate = 180;
							} else {
								nordevik_defaultlogin_userlist
										.setVisibility(View.GONE);

								fromRoate = 180;
								toRoate = 0;
							}
							buttonAnimation();
						}

					}
				});
		nordevik_defaultlogin_iv_eye = (ImageView) view
				.findViewById(getIdentifier("nordevik_defaultlogin_iv_eye", "id"));
		nordevik_defaultlogin_iv_eye
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both transformation methods are singletons from getInstance, so an
						// identity check tells which mode is active. When the password is visible,
						// the tap masks it again and swaps the eye icon.
						if (nordevik_defaultlogin_et_pwd
								.getTransformationMethod() == HideReturnsTransformationMethod
								.getInstance()) {
							nordevik_defaultlogin_iv_eye
									.setImageResource(getIdentifier(
											"nordevik_eye_open", "drawable"));
							nordevik_defaultlogin_et_pwd
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());

						} else {
							nordevik_defaultlogin_iv_eye
									.setImageResource(getIdentifier(
											"nordevik_eye_close", "drawable"));
							// 显示密码
							nordevik_defaultlogin_et_pwd
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						}
					}
				});

		nordevik_defaultlogin_userlist = (ListView) view
				.findViewById(getIdentifier("nordevik_defaultlogin_userlist",
						"id"));
		// This call must come after the input fields and the list view are found, because
		// initAccountInfo writes to all three.
		initAccountInfo();
		
		return view;

	}
	/**
	 * Completes the login at once if this device already recorded a login for the username.
	 * Otherwise it asks the server whether the account has a bound phone. With a phone, it opens
	 * verification under request code 2 and leaves the dialog open until onActivityResult sees
	 * result code 30 or 40. Without a phone, it shows a notice and completes the login anyway.
	 */
	private void checkDevice(final String username){
		if (HYGameUtils.checkUserLoginOnThisDevice(username)) {
			dealLoginSuccessResult();	
		}else {
			HYGameWebApi.getInstance().nordevikCheckIsBindPhone(username, new HYGameWebResult() {
				
				@Override
				public void result(String s) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						// When the server returns an error, the dialog closes and
						// dealLoginSuccessResult is not called. The account is then neither saved
						// nor reported to the login callback.
						if (jsonObject.has("error")) {
							HYGameUtils.showToastMsg(getActivity(), jsonObject.optString("error"), Toast.LENGTH_SHORT);
							dialog.dismiss();
						}else {
							// optString returns an empty string for a missing key, so an absent
							// phone field takes the no-bound-phone branch.
							if (jsonObject.optString("phone") != null && !jsonObject.optString("phone").equals("")) {
								Intent intent = new Intent();
								Bundle bundle=new Bundle();
								bundle.putString("phone", jsonObject.optString("phone"));
								bundle.putString("username", username);
								bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_DEVICE_VERIFICATION);
								intent.putExtras(bundle);
								intent.setClass(getActivity(),
										ContainerActivity.class);
								startActivityForResult(intent, 2);
								getActivity().overridePendingTransition(0, 0);
								
							}else {
								HYGameUtils.showToastMsg(getActivity(), getIdentifier("nordevik_device_verification_msg3", "string"));
								dealLoginSuccessResult();
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
					}
					
				}
			});
		}
	}
	
	/**
	 * A response containing the key "ok" sends the typed name to phone login, and any other valid
	 * JSON sends it to username login. If the reply fails to parse, the error is only printed and
	 * no dialog has been shown yet.
	 */
	private void doLoginAction(){
		HYGameWebApi.getInstance().nordevikJudgePhoneNum(nordevik_defaultlogin_et_user.getText().toString(), new HYGameWebResult() {
			
			@Override
			public void result(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.has("ok")) {
						startLoginByPhoneNum();							
					} else {
						startLoginByUserName();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * Same routing as doLoginAction, but for an account taken from the local store rather than
	 * from the input fields.
	 */
	private void doFirstUserLoginAction(final HYGameUserInfo firstUser){
		HYGameWebApi.getInstance().nordevikJudgePhoneNum(firstUser.getUsername(), new HYGameWebResult() {
			
			@Override
			public void result(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.has("ok")) {
						startLoginByPhoneNum(firstUser);
					} else {
						startLoginByUserName(firstUser);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * Copies the field contents into username and pwd when the login starts, so later edits don't
	 * change what dealLoginSuccessResult saves. On success it sets loginType and loginInfo first,
	 * because both the direct path and checkDevice read them.
	 */
	private void startLoginByUserName(){
		
		dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources()
				.getString(getIdentifier("nordevik_start_to_login", "string")));
		dialog.show();
		username = nordevik_defaultlogin_et_user.getText().toString();
		pwd = nordevik_defaultlogin_et_pwd.getText().toString();
		HYGameUtils.sjLogin(username,pwd,false, new HYGameCommonResult() {
			
			@Override
			public void onSuccess(String data) {
				loginType="username";
				loginInfo = data;
				if (!HYGameImp.instance().getDeviceVerificationFlag()) {
					dealLoginSuccessResult();						
				} else {
					checkDevice(username);
				}
			}
			
			@Override
			public void onFailed(String error) {
				dialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	/**
	 * Stored-account variant used by quick login. It never goes through device verification and
	 * saves the account itself on success. A tourist account is saved back as a tourist entry and
	 * any other account as a normal entry. On failure, a tourist entry is deleted from the store.
	 */
	private void startLoginByUserName(final HYGameUserInfo firstUser){
		dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources()
				.getString(getIdentifier("nordevik_start_to_login", "string")));
		dialog.show();
		HYGameUtils.sjLogin(firstUser.getUsername(),firstUser.getPassword(),firstUser.isTourist(), new HYGameCommonResult() {
			
			@Override
			public void onSuccess(String data) {
				loginType="username";
				loginInfo = data;
				try {
					JSONObject jsonObject = new JSONObject(loginInfo);
					if (firstUser.isTourist()) {
						UserDBManager.getInstance().addTouristUserInfo(firstUser.getUsername(),  firstUser.getPassword(), "1", "1", "0",jsonObject.optString("isidentity"));
					} else {
						UserDBManager.getInstance().addNormalUserInfo(firstUser.getUsername(),  firstUser.getPassword(), "0", "1", "0",jsonObject.optString("isidentity"));
					}
					
					
					Toast toast = Toast.makeText(
							getActivity(),
							String.format(
									getActivity().getResources().getString(
											getIdentifier("nordevik_welcome_back", "string")), firstUser.getUsername()),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					HYGameUtils.createFile("",firstUser.getUsername());
					// A file is created for both the stored name and the name the server returns.
					// The two can differ, for example when a phone number was used to log in.
					HYGameUtils.createFile("",jsonObject.getString("username"));
					// The heartbeat reports the server's userid with this package name, and its
					// reply is ignored.
					HYGameWebApi.getInstance().nordevikSendHeartData(jsonObject.getString("userid"), getActivity().getPackageName(), new HYGameWebResult() {
						
						@Override
						public void result(String data) {
							
						}
					});
					// The host callback receives the whole server response object, not just
					// selected fields.
					HYGameImp
					.instance()
					.getHYGameCb()
					.onLoginSuccess(jsonObject);
					relayTwoSeconds();
		 } catch (JSONException e) {
			e.printStackTrace();
		}
			}
			
			@Override
			public void onFailed(String error) {
				// Failure only prints a log line here. The following steps clean up the tourist
				// entry, the dialog and the user feedback.
				Log.d("kxd", "firstUserLogin failed");
				
				
				if (firstUser.isTourist()) {
					UserDBManager.getInstance().deleteTouristUserInfo(firstUser.getUsername());
				} 
				
				dialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	/**
	 * Works like the username path but tags the result "phonenumber". For that tag,
	 * dealLoginSuccessResult stores the username returned by the server instead of the typed phone
	 * number.
	 */
	private void startLoginByPhoneNum() {
		dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources()
.getString(getActivity().getResources().getIdentifier("nordevik_start_to_login", "string",
getActivity().getPackageName())));
		dialog.show();
		username = nordevik_defaultlogin_et_user.getText().toString();
		pwd = nordevik_defaultlogin_et_pwd.getText().toString();
		HYGameUtils.loginByPhoneAndPwd(getActivity(),username, pwd, new HYGameCommonResult() {

			@Override
			public void onSuccess(String data) {
				loginInfo = data;
				loginType="phonenumber";
				if (!HYGameImp.instance().getDeviceVerificationFlag()) {
					dealLoginSuccessResult();						
				} else {
					checkDevice(username);
				}

			}

			@Override
			public void onFailed(String error) {
				dialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
						.show();

			}
		});

	}
	
	
	private void startLoginByPhoneNum(final HYGameUserInfo firstUser) {
		dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources()
.getString(getActivity().getResources().getIdentifier("nordevik_start_to_login", "string",
getActivity().getPackageName())));
		dialog.show();
		HYGameUtils.loginByPhoneAndPwd(getActivity(),firstUser.getUsername(), firstUser.getPassword(), new HYGameCommonResult() {
            
			@Override
			public void onSuccess(String data) {
				loginInfo = data;
				loginType="phonenumber";
				try {
					JSONObject jsonObject = new JSONObject(loginInfo);
					// The account is saved under the server-returned username, not the phone
					// number used to log in, and its fifth argument is "1" where the username
					// paths pass "0".
					UserDBManager.getInstance().addNormalUserInfo(jsonObject.getString("username"),  firstUser.getPassword(), "0", "1", "1",jsonObject.optString("isidentity"));
					Toast toast = Toast.makeText(
							getActivity(),
							String.format(
									getActivity().getResources().getString(
											getIdentifier("nordevik_welcome_back", "string")), firstUser.getUsername()),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
					HYGameUtils.createFile("",firstUser.getUsername());
					HYGameUtils.createFile("",jsonObject.getString("username"));
					HYGameWebApi.getInstance().nordevikSendHeartData(jsonObject.getString("userid"), getActivity().getPackageName(), new HYGameWebResult() {
						
						@Override
						public void result(String data) {
							
						}
					});
					HYGameImp
					.instance()
					.getHYGameCb()
					.onLoginSuccess(jsonObject);
					relayTwoSeconds();
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailed(String error) {
				dialog.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
						.show();

			}
		});

	}
	/**
	 * Saves the account, greets the user, creates the name files, sends the heartbeat, notifies
	 * the host and schedules closing. getString throws when the server reply lacks "username" or
	 * "userid". In that case the following steps, including relayTwoSeconds, are skipped and the
	 * dialog stays open.
	 */
	private void dealLoginSuccessResult(){
		try {
			JSONObject jsonObject = new JSONObject(loginInfo);
			if(loginType.equals("username")){
				UserDBManager.getInstance().addNormalUserInfo(username,  pwd, "0", "1", "0",jsonObject.optString("isidentity"));
			}else if(loginType.equals("phonenumber")){
				UserDBManager.getInstance().addNormalUserInfo(jsonObject.getString("username"),  pwd, "0", "1", "1",jsonObject.optString("isidentity"));
			}
			
			
			Toast toast = Toast.makeText(
					getActivity(),
					String.format(
							getActivity().getResources().getString(
									getIdentifier("nordevik_welcome_back", "string")), username),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			HYGameUtils.createFile("",username);
			HYGameUtils.createFile("",jsonObject.getString("username"));
			HYGameWebApi.getInstance().nordevikSendHeartData(jsonObject.getString("userid"), getActivity().getPackageName(), new HYGameWebResult() {
				
				@Override
				public void result(String data) {
					
				}
			});
			HYGameImp
			.instance()
			.getHYGameCb()
			.onLoginSuccess(jsonObject);
			relayTwoSeconds();
	 } catch (JSONException e) {
		e.printStackTrace();
	}
	}
	/**
	 * With an empty table, a brand-new random account is registered and logged in. Otherwise all
	 * stored users, tourists included, are sorted and the first one is used. This differs from
	 * initAccountInfo, which lists normal accounts only.
	 */
	private void startQuickLogin() {
		if (UserDBManager.getInstance().checkTableIsEmpty()) {
			loginNewAccount();
		}else{
			List<HYGameUserInfo> userList = UserDBManager.getInstance()
					.getAllUserInfo();
			if (userList != null) {
				// Ordering comes from HYGameUserInfo's own compareTo, and index 0 after sorting is
				// the account that is logged in.
				Collections.sort(userList);
				HYGameUserInfo firstUser = userList.get(0);
				if (firstUser.getUsername().length() == 0) {
					Toast.makeText(getActivity(),
							getIdentifier("nordevik_no_account", "string"),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// A stored password of "0" marks an account saved without a password, so quick
				// login stops with the no-password toast instead of sending it.
				if (firstUser.getPassword().equals("0")) {
					Toast.makeText(getActivity(),
							getIdentifier("nordevik_no_password", "string"),
							Toast.LENGTH_SHORT).show();
					return;
				}
				doFirstUserLoginAction(firstUser);
			}
			
			
		}
	}

	/**
	 * Chains four steps: fetch a random name and password, register them, save an image of the
	 * credentials, then log in. Every failing step closes the dialog. A register failure closes it
	 * without any toast.
	 */
	private void loginNewAccount() {
		dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources()
				.getString(getActivity().getResources().getIdentifier("nordevik_start_to_bind", "string",
						getActivity().getPackageName())));
		dialog.show();
		
		HYGameWebApi.getInstance().nordevikGetRandomAccount(new HYGameWebResult() {

			@Override
			public void result(String data) {
				try {
					final JSONObject userObject = new JSONObject(data);
					if (userObject.has("error")) {
					    dialog.dismiss();
						Toast.makeText(
								getActivity(),
								userObject.getString("error"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				 final String new_name = userObject.optString("userName");
				final String new_pwd = userObject.optString("passWord");
				HYGameUtils.register(new_name,new_pwd, new HYGameCommonResult() {

					@Override
					public void onSuccess(String data) {

						// The credential image is written before the login attempt, so it exists
						// even when the automatic login then fails.
						createPic(new_name,new_pwd);
						
						HYGameUtils.sjLogin(new_name,new_pwd,false,new HYGameCommonResult() {

							@Override
							public void onSuccess(String data) {
								 JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(data);
									// The new account is stored only after a successful login. If
									// the login fails, the registered account is kept only in the
									// saved image.
									UserDBManager.getInstance().addNormalUserInfo(new_name,  new_pwd, "0", "1", "0",jsonObject.optString("isidentity"));
									HYGameWebApi.getInstance().nordevikSendHeartData(jsonObject.getString("userid"), getActivity().getPackageName(), new HYGameWebResult() {
										
										@Override
										public void result(String data) {
											
										}
									});
									 HYGameImp
									   .instance()
									   .getHYGameCb()
									   .onLoginSuccess(jsonObject);
									 relayTwoSeconds();
									
								} catch (JSONException e) {
									e.printStackTrace();
									dialog.dismiss();
								}

							}

							@Override
							public void onFailed(String error) {
								// 注册成功，但无法自动登陆
								dialog.dismiss();
								try {
									// The error text is wrapped in a JSON object and read straight
									// back out, so the toast shows the raw error string.
									JSONObject jsonObject = new JSONObject().put("error", error);
									Toast.makeText(
											getActivity(),
											jsonObject.optString("error"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						});

					}

					@Override
					public void onFailed(String error) {

						dialog.dismiss();
					}

				});
			} catch (JSONException e) {
				// JSONException, dismiss dialog
				e.printStackTrace();
				dialog.dismiss();
			}
		}
		});
	}

	/**
	 * Rotates the arrow around its centre for 500 ms. setFillAfter keeps the final angle, so the
	 * arrow stays pointing up or down. The arrow and list are disabled while the rotation runs, so
	 * a second tap can't start another one midway. Example: opening runs 0 to 180 and then
	 * is_clockwise turns false, so the next tap runs 180 to 0.
	 */
	private void buttonAnimation() {

		animation = new RotateAnimation(fromRoate, toRoate,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				nordevik_defaultlogin_iv_arrow.setEnabled(false);
				nordevik_defaultlogin_userlist.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (is_clockwise) {
					is_clockwise = false;
				} else {
					is_clockwise = true;
				}
				nordevik_defaultlogin_iv_arrow.setEnabled(true);
				nordevik_defaultlogin_userlist.setEnabled(true);

			}
		});

		nordevik_defaultlogin_iv_arrow.startAnimation(animation);

	}

	/**
	 * Draws a 400 by 400 white bitmap with a title in 50-pixel text at (50,50) and the account and
	 * password in 25-pixel text at heights 150 and 250. It writes the bitmap as a PNG to the root
	 * of external storage under a name stamped with yyyyMMddHHmmss, then adds it to the gallery.
	 */
	private void createPic(String name, String passwd) {
		int width = 400;
		int height = 400;
		// 创建空白位图
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// 创建canvas, 声明对应的bitmap
		Canvas canvas = new Canvas(bitmap);
		// 设置画笔
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(50);

		canvas.drawColor(Color.WHITE);
		canvas.drawText("快速游戏账号", 50, 50, paint);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(25);
		canvas.drawText("帐号：" + name, 10, 150, paint);
		canvas.drawText("密码：" + passwd, 10, 250, paint);

		// 生成文件名
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = "sjhy_快速游戏账号_"
				+ format.format(new Date(System.currentTimeMillis())) + ".png";
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String filePath = dir + "/" + fileName;
		FileOutputStream fos;
		try {
			// If opening, compressing or closing the file throws IOException, the method returns
			// before any gallery insert or toast.
			fos = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// 显示在相册中
 
		File file = new File(filePath);
		// insertImage puts a copy into the media store. A missing file only prints the error, and
		// the scan broadcast and toast still run.
		try {
			MediaStore.Images.Media.insertImage(getActivity()
					.getContentResolver(), file.getAbsolutePath(), fileName,
					null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The scan broadcast asks the media scanner to index the file at its own path as well.
		Uri uri = Uri.fromFile(file);
		getActivity().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		Toast toast = Toast
				.makeText(
						getActivity(),
						"帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!\n为了您的帐号安全，请前往个人中心绑定手机和邮箱！",
						Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * When the store returns null, the fields stay empty and no adapter is attached. Otherwise the
	 * first account after sorting fills both fields. A stored password of "0" means no saved
	 * password, so the password field is cleared instead.
	 */
	private void initAccountInfo() {
		userList = UserDBManager.getInstance().getAllNormalUserInfo();
		if (userList == null) {
			return;
		}
		Collections.sort(userList);
		firstUserInfo = userList.get(0);
		nordevik_defaultlogin_et_user.setTextColor(Color.BLACK);
		nordevik_defaultlogin_et_user.setText(firstUserInfo.getUsername());
		nordevik_defaultlogin_et_pwd.setTextColor(Color.BLACK);
		if (!firstUserInfo.getPassword().equals("0")) {
			nordevik_defaultlogin_et_pwd.setText(firstUserInfo.getPassword());
		} else {
			nordevik_defaultlogin_et_pwd.setText("");
		}

		nordevik_defaultlogin_userlist.setAdapter(new AccountBaseAdapter(
				getActivity(), userList));
		// Choosing an account fills the fields and then toggles the list. Items are only tappable
		// while the list is visible, so this normally closes it and rotates the arrow back.
		nordevik_defaultlogin_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				firstUserInfo = userList.get(position);

				nordevik_defaultlogin_et_user.setTextColor(Color.BLACK);
				nordevik_defaultlogin_et_user.setText(firstUserInfo
						.getUsername());

				nordevik_defaultlogin_et_pwd.setTextColor(Color.BLACK);
				if (!firstUserInfo.getPassword().equals("0")) {
					nordevik_defaultlogin_et_pwd
							.setText(firstUserInfo.getPassword());
				} else {
					nordevik_defaultlogin_et_pwd.setText("");
				}
				if (is_clockwise) {
					nordevik_defaultlogin_userlist.setVisibility(View.VISIBLE);
					fromRoate = 0;
					toRoate = 180;
				} else {
					nordevik_defaultlogin_userlist.setVisibility(View.GONE);
					fromRoate = 180;
					toRoate = 0;
				}
				buttonAnimation();

			}
		});

	}
	/**
	 * Binds each stored account to a row with its name, last login time, optional verification
	 * label and a delete button. getItem and getItemId return fixed values, and callers index the
	 * shared list by position instead.
	 */
	private class AccountBaseAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<HYGameUserInfo> data;

		private Context context;

		public AccountBaseAdapter(Context context, List<HYGameUserInfo> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		public final class ListItem{
			public TextView name;
			public TextView lasttime;
			public TextView smrz;
			public ImageView delete;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			 // Row views are reused: the found child views are kept in a ListItem tag, so
			 // findViewById runs only when a new row is inflated.
			 ListItem listItem = null;
			if (convertView == null) {
				convertView = inflater.inflate(getActivity().getResources()
.getIdentifier("nordevik_account_info", "layout", getActivity().getPackageName()), null);

				listItem = new ListItem();
				
				listItem.name = (TextView) convertView.findViewById(context.getResources()
.getIdentifier("nordevik_default_login_list_user_name", "id", context.getPackageName()));
				listItem.lasttime = (TextView) convertView.findViewById(context.getResources()
.getIdentifier("nordevik_default_login_list_lasttime", "id", context.getPackageName()));
				listItem.smrz=(TextView) convertView.findViewById(context.getResources()
.getIdentifier("nordevik_default_login_list_smrz", "id", context.getPackageName()));
				listItem.delete = (ImageView) convertView.findViewById(context.getResources()
						.getIdentifier("nordevik_default_login_list_delete_user", "id", context.getPackageName()));
				convertView.setTag(listItem);
			} else {
				listItem = (ListItem) convertView.getTag();
			}

			final HYGameUserInfo userInfo = data.get(position);
			listItem.name.setTextColor(Color.rgb(115, 115, 115));
			listItem.name.setText(String.format(getActivity().getResources().getString(
					getActivity().getResources().getIdentifier("nordevik_list_name", "string", getActivity().getPackageName())), userInfo.getUsername()));// 名称
			listItem.lasttime.setTextColor(Color.rgb(115, 115, 115));
			listItem.lasttime.setText(String.format(getActivity().getResources().getString(
					getActivity().getResources().getIdentifier("nordevik_list_time", "string", getActivity().getPackageName())), HYGameUtils
							.timeStampToDate(userInfo.getLogintime(), null)));// 上次登录时间


			/**
			 * 是否显示认证信息
			 */
			if (HYGameImp.instance().isShowRzxx()) {
				listItem.smrz.setVisibility(View.VISIBLE);
				if(userInfo.isSMRZSuccess()){
					//认证成功
					listItem.smrz.setTextColor(Color.rgb(51, 181, 229));
					listItem.smrz.setText(getActivity().getResources().getString(
										getActivity().getResources().getIdentifier("nordevik_list_smrz_1", "string", getActivity().getPackageName())));
				}else{
					//认证失败
					listItem.smrz.setTextColor(Color.rgb(255, 68, 68));
					listItem.smrz.setText(getActivity().getResources().getString(
										getActivity().getResources().getIdentifier("nordevik_list_smrz_2", "string", getActivity().getPackageName())));	
				}
			}else{
				listItem.smrz.setVisibility(View.INVISIBLE);
			}
			final String username = userInfo.getUsername();

			// Deletes the account from the store first, then from the shared list. When the
			// deleted account is the one in the name field, the fields move to the new first
			// account, or are cleared and the list closes if none remain. Example: with [a,b,c]
			// and a shown, deleting a leaves [b,c] with b filled in.
			listItem.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserDBManager.getInstance().deleteUserInfo(userInfo.username);
					Log.d("kxd", "username = " + username);
					Log.d("kxd", "et_user = "
							+ nordevik_defaultlogin_et_user.getText()
									.toString());
					if (username.equals(nordevik_defaultlogin_et_user.getText()
							.toString())) {
						// position was captured when the row was bound. notifyDataSetChanged
						// rebinds the rows, so later taps use the shifted positions.
						data.remove(position);
						if (data.size() > 0) {
						    firstUserInfo = data.get(0);
							nordevik_defaultlogin_et_user.setTextColor(Color.BLACK);
							nordevik_defaultlogin_et_user.setText(firstUserInfo
									.getUsername());
							nordevik_defaultlogin_et_pwd
									.setTextColor(Color.BLACK);
							if (!firstUserInfo.getPassword().equals("0")) {
								nordevik_defaultlogin_et_pwd
										.setText(firstUserInfo.getPassword());
							} else {
								nordevik_defaultlogin_et_pwd.setText("");
							}
						} else {
							nordevik_defaultlogin_et_user.setText("");
							nordevik_defaultlogin_et_pwd.setText("");
							nordevik_defaultlogin_userlist
									.setVisibility(View.GONE);
							fromRoate = 180;
							toRoate = 0;
							buttonAnimation();
						}
					} else {
						data.remove(position);
					}
					notifyDataSetChanged();

				}
			});

			return convertView;
		}
	}
	/**
	 * Resolves a resource id by name and type in the host activity's package, returning 0 when the
	 * name is unknown. getActivity must not be null, so this only works while the fragment is
	 * attached.
	 */
	private int getIdentifier(String resourceName, String resourceType) {
		return getActivity().getResources().getIdentifier(resourceName,
				resourceType, getActivity().getPackageName());
	}
	/**
	 * Created with the default constructor, so it runs on the looper of the thread that creates
	 * the fragment. Message 1 from relayTwoSeconds closes the dialog and finishes the host
	 * activity, ending the login screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dialog.dismiss();
				getActivity().finish();

			}
		};
	};

	/**
	 * Waits 2000 ms on a new background thread so the welcome toast stays visible, then posts
	 * message 1 to the handler. An interruption only shortens the wait, and the message is still
	 * sent.
	 */
	private void relayTwoSeconds() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.currentThread();
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Message message = new android.os.Message();
				message.what = 1;
				handler.sendMessage(message);

			}
		}).start();

	}
	/**
	 * Request code 1 covers the find-password, register and phone-login screens, and result code
	 * 10 from them finishes this activity. Request code 2 is device verification: result code 30
	 * completes the login from the stored loginInfo, and 40 only closes the dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("kxd", "FragmentNormalLogin onResult");
		if (requestCode == 1 && resultCode == 10) {
			getActivity().finish();
		}
		if (requestCode == 2 && resultCode == 30) {
			dealLoginSuccessResult();	
		}
		if (requestCode == 2 && resultCode == 40) {
			dialog.dismiss();	
		}
	}
	
}
