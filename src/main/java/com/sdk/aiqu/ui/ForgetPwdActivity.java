package com.sdk.aiqu.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

/**
 * 忘记密码：服务器的页面，左上角返回
 */
public class ForgetPwdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "aiqu_activity_forget_pwd"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_title"))).setText("忘记密码");
		findViewById(MResource.getIdByName(this, "id", "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GetDataImpl.BASE_URL + "forgetPwd?cpsname=" + WancmsSDKAppService.agentid + "&gameid=" + WancmsSDKAppService.gameid);
	}
}
