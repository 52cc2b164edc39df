/*
 * Shows the server's exchange page for the current user. WancmsSDKAppService.userinfo must be set
 * before opening, since its username goes into the page address.
 */
package com.sdk.aiqu.ui;

import android.os.Bundle;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

/**
 * 兑换：服务器的页面，左上角返回
 */
public class ExchangeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showWebPage("aiqu_activity_exchange", "兑换", GetDataImpl.BASE_URL + "exchange?cpsname=" + WancmsSDKAppService.agentid + "&gameid=" + WancmsSDKAppService.gameid
				+ "&username=" + WancmsSDKAppService.userinfo.username);
	}
}
