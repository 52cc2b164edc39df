/*
 * Shows the server's password-recovery page in a WebView and connects it to the device.
 * shouldOverrideUrlLoading filters navigation: mqq-scheme links go to an installed handler app,
 * tel: links open the dialer, and http links outside the server prefix go to an external activity.
 * Server pages load in place. The page calls back through the JavaScript object "android" to set
 * the title, close the screen or ask to phone support. A support call stores the number in
 * PhoneNumber and shows a confirm dialog, then either dials at once or requests CALL_PHONE with
 * code 39 and dials in onRequestPermissionsResult.
 */
package com.nordevik.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameFindPwdView implements IContainerView
{
    private ContainerActivity activity;

    /**
     * Kept in a field because the dial may happen later, in onRequestPermissionsResult after the
     * permission prompt.
     */
    private String PhoneNumber;
    private WebView nordevik_find_pwd_webView;
    private Button nordevik_find_pwd_close;
    private Button nordevik_find_pwd_bt_back;
    private TextView nordevik_find_pwd_title;

    /**
     * Single-entry array used both for the permission check in the dialog and for
     * requestPermissions.
     */
    private String [] permissions={Manifest.permission.CALL_PHONE};

    public HYGameFindPwdView(final ContainerActivity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
        this.activity.setContentView(getIdentifier("nordevik_find_pwd_view","layout"));

        nordevik_find_pwd_title = (TextView)activity.findViewById(getIdentifier("nordevik_find_pwd_title", "id"));

        nordevik_find_pwd_close = (Button)activity.findViewById(getIdentifier("nordevik_find_pwd_close", "id"));

        // Finishes the activity without setting a result.
        nordevik_find_pwd_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        nordevik_find_pwd_bt_back = (Button)activity.findViewById(getIdentifier("nordevik_find_pwd_bt_back", "id"));

        nordevik_find_pwd_bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the WebView history only; on the first page it does nothing,
                // which leaves the close button or the hardware back key to exit.
                if(nordevik_find_pwd_webView.canGoBack()){
                    nordevik_find_pwd_webView.goBack();
                }
            }
        });

        nordevik_find_pwd_webView = (WebView)activity.findViewById(getIdentifier("nordevik_find_pwd_webview","id"));
        nordevik_find_pwd_webView.getSettings().setJavaScriptEnabled(true);
        nordevik_find_pwd_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        nordevik_find_pwd_webView.getSettings().setSupportMultipleWindows(true);
        // These plain clients and the multiple-window setting above are replaced by the clients
        // set below and by the WebSettings block at the end of the constructor.
        nordevik_find_pwd_webView.setWebViewClient(new WebViewClient());
        nordevik_find_pwd_webView.setWebChromeClient(new WebChromeClient());
        // The page address is the server prefix plus a fixed path; the same prefix later decides
        // which links stay inside this WebView.
        nordevik_find_pwd_webView.loadUrl(HYGameConstants.SERVER_URL_USE + "center/forgetpassword");

        nordevik_find_pwd_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : "+ url);

                if (url.startsWith("mqqwpa:") || url.startsWith("mqq:") || url.startsWith("mqqapi:")) {
                    //打开QQ客服
                    if (checkAppInstalled(activity, "mqq://")) {
                        Log.d("kxd", "QQ installed");


                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    } else {
                        Log.d("kxd", "QQ not installed");
                        Toast.makeText(activity, "请先安装QQ客户端!", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }

                // ACTION_DIAL only fills in the dialer and needs no permission, unlike the
                // ACTION_CALL used by the page's support-call request.
                if (url.startsWith("tel:")){
                    //拨号
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }

                //站外网页交给浏览器打开，不在带JS接口的页面里加载
                if (url.startsWith("http") && !url.startsWith(HYGameConstants.SERVER_URL_USE)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                // The default returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        nordevik_find_pwd_webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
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
        });

        // These settings run after the page load was started and override the earlier ones, so
        // multiple windows end up disabled. The cache, database and geolocation paths are private
        // app directories obtained through getDir.
        WebSettings webSettings = nordevik_find_pwd_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        String appCachePath = activity.getDir("appcache",Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Makes the annotated methods startTitle, startCallPhone and startLoginOut callable from
        // page scripts as methods of window.android.
        nordevik_find_pwd_webView.addJavascriptInterface(this,"android");
    }

    @JavascriptInterface
    public void startTitle(final String data) {
        Log.d("kxd", "title = "+data);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);
                    nordevik_find_pwd_title.setText(obj.getString("title"));
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //客服电话
    @JavascriptInterface
    public void startCallPhone(final String json) {
        // Expects JSON with a "phone" key; optString gives an empty string when the key is absent,
        // and the dialog is shown anyway.
        Log.d("kxd", "startCallPhone = "+json);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject(json);
                    PhoneNumber = obj.optString("phone");

                    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("即将拨打客服电话:"+obj.optString("phone")).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            //android 6.0版本以上的动态权限处理
                            int callPhonePermission = ContextCompat.checkSelfPermission(activity, permissions[0]);
                            if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity, permissions, 39);
                                Log.d("kxd", "nordevik 1");
                            } else {
                                Log.d("kxd", "nordevik 2");
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:"+PhoneNumber));
                                activity.startActivity(intent);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            // 这里不需要任何操作

                        }
                    }).create();

                    // 添加标记不可获得焦点，即使弹出的窗口有键盘框
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so the system bars are hidden again even when the JSON could
                // not be parsed.
                hideBottomUIMenu();
            }
        });
    }

    //注销登录
    @JavascriptInterface
    public void startLoginOut(String json) {
        // Closes the screen at the page's request; like the close button, it sets no result.
        Log.d("kxd", "startLoginOut = "+json);
        activity.finish();
    }

    @Override
    public int getIdentifier(String name,String defType)
    {
        // Every layout, view and string lookup in this class goes through this name-based
        // resolution in the app's package.
        return activity.getResources().getIdentifier(name, defType, activity.getPackageName());
    }

    /**
     * From API 12 through 18 only the navigation bar is hidden. From KITKAT (19) on, immersive
     * fullscreen flags hide both bars and the navigation bar is made translucent. API 11 and below
     * are left unchanged.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            //导航栏半透明
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    //判断QQ是否可用
    private boolean checkAppInstalled(Context context, String uriString) {
        // Returns true when some activity resolves an ACTION_VIEW intent for the given URI,
        // meaning an app is registered for that scheme.
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        return info != null;
    }

    //返回键关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity and returns false; every other key returns true.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            activity.finish();
            return false;
        }

        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data)
    {

    }
    @Override
    public void onDestory() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        //处理权限结果
        Log.e("kxd", "nordevik requestCode = "+requestCode);
        // Handles only request code 39, sent from the call dialog; other codes fall to default and
        // are ignored.
        switch (requestCode)
        {
            case 39:
                boolean isOk=true;
                // Any denied entry ends the loop and leads to the warning toast; an empty
                // grantResults array leaves isOk true and goes on to dial.
                for (int grant:grantResults)
                {
                    Log.d("kxd", "nordevik grant = "+grantResults);
                    if (grant!=PackageManager.PERMISSION_GRANTED)
                    {
                        isOk=false;
                        break;
                    }
                }
                if (isOk)
                {
                    // Dials the number that startCallPhone saved before the prompt appeared.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+PhoneNumber));
                    activity.startActivity(intent);
                }
                else
                {
                    Toast.makeText(activity, activity.getResources().getString(getIdentifier("nordevik_warning_permission_call_phone","string")), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onResume() {

    }

}
