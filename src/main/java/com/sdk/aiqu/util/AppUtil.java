/*
 * Static device and package helpers for the SDK: package lookups and launching, device
 * identifiers, clearing old APK files, rendering the app icon to a bitmap, and an emulator check
 * based on build properties.
 */
package com.sdk.aiqu.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sdk.aiqu.ui.ConfirmDialogInterface;

import java.io.File;

public class AppUtil {

	/** 设备信息 */
	public static class DeviceData {
		/**
		 * Every identifier starts as "" rather than null, so a value that cannot be read still
		 * gives a usable string; OAID is not filled anywhere in this class.
		 */
		public String imei = "";
		public String ANDROIDID = "";
		public String OAID = "";
		/** 权限情况：1 都已允许，2 拒绝读取手机状态，3 都拒绝，4 拒绝存储 */
		public String deviceType;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the "false" answer.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openOtherApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example an
			// application context; a package with no launcher entry gives a null intent and
			// nothing starts.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static DeviceData getDeviceData(Context context, int type) {
		DeviceData data = new DeviceData();
		data.deviceType = String.valueOf(type);
		// The IMEI is read only for permission states 1 and 4, where reading phone state is
		// allowed; for 2 and 3, imei stays "".
		if (type == 1 || type == 4) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm == null ? null : tm.getDeviceId();
				data.imei = imei == null ? "" : imei;
			} catch (Exception e) {
				// 新系统不再给普通应用 IMEI
			}
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		data.ANDROIDID = androidId == null ? "" : androidId;
		return data;
	}

	/** 删除目录下的旧安装包 */
	public static void removeAllApk(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(".apk")) {
				file.delete();
			}
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 应用图标 */
	public static Bitmap getBitmap(Context context) {
		Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
		// getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no intrinsic
		// size, and createBitmap rejects sizes below 1, so both are clamped to at least 1.
		int width = Math.max(icon.getIntrinsicWidth(), 1);
		int height = Math.max(icon.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, width, height);
		icon.draw(canvas);
		return bitmap;
	}

	/**
	 * 是否运行在模拟器上；是时通知 listener
	 */
	public static boolean checkIsRunningInEmulator(Context context, ConfirmDialogInterface listener) {
		// Any one matching build property counts as an emulator, for example HARDWARE "ranchu" or
		// a PRODUCT starting with "sdk".
		boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
				|| Build.PRODUCT.startsWith("sdk");
		if (emulator && listener != null) {
			listener.confirm();
		}
		return emulator;
	}
}
