/*
 * Shows a splash screen that signs in the first stored account, after sorting, while a background
 * thread runs a countdown of about three seconds. Both threads report to a main-thread Handler
 * through message codes: 1 starts the login, 0 opens the full login screen, 2 marks the end of the
 * countdown and 3 marks a successful login. The screen finishes only after it has seen both the
 * login success and the end of the countdown, in either order. A switch-user tap, an unreadable or
 * failed login, or a stored password of "0" reopens ContainerActivity in login mode instead and
 * clears both auto-login flags in HYGameImp.
 */
package com.nordevik.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameAutoLoginView implements IContainerView {
	
	private ContainerActivity activity;
	private TextView nordevik_auto_login_account;
	private TextView nordevik_auto_login_tv;
	private ImageView nordevik_auto_login_iv_loading;
	private ImageView nordevik_auto_login_iv_switchuser;
	
	private RelativeLayout nordevik_auto_login_rl1;

	private List<HYGameUserInfo> userList ;
	private HYGameUserInfo firstUserInfo ;
	/**
	 * Countdown ticks: 30 ticks of 100 ms each give about 3000 ms before message 2 is sent, and
	 * the count is reset to 0 afterwards.
	 */
	private int count = 0;
	/**
	 * Set by the switch-user icon; the countdown loop checks it on every tick and, once it is set,
	 * stops early and sends message 0 instead of 2.
	 */
	private boolean switchClicked = false;
	/**
	 * isLoginSuccess is set by either login success path, and isTimeCountComplete is set when the
	 * countdown loop exits; messages 2 and 3 each check the other's flag, so whichever arrives
	 * second finishes the activity.
	 */
	private boolean isLoginSuccess=false;
	private boolean isTimeCountComplete=false;

	public HYGameAutoLoginView(ContainerActivity activity , Bundle savedInstanceState) {
		super();
		this.activity = activity;
		activity.setContentView(getIdentifier("nordevik_auto_login_view", "layout"));
		
		nordevik_auto_login_account = (TextView)activity.findViewById(getIdentifier("nordevik_auto_login_account", "id"));
		nordevik_auto_login_tv= (TextView)activity.findViewById(getIdentifier("nordevik_auto_login_tv", "id"));
		nordevik_auto_login_iv_loading = (ImageView)activity.findViewById(getIdentifier("nordevik_auto_login_iv_loading", "id"));
		//nordevik_auto_login_iv_loading动画播放
		RotateAnimation ra_login_iv_loading = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		// The spinner turns from 0 to 360 degrees about its own centre at a constant speed, once
		// every 2000 ms, and repeats without end.
		ra_login_iv_loading.setInterpolator(new LinearInterpolator());
		ra_login_iv_loading.setDuration(2000);
		ra_login_iv_loading.setRepeatCount(Animation.INFINITE);
		//设置终止位置保持
		ra_login_iv_loading.setFillAfter(true);//停留在终点位置
		//设置开始时延时
		ra_login_iv_loading.setStartOffset(10);
		nordevik_auto_login_iv_loading.setAnimation(ra_login_iv_loading);
		
		nordevik_auto_login_rl1 = (RelativeLayout)activity.findViewById(getIdentifier("nordevik_auto_login_rl1", "id"));
		
		switchClicked = false;
		nordevik_auto_login_iv_switchuser = (ImageView)activity.findViewById(getIdentifier("nordevik_auto_login_iv_switchuser", "id"));
		// The tap does not navigate by itself; it only raises switchClicked and clears both flags,
		// and the countdown thread sees this within one 100 ms tick and posts message 0.
		nordevik_auto_login_iv_switchuser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchClicked =true;
				
				HYGameImp.instance().setHYGameSDKFromAutoLoginFlag(false);
				HYGameImp.instance().setHYGameSDKAutoLoginFlag(false);
			}
		});
		//获取所有账户信息
		userList = UserDBManager.getInstance().getAllUserInfo();
		//取排序后的第一个用户，密码为"0"则不自动登录
		if(userList!=null){
			// Collections.sort relies on HYGameUserInfo's own ordering, and get(0) expects at
			// least one stored account.
			Collections.sort(userList);
			firstUserInfo = userList.get(0);
			nordevik_auto_login_account.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_auto_login_account", "string")),firstUserInfo.getUsername()));
			// "0" is the marker that both failure handlers below write after a wrong-password
			// error, so an account rejected last time goes straight to the login screen, and
			// neither the countdown nor message 1 ever starts.
			if(firstUserInfo.getPassword().equals("0")){
				HYGameImp.instance().setHYGameSDKFromAutoLoginFlag(false);
				HYGameImp.instance().setHYGameSDKAutoLoginFlag(false);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
				activity.finish();
				return;
			}
		}
		//开启线程，开启倒计时
		Thread countdown = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass posts the status label to the UI thread and then sleeps 100 ms, so
				// with no switch click the loop runs 30 times.
				while(count<30){
					isTimeCountComplete=false;
					if(switchClicked){
						break;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nordevik_auto_login_tv.setText("正在登录...");
						}
					});
					count++;
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The completion flag is set before the message is sent, so a message 3 that
				// arrives later sees the countdown as finished.
				isTimeCountComplete=true;
				count=0;
				if(switchClicked){
					Message handlerMessage = new Message();
					handlerMessage.what = 0;
					handler.sendMessage(handlerMessage);
				}else{
					Message handlerMessage = new Message();
					handlerMessage.what = 2;
					handler.sendMessage(handlerMessage);
				}
			}
		});
		countdown.start();
		//自动登录
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}
	/**
	 * A field initializer runs before the constructor body, so handler already exists when the
	 * constructor posts to it; the no-argument Handler binds to the looper of the thread that
	 * builds this view, and every case below runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
            case 0://点击切换用户或无法判断登录方式,跳转到登录界面
            	HYGameImp.instance().setHYGameSDKFromAutoLoginFlag(false);
				HYGameImp.instance().setHYGameSDKAutoLoginFlag(false);

            	Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
		        intent.putExtras(bundle);
		        intent.setClass(activity, ContainerActivity.class);
		        activity.startActivity(intent);
		        activity.overridePendingTransition(0, 0);
				activity.finish();
            	break;
            case 1://开始自动登录
            	startAutoLogin();
            	break;
            // If login has not succeeded yet, the account row is hidden and the screen waits for
            // message 3. Example: the login replies after 1.2 s, message 3 finds
            // isTimeCountComplete false and does nothing, and this message at about 3 s finishes
            // the screen.
            case 2://倒计时结束
            	if(!isLoginSuccess){
            		nordevik_auto_login_rl1.setVisibility(View.GONE);
            	}else{
            		//登录成功
                	HYGameImp.instance().setHYGameSDKAutoLoginFlag(true);
					activity.finish();
            	}
            	break;
            case 3://自动登录成功
            	// Finishes only once the countdown is over; otherwise message 2 does it. Example:
            	// the login replies after 5 s, message 2 hid the row at about 3 s, and this
            	// message finishes the screen.
            	if(isTimeCountComplete){//时间到
                	HYGameImp.instance().setHYGameSDKAutoLoginFlag(true);
					activity.finish();
            	}
            	break;
            }
        }
	};
	
	//开始自动登录
	private void startAutoLogin() {
		// Repeats the constructor's "0" check at the moment message 1 is handled; otherwise the
		// server's reply decides between phone login and username login.
		if(firstUserInfo.getPassword().equals("0")){
			HYGameImp.instance().setHYGameSDKFromAutoLoginFlag(false);
			HYGameImp.instance().setHYGameSDKAutoLoginFlag(false);

			Intent intent = new Intent();
	        Bundle bundle = new Bundle();
	        bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
	        intent.putExtras(bundle);
	        intent.setClass(activity, ContainerActivity.class);
	        activity.startActivity(intent);
	        activity.overridePendingTransition(0, 0);
			activity.finish();
		}else{
			doLoginAction();
		}
	}
	
	// 判断用户名是否为手机号，再选择登录方式
	private void doLoginAction() {
		// Asks the web API whether the stored username is a phone number: a JSON reply with an
		// "ok" key picks phone login, any other JSON picks username login, and a reply that cannot
		// be parsed posts message 0.
		HYGameWebApi.getInstance().nordevikJudgePhoneNum(firstUserInfo.getUsername(), new HYGameWebResult() {

			@Override
			public void result(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.has("ok")) {
						startLoginByPhoneNum();
					} else {
						startLoginByUserName();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	// 手机号登陆
	private void startLoginByPhoneNum() {
		final HYGameLoadingDialog dialog = new HYGameLoadingDialog(activity,
				activity.getResources().getString(getIdentifier("nordevik_start_to_login", "string")));
		dialog.show();
		final String username = firstUserInfo.getUsername();
		final String pwd = firstUserInfo.getPassword();
		HYGameUtils.loginByPhoneAndPwd(activity, username, pwd, new HYGameCommonResult() {

			@Override
			public void onSuccess(String result) {
				try {
					// The stored record is updated under the username the server returns, keeping
					// the same password and the server's isidentity value, and a file is created
					// for both the typed name and the server's name.
					JSONObject obj = new JSONObject(result);
					//将用户名改成登陆的正确的用户名
					UserDBManager.getInstance().updateNormalUserInfo(obj.getString("username"), pwd, "0", "1", "1",obj.optString("isidentity"));
					HYGameUtils.createFile("", username);
					HYGameUtils.createFile("", obj.getString("username"));
					// The toast and the dialog dismissal are posted with runOnUiThread; the
					// welcome text uses the stored name, not the server's.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(getIdentifier("nordevik_welcome_back", "string")),username), Toast.LENGTH_SHORT);
				            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 80);
				            toast.show();
							dialog.dismiss();
						}
					});
					// 进行心跳上传
					HYGameWebApi.getInstance().nordevikSendHeartData( obj.getString("userid"), activity.getPackageName(), new HYGameWebResult() {

						@Override
						public void result(String body) {
						}
					});
					// The flag is set before message 3 is posted, so a later message 2 finishes
					// the screen; the heartbeat reply is ignored.
					isLoginSuccess=true;
					Message handlerMessage = new Message();
					handlerMessage.what = 3;
					handler.sendMessage(handlerMessage);
					//执行登陆成功回调
					HYGameImp.instance().getHYGameCb().onLoginSuccess(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error) {
				dialog.dismiss();
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				//如果失败的原因是密码错误,那么改变密码的值
				if(error.contains(activity.getResources().getString(getIdentifier("nordevik_username_or_password_error", "string")))){
					// When the error text contains the localized wrong-credentials string, the
					// account is saved again with password "0", keeping its tourist, bind and
					// identity flags, so the next launch skips auto-login; other errors leave the
					// stored password as it was.
					if(firstUserInfo.isTourist()){
						UserDBManager.getInstance().addTouristUserInfo(username, "0" , firstUserInfo.isTourist()?"1":"0",firstUserInfo.isBind()?"1":"0","0",firstUserInfo.isSMRZSuccess()?"1":"0");
					}else{
						UserDBManager.getInstance().addNormalUserInfo(username, "0" , firstUserInfo.isTourist()?"1":"0",firstUserInfo.isBind()?"1":"0","0",firstUserInfo.isSMRZSuccess()?"1":"0");
					}
				}
				// Every failure, whether about credentials or not, clears both auto-login flags
				// and reopens ContainerActivity in login mode.
				HYGameImp.instance().setHYGameSDKFromAutoLoginFlag(false);
				HYGameImp.instance().setHYGameSDKAutoLoginFlag(false);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
				activity.finish();
			}
		});
	
	}

		
	// 游戏账号登录
	private void startLoginByUserName() {
		final HYGameLoadingDialog dialog = new HYGameLoadingDialog(activity,
				activity.getResources().getString(getIdentifier("nordevik_start_to_login", "string")));
		dialog.show();

		final String username = firstUserInfo.getUsername();
		final String pwd = firstUserInfo.getPassword();
		// Passes the tourist flag to sjLogin and, on success, saves the account again in the
		// tourist or normal store with the same password and the server's isidentity value.
		HYGameUtils.sjLogin(username, pwd, firstUserInfo.isTourist() ,new HYGameCommonResult() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// 将数据保存到数据库
					if (firstUserInfo.isTourist()) {
						UserDBManager.getInstance().addTouristUserInfo(username, pwd,firstUserInfo.isTourist() ? "1" : "0", firstUserInfo.isBind() ? "1" : "0","0",obj.optString("isidentity"));
					} else {
						UserDBManager.getInstance().addNormalUserInfo(username, pwd,firstUserInfo.isTourist() ? "1" : "0", firstUserInfo.isBind() ? "1" : "0","0",obj.optString("isidentity"));
					}
					// Unlike phone login, the stored name is not replaced, so only one file is
					// created.
					HYGameUtils.createFile("", username);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(getIdentifier("nordevik_welcome_back", "string")),username), Toast.LENGTH_SHORT);
				            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 80);
				            toast.show();
							dialog.dismiss();
						}
					});
					// 进行心跳上传
					HYGameWebApi.getInstance().nordevikSendHeartData( obj.getString("userid"), activity.getPackageName(), new HYGameWebResult() {

						@Override
						public void result(String body) {
						}
					});
					// As in phone login, the flag is set before message 3 is posted.
					isLoginSuccess=true;
					Message handlerMessage = new Message();
					handlerMessage.what = 3;
					handler.sendMessage(handlerMessage);
					//执行登陆成功回调
					HYGameImp.instance().getHYGameCb().onLoginSuccess(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error) {
				// Handles failure the same way as phone login: a credential error stores password
				// "0", and then the login screen opens.
				dialog.dismiss();
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				//如果失败的原因是密码错误,那么改变密码的值
				if(error.contains(activity.getResources().getString(getIdentifier("nordevik_username_or_password_error", "string")))){
					if(firstUserInfo.isTourist()){
						UserDBManager.getInstance().addTouristUserInfo(username, "0" , firstUserInfo.isTourist()?"1":"0",firstUserInfo.isBind()?"1":"0","0",firstUserInfo.isSMRZSuccess()?"1":"0");
					}else{
						UserDBManager.getInstance().addNormalUserInfo(username, "0" , firstUserInfo.isTourist()?"1":"0",firstUserInfo.isBind()?"1":"0","0",firstUserInfo.isSMRZSuccess()?"1":"0");
					}
				}
				HYGameImp.instance().setHYGameSDKFromAutoLoginFlag(false);
				HYGameImp.instance().setHYGameSDKAutoLoginFlag(false);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
				activity.finish();
			}
		});
	}
	
	@Override
	public int getIdentifier(String name, String type) {
		// Looks up a resource id by name and type in the app's own package;
		// Resources.getIdentifier returns 0 when nothing matches.
		return activity.getResources().getIdentifier(name, type,activity.getPackageName());
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestory() {
		
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Both key hooks return true for every input, the back key included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}

}
