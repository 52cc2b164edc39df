/*
 * Holds the SDK's runtime state. impInit records the host activity and callback, reads the app id,
 * key, secret and channel from manifest meta-data, and fires requests whose replies set the
 * feature flags the getters expose. Login, payment and real-name requests become intents that open
 * ContainerActivity with a FUNCTION_CODE; logout, role and install events go to the web API as
 * signed or JSON payloads. impInit must run before any method that touches activity or the
 * manifest values. isSwitchUserClick and bFromAutoLogin carry state from one login attempt into
 * the next login and the next real-name prompt.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.HYGameWxLoginCallBack;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameImp{

	/**
	 * Set by the constructor, so instance() returns the most recently built object, or null before
	 * any is built.
	 */
	private static HYGameImp imp = null;

	private Activity activity = null;
	private HYGameCallBack cb = null;
	private HYGameSmrzResult smrzCb = null;
	private HYGameWxLoginCallBack wxCb = null;

	private String ggod_appid = null;
	private String ggod_appkey = null;
	private String ggod_secret = null;
	private String ggod_channel = null;
	private String imei = null;

	/**
	 * Defaults used until the init replies arrive; a getter called earlier returns these values.
	 */
	private boolean isOpenUserAgent = true;
	private boolean isOpenFangChengMi = false;
	private boolean isOpenShiMingRenZheng = false; //是否开放实名认证
	private String messageShiMingRenZheng = "";
	private boolean isShowRzxx = false;
	private boolean isOpenDeviceVerification = true; //是否开放设备验证
	private int loginType = 2; //登录类型
	private boolean isSwitchUserClick = false; //是否点击了切换按钮
	
	/**
	 * When false, a real-name prompt delayed after auto-login is skipped once. impLogin resets it
	 * to true on every call.
	 */
	private boolean bShowSmrzAfterAutoLogin = true;
	private boolean bFromAutoLogin = false;

	private SharedPreferences sj_sharePreferences = null;

	private HYGameFloatDialog floatWindow = null;

	public HYGameImp() {
		imp = this;
	}
	public static HYGameImp instance() {
		return imp;
	}

	public HYGameCallBack getHYGameCb() {
		return cb;
	}

	public HYGameSmrzResult getHYGameSmrzCb() {
		return smrzCb;
	}

	public HYGameWxLoginCallBack getHYGameWxLoginCb() {
		return wxCb;
	}

	public void setHYGameWxLoginCb(HYGameWxLoginCallBack cb) {
		wxCb = cb;
	}

	public boolean getHYGameSDKAutoLoginFlag() {
		return bShowSmrzAfterAutoLogin;
	}

	public void setHYGameSDKAutoLoginFlag(boolean bShowSmrzAfterAutoLogin) {
		this.bShowSmrzAfterAutoLogin = bShowSmrzAfterAutoLogin;
	}

	public void setHYGameSDKFromAutoLoginFlag(boolean bFromAutoLogin) {
		this.bFromAutoLogin = bFromAutoLogin;
	}
	/**
	 * SDK初始化
	 * @param activity
	 * @param cb
	 */
	public void impInit(final Activity activity, final HYGameCallBack cb) {
		// Kept for all later intents, UI posts and device lookups, so every other method depends
		// on impInit having run first.
		this.activity = activity;
		this.cb = cb;

		//1、获取AndroidManifest.xml中的Appid、Appkey、Secret和渠道
		String pkName = this.activity.getPackageName();
		try {
			// Only NameNotFoundException is caught; if it occurs, all four values stay null and
			// later payloads and signatures carry null.
			ApplicationInfo appInfo = this.activity.getPackageManager().getApplicationInfo(pkName, PackageManager.GET_META_DATA);
			ggod_appid = appInfo.metaData.getString("GGOD_APPID");
			ggod_appkey = appInfo.metaData.getString("GGOD_APPKEY");
			ggod_secret = appInfo.metaData.getString("GGOD_APPSECRET");
			ggod_channel = appInfo.metaData.getString("GGOD_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		//2、初始化历史账号用户数据库
		UserDBManager.getInstance().init(activity);
		//2.1 检查设备是否需要验证
		HYGameWebApi.getInstance().nordevikCheckDeviceVerificationOpen(new HYGameWebResult() {
			@Override
			public void result(String res) {
				// Any reply other than "devicelogin" equal to "1" turns verification off. optInt
				// gives 0 when login_type is absent. A reply that is not JSON restores the
				// defaults of on and type 2.
				try {
					JSONObject object = new JSONObject(res);
					if (object.optString("devicelogin").equals("1")) {
						isOpenDeviceVerification = true;
					} else {
						isOpenDeviceVerification = false;
					}
					loginType = object.optInt("login_type");
				} catch (JSONException e) {
					e.printStackTrace();
					isOpenDeviceVerification = true;
					loginType = 2;
				}
			}
		});
		//2.4检测是否开启用户协议开关
		HYGameWebApi.getInstance().nordevikUserAgent(ggod_appid, new HYGameWebResult() {
			@Override
			public void result(String res) {
				// This reply alone drives cb.onInitSuccess, which fires after parsing whether or
				// not the JSON was valid. The device and anti-addiction replies may still be
				// pending at that point.
				try {
					JSONObject object = new JSONObject(res);
					//check agreement
					if (object.optString("show_terms").equals("1")) {
						isOpenUserAgent = true;
					} else {
						isOpenUserAgent = false;
					}
					//check show real name
					if (object.optString("show_real").equals("1")) {
						isShowRzxx = true;
					} else {
						isShowRzxx = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isOpenUserAgent = true; //默认开启
				}
				Log.d("kxd", "cb.onInitSuccess(null);----------------");
				cb.onInitSuccess(null); //初始化成功
			}
		});
		//2.5检测聚合防沉迷
		String packageID = HYGameXmlTools.readXmlMsg(activity,"juhe_config.xml","JuHe_Package_Id");
		// Without a package id in juhe_config.xml the server is asked about package "0".
		if (packageID == null) {
			packageID = "0";
		}

		// Built from JH_SERVER_URL_USE as it stands now, so the host chosen by initHttpsUrl is
		// used only if that check has already finished.
		String url = HYGameConstants.JH_SERVER_URL_USE+"Api/Data/anti_addiction/package_id/"+packageID;
		HYGameWebApi.getInstance().jhAntiFlag(url, null, new HYGameWebResult() {
			@Override
			public void result(String res) {
				Log.d("kxd", "getAntiFlag res = " + res.toString());
				try {
					JSONObject object = new JSONObject(res);
					// getBoolean throws when a key is missing. If "data" is present but "data2" is
					// not, only the anti-addiction flag changes. msg2 is optional and the message
					// stays empty without it.
					isOpenFangChengMi = object.getBoolean("data");

					isOpenShiMingRenZheng = object.getBoolean("data2");
					if(object.has("msg2")) {
						messageShiMingRenZheng = object.getString("msg2");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		//当前版本sdk是第一次使用,上传新安装记录and log
		sj_sharePreferences = activity.getSharedPreferences("SJ_SETTINGS", Context.MODE_PRIVATE);
		Log.e("kxd", "sj_sharePreferences, FIRST_IN : "+sj_sharePreferences.getBoolean("FIRST_IN", true));
		// FIRST_IN defaults to true, so a fresh install or cleared preferences uploads the install
		// record.
		if (sj_sharePreferences.getBoolean("FIRST_IN", true)) {
			new Thread(new Runnable() {
				public void run() {
					uploadInstall();
					// Cleared after the upload call returns, without looking at the server reply,
					// so the record is sent at most once per successful clear.
					sj_sharePreferences.edit().putBoolean("FIRST_IN", false).commit();
				}
			}).start();
		}
	}

	public void impLogin() {
		// Three cases. With saved accounts and no switch click, the auto-login flow opens. After a
		// switch click, the login screen opens and the click flag resets. With no accounts, the
		// login screen opens.
		bShowSmrzAfterAutoLogin = true;
		//1、校验数据库中是否有账号记录
		if (!UserDBManager.getInstance().checkTableIsEmpty()) {
			//判断是否点击过切换账号，没有点击过则自动登录，点击过则展示登录界面
			if (!isSwitchUserClick) {
				// Marks this login as automatic so showShiMingRenZhengView delays its prompt.
				bFromAutoLogin = true;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				//自动登录
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_AUTO_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			}else{
				bFromAutoLogin = false;
				bShowSmrzAfterAutoLogin = true;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				//点击切换按钮后直接调到登录界面
				bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);

				// Reset so only the next login after a logout skips auto-login.
				isSwitchUserClick = false;
			}
		} else {
			bFromAutoLogin = false;
			bShowSmrzAfterAutoLogin = true;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			//没有历史账号，进入登录界面
			bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_LOGIN);
			intent.putExtras(bundle);
			intent.setClass(activity, ContainerActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
	}

	public void impLogout(final String username) {
		String appkey = HYGameImp.instance().getAppKey();
		String appPrivateKey = HYGameImp.instance().getAppPrivateKey();
		// The signature input is the private key followed by "client_id" + appkey + "username" +
		// username. The server expects the same order, so the order must not change.
		String param = appPrivateKey+"client_id"+appkey+"username"+username;
		String signature = HYGameMD5.upperCaseMd5(param);

		HYGameWebApi.getInstance().nordevikLogout(username, appkey, HYGameConstants.HYGameSDK_VERSION, signature, new HYGameWebResult() {
			@Override
			public void result(String res) {
				try {
					JSONObject object = new JSONObject(res);
					// Success is taken to mean the reply has no "error" key.
					if (!object.has("error")) {
						//退出登录
						HYGameImp.instance().getHYGameCb().onLogoutSuccess();
						// Makes the next impLogin show the login screen instead of auto-logging
						// into the account just logged out.
						HYGameImp.instance().setSwitchUserClick(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void impShowUserCenter(final String token) {
		// Asks the aggregation server where to place the floating user-center window.
		String packageID = HYGameXmlTools.readXmlMsg(activity,"juhe_config.xml","JuHe_Package_Id");
		if (packageID == null) {
			packageID = "0";
		}

		String url = HYGameConstants.JH_SERVER_URL_USE+"api/security/uc_position?package_id="+packageID;
		HYGameWebApi.getInstance().jhFloatViewPosition(url, null, new HYGameWebResult() {
			@Override
			public void result(String res) {
				Log.d("kxd", "jhFloatViewPosition res = " + res);
				try {
					JSONObject object = new JSONObject(res);
					// On success the x value is parsed as an int and the y value as a float from
					// the data object. Any other reply uses 1 and 1f.
					if (object.optBoolean("success")) {
						// 显示浮窗
						final int x_type = Integer.parseInt(object.optJSONObject("data").optString("default_uc_position"));
						final float y_type = Float.parseFloat(object.optJSONObject("data").optString("default_uc_y"));

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is built once and keeps its first position. Later
								// calls only refresh the token and show it if it is hidden.
								if (floatWindow == null) {
									floatWindow = new HYGameFloatDialog(activity, x_type, y_type);
								}
								floatWindow.setAccessToken(token);
								if (!floatWindow.isShowing())
									floatWindow.show();
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (floatWindow == null) {
									floatWindow = new HYGameFloatDialog(activity, 1, 1f);
								}
								floatWindow.setAccessToken(token);
								if (!floatWindow.isShowing())
									floatWindow.show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void impHideUserCenter() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (floatWindow != null) {
					if (floatWindow.isShowing())
						floatWindow.dismiss();
					// Nulled so the next impShowUserCenter builds a new dialog with the position
					// it fetches then.
					floatWindow = null;
				}
			}
		});
	}

	public void impPay(String order_id, String product_name, String product_id, String product_price, String user_id, String accessToken, String product_extends,
					   String serverId, String roleId, String roleLevel) {

		// Every argument travels to the container activity under its HYGame_* key, with
		// FUNC_CODE_WEB_PAY choosing the payment flow.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_WEB_PAY);
		bundle.putString(HYGameConstants.HYGame_Product_Name, product_name);
		bundle.putString(HYGameConstants.HYGame_Product_Id, product_id);
		bundle.putString(HYGameConstants.HYGame_Product_Price, product_price);
		bundle.putString(HYGameConstants.HYGame_User_Id, user_id);
		bundle.putString(HYGameConstants.HYGame_AccessToken, accessToken);
		bundle.putString(HYGameConstants.HYGame_Product_Extends, product_extends);
		bundle.putString(HYGameConstants.HYGame_Server_Id, serverId);
		bundle.putString(HYGameConstants.HYGame_Role_Id, roleId);
		bundle.putString(HYGameConstants.HYGame_Role_Level, roleLevel);
		bundle.putString(HYGameConstants.HYGame_Order_Id, order_id);

		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * 创建角色log
	 */
	public void createRole(String userid, String roleid, String roleLevel, String gateway) {
		try {
			JSONObject object = new JSONObject();
			object.put("app_id", getAppId());
			object.put("imei", getImei());
			object.put("channel", getAppChannel());
			object.put("user_id", userid);
			object.put("gateway", gateway);
			// Timestamp in whole seconds: 12345678 ms becomes 12345.
			object.put("timestamp", System.currentTimeMillis()/1000);

			HYGameWebApi.getInstance().nordevikCreateRole(object, new HYGameWebResult() {
				@Override
				public void result(String res) {
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 角色登录log
	 */
	public void roleLogin(String userid, String roleid, String roleLevel, String gateway) {
		try {
			JSONObject object = new JSONObject();
			object.put("app_id", getAppId());
			object.put("imei", getImei());
			object.put("channel", getAppChannel());
			object.put("user_id", userid);
			object.put("gateway", gateway);
			object.put("timestamp", System.currentTimeMillis()/1000);

			// Same payload as createRole, sent to the role-login endpoint; the reply is ignored.
			HYGameWebApi.getInstance().nordevikRoleLogin(object, new HYGameWebResult() {
				@Override
				public void result(String res) {
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 升级上报log
	 */
	public void roleLevelUp(String userid, String roleid, String rolename, String roleLevel, String gateway, String serverid) {
		// Extends the role payload with level, role id, role name, the serverid argument under
		// server_name, and the package name as gamename.
		try {
			JSONObject object = new JSONObject();
			object.put("app_id", getAppId());
			object.put("imei", getImei());
			object.put("channel", getAppChannel());
			object.put("user_id", userid);
			object.put("gateway", gateway);
			object.put("timestamp", System.currentTimeMillis()/1000);
			object.put("level", roleLevel);
			object.put("role_id", roleid);
			object.put("role_name", rolename);
			object.put("server_name", serverid);
			object.put("gamename", activity.getPackageName());

			HYGameWebApi.getInstance().nordevikRoleLevelUp(object, new HYGameWebResult() {
				@Override
				public void result(String res) {
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void destory(Context mContext) {
		// Drops the reference without dismissing the dialog.
		floatWindow = null;
	}

	public void onPause(Activity activity) {
		// Forwards lifecycle events to the web API singleton.
		HYGameWebApi.getInstance().onPause();
	}

	public void onResume(Activity activity) {
		HYGameWebApi.getInstance().onResume();
	}

	/**
	 * 显示实名认证界面
	 */
	public void showShiMingRenZhengView(Context mContext, final int flag, final String accesstoken, final HYGameSmrzResult cb) {
		// Stored for the container screen to fetch through getHYGameSmrzCb. The intents use the
		// stored activity, not mContext, and request code 1.
		smrzCb = cb;

		// A manual login opens the prompt at once. After auto-login, a background thread waits
		// 3000 ms first.
		if(!bFromAutoLogin){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_SMRZ);
			bundle.putString(HYGameConstants.HYGame_AccessToken, accesstoken);
			bundle.putInt(HYGameConstants.HYGame_Identify_Flag, flag);
			intent.putExtras(bundle);
			intent.setClass(activity, ContainerActivity.class);
			activity.startActivityForResult(intent, 1);
			activity.overridePendingTransition(0, 0);
		}else {
			//延迟弹出
			new Thread(new Runnable(){
				public void run() {
					try {
						Thread.currentThread();
						Thread.sleep(3000); //直接用多线程延时
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// If setHYGameSDKAutoLoginFlag(false) ran during the wait, the prompt is
					// skipped and the flag is set back to true, so only one prompt is suppressed.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//在主线程中进行
							if(bShowSmrzAfterAutoLogin){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_SMRZ);
								bundle.putString(HYGameConstants.HYGame_AccessToken, accesstoken);
								bundle.putInt(HYGameConstants.HYGame_Identify_Flag, flag);
								intent.putExtras(bundle);
								intent.setClass(activity, ContainerActivity.class);
								activity.startActivityForResult(intent, 1);
								activity.overridePendingTransition(0, 0);

							}else{
								bShowSmrzAfterAutoLogin = true;
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 获取IMEI，取不到时依次使用MAC地址和android_id
	 * @return
	 */
	public String getImei() {
		// The result is cached, and null, empty and the text "null" all count as missing. The
		// lookup tries the telephony device id, then the Wi-Fi MAC, then android_id.
		if(imei == null || imei.equals("") || imei.equals("null")) {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imei = tm.getDeviceId();
			} catch (SecurityException e) {
				// Android 10 and later refuse the device id to ordinary apps; the MAC address or
				// android_id below stands in for it.
			}

			if(imei == null || imei.equals("") || imei.equals("null")) {
				WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				imei = info.getMacAddress();

				// This fixed MAC is what newer Android versions return in place of the real
				// address, so android_id is used instead, as it is when there is no address.
				if(imei == null || imei.equals("02:00:00:00:00:00")) {
					imei = Settings.System.getString(activity.getContentResolver(), "android_id");
				}
			}
		}
		return imei;
	}

	/**
	 * 从AndroidManifest上读取appid并返回
	 */
	public String getAppId() {
		return ggod_appid;
	}

	/**
	 * 从AndroidManifest上读取appkey并返回
	 */
	public String getAppKey() {
		return ggod_appkey;
	}

	public String getAppPrivateKey() {
		// Key is the lowercase MD5 of appkey, '#', secret. Null fields enter as the text "null".
		String key = ggod_appkey +'#'+ ggod_secret;
		return HYGameMD5.lowerCaseMd5(key);
	}

	public String getAppSecret() {
		return ggod_secret;
	}

	public String getAppChannel() {
		return ggod_channel;
	}

	/**
	 * 获取设备的型号 如HUAWEI+荣耀play
	 * @return
	 */
	public String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取os版本 如6.0
	 * @return
	 */
	public String getOS() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取游戏的名称
	 * @param context
	 * @return
	 */
	public String getAppName(Context context) {
		// Reads the label from the application info of the context's package.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * 获取防沉迷是否开启
	 */
	public boolean getFangChengMiFlag() {
		return isOpenFangChengMi;
	}

	/**
	 * 获取实名认证是否开启
	 */
	public boolean getShiMingRenZhengFlag() {
		return isOpenShiMingRenZheng;
	}

	/**
	 * 获取用户协议是否开启
	 */
	public boolean getUserAgentFlag() {
		return isOpenUserAgent;
	}

	/**
	 * 获取实名认证信息
	 */
	public String getShiMingRenZhengMessage() {
		return messageShiMingRenZheng;
	}

	public boolean getDeviceVerificationFlag() {
		return isOpenDeviceVerification;
	}

	/**
	 * 2 until the device-verification reply arrives, or if that reply is not JSON.
	 */
	public int getLoginType(){return loginType;}

	/**
	 * 上报新安装记录log
	 */
	private void uploadInstall() {
		try {
			JSONObject object = new JSONObject();
			object.put("app_id", getAppId());
			object.put("imei", getImei());
			object.put("channel", getAppChannel());
			object.put("model", Build.MODEL);
			object.put("os", Build.VERSION.RELEASE);
			// Sent empty on this platform; platform is fixed as "android".
			object.put("idfa", "");
			object.put("platform", "android");
			object.put("gamename", activity.getPackageName());

			HYGameWebApi.getInstance().nordevikInstall(object, new HYGameWebResult() {
				@Override
				public void result(String res) {
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set true by a successful logout and read and cleared by impLogin.
	 */
	public boolean isSwitchUserClick() {
		return isSwitchUserClick;
	}

	public void setSwitchUserClick(boolean switchUserClick) {
		isSwitchUserClick = switchUserClick;
	}

	public boolean isShowRzxx() {
		return isShowRzxx;
	}

	/**
	 * 获取sdk当前版本号
	 * @return
	 */
	public String getSDKVersion() {
		return HYGameConstants.HYGameSDK_VERSION;
	}

}
