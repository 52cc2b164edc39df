/*
 * Serves LoginView's mFragments list to the login pager, so the page count and order follow that
 * list, and each item is cast to Fragment.
 */
package com.sdk.aiqu.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 登录界面的四个页面
 */
class LoginPagerAdapter extends FragmentPagerAdapter {
	private final LoginView loginView;

	LoginPagerAdapter(LoginView loginView, FragmentManager fm) {
		super(fm);
		this.loginView = loginView;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) loginView.mFragments.get(position);
	}

	@Override
	public int getCount() {
		return loginView.mFragments.size();
	}
}
