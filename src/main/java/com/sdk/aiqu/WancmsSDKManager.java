/*
 * Singleton behind the game's calls into this SDK. The constructor copies the agent, game and app
 * ids from manifest meta-data into WancmsSDKAppService's static fields. Every getInstance call
 * also replaces the anti-addiction OutTimeManager once the screen it was built for is gone. Login
 * and pay open their own activities and hand the game's listener over through static fields. The
 * floating ball is a window overlay whose view is static and which is only shown while
 * WancmsSDKAppService.isLogin is true.
 */
package com.sdk.aiqu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sdk.aiqu.data.AccountStore;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.domain.OnPaymentListener;
import com.sdk.aiqu.floatwindow.FloatView;
import com.sdk.aiqu.ui.ChargeActivity;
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
	/**
	 * Built by the first getInstance call; the Activity given to later calls is used only for a
	 * new OutTimeManager.
	 */
	private static WancmsSDKManager instance;
	private final Context context;

	/** 渠道、游戏和应用的编号取自应用的 meta-data：WANCMS_AGENT、WANCMS_GAMEID、WANCMS_APPID */
	private WancmsSDKManager(Activity activity) {
		// The application context is kept, so the singleton does not hold on to the first
		// activity.
		context = activity.getApplicationContext();
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Without meta-data, the three ids keep whatever values WancmsSDKAppService already
			// held.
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
		}
		// Also covers the first call, where outTimeManager is still null.
		if (instance.outTimeManager == null || instance.outTimeManager.isScreenDestroyed()) {
			instance.outTimeManager = new OutTimeManager(activity);
		}
		return instance;
	}

	/** 打开登录界面，结果交给 listener */
	public void showLogin(Activity activity, OnLoginListener listener) {
		// An intent cannot carry a listener, so it is passed through a static field; a second
		// showLogin replaces the first listener.
		NormalLoginActivity.onLoginListener = listener;
		activity.startActivity(new Intent(activity, NormalLoginActivity.class));
	}

	/** 打开游戏内支付界面：按游戏的订单号 orderId 支付 money 元，结果交给 listener */
	public void showPay(Activity activity, String roleId, String money, String serverId, String productName,
			String productDesc, String orderId, OnPaymentListener listener) {
		// The listener goes through a static field, while the order details travel as intent
		// extras.
		ChargeActivity.paymentListener = listener;
		Intent intent = new Intent(activity, ChargeActivity.class);
		intent.putExtra("roleid", roleId);
		intent.putExtra("money", money);
		intent.putExtra("serverid", serverId);
		intent.putExtra("productname", productName);
		intent.putExtra("productdesc", productDesc);
		intent.putExtra("orderid", orderId);
		activity.startActivity(intent);
	}

	/** 结束登录；记录过登录时间的（未成年或未知年龄）也记下退出时间 */
	public void loginOut() {
		// A second loginOut, or one without a login, returns here and records nothing.
		if (!WancmsSDKAppService.isLogin) {
			return;
		}
		WancmsSDKAppService.isLogin = false;
		String age = WancmsSDKAppService.userinfo.age;
		// Only a non-empty age below 18 records the logout time: "17" records it, while "18" or an
		// empty age does not. The time is stored in seconds.
		if (!TextUtils.isEmpty(age) && Integer.valueOf(age) < 18) {
			AccountStore.getInstance(context).recordTimeStamp(WancmsSDKAppService.userinfo.username,
					System.currentTimeMillis() / 1000, "0", "0");
		}
	}

	/** 把游戏角色的信息交给服务器 */
	public void setRoleDate(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
			String serverName, JSONObject extension) {
		// Final so the background task can read it after this method returns.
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
		// The upload runs on the pool's thread, so this method returns before the server is
		// reached.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				GetDataImpl.getInstance(context).setRoleData(json.toString());
			}
		});
	}

	/* ---------- 悬浮球与防沉迷 ---------- */

	/** 登录后 popFloatView 建立的悬浮球；玩家在会员中心关掉后为 null，到下次登录 */
	public static FloatView floatView;
	/**
	 * Kept so showFloatWindow can add the view back with the same position and flags.
	 */
	private WindowManager.LayoutParams floatParams;
	/** 防沉迷：getInstance 时开始；它所在的界面关闭后，下次 getInstance 用新界面重新开始 */
	private OutTimeManager outTimeManager;

	/** 登录成功后显示悬浮球，在屏幕左边；已有的换成新的 */
	public void popFloatView() {
		// Detaches any earlier ball first, so only one is ever attached to the window.
		removeFloatView();
		floatParams = new WindowManager.LayoutParams();
		// Overlay window type from API 26 (O) on, the older phone window type before that.
		floatParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		floatParams.format = PixelFormat.RGBA_8888;
		// The ball takes no key focus, and touches outside it still reach the game.
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		floatParams.gravity = Gravity.TOP | Gravity.LEFT;
		floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatParams.x = 0;
		// Starts a third of the way down the screen: a 2400-pixel-high display gives y = 800.
		floatParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;
		floatView = new FloatView(context, 0);
		floatView.setParams(floatParams);
		// Attaches the new ball only while logged in; otherwise it waits for a later
		// showFloatWindow.
		showFloatWindow();
	}

	/** 把悬浮球从窗口上拿掉；登录着的话 showFloatWindow 再放回来 */
	public void removeFloatView() {
		// A parent means the view is currently attached to the window manager.
		if (floatView != null && floatView.getParent() != null) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(floatView);
			floatView.setIsShowing(false);
		}
	}

	public void hidFloatWindow() {
		if (floatView != null) {
			// The view stays attached; showFloatWindow makes it visible again without re-adding
			// it.
			floatView.setVisibility(View.GONE);
		}
	}

	/** 显示悬浮球，拿掉了的放回窗口；没登录时不显示 */
	public void showFloatWindow() {
		if (floatView == null || !WancmsSDKAppService.isLogin) {
			return;
		}
		// Adds the view only when it is detached, because adding an attached view a second time
		// throws.
		if (floatView.getParent() == null) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(floatView, floatParams);
			floatView.setIsShowing(true);
		}
		floatView.setVisibility(View.VISIBLE);
	}
}
