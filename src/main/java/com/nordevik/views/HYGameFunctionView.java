/*
 * Runs a web payment inside ContainerActivity: the constructor reads order, product and role
 * fields from the bundle, sets up the WebView and calls toWebPay. toWebPay signs the order fields
 * with an MD5 over the app private key and alphabetically ordered name-value pairs, creates the
 * order on the server, then loads the payment page for the returned order id. The page reports
 * back through the JavaScript bridge named android. The close button and the back key both call
 * checkOrderSuccess, which asks the server for the order status, reports success or failure to the
 * game callback and finishes the activity.
 */
package com.nordevik.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  充值容器
 */
public class HYGameFunctionView implements IContainerView{
	
    private static ContainerActivity activity;
    private WebView nordevik_function_webView;
    private Button nordevik_function_bt_close;
    
    private String accesstoken;//账号信息 
	private String product_name;//产品名称 
	private String product_id;//产品id 
	private String product_price;//价格 
	private String product_ext;//通知回调自定义参数 
	private String role_id;//角色id 
	private String role_level;//角色等级 
	private String server_id;//服务器id 
	private String user_id;//用户id 
	/**
	 * Starts as the order id from the bundle and is replaced by the server's order_id once the
	 * order is created.
	 */
	private String orderId;//订单号 
	
    /**
     * Set from the page's payResult call: true only when its code is "0".
     */
    private boolean nordevik_paySuccess;
    private JSONObject payResult;
    
    public HYGameFunctionView(ContainerActivity context,Bundle bundle) {
        this.activity = context;
        // The layout must be set before the findViewById calls below, or they find no views.
        activity.setContentView(getIdentifier("nordevik_function_view", "layout"));
        
        // Each key is read as a string and a missing key gives null; product_ext must not be null
        // because toWebPay calls compareTo on it.
        accesstoken = bundle.getString("HYGame_AccessToken");
        product_name = bundle.getString("HYGame_Product_Name"); 
        product_id = bundle.getString("HYGame_Product_Id");
        product_price = bundle.getString("HYGame_Product_Price");
        product_ext = bundle.getString("HYGame_Product_Extends");
        role_id = bundle.getString("HYGame_Role_Id");
        role_level = bundle.getString("HYGame_Role_Level");
        server_id = bundle.getString("HYGame_Server_Id");
        user_id = bundle.getString("HYGame_User_Id");
        orderId = bundle.getString("HYGame_Order_Id");
        
        nordevik_paySuccess = false;
        
        nordevik_function_bt_close = (Button) activity.findViewById(getIdentifier("nordevik_function_bt_close", "id"));
		nordevik_function_bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("code","0");
					jo.put("msg","close web pay");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closing does not read the page's own result; the server's order status decides
				// success or failure.
				checkOrderSuccess(orderId);
			}
		});
        
        nordevik_function_webView = (WebView) activity.findViewById(getIdentifier("nordevik_function_webview", "id"));
        
        nordevik_function_webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView,String url){
            	super.onPageFinished(webView, url);
            	Log.i("kxd", "setWebViewClient onPageFinished");
            }
			
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading" + " == url : " + url);

            	// Alipay links go to an installed app; when nothing handles the scheme the URL
            	// falls through to the default handling at the end.
            	if(url.startsWith("alipay")){
                	if(checkAppInstalled(activity, "alipays://")){
                		Log.d("kxd","alipay installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                	}else{
                		Log.d("kxd","alipay not installed");
                	}
                }
            	// Weixin links are always consumed: opened in an app that handles the scheme,
            	// otherwise a toast asks the user to install it and the page stays where it is.
            	if(url.startsWith("weixin")){
            		if(checkAppInstalled(activity, "weixin://")){
            			Log.d("kxd","weixin installed");
            			Intent intent = new Intent();
            			intent.setAction(Intent.ACTION_VIEW);
            			intent.setData(Uri.parse(url));
            			activity.startActivity(intent);
            			return true;
            		}else{
            			Log.d("kxd","weixin not installed");
            			Toast.makeText(activity, "请先安装微信客户端!", Toast.LENGTH_SHORT).show();
            			return true;
            		}
            	}
            	
            	// The default WebViewClient returns false, so the WebView loads every other URL
            	// itself.
            	return super.shouldOverrideUrlLoading(view, url);
            }
        });
        
        nordevik_function_webView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        		Log.i("kxd", "setWebChromeClient onJsConfirm");
        		return super.onJsConfirm(view, url, message, result);
        	}
        	@Override
        	public void onShowCustomView(View view, CustomViewCallback callback) {
        		Log.i("kxd", "setWebChromeClient onShowCustomView");
            }  
        	@Override
        	public void onHideCustomView() {
        		Log.i("kxd", "setWebChromeClient onHideCustomView");
           
        	}
        	
        	@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        		Log.i("kxd", "setWebChromeClient onJsAlert");
				return super.onJsAlert(null, url, message, result);
			}
        	
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        	}
        });
        
        WebSettings settings = nordevik_function_webView.getSettings();
        // JavaScript is needed both by the payment page and by the android bridge added below.
        settings.setJavaScriptEnabled(true);  //设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);      
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation data go into private app directories created by getDir.
        settings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Exposes this object to page scripts as window.android; only methods marked
        // @JavascriptInterface, here payResult, are callable.
        nordevik_function_webView.addJavascriptInterface(this, "android");
        
        // Starts the order request as soon as the view is built; the page is loaded only after the
        // server answers.
        toWebPay();
    }
    
    /**
     * Called by page script on a WebView background thread, so the JSON is parsed on the UI
     * thread; code "0" sets the success flag, any other or missing code clears it, and malformed
     * JSON leaves both fields unchanged.
     */
    @JavascriptInterface
	public void payResult(final String result){
    	Log.d("kxd","nordevik payResult = " + result);
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					payResult = new JSONObject(result);
					if(payResult.optString("code").equals("0")){
						nordevik_paySuccess = true;
					}else{
						nordevik_paySuccess = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    private void toWebPay(){
    	// For a price of 6 the extra field becomes sjpay:6; the same string is signed and sent.
    	String extra = "sjpay:" + product_price;
    	String appKey = HYGameImp.instance().getAppKey();
    	String appPrivateKey = HYGameImp.instance().getAppPrivateKey();
    	String appChannel = HYGameImp.instance().getAppChannel();
		// The signed text is the private key followed by name-value pairs in alphabetical name
		// order with no separators, where account carries the price; the extend pair is left out
		// when product_ext is empty.
		String sign = new StringBuilder(String.valueOf(appPrivateKey))
				.append("access_token").append(accesstoken)
				.append("account").append(product_price)
				.append("app_name").append(HYGameImp.instance().getAppName(activity))
				.append("app_order_id").append(orderId)
				.append("channel").append(appChannel)
				.append("client_id").append(appKey)
				.append(product_ext.compareTo("") != 0 ? "extend"+product_ext : "")
				.append("extra").append(extra)
				.append("gateway").append(server_id)
				.append("order_type").append("sjpay")
				.append("product_id").append(product_id)
				.append("product_name").append(product_name)
				.append("user_id").append(user_id)
				.toString();
		sign = HYGameMD5.upperCaseMd5(sign);
		Log.d("kxd","sign = " + sign);
		String packageName = activity.getPackageName();
		
		HYGameWebApi.getInstance().nordevikCreateOrder(accesstoken, user_id, product_name, 
				product_id, product_price, orderId, 
				HYGameImp.instance().getAppName(activity), appKey, server_id, 
				appChannel, "sjpay", extra, product_ext, sign, packageName, 
				role_id, role_level, new HYGameWebResult() {
			
			@Override
			public void result(String res) {
				try {
					JSONObject result = new JSONObject(res);
					// Without an error key the reply must hold order_id; if it does not, getString
					// throws and the catch reports a generic failure.
					if(!result.has("error")){
						orderId = result.getString("order_id");
						// The payment page is the server base URL plus nordevik/index with the new
						// order id as a query parameter, loaded on the UI thread.
						final String url = HYGameConstants.SERVER_URL_USE + "nordevik/index?orderId=" + orderId;
						Log.d("kxd","url = " + url);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								nordevik_function_webView.loadUrl(url);
							}
						});
					}else{
						// A server error reaches the game as onPayFailed with code -1 and the
						// error text, then closes the container.
						HYGameImp.instance().getHYGameCb().onPayFailed("-1", result.optString("error"), "");
						HYGameUtils.showToastMsg(activity, result.optString("error"), Toast.LENGTH_SHORT);
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable replies get the same failure code with a fixed message and the
					// localized failure string.
					HYGameImp.instance().getHYGameCb().onPayFailed("-1", "pay fail", "");
					HYGameUtils.showToastMsg(activity, activity.getResources().getIdentifier("nordevik_function_fail", "string",activity.getPackageName()));
					activity.finish();
				}
			}
		});
    }
    
    /**
     * Reports whether any installed activity can view a URI of this scheme by resolving a VIEW
     * intent; null means no handler.
     */
    public static boolean checkAppInstalled(Context context, String uriString) {
        Uri uri=Uri.parse(uriString);
        return new Intent(Intent.ACTION_VIEW,uri).resolveActivity(context.getPackageManager()) != null;
    }

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestory() {
	}
	
	@Override
	public int getIdentifier(String name, String type) {
		return activity.getResources().getIdentifier(name,type,activity.getPackageName());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			JSONObject jo = new JSONObject();
			try {
				jo.put("code","0");
				jo.put("msg","close web pay");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			checkOrderSuccess(orderId);
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the order id at call time; status 201 counts as paid and the full reply is passed on,
	 * while any other status, including a missing one read as 0, counts as failure. Both outcomes
	 * finish the activity, but a reply that is not JSON reports nothing and leaves the screen
	 * open.
	 */
	private void checkOrderSuccess(final String orderId){
		HYGameWebApi.getInstance().nordevikCheckOrder(orderId, new HYGameWebResult() {
			
			@Override
			public void result(String res) {
				Log.d("kxd","checkOrderSuccess res = " + res);
				try {
					JSONObject result = new JSONObject(res);
					
					int status = result.optInt("status", 0);
					if(status == 201){
						JSONObject jo = new JSONObject();
						jo.put("code","0");
						jo.put("msg","close web pay");
                        HYGameImp.instance().getHYGameCb().onPaySuccess(result);
                    	HYGameUtils.showToastMsg(activity, activity.getResources().getIdentifier("nordevik_function_success", "string",activity.getPackageName()));
					}else{
						HYGameImp.instance().getHYGameCb().onPayFailed("-1", "pay fail", "");
						HYGameUtils.showToastMsg(activity, activity.getResources().getIdentifier("nordevik_function_fail", "string",activity.getPackageName()));
					}
					
					activity.finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
