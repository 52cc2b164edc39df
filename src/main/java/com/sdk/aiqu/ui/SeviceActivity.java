/*
 * Opens the server's customer-service page by passing a layout name, a title and a query URL built
 * from shared SDK state to BaseActivity.showWebPage.
 */
package com.sdk.aiqu.ui;

import android.os.Bundle;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

/**
 * 客服：服务器的客服页面，左上角返回
 */
public class SeviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the launching intent has no show_tel extra, getStringExtra returns null and string
		// concatenation puts the text "null" into the query.
		showWebPage("aiqu_activity_sevice", "客服", GetDataImpl.BASE_URL + "service?cpsname=" + WancmsSDKAppService.agentid + "&gameid=" + WancmsSDKAppService.gameid + "&show_tel=" + getIntent().getStringExtra("show_tel"));
	}
}
