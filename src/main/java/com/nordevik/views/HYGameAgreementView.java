/*
 * Screen content for a ContainerActivity that shows an agreement page. The constructor sets the
 * layout, wires the close button to finish the activity and loads the URL passed under SJXY_URL
 * into a WebView. Both key hooks return true, and the other hooks do nothing.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameAgreementView implements IContainerView{
	private ContainerActivity activity;
	
	private Button nordevik_agreement_bt_close;
	private WebView nordevik_agreement_webView;
	
	public HYGameAgreementView(final ContainerActivity activity, Bundle bundle){
		this.activity = activity;
		
		activity.setContentView(getIdentifier("nordevik_agreement_view", "layout"));
		
		nordevik_agreement_bt_close = (Button) activity.findViewById(getIdentifier("nordevik_argeement_close", "id"));
		nordevik_agreement_bt_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		// WebView
		nordevik_agreement_webView = (WebView) activity.findViewById(getIdentifier("nordevik_argeement_webview", "id"));

		// JavaScript, automatic window opening and multiple windows are all enabled for the loaded
		// page.
		nordevik_agreement_webView.getSettings().setJavaScriptEnabled(true);
		nordevik_agreement_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		nordevik_agreement_webView.getSettings().setSupportMultipleWindows(true);
		
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// a browser.
		nordevik_agreement_webView.setWebViewClient(new WebViewClient());
		nordevik_agreement_webView.setWebChromeClient(new WebChromeClient());
		
		// The bundle must be non-null here; a missing SJXY_URL key yields a null URL.
		nordevik_agreement_webView.loadUrl(bundle.getString("SJXY_URL"));
	}
	
	@Override
	public int getIdentifier(String name, String type){
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event gets true, with no other action.
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Returns true without closing; the close button is the only control that calls finish.
		return true;
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
