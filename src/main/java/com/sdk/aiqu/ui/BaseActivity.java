/*
 * Common base for the SDK's activities. It sets mContext once in onCreate and offers a helper that
 * fills a layout with a title, a back button and a WebView page. It asks only for runtime
 * permissions not yet held and turns the grant results into one granted or denied callback. It can
 * also swap the whole content view through a stack, so popViewFromStack returns to the view pushed
 * before.
 */
package com.sdk.aiqu.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sdk.aiqu.domain.PermissionListener;
import com.sdk.aiqu.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * SDK 界面的基类：mContext 即界面本身；运行时权限申请；以视图栈切换整个界面
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Request code for permission requests, so results for other codes are ignored.
	 */
	private static final int REQUEST_PERMISSION = 1;

	protected Context mContext;
	/**
	 * Holds the listener of the latest request; a later request replaces it.
	 */
	private PermissionListener permissionListener;
	private final Stack<View> viewStack = new Stack<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 显示服务器的页面：标题、左上角返回、页面本身
	 */
	protected void showWebPage(String layout, String title, String url) {
		// The layout named here must contain views named tv_title, iv_back and webview.
		setContentView(MResource.getIdByName(this, "layout", layout));
		((TextView) findViewById(MResource.getIdByName(this, "id", "tv_title"))).setText(title);
		findViewById(MResource.getIdByName(this, "id", "iv_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "webview"));
		// JavaScript is on and a plain WebViewClient is set, so links open inside this WebView
		// rather than in an outside browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	/**
	 * 申请还没有的权限；都已有时返回 0 且不回调，否则返回申请的个数，结果回调 listener
	 */
	public int requestRunPermission(String[] permissions, PermissionListener listener) {
		List<String> needed = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				needed.add(permission);
			}
		}
		// Nothing to ask for: returns 0 and the listener is never called, so the caller must go on
		// by itself in that case.
		if (needed.isEmpty()) {
			return 0;
		}
		permissionListener = listener;
		ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), REQUEST_PERMISSION);
		return needed.size();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSION || permissionListener == null) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		// Walks grantResults in parallel with the permissions array, so denied names keep the
		// order in which they were requested.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			permissionListener.onGranted();
		} else {
			permissionListener.onDenied(denied);
		}
	}

	/** 显示 view，记住之前的界面 */
	public void pushView2Stack(View view) {
		// The pushed view stays on the stack so popViewFromStack can show it again later.
		viewStack.push(view);
		setContentView(view);
	}

	/** 回到上一个界面 */
	public void popViewFromStack() {
		// The bottom view is never popped. Example: push A, push B, pop shows A; a second pop does
		// nothing.
		if (viewStack.size() > 1) {
			viewStack.pop();
			setContentView(viewStack.peek());
		}
	}
}
