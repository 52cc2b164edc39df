package com.sdk.aiqu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sdk.aiqu.data.AccountStore;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.ui.NormalLoginActivity;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.OutTimeManager;
import com.sdk.aiqu.util.ThreadPoolManager;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏调用 SDK 的入口：登录、退出、角色信息
 */
public class WancmsSDKManager {
	private static WancmsSDKManager instance;
	private final Context context;

	/** 渠道、游戏和应用的编号取自应用的 meta-data：WANCMS_AGENT、WANCMS_GAMEID、WANCMS_APPID */
	private WancmsSDKManager(Activity activity) {
		context = activity.getApplicationContext();
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null) {
				WancmsSDKAppService.agentid = meta.getString("WANCMS_AGENT");
				WancmsSDKAppService.gameid = meta.getString("WANCMS_GAMEID");
				WancmsSDKAppService.appid = meta.getString("WANCMS_APPID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static synchronized WancmsSDKManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new WancmsSDKManager(activity);
			instance.outTimeManager = new OutTimeManager(activity);
		}
		return instance;
	}

	/** 打开登录界面，结果交给 listener */
	public void showLogin(Activity activity, OnLoginListener listener) {
		NormalLoginActivity.onLoginListener = listener;
		activity.startActivity(new Intent(activity, NormalLoginActivity.class));
	}

	/** 结束登录；记录过登录时间的（未成年或未知年龄）也记下退出时间 */
	public void loginOut() {
		if (!WancmsSDKAppService.isLogin) {
			return;
		}
		WancmsSDKAppService.isLogin = false;
		String age = WancmsSDKAppService.userinfo.age;
		if (!TextUtils.isEmpty(age) && Integer.valueOf(age) < 18) {
			AccountStore.getInstance(context).recordTimeStamp(WancmsSDKAppService.userinfo.username,
					System.currentTimeMillis() / 1000, "0", "0");
		}
	}

	/** 把游戏角色的信息交给服务器 */
	public void setRoleDate(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
			String serverName, JSONObject extension) {
		final JSONObject json = new JSONObject();
		try {
			json.put("cpsname", WancmsSDKAppService.agentid);
			json.put("gameid", WancmsSDKAppService.gameid);
			json.put("username", WancmsSDKAppService.userinfo.username);
			json.put("trumpetusername", WancmsSDKAppService.userinfo.trumpetusername);
			json.put("roleid", roleId);
			json.put("rolename", roleName);
			json.put("rolelevel", roleLevel);
			json.put("serverid", serverId);
			json.put("servername", serverName);
			json.put("extension", extension);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				GetDataImpl.getInstance(context).setRoleData(json.toString());
			}
		});
	}

	/* ---------- 悬浮球与防沉迷 ---------- */

	/** 防沉迷：getInstance 时开始 */
	private OutTimeManager outTimeManager;
}
