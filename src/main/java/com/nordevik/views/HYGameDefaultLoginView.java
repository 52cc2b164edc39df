/*
 * Builds the full login screen as a fragment tab host whose tabs depend on the login type held by
 * HYGameImp, and shows the SDK version. Each tab pairs a label with a fragment class taken from
 * two parallel arrays, and its indicator view and background are built here.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameFragmentTabHost;

public class HYGameDefaultLoginView implements IContainerView {

	private ContainerActivity activity;
	//TAB
	private String mTextviewArray[];

	private Class fragmentArray[] ;

	private LayoutInflater layoutInflater;
	private HYGameFragmentTabHost mTabHost;
	private TextView nordevik_defaultlogin_tv_version;

	public HYGameDefaultLoginView(ContainerActivity activity , Bundle savedInstanceState) {
		super();
		this.activity = activity;
		activity.setContentView(getIdentifier("nordevik_default_login_view", "layout"));

		nordevik_defaultlogin_tv_version = (TextView) activity
				.findViewById(getIdentifier("nordevik_defaultlogin_tv_version", "id"));
		nordevik_defaultlogin_tv_version.setText(HYGameConstants.HYGameSDK_VERSION);
		
		// 按登录类型决定显示的标签页
		switch (HYGameImp.instance().getLoginType()) {
		case 1:
			mTextviewArray = new String[] { "微信登录"};
			fragmentArray = new Class[] { FragmentWeiXinLogin.class };
			break;
		case 2:
			mTextviewArray = new String[] { "帐号登录" };
			fragmentArray = new Class[] { FragmentNormalLogin.class };
			break;
		case 3:
			mTextviewArray = new String[] { "微信登录", "帐号登录" };
			fragmentArray = new Class[] { FragmentWeiXinLogin.class, FragmentNormalLogin.class };
			break;
		default:
			mTextviewArray = new String[] {"帐号登录" };
			fragmentArray = new Class[] { FragmentNormalLogin.class };
			break;
		}
		layoutInflater = LayoutInflater.from(activity);
		mTabHost = (HYGameFragmentTabHost) activity
				.findViewById(getIdentifier("nordevik_default_login_tabhost", "id"));
		// setup must run before addTab; it binds the host to the activity's support fragment
		// manager and to the container that shows the selected fragment.
		mTabHost.setup(activity, activity.getSupportFragmentManager(),
				getIdentifier("nordevik_default_login_realtabcontent", "id"));
		
		// Each label also serves as the tab tag, and the background selector is set after addTab
		// because the indicator child at index i exists only from then on.
		for (int i = 0; i < fragmentArray.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(getIdentifier("nordevik_selector_tab_background", "drawable"));
		}
	}

	/**
	 * Inflates one tab indicator with no parent and sets its title from mTextviewArray at the same
	 * index as its fragment.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(getIdentifier("nordevik_default_login_tab_item", "layout"), null);
		TextView tv = (TextView) view.findViewById(getIdentifier("nordevik_default_login_tab_title_tv", "id"));
		tv.setText(mTextviewArray[index]);
		return view;
	}
	
	@Override
	public int getIdentifier(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		Log.d("kxd", "HYGameDefaultLoginView onResult");
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestory() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}
}
