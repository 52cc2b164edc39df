/*
 * Shows the server's password-recovery page. The address carries only the channel and game ids, so
 * no logged-in user is needed.
 */
package com.sdk.aiqu.ui;

import android.os.Bundle;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.WancmsSDKAppService;

/**
 * 忘记密码：服务器的页面，左上角返回
 */
public class ForgetPwdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showWebPage("aiqu_activity_forget_pwd", "忘记密码", GetDataImpl.BASE_URL + "forgetPwd?cpsname=" + WancmsSDKAppService.agentid + "&gameid=" + WancmsSDKAppService.gameid);
	}
}
