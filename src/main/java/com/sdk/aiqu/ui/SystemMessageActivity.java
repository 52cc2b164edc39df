/*
 * Opens the server's system-message page for the current user by passing a layout name, a title
 * and a query URL to BaseActivity.showWebPage.
 */
package com.sdk.aiqu.ui;

import android.os.Bundle;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

/**
 * 系统消息：服务器的消息页面，左上角返回
 */
public class SystemMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The username comes from the shared WancmsSDKAppService.userinfo, so the messages shown
		// are for whichever user is stored there when the page opens.
		showWebPage("aiqu_activity_system_message", "消息", GetDataImpl.BASE_URL + "systemMessage?username=" + WancmsSDKAppService.userinfo.username + "&gameid=" + WancmsSDKAppService.gameid);
	}
}
