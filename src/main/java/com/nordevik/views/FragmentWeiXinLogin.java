/*
 * Fragment that runs a WeChat authorization login. A button sends a SendAuth request, and the code
 * delivered through the callback registered on HYGameImp is exchanged with the web API for a
 * username and password. The reply's type field then picks between binding a freshly issued random
 * account and logging the returned account in. Both paths end with sjLogin, a local user record, a
 * heartbeat call, the game's login callback and finishing the activity through the handler. The
 * dialog field is shared by every step and replaced at the start of each path, so each
 * asynchronous callback dismisses whichever dialog was shown last.
 */
package com.nordevik.views;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.HYGameWxLoginCallBack;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWeiXinLogin extends Fragment {
	/**
	 * Filled from the GGOD_WX_APPID manifest meta-data in onCreateView and stays empty if the
	 * package lookup fails. It is passed both to the SDK and to the code-exchange web call.
	 */
	private String WX_APP_ID = "";
	
	private IWXAPI api;
	
	private Button nordevik_weixin_login_bt;
	
	private HYGameLoadingDialog dialog;
	
	/**
	 * Only message what 1 is handled: it dismisses the current dialog and finishes the host
	 * activity. It is posted at once after a direct login and two seconds after a bind.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				dialog.dismiss();
				getActivity().finish();
			}
		};
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getIdentifier("nordevik_weixin_login_view", "layout"), null);
		
		try {
			// GET_META_DATA is needed so that the returned ApplicationInfo carries the manifest
			// meta-data bundle.
			ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			WX_APP_ID = ai.metaData.getString("GGOD_WX_APPID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		// The app id is registered with the SDK here, before any button press can call
		// isWXAppInstalled or sendReq.
		api = WXAPIFactory.createWXAPI(getContext(), WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		
		// The authorization result reaches this fragment only through this callback object held by
		// HYGameImp.
		HYGameImp.instance().setHYGameWxLoginCb(new HYGameWxLoginCallBack() {
			
			@Override
			public void onLoginSuccess(String code) {
				Log.d("kxd", "WX onLoginSuccess, code = " + code);
				// The dialog is created only when the field is still null; otherwise the existing
				// dialog is shown again.
				if(dialog == null){
					String msg = getActivity().getResources().getString(getActivity().getResources().getIdentifier("nordevik_start_to_login", "string", getActivity().getPackageName()));
	        		dialog = new HYGameLoadingDialog(getActivity(), msg);
				}
				
	        	dialog.show();
				
				// Sends the authorization code, the game app id and the WeChat app id, and expects
				// back an error or an account's username, password, id and type.
				HYGameWebApi.getInstance().nordevikWeiXinLogin(HYGameImp.instance().getAppId(), WX_APP_ID, code, new HYGameWebResult() {
					
					@Override
					public void result(String info) {
						try {
							JSONObject json = new JSONObject(info);
							if(json.has("error")){
									dialog.dismiss();
									Toast.makeText(getActivity(), json.getString("error"), Toast.LENGTH_SHORT).show();
							}else{
								String username = json.optString("username");
								String password = json.optString("password");
								String userid = json.optString("id");
								
								// Type "1" leads to binding a new account; any other or missing
								// value is treated as an existing account login.
								if(json.optString("type").equals("1")){
									//绑定游客操作
									startBindTourist(userid, username, password);
								}else{
									//微信登录操作
									dealWeiXinLoginResult(userid, username, password);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				});
			}
			
			@Override
			public void onLoginFail(String msg) {
				Log.d("kxd", "WX onLoginFail, msg = " + msg);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
		
		nordevik_weixin_login_bt = (Button) view.findViewById(getIdentifier("nordevik_weixin_login_bt", "id"));
		nordevik_weixin_login_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the client is not installed, no request is sent and only a toast is shown.
				if (!api.isWXAppInstalled()) {
					Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
				} else{
					SendAuth.Req req = new SendAuth.Req();
					// snsapi_userinfo asks for user-info authorization, and the state string is
					// returned unchanged with the authorization response.
					req.scope = "snsapi_userinfo";
					req.state = "ufile_wx_login";
					api.sendReq(req);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Runs a chain in which each step is nested in the previous step's callback. It fetches a
	 * random account, binds it to user_name with a signed request, saves a picture of the new
	 * credentials, logs in with them, stores and reports the login, and then finishes after two
	 * seconds. An error key or a JSON failure at any step dismisses the dialog and stops the
	 * chain. userid is not used.
	 */
	private void startBindTourist(String userid, String user_name, String user_pwd){
    	String msg = getActivity().getResources().getString(getActivity().getResources().getIdentifier("nordevik_start_to_bind", "string", getActivity().getPackageName()));
		dialog = new HYGameLoadingDialog(getActivity(), msg);
		dialog.show();
		
		HYGameWebApi.getInstance().nordevikGetRandomAccount(new HYGameWebResult() {
			
			@Override
			public void result(String info) {
				try {
					JSONObject json = new JSONObject(info);
					if(json.has("error")){
						dialog.dismiss();
						Toast.makeText(getActivity(), json.getString("error"), Toast.LENGTH_SHORT).show();
					}else{
						final String new_name = json.optString("userName");
						final String new_pwd = json.optString("passWord");
						
						String clientId = HYGameImp.instance().getAppKey();
						// The server receives the upper-case MD5 of the new password. The plain
						// password is kept for the picture, the login and the local record.
						String md5_pwd = HYGameMD5.upperCaseMd5(new_pwd);
						String key = HYGameImp.instance().getAppPrivateKey();
						// The private key is followed by name/value pairs in alphabetical name
						// order. For example, key K, md5 M, new name a1, client C and user u give
						// "K" + "bind_passwordM" + "bind_usernamea1" + "client_idC" + "usernameu",
						// and the upper-case MD5 of that string is the sign.
						String mysign = key + "bind_password" + md5_pwd + "bind_username" + new_name + "client_id" + clientId + "username" + user_name;
						final String sign = HYGameMD5.upperCaseMd5(mysign);
						
						HYGameWebApi.getInstance().nordevikBindAccount(user_name, new_name, md5_pwd, HYGameImp.instance().getAppKey(), sign, new HYGameWebResult() {
							
							@Override
							public void result(String info) {
								try {
									JSONObject json = new JSONObject(info);
									if(json.has("error")){
										dialog.dismiss();
										Toast.makeText(getActivity(), json.getString("error"), Toast.LENGTH_SHORT).show();
									}else{
										// The picture is written before the login starts, so it
										// exists even if the login then fails.
										createPic(new_name, new_pwd);
										
										HYGameUtils.sjLogin(new_name, new_pwd, false, new HYGameCommonResult() {
											
											@Override
											public void onSuccess(String info) {
												try {
													JSONObject json = new JSONObject(info);
													
													// This stores the same local record as the direct
													// login path: flags "0", "1", "0" plus the server's
													// isidentity value.
													UserDBManager.getInstance().addNormalUserInfo(new_name, new_pwd, "0","1","0", json.optString("isidentity"));
													
													// The heartbeat reply is ignored.
													HYGameWebApi.getInstance().nordevikSendHeartData(json.getString("userid"), getActivity().getPackageName(), new HYGameWebResult() {
														
														@Override
														public void result(String info) {
														}
													});
													
													HYGameImp.instance().getHYGameCb().onLoginSuccess(json);
													dialog.dismiss();
													// Unlike the direct login path, finishing is delayed
													// two seconds through relayTwoSeconds.
													relayTwoSeconds();
												} catch (JSONException e) {
													e.printStackTrace();
													dialog.dismiss();
												}
											}
											
											@Override
											public void onFailed(String msg) {
												dialog.dismiss();
												Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
									dialog.dismiss();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
    	});
    }
	
	/**
	 * Logs in with the credentials returned by the code exchange and stores them locally. It
	 * creates a file for the login name and one for the username in the reply, sends a heartbeat,
	 * reports success and posts message 1 at once. userid is unused.
	 */
	private void dealWeiXinLoginResult(String userid, final String uname, final String pwd){
				String msg = getActivity().getResources().getString(getIdentifier("nordevik_start_to_login", "string"));
				dialog = new HYGameLoadingDialog(getActivity(), msg);
				dialog.show();
				
				HYGameUtils.sjLogin(uname, pwd, false, new HYGameCommonResult() {

					@Override
					public void onSuccess(String info) {
						try {
							JSONObject json = new JSONObject(info);
							UserDBManager.getInstance().addNormalUserInfo(
									uname, pwd, "0","1","0", json.optString("isidentity"));
							
							// The login name and the replied username are both passed, and they
							// may be the same value.
							HYGameUtils.createFile("", uname);
							HYGameUtils.createFile("", json.getString("username"));

							HYGameWebApi.getInstance().nordevikSendHeartData(
									json.getString("userid"), getActivity()
											.getPackageName(),
									new HYGameWebResult() {

										@Override
										public void result(String info) {
										}
									});

							HYGameImp.instance().getHYGameCb()
									.onLoginSuccess(json);
							// Message 1 makes the handler dismiss the dialog and finish the
							// activity.
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}

					@Override
					public void onFailed(String msg) {
						dialog.dismiss();
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Draws a 400x400 white image with a heading at y 50 and the account name and password at y
	 * 150 and 250. It writes the image as PNG to the external storage root under a timestamped
	 * name, adds it to MediaStore, asks the media scanner to index it and shows a centered toast.
	 * A write failure returns before the media steps and the toast.
	 */
	private void createPic(final String name, final String pwd){
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(50);
		canvas.drawColor(Color.WHITE);
		canvas.drawText("微信绑定账号", 50, 50, paint);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(25);
		canvas.drawText("帐号："+name, 10, 150, paint);
		canvas.drawText("密码："+pwd, 10, 250, paint);

		// The yyyyMMddHHmmss pattern gives a 14-digit stamp, so two pictures saved within the same
		// second share a name and the later one overwrites the earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		String fileName = "sjhy_微信绑定账号_" + date + ".png";

		String path = Environment.getExternalStorageDirectory()
		.getAbsolutePath()
		+ "/"
		+ fileName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		File file = new File(path);
		
		try {
			// Inserts the image into the media store; a FileNotFoundException is only logged and
			// the remaining steps still run.
			MediaStore.Images.Media.insertImage(getActivity()
					.getContentResolver(), file.getAbsolutePath(), fileName,
					null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.fromFile(file);
		// The scan broadcast asks the media scanner to index the written file itself.
		getActivity().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		
		Toast toast = Toast.makeText(getActivity(), "帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!\n为了您的帐号安全，请前往个人中心绑定手机和邮箱！", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Sleeps two seconds on a new thread, then posts message 1, so the dismiss and finish run on
	 * the handler's thread rather than on this worker. An interrupt only cuts the wait short.
	 */
	private void relayTwoSeconds(){
    	Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.currentThread().sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
    	});
    	thread.start();
    }
	
	/**
	 * Looks up a resource by name and type in the host package; the result is 0 when no such
	 * resource exists.
	 */
	private int getIdentifier(String name, String type){
		return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
	}

}
