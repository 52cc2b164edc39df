/*
 * Static helpers for an account flow: SharedPreferences read and write, registration and three
 * login variants against HYGameWebApi, saving a picture of an account view to external storage and
 * the gallery, dp/px conversion, date formatting, per-user marker files and toasts. Each network
 * method reads app key, imei, private key and channel from HYGameImp.instance() and builds an
 * upper-case MD5 sign from them. It then hands the request to HYGameWebApi with a callback. The
 * login variants chain three requests: credentials yield a code, the code yields an access token,
 * and the token yields the user profile. They then report one JSON summary or an error string
 * through HYGameCommonResult.
 */
package com.nordevik.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameUtils {

	//写入文件
	public static void writeSharePreferenceFile(Context context, String fileName, String key, String value) {
		// MODE_PRIVATE keeps the preferences file readable only by this app.
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so the value is on disk once this method returns.
		editor.commit();
	}

	//读取文件
	public static String readSharePreferenceFile(Context context, String fileName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// A key that was never written yields the string "0" rather than null.
		return preferences.getString(key, "0");
	}

	//注册接口
	public static void register(String userName, String userPwd, final HYGameCommonResult callback) {
		String clientId = HYGameImp.instance().getAppKey();
		String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		// The plain password is replaced here by its upper-case MD5, and that digest is what goes
		// into both the sign and the request.
		String pwd = HYGameMD5.upperCaseMd5(userPwd);
		// The signed text is the private key followed by each parameter name and its value, in
		// alphabetical name order (channel, client_id, imei, password, username). Any change to
		// the order, a name or a value changes the digest.
		String sign = HYGameMD5.upperCaseMd5(privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei + "password" + pwd + "username" + userName);
		HYGameWebApi.getInstance().nordevikRegister(userName, pwd, imei, channel, clientId, HYGameConstants.HYGameSDK_VERSION, sign, new HYGameWebResult() {	
			
			@Override
			public void result(String json) {
				try {
					JSONObject jobj = new JSONObject(json);
					// Any response carrying an "error" key counts as failure, and the whole
					// response JSON, not just the message, is passed to onFailed or onSuccess.
					if (jobj.has("error")) {
						callback.onFailed(jobj.toString());
					} else {
						callback.onSuccess(jobj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					// An unparsable body is reported as a built JSON with state -1001 and error
					// json_error, so failures always carry an "error" key.
					JSONObject errorJobj = new JSONObject();
					try {
						errorJobj.put("state", "-1001");
						errorJobj.put("error", "json_error");
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					callback.onFailed(errorJobj.toString());
				}
				
			}
		});
	}

	//登陆接口
	public static void sjLogin(String userName, String userPwd, final boolean isRemember, final HYGameCommonResult callback) {
		String clientId = HYGameImp.instance().getAppKey();
		String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		// Unlike register, the password is signed and sent exactly as given, with no hashing here.
		String sign = HYGameMD5.upperCaseMd5(privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei + "password" + userPwd + "username" + userName);

		HYGameWebApi.getInstance().nordevikLogin(userName, userPwd, imei, channel, clientId, HYGameConstants.HYGameSDK_VERSION, sign,
		new HYGameWebResult() {	

			@Override
			public void result(String msg) {
				try {
					JSONObject jobj = new JSONObject(msg);
					if(jobj.has("error")){
						// On failure only the error message string is passed on, unlike register,
						// which passes the whole JSON.
						callback.onFailed(jobj.getString("error"));
					} else{
						try {
							// Second step: the one-time code from the credentials response is
							// exchanged for a token, again using the app key. A missing code field
							// throws and ends in the json_error report below.
							HYGameWebApi.getInstance().nordevikLoginToken(HYGameImp.instance().getAppKey(), jobj.getString("code"),
							new HYGameWebResult() {
								
								@Override
								public void result(String result) {
									try {
										JSONObject tokenObj = new JSONObject(result);
										Log.d("kxd", "accessToken error = " + tokenObj.has("error"));
										if(!tokenObj.has("error")){
											// Only the token's length is logged, not its value.
											Log.d("kxd", "accessToken 1 length = " + tokenObj.getString("access_token").length());
											try {
												// Third step: the access token fetches the user's
												// own profile.
												HYGameWebApi.getInstance().nordevikUserMe(tokenObj.getString("access_token"),
												new HYGameWebResult() {
													
													@Override
													public void result(String res) {
														try {
															JSONObject userObj = new JSONObject( res);
															if (!userObj.has("error")) {
																// id and name are required, since getString throws
																// when they are absent and that path reports
																// json_error. isbindphone and isidentity use
																// optString, so they become empty strings when
																// absent.
																JSONObject obj = new JSONObject();
																obj.put("userid", userObj.getString("id"));
																obj.put("accesstoken", tokenObj.getString("access_token"));
																obj.put("username", userObj.getString("name"));
																obj.put("isbindphone", userObj.optString("isbindphone"));
																obj.put("isidentity", userObj.optString("isidentity"));
																callback.onSuccess(obj.toString());
															}else {
																callback.onFailed(userObj.getString("error"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
															callback.onFailed("json_error");
														}
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
												Log.d("aa", e.getMessage());
											}
										}else{
											callback.onFailed(tokenObj.getString("error"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.onFailed("json_error");
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("aa", e.getMessage());
							// Any exception while starting the token request, including a missing
							// code field, is reported as json_error.
							callback.onFailed("json_error");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed("json_error");
				}
			}
		});
	}

	//手机号码+密码登陆
	public static void loginByPhoneAndPwd(final Activity activity, String phone, String pwd, final HYGameCommonResult callback){
		String clientId = HYGameImp.instance().getAppKey();
		String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		// The sign has the same layout as in sjLogin, but with phone instead of username, so the
		// order is channel, client_id, imei, password, phone.
		String sign = HYGameMD5.upperCaseMd5(privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei + "password" + pwd + "phone" + phone);

		// The request sends the package name and sign rather than imei, channel or client id.
		HYGameWebApi.getInstance().nordevikLoginByPhoneAndPwd(phone, pwd, activity.getPackageName(), sign, new HYGameWebResult() {
			
			@Override
			public void result(String res) {
				Log.e("kxd", "phoneLogin res received");
				try {
					JSONObject jobj = new JSONObject(res);
					if (jobj.has("error")) {
						callback.onFailed(jobj.getString("error"));
						
					} else {
						try {
							// From here the flow matches sjLogin: code to token, then token to
							// profile.
							HYGameWebApi.getInstance().nordevikLoginToken(HYGameImp.instance().getAppKey(), jobj.getString("code"),
							new HYGameWebResult() {
								
								@Override
								public void result(String msg) {
									try {
										JSONObject tokenObj = new JSONObject(msg);
										Log.d("kxd", "phoneLogin accessToken error = " + tokenObj.has("error"));
										if (!tokenObj.has("error")) {
											Log.d("kxd", "phoneLogin accessToken 1 length = " + tokenObj.getString("access_token").length());
											try {
												HYGameWebApi.getInstance().nordevikUserMe(tokenObj.getString("access_token"), 
												new HYGameWebResult() {
													
													@Override
													public void result(String body) {
														try {
															Log.d("kxd", "phoneLogin res2 = " + body);
															JSONObject userObj = new JSONObject(body);
															if (!userObj.has("error")) {
																JSONObject obj = new JSONObject();
																obj.put("userid", userObj.getString("id"));
																obj.put("accesstoken", tokenObj.getString("access_token"));
																obj.put("username", userObj.getString("name"));
																obj.put("isbindphone", userObj.optString("isbindphone"));
																obj.put("isidentity", userObj.optString("isidentity"));
																callback.onSuccess(obj.toString());
															}else {
																callback.onFailed(userObj.getString("error"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
															callback.onFailed("json_error");
														}
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
												Log.d("aa", e.getMessage());
											}
										} else {
											callback.onFailed(tokenObj.getString("error"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.onFailed("json_error");
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("aa", e.getMessage());
							callback.onFailed("json_error");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed("json_error");
				}
			}
		});
		
	}

	//手机号码+验证码登陆
	public static void loginByPhoneAndCode(final Activity activity,String phone,String code,final HYGameCommonResult callback){
		
		String clientId = HYGameImp.instance().getAppKey();
		String imei = HYGameImp.instance().getImei();
		String privateKey = HYGameImp.instance().getAppPrivateKey();
		String channel = HYGameImp.instance().getAppChannel();
		// The verification code is signed under the name token, so the order is channel,
		// client_id, imei, phone, token.
		String sign = HYGameMD5.upperCaseMd5(  privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei + "phone" + phone + "token" + code);

		HYGameWebApi.getInstance().nordevikPhoneLoginByCode(phone, code, activity.getPackageName(), sign,new HYGameWebResult() {
			
			@Override
			public void result(String res) {
				Log.e("kxd", "phoneLogin res received");
				try {
					JSONObject jobj = new JSONObject(res);
					if (jobj.has("error")) {
						callback.onFailed(jobj.getString("error"));
					} else {
						try {
							HYGameWebApi.getInstance().nordevikLoginToken(HYGameImp.instance().getAppKey(), jobj.getString("code"),
							new HYGameWebResult() {
								
								@Override
								public void result(String msg) {
									try {
										JSONObject tokenObj = new JSONObject(msg);
										Log.d("kxd", "phoneLogin accessToken error = " + tokenObj.has("error"));
										if(!tokenObj.has("error")){
											Log.d("kxd", "phoneLogin accessToken 1 length = " + tokenObj.getString("access_token").length());
											try {
												HYGameWebApi.getInstance().nordevikUserMe(tokenObj.getString("access_token"), 
												new HYGameWebResult() {
													
													@Override
													public void result(String body) {
														try {
															Log.d("kxd", "phoneLogin res2 = " + body);
															JSONObject userObj = new JSONObject(body);
															if (!userObj.has("error")) {
																JSONObject obj = new JSONObject();
																obj.put("userid", userObj.getString("id"));
																obj.put("accesstoken", tokenObj.getString("access_token"));
																obj.put("username", userObj.getString("name"));
																obj.put("isbindphone", userObj.optString("isbindphone"));
																obj.put("isidentity", userObj.optString("isidentity"));
																// jobj is the first response. Its password field is
																// copied into the payload as pwd, so a code-based
																// login ends with a password. If that field is
																// absent, getString throws and the success turns
																// into json_error.
																obj.put("pwd", jobj.getString("password"));//通过码登陆的用户需要保存密码
																callback.onSuccess(obj.toString());
															} else {
																callback.onFailed(userObj.getString("error"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
															callback.onFailed("json_error");
														}
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
												Log.d("aa", e.getMessage());
											}
										}
										else {
											callback.onFailed(tokenObj.getString("error"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										callback.onFailed("json_error");
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("aa", e.getMessage());
							callback.onFailed("json_error");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed("json_error");
				}
			}
		});
	}

	//保存账号截图
	public static void saveAccountPic(Activity activity, String userName, String userPwd, String rid){
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		// The bitmap is sized to the whole display, not to the view, so a view smaller than the
		// screen leaves the remaining ARGB_8888 pixels transparent.
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		// The name joins the user name and a timestamp to the second, so two saves for the same
		// user within one second share a name, and the later write replaces the earlier file.
		String fileName = "sjhy_" + userName + "_" + dateFormat.format(date) + ".png";
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String path = dir + "/" +fileName;
		// rid is looked up by name at run time. An unknown name gives id 0, findViewById then
		// returns null, and the draw below throws NullPointerException.
		int layoutId = activity.getResources().getIdentifier(rid, "id", activity.getPackageName());
		View view = activity.findViewById(layoutId);

		//把游戏账号界面绘制到bitmap中
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		//将bitmap转化为二进制字节流并写入指定文件中
		File file = new File(path);
		FileOutputStream fous = null;
		try {
			// If the file cannot be opened, the method returns here, before the toast, gallery
			// insert and scan broadcast.
			fous = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ;
		}
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fous);
		try {
			fous.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Toast.makeText(activity, userName + "成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!\n为了您的帐号安全，请前往个人中心绑定手机和邮箱！", Toast.LENGTH_LONG).show();
		try {
			// insertImage copies the file into the media store as its own entry, and the broadcast
			// below separately asks the media scanner to index the original file.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(),
			fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.fromFile(file);
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	//dp to px
	public static int Dp2Px(Context context, float dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 gives 7.5
		// + 0.5 = 8.0, so 8.
		return (int)(dp * scale + 0.5f);
	}

	//px to dp
	public static int Px2Dp(Context context, float px){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 8px at density 1.5 gives 5.33 + 0.5 = 5.83, cast to 5.
		return (int)(px / scale + 0.5f);
	}

	//format timestamp to date string
	@SuppressLint("SimpleDateFormat")
	public static String timeStampToDate(long time,String format){
		// A null or empty format falls back to a full date-time pattern to the second.
		if(format == null || format.isEmpty()) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		// A new formatter on each call uses the default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	//判断文件是否存在
	public static boolean checkFileExist(String path,String name){
		String saveDir = path;
		// An empty path falls back to the sjsdk folder on external storage. A non-empty path is
		// joined to the name as is, so it must end with a separator, and a null path throws.
		if(path.equals("")){
			saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/";
		}

		String filePath = saveDir + name;
		File file = new File(filePath);
		if(!file.exists()){
			return false;
		} else{
			return true;
		}
	}

	//新建文件
	public static void createFile(String directory,String fileName){
		String saveDir = directory;
		if(directory.equals("")){
			saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/";
		}

		String filePath = saveDir + fileName;
		File file = new File(filePath);
		// createNewFile does not make missing parent folders. If the folder is absent, the
		// IOException is printed and no file is created.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//检查用户是否在本地登录过
	public static boolean checkUserLoginOnThisDevice(String userName){
			// A marker file named after the user in the sjsdk folder records a login on this
			// device. When it is missing, the database is checked for a normal or tourist record,
			// and if one is found the marker is created so later checks hit the file first.
			if(!checkFileExist("", userName)){
				if(UserDBManager.getInstance().searchNormalUserInfoByUserName(userName) != null ||
						UserDBManager.getInstance().searchTouristUserInfoByUserName(userName) != null){
					createFile("", userName);
					return true;
				}
			}else{
				return true;
			}
		return false;
	}

	//Toast提示
	public static void showToastMsg(final Activity activity, final int msgId) {
		// runOnUiThread lets callers on any thread show a toast, and it runs at once when already
		// on the UI thread. msgId is a string resource id.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showToastMsg(final Activity activity, final String msg, final int duration) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// duration is passed to Toast as given, such as Toast.LENGTH_SHORT or
				// Toast.LENGTH_LONG.
				Toast.makeText(activity, msg, duration).show();
			}
		});
	}

}
