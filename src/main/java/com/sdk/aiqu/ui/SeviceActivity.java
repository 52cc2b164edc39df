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
 * 客服：服务器的客服页面，左上角返回
 */
public class SeviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "aiqu_activity_sevice"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_title"))).setText("客服");
		findViewById(MResource.getIdByName(this, "id", "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GetDataImpl.BASE_URL + "service?cpsname=" + WancmsSDKAppService.agentid + "&gameid=" + WancmsSDKAppService.gameid + "&show_tel=" + getIntent().getStringExtra("show_tel"));
	}
}
