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
 * 系统消息：服务器的消息页面，左上角返回
 */
public class SystemMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "aiqu_activity_system_message"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_title"))).setText("消息");
		findViewById(MResource.getIdByName(this, "id", "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GetDataImpl.BASE_URL + "systemMessage?username=" + WancmsSDKAppService.userinfo.username + "&gameid=" + WancmsSDKAppService.gameid);
	}
}
