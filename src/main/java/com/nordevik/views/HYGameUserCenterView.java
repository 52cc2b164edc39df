/*
 * Hosts the account-center web page inside a container activity, loading the server's center page
 * with the access token from the launch bundle and exposing this object to page scripts under the
 * name "android". Page scripts drive native actions: setting the title, logging out, switching
 * user and dialing a support number. Logout and switch both notify the game callback, hide the
 * user center and finish the activity. Navigation is filtered so that chat-client schemes go to an
 * external app and web links outside the server base open in a browser. The support-call flow
 * shares the PhoneNumber field between the confirm dialog and the permission-result callback,
 * which both place the call; request code 39 links the request to its result.
 */
package com.nordevik.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameUserCenterView implements IContainerView{ 
	
	private Button nordevik_user_center_bt_close,nordevik_user_center_bt_back; // 账户中心关闭、返回按钮
	private TextView nordevik_user_center_title; // 账户中心标题显示
	private WebView nordevik_user_center_webView; // 账户中心网页
	/**
	 * Read from the bundle key "HYGame_AccessToken" and sent as the access_token query parameter
	 * of the center page URL.
	 */
	private String accesstoken;
	private ContainerActivity activity;
	/**
	 * Written by startCallPhone and read later, either by the dialog's confirm button or by
	 * onRequestPermissionsResult after a grant, so the number survives the permission round trip.
	 */
	private String PhoneNumber ;
	/**
	 * Index 0 is checked before calling, and the whole array is requested when that check fails.
	 */
	private String[] permissions = { Manifest.permission.CALL_PHONE };
	/**
	 * userList and firstUserInfo are assigned only inside startLoginOut.
	 */
	private  List<HYGameUserInfo> userList;
	private HYGameUserInfo firstUserInfo;

	/**
	 * The layout must be set first, because every view lookup below resolves its id by name
	 * through getIdentifier. The clients, settings and script bridge are all installed before
	 * loadUrl, so the first page load already sees them.
	 */
	public HYGameUserCenterView(final ContainerActivity activity, Bundle bundle){
		this.activity = activity;
		activity.setContentView(getIdentifier("nordevik_user_center_view", "layout"));
		accesstoken = bundle.getString("HYGame_AccessToken");	// 获取用户登录token
		Log.d("kxd", "SJHYUserCenterWebView   token received");
		nordevik_user_center_title = (TextView)activity.findViewById(getIdentifier("nordevik_user_center_title", "id"));
		// 关闭按钮
		nordevik_user_center_bt_close = (Button)activity.findViewById(getIdentifier("nordevik_user_center_bt_close", "id"));
		nordevik_user_center_bt_close.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish(); // 关闭游戏账户中心
			}
		});
		// 返回按钮
		nordevik_user_center_bt_back = (Button)activity.findViewById(getIdentifier("nordevik_user_center_bt_back", "id"));
		nordevik_user_center_bt_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back only through web history; on the first page the button does nothing,
				// while the close button finishes the activity. The web view field is assigned
				// further down, but it is read only at click time, after construction.
				if (nordevik_user_center_webView.canGoBack()) {
					nordevik_user_center_webView.goBack();
				}
			}
		});
		
		nordevik_user_center_webView = (WebView)activity.findViewById(getIdentifier("nordevik_user_center_webview", "id"));
		nordevik_user_center_webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("kxd", "setWebViewClient onPageFinished");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
				// 判断是否是qq 的菜单点击
				if (url.startsWith("mqqwpa:") || url.startsWith("mqq:") || url.startsWith("mqqapi:")) {
					boolean qqInstalled = checkAppInstalled(activity,"mqq://");
					if(qqInstalled) {// 如果安装了qq客户端
						Log.d("kxd","QQ installed");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						activity.startActivity(intent);
						return true;
					}else {// 如果没有安装qq客户端，提示安装qq
						Log.d("kxd","QQ not installed");
						Toast.makeText(activity,"请先安装QQ客户端!",Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				// 站外网页交给浏览器打开，不在带JS接口的账户中心里加载
				if (url.startsWith("http") && !url.startsWith(HYGameConstants.SERVER_URL_USE)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		nordevik_user_center_webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsConfirm");
				return super.onJsConfirm(view, url, message, result);
			}

			// Only logs; the supplied view is not attached, and the callback is never invoked.
			public void onShowCustomView(View view, CustomViewCallback callback) { 
				Log.i("kxd", "setWebChromeClient onShowCustomView");
			} 

			@Override
			public void onHideCustomView() {
				Log.i("kxd", "setWebChromeClient onHideCustomView");
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsAlert");
				// Passes null in place of the web view to the superclass.
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
		
		WebSettings webSettings = nordevik_user_center_webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		//启用JS脚本打开window.open
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
		//启用访问本地文件
		webSettings.setAllowFileAccess(true);
		//设置缩放控件
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		//设置是否使用屏幕宽度(包含整体缩放)
		webSettings.setUseWideViewPort(true);
		//是否支持多窗口
		webSettings.setSupportMultipleWindows(false);
		
		//启用应用缓存
		webSettings.setAppCacheEnabled(true);
		//启用DOM缓存
		webSettings.setDomStorageEnabled(true);
		//启用地理定位
		webSettings.setGeolocationEnabled(true);
		//设置数据库，缓存 数据 的最大膨胀大小
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		//设置应用缓存路径
		webSettings.setAppCachePath(this.activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSettings.setDatabasePath(this.activity.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationDatabasePath(this.activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());

		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		// Page scripts reach the methods below as window.android.<name>; only methods marked
		// @JavascriptInterface are callable from the page.
		nordevik_user_center_webView.addJavascriptInterface(this, "android");
		nordevik_user_center_webView.loadUrl(HYGameConstants.SERVER_URL_USE+"center/index?access_token=" + accesstoken);
	}

	/**
	 * 检查是否安装qq
	 */
	private boolean checkAppInstalled(Context mContext, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// resolveActivity returns null when no installed activity handles the intent, which is
		// reported as not installed.
		return intent.resolveActivity(mContext.getPackageManager()) != null;
	}
	
	/**
	 *  显示账户中心title,JavaScript调用函数，填写title内容
	 */
	@JavascriptInterface
    public void startTitle(final String data) {
        Log.d("kxd", "title = " + data);
       	// Bridge calls arrive on a web view background thread, so the TextView update is posted to
       	// the UI thread.
       	activity.runOnUiThread(new Runnable(){
            public void run() {
            	JSONObject json;
            	try {
            		// Expects a JSON object such as {"title":"..."}; malformed JSON or a missing
            		// "title" key throws JSONException, which is printed, and the title stays
            		// unchanged.
            		json = new JSONObject(data);
            		nordevik_user_center_title.setText(json.getString("title"));
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            	
            }
        });
    }
	
	/**
	 * JavaScript调用函数,返回登录界面
	 */
	@JavascriptInterface
	public void startLoginOut(final String data){
        Log.d("kxd", "startLoginOut = " + data);
        // 调用用户退出登录接口
        HYGameImp.instance().getHYGameCb().onLogoutSuccess();
        HYGameImp.instance().impHideUserCenter();
        userList = UserDBManager.getInstance().getAllUserInfo();
        if (userList != null) {
            // Sorting uses HYGameUserInfo's natural ordering, and only the entry that sorts first
            // is rewritten.
            Collections.sort(userList);
            firstUserInfo = userList.get(0);
            // The tourist flag picks which update method is called. Every flag is re-encoded as a
            // "1" or "0" string, and the second argument is forced to "0". Inside this branch
            // isTourist() is true, so the third argument is always "1"; in the else branch it is
            // always "0".
            if (firstUserInfo.isTourist()) {
         		// 更新数据库中的用户信息
         		UserDBManager.getInstance().updateTouristUserInfo(firstUserInfo.getUsername(), "0", firstUserInfo.isTourist()? "1" : "0",firstUserInfo.isBind()? "1" : "0",firstUserInfo.isPhone()? "1" : "0" ,firstUserInfo.isSMRZSuccess()? "1" : "0");
             }else {
         		// 更新数据库中的用户信息
         		UserDBManager.getInstance().updateNormalUserInfo(firstUserInfo.getUsername(), "0", firstUserInfo.isTourist()? "1" : "0",firstUserInfo.isBind()? "1" : "0",firstUserInfo.isPhone()? "1" : "0" ,firstUserInfo.isSMRZSuccess()? "1" : "0");
             }
        }
        activity.finish();
	}
	
	/**
	 * JavaScript调用函数 ，隐藏游戏账户页面，返回游戏，显示切换账号页面
	 */
	@JavascriptInterface
	public void startSwitchUser(final String data){
        Log.d("kxd", "startSwitchUser = " + data);
        // 调用用户退出登录接口
        HYGameImp.instance().getHYGameCb().onLogoutSuccess();
        HYGameImp.instance().impHideUserCenter();
        // The only step that differs from startLoginOut: the switch-user flag is set before the
        // activity finishes.
        HYGameImp.instance().setSwitchUserClick(true);
        activity.finish();
    }

	/**
	 * JavaScript调用函数，确认后拨打客服电话
	 */
	@JavascriptInterface
	public void startCallPhone(final String data){
		Log.d("kxd", "startCallPhone = " + data);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject(data);
					// optString yields an empty string when "phone" is absent, so the dialog and
					// the tel: URI then carry no number.
					PhoneNumber = object.optString("phone"); // 记录手机号
					AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("即将拨打客服电话:" + object.optString("phone"))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Without the permission, the request is sent with code 39 and
									// the call is placed later in onRequestPermissionsResult, not
									// here.
									if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
										ActivityCompat.requestPermissions(activity, permissions, 39);
										Log.d("kxd","nordevik 1");
									} else {
										Log.d("kxd","nordevik 2");
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:" + PhoneNumber));
										activity.startActivity(intent);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();

					// The dialog window is made non-focusable and the navigation bar hidden before
					// show. The listener below reapplies the full set of hide flags whenever the
					// system UI visibility changes.
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int visibility) {
									// 隐藏导航栏和状态栏
									int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_FULLSCREEN;
									// KitKat and later get sticky immersive mode; older releases
									// fall back to low-profile mode.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
									} else {
										uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
									}
									dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
								}
							});
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * API 12 through 18 hides only the navigation bar. API 19 and later also goes fullscreen with
	 * immersive mode and a translucent navigation bar. API 11 and below are left untouched.
	 */
	protected void hideBottomUIMenu()
   	{
   		// 隐藏底部虚拟按键
   		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) 
   		{
   			// lower api
   			View v = activity.getWindow().getDecorView();
   			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
   		}
   		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
   		{
   			//for new api versions.
   			View decorView = activity.getWindow().getDecorView();  
   			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
   			        | View.SYSTEM_UI_FLAG_IMMERSIVE  
   			        | View.SYSTEM_UI_FLAG_FULLSCREEN  
   			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
   			        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
   			        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;  
   			decorView.setSystemUiVisibility(uiOptions);
   			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
   		}
   	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tests the event's key code rather than the keyCode parameter. Back finishes the activity
		// and returns false; every other key returns true.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){ //点击物理返回键
			activity.finish();
			return false;
		}
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Always reports the back press as handled, whatever the web view's history holds.
		return true;
	}

	@Override
	public int getIdentifier(String name, String defType) {
		// Resolves resources by name in the activity's own package; Resources.getIdentifier
		// returns 0 when no match exists.
		return activity.getResources().getIdentifier(name, defType, activity.getPackageName());
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onDestory() {
		
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e("kxd","nordevik requestCode = "+ requestCode);
		// Handles only the request made by startCallPhone; other request codes are ignored.
		if(requestCode == 39){
			boolean grant = true;
			// Stops at the first denied entry. An empty grantResults array leaves grant true.
			for (int grants : grantResults) { // 判断是否同意授权,grants:0表示同意,-1表示拒绝
				Log.d("kxd","nordevik grant = " + grantResults);
				if (grants != PackageManager.PERMISSION_GRANTED) {
					grant = false;
					break;
				} else {
					grant = true;
				}
			}
			
			if (grant) { // 如果同意授权，拨打电话
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// Uses the number stored by startCallPhone before the permission request was made.
				intent.setData(Uri.parse("tel:" + PhoneNumber));
				activity.startActivity(intent);
			} else { // 如果没有同意授权
				// The warning text is looked up by resource name, so it requires a string named
				// nordevik_warning_permission_call_phone in the package.
				Toast.makeText(activity, activity.getResources().getString(getIdentifier("nordevik_warning_permission_call_phone", "string")), Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onResume() {

	}
}
