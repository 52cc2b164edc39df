/*
 * Drives an account registration screen: it prefills a suggested username and password from the
 * web API, checks what the user enters, registers the account, then logs in with it and closes the
 * hosting activity. onCreateView wires the views and starts the random-account request. The
 * register button runs local checks and calls doRegisterAction. On success, a worker thread waits
 * two seconds and posts a message to handler, which calls doLoginAction. Layouts, strings, ids and
 * drawables are all looked up by name through getIdentifier, so the fragment must be attached to
 * an activity whenever these run.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNormalReg extends Fragment{
	
	private Button nordevik_account_register_bt_register;
	private Button nordevik_account_register_bt_agree;
	private HYGameEditText nordevik_account_register_et_user;
	private HYGameEditText nordevik_account_register_et_pwd1;
	private HYGameEditText nordevik_account_register_et_pwd2;
	private TextView nordevik_account_register_tv_agree2;
	private TextView nordevik_account_register_tv_yinsi;
	/**
	 * Whether the agreement box is ticked. It starts true, only the agree button flips it, and
	 * registration is blocked while it is false.
	 */
	private boolean nordevik_agree = true;
	private RelativeLayout nordevik_account_register_rl4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout parameters from the container are applied; the
		// fragment system attaches the returned view.
		View mainView = inflater.inflate(getIdentifier("nordevik_account_register_view", "layout"), null);
		nordevik_account_register_et_user = (HYGameEditText) mainView.findViewById(getIdentifier("nordevik_account_register_et_user", "id"));
		nordevik_account_register_et_pwd1 = (HYGameEditText) mainView.findViewById(getIdentifier("nordevik_account_register_et_pwd1", "id"));
		nordevik_account_register_et_pwd2 = (HYGameEditText) mainView.findViewById(getIdentifier("nordevik_account_register_et_pwd2", "id"));
		nordevik_account_register_bt_register = (Button) mainView.findViewById(getIdentifier("nordevik_account_register_bt_register", "id"));
		nordevik_account_register_bt_register.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String username = nordevik_account_register_et_user.getText().toString().trim();
				String passwd1 = nordevik_account_register_et_pwd1.getText().toString();
				
				// Checks run in a fixed order and stop at the first failure, so each tap shows at
				// most one toast: agreement, empty fields, mismatch, characters, all-digit name,
				// then lengths.
				if(!nordevik_agree) {
					Toast.makeText(getActivity(), getIdentifier("nordevik_agree_toast", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(username.length() == 0) {
					Toast.makeText(getActivity(), getIdentifier("nordevik_no_account", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(nordevik_account_register_et_pwd1.getText().toString().length()==0){
					Toast.makeText(getActivity(), getIdentifier("nordevik_no_password", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(nordevik_account_register_et_pwd2.getText().toString().length()==0){
					Toast.makeText(getActivity(), getIdentifier("nordevik_no_password", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Only the first password's length is checked below; once both are equal, the
				// second password falls in the same range.
				if(!nordevik_account_register_et_pwd1.getText().toString()
						.equals(nordevik_account_register_et_pwd2.getText().toString())){
					Toast.makeText(getActivity(), getIdentifier("nordevik_password_diff", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// This runs before the BigInteger test, so a leading sign never reaches it; for
				// example "ab_c12" fails here on the underscore.
				if(!isValidUsername(username)) {
					Toast.makeText(getActivity(), getIdentifier("nordevik_username_have_wrong_element", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// a username made only of digits is rejected
				try {
					new BigInteger(username);
					Toast.makeText(getActivity(), getIdentifier("nordevik_username_cannot_be_number", "string"), Toast.LENGTH_SHORT).show();
					return;
				} catch(Exception e) {

				}
				
				// Bounds are inclusive: "abc123" passes with length 6, while "abc12" is rejected.
				// The same toast is shown whether the name is too short or too long.
				if(username.length() < 6 || username.length() > 20) {
					Toast.makeText(getActivity(), getIdentifier("nordevik_username_length_too_short", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(passwd1.length() < 6 || passwd1.length() > 20) {
					Toast.makeText(getActivity(), getIdentifier("nordevik_password_length_too_short", "string"), Toast.LENGTH_SHORT).show();
					return;
				}
				
				doRegisterAction();
			}});
		nordevik_account_register_bt_agree = (Button) mainView.findViewById(getIdentifier("nordevik_account_register_bt_agree", "id"));
		// Toggles the flag and swaps the button background to match. The flag is not saved, so a
		// recreated view starts ticked again.
		nordevik_account_register_bt_agree.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(nordevik_agree) {
					nordevik_agree = false;
					nordevik_account_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
				} else {
					nordevik_agree = true;
					nordevik_account_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
				}
			}});

		nordevik_account_register_tv_agree2 = (TextView)mainView.findViewById(getIdentifier("nordevik_account_register_tv_agree2", "id"));
		// Opens ContainerActivity in agreement mode with the page address under the SJXY_URL key;
		// the privacy link below does the same with a different address.
		nordevik_account_register_tv_agree2.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
        		Bundle bundle = new Bundle();
        		bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_AGREEMENT);
        		bundle.putString("SJXY_URL", "https://game.studio.example/public/webnew/AGREEMENT-2.html");
        		intent.putExtras(bundle);
        		intent.setClass(getActivity(), ContainerActivity.class);
        		// Started from the activity, not the fragment, with request code 2, so any result
        		// goes to the activity's onActivityResult. overridePendingTransition(0, 0) turns
        		// off the switch animation.
        		getActivity().startActivityForResult(intent, 2);
        		getActivity().overridePendingTransition(0, 0);
			}
		});

		nordevik_account_register_tv_yinsi = (TextView)mainView.findViewById(getIdentifier("nordevik_account_register_tv_yinsi", "id"));
		nordevik_account_register_tv_yinsi.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
        		Bundle bundle = new Bundle();
        		bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_AGREEMENT);
        		bundle.putString("SJXY_URL", "https://game.studio.example/yinsi/index");
        		intent.putExtras(bundle);
        		intent.setClass(getActivity(), ContainerActivity.class);
        		getActivity().startActivityForResult(intent, 2);
        		getActivity().overridePendingTransition(0, 0);
			}
		});

		nordevik_account_register_rl4 = (RelativeLayout)mainView.findViewById(getIdentifier("nordevik_account_register_rl4", "id"));
		// When the flag is off the agreement row is hidden, but nordevik_agree keeps its true
		// default, so registration is not blocked by it.
		if(HYGameImp.instance().getUserAgentFlag()) {
			nordevik_account_register_rl4.setVisibility(View.VISIBLE);
		} else {
			nordevik_account_register_rl4.setVisibility(View.GONE);
		}
		// Requested on each view creation, so the fields are overwritten when the reply arrives,
		// including anything typed in the meantime.
		getRandomAccount();
		return mainView;
	}
	
	/**
	 * Shows a loading dialog, asks the web API for a suggested account and copies userName and
	 * passWord into the three fields. Both password fields get the same value, so the mismatch
	 * check passes if the user leaves them untouched.
	 */
	private void getRandomAccount() {
		final HYGameLoadingDialog ld = new HYGameLoadingDialog(getActivity(),
				getActivity().getResources().getString(getIdentifier("nordevik_start_to_getaccount", "string")));
		ld.show();
		HYGameWebApi.getInstance().nordevikGetRandomAccount(new HYGameWebResult() {

			@Override
			public void result(String jsonResult) {
				ld.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonResult);
					// optString gives an empty string when a key is absent, which leaves the field
					// blank. A reply that is not JSON only prints a stack trace, after the dialog
					// is already closed.
					nordevik_account_register_et_user.setText(jsonObject.optString("userName"));
					nordevik_account_register_et_pwd1.setText(jsonObject.optString("passWord"));
					nordevik_account_register_et_pwd2.setText(jsonObject.optString("passWord"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
    /**
     * Reads the trimmed name and the raw password again instead of taking them from the click
     * handler, then registers them through HYGameUtils.
     */
    private void doRegisterAction(){
    	final String username = nordevik_account_register_et_user.getText().toString().trim();
		final String pwd = nordevik_account_register_et_pwd1.getText().toString();

		final HYGameLoadingDialog ld = new HYGameLoadingDialog(getActivity(),
				getActivity().getResources().getString(getIdentifier("nordevik_start_to_register", "string")));
		ld.show();

		HYGameUtils.register(username, pwd, new HYGameCommonResult(){

			@Override
			public void onSuccess(String jsonResult) {
				ld.dismiss();

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonResult);
					// The parsed reply is not used further; if it is not JSON, both the
					// account-picture call and the delayed login are skipped.
					HYGameUtils.saveAccountPic(getActivity(), "注册", "成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!\n" +
							"为了您的帐号安全，请前往个人中心绑定手机和邮箱！", "nordevik_register_rl");
					
					// log in with the new account after a short delay
					new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                            	// The sleep runs on a new thread so the UI stays responsive. An
                            	// interrupt only cuts the wait short, and the message is still
                            	// sent.
                            	Thread.currentThread().sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                        
                    }).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String jsonResult) {
				ld.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(jsonResult);
					Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
					// Every failure shows the server's error text; only state "-1000" is also
					// passed to the register view's result handler.
					if(jsonObject.optString("state").equals("-1000")) {
    	    			HYGameRegisterView.getRegResultHandle().onFailed(jsonObject.optString("state"));
    	    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
    }
        
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * fragment, and handleMessage runs there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The getActivity check skips login if the fragment was detached during the two-second
			// wait. The fields are read again at this point rather than reusing the registered
			// values.
			if(msg.what == 0 && getActivity() != null){
				doLoginAction(nordevik_account_register_et_user.getText().toString().trim(), 
						nordevik_account_register_et_pwd1.getText().toString());
			}
		}
	};

	/**
	 * Logs in with the given credentials. On success it records the account locally, starts a
	 * heartbeat whose reply is ignored, reports the login through HYGameImp's callback, and closes
	 * the activity with result code 10. On failure it shows the error string and the screen stays
	 * open.
	 */
	private void doLoginAction(final String username, final String pwd) {
		final HYGameLoadingDialog ld = new HYGameLoadingDialog(getActivity(),
				getActivity().getResources().getString(getIdentifier("nordevik_start_to_login", "string")));
		ld.show();
		
		HYGameUtils.sjLogin(username, pwd, false, 
				new HYGameCommonResult() {

					@Override
					public void onSuccess(String jsonResult) {
						try {
							JSONObject jsonObject = new JSONObject(jsonResult);

							// Stores the user with the fixed values "0", "1" and "0" plus the
							// server's isidentity field.
							UserDBManager.getInstance().addNormalUserInfo(username, pwd,
									"0", "1", "0", jsonObject.optString("isidentity"));
							HYGameUtils.createFile("", username);
							
							HYGameWebApi.getInstance().nordevikSendHeartData(jsonObject.getString("userid"), 
									getActivity().getPackageName(), new HYGameWebResult() {
								@Override
								public void result(String jsonResult) {}
							});

							HYGameImp.instance().getHYGameCb().onLoginSuccess(jsonObject);		
							
							ld.dismiss();
			    			Intent intent = new Intent();
			    			getActivity().setResult(10, intent);
			    			getActivity().finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String error) {
						ld.dismiss();
						Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
					}
					
				});
	}

	/**
	 * Accepts only ASCII letters and digits. An empty string also passes because the loop never
	 * runs, which is why the click handler checks for emptiness first.
	 */
	private boolean isValidUsername(String username) {
		for(int i=0;i<username.length();i++) {
			char c = username.charAt(i);
			if((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Resolves a resource id by name within the activity's package at runtime;
	 * Resources.getIdentifier returns 0 when no such resource exists.
	 */
	private int getIdentifier(String name, String type) {
		return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
	}
	
}
