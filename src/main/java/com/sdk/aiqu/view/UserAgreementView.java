/*
 * Builds the whole agreement page in its constructor: it inflates ttw_user_agreement, sets the
 * title and loads the agreement URL for the current gameid into a WebView. The owner gives the
 * back action through setBackOnclik.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

/**
 * 用户协议：服务器的协议页面，左上角返回
 */
public class UserAgreementView extends BaseView {
	private final View iv_back;

	public UserAgreementView(Context context) {
		inflater = LayoutInflater.from(context);
		content_view = inflater.inflate(MResource.getIdByName(context, "layout", "ttw_user_agreement"), null);
		((TextView) content_view.findViewById(MResource.getIdByName(context, "id", "tv_title"))).setText("用户协议");
		iv_back = content_view.findViewById(MResource.getIdByName(context, "id", "iv_back"));
		WebView webView = (WebView) content_view.findViewById(MResource.getIdByName(context, "id", "webview"));
		// With a plain WebViewClient set, links inside the page open in this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GetDataImpl.BASE_URL + "agreement?gameid=" + WancmsSDKAppService.gameid);
	}

	/**
	 * Until this is called, the back icon has no click listener.
	 */
	public void setBackOnclik(View.OnClickListener backOnclik) {
		iv_back.setOnClickListener(backOnclik);
	}

	@Override
	public View getContentView() {
		return content_view;
	}
}
