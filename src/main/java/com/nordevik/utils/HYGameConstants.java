/*
 * Holds the request codes, bundle keys and version string used to launch the container screen,
 * plus the two mutable base URLs that requests are built on. initHttpsUrl picks candidate host
 * lists from the aggregation app id in juhe_config.xml, hands each list to the URL checker, and
 * stores the host it reports. Only the first check's outcome reaches the caller's callback.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.tools.HYGameUrlCheckModel;
import com.nordevik.tools.HYGameXmlTools;

import java.util.Arrays;
import java.util.List;

public class HYGameConstants {
	/**
	 * Values stored under FUNCTION_CODE in the bundle sent to the container activity, telling it
	 * which flow to open.
	 */
	public static final int FUNC_CODE_LOGIN = 1;
	public static final int FUNC_CODE_REGISTER = 2;
	public static final int FUNC_CODE_AGREEMENT = 3;
	public static final int FUNC_CODE_PHONE_LOGIN = 4;
	public static final int FUNC_CODE_FIND_PWD = 5;
	public static final int FUNC_CODE_USERCENTER = 6;
	public static final int FUNC_CODE_WEB_PAY = 7;
	public static final int FUNC_CODE_SMRZ = 8;
	public static final int FUNC_CODE_AUTO_LOGIN = 9;
	public static final int FUNC_CODE_DEVICE_VERIFICATION = 10;


	public static final String HYGameSDK_VERSION = "V3.9.8";

	public static final String HYGame_Product_Name = "HYGame_Product_Name";
	public static final String HYGame_Product_Id = "HYGame_Product_Id";
	public static final String HYGame_Product_Price = "HYGame_Product_Price";
	public static final String HYGame_Product_Extends = "HYGame_Product_Extends";
	public static final String HYGame_User_Id = "HYGame_User_Id";
	public static final String HYGame_AccessToken = "HYGame_AccessToken";
	public static final String HYGame_Role_Id = "HYGame_Role_Id";
	public static final String HYGame_Server_Id = "HYGame_Server_Id";
	public static final String HYGame_Role_Level = "HYGame_Role_Level";
	public static final String HYGame_Order_Id = "HYGame_Order_Id";
	public static final String HYGame_Identify_Flag = "HYGame_Identify_Flag";

	public static final String FUNCTION_CODE = "FUNCTION_CODE";

	/**
	 * Start at the defaults and are overwritten by initHttpsUrl, so anything that reads them
	 * before the checks finish sees the defaults.
	 */
	public static String SERVER_URL_USE = "https://api.gameservice.example/";
	public static String JH_SERVER_URL_USE = "https://agg.mirror-one.example/";

	public static final String SJXY_URL = "https://portal.studio.example/";

	/**
	 * Only this initializer sets it, so initHttpsUrl takes the checked-URL path unless this value
	 * is true.
	 */
	private static boolean isSandbox = false;

	public static void initHttpsUrl(final Activity activity,final HYGameCommonResult urlCb) {

		List<String> sdkUrls = null;
		List<String> juhesdkUrls = null;

		String juheAppId = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId");
		Log.d("kxd", "juheAppId = " + juheAppId);

		// A missing id and the id "0" get the same default lists. Any other id is spliced into the
		// host labels: an id of 12 gives api12 and agg12.
		if(juheAppId == null) {
			sdkUrls = Arrays.asList("https://api.gameservice.example/", "https://api.gameservice.example/");
			juhesdkUrls = Arrays.asList("https://agg.mirror-one.example/", "https://agg.mirror-two.example/");
		}else if(juheAppId.equals("0")){
			sdkUrls = Arrays.asList("https://api.gameservice.example/", "https://api.gameservice.example/");
			juhesdkUrls = Arrays.asList("https://agg.mirror-one.example/", "https://agg.mirror-two.example/");
		} else{
			sdkUrls = Arrays.asList("https://api"+juheAppId+".gameservice.example/", "https://api"+juheAppId+".gameservice.example/");
			juhesdkUrls = Arrays.asList("https://agg"+juheAppId+".mirror-one.example/", "https://agg"+juheAppId+".mirror-two.example/");
		}

		// Sets fixed test hosts and reports success at once, without checking reachability.
		if (isSandbox) {
			SERVER_URL_USE = "http://test.sandbox-one.example/";
			JH_SERVER_URL_USE = "http://admin.sandbox-two.example/";
			urlCb.onSuccess("");
			Toast.makeText(activity, "demo sandbox running...", Toast.LENGTH_SHORT).show();
			return;
		}

		// urlCb follows only this check. On failure the default host is restored and the error
		// string is looked up by resource name.
		HYGameUrlCheckModel.getInstance().checkUrlEnable(activity, sdkUrls, new HYGameCommonResult() {
			@Override
			public void onSuccess(String content) {
				SERVER_URL_USE = content;
				Log.d("kxd", "0 SERVER_URL_USE = " + SERVER_URL_USE);
				urlCb.onSuccess("");
			}

			@Override
			public void onFailed(String message) {
				SERVER_URL_USE = "https://api.gameservice.example/";
				Log.d("kxd", "1 SERVER_URL_USE = " + SERVER_URL_USE);
				urlCb.onFailed("");
				HYGameUtils.showToastMsg(activity, activity.getResources().getIdentifier("nordevik_hosturl_error", "string", activity.getPackageName()));
			}
		});

		// Updates JH_SERVER_URL_USE only and never calls urlCb; on failure it falls back to the
		// first mirror host.
		HYGameUrlCheckModel.getInstance().checkUrlEnable(activity, juhesdkUrls, new HYGameCommonResult() {
			@Override
			public void onSuccess(String content) {
				JH_SERVER_URL_USE = content;
				Log.d("kxd", "0 JH_SERVER_URL_USE = " + JH_SERVER_URL_USE);
			}

			@Override
			public void onFailed(String message) {
				JH_SERVER_URL_USE = "https://agg.mirror-one.example/";
				Log.d("kxd", "1 JH_SERVER_URL_USE = " + JH_SERVER_URL_USE);
			}
		});
	}

}
