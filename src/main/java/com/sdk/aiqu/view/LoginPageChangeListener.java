/*
 * Keeps LoginView's tab indicator in step with swipes, reading and writing LoginView's fields
 * directly.
 */
package com.sdk.aiqu.view;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 滑动换页时把指示条移到对应的标签下；点标签换页时 LoginView 已经移过
 */
class LoginPageChangeListener implements ViewPager.OnPageChangeListener {
	private final LoginView loginView;

	LoginPageChangeListener(LoginView loginView) {
		this.loginView = loginView;
	}

	@Override
	public void onPageSelected(int position) {
		// A tab tap has already animated the indicator and set isBtnClick; clearing the flag here
		// lets the next swipe animate again.
		if (loginView.isBtnClick) {
			loginView.isBtnClick = false;
			return;
		}
		// Each tab is a quarter of parentViewWidth wide, so the offset is (width/8)*(2*index-2).
		// With a width of 800, index 1 gives 0, index 2 gives 200 and index 3 gives 400.
		loginView.xPreCoordinate = (loginView.parentViewWidth / 8) * (2 * loginView.mCurrentIndex - 2);
		loginView.mCurrentIndex = position + 1;
		loginView.xAfterCoordiname = (loginView.parentViewWidth / 8) * (2 * loginView.mCurrentIndex - 2);
		if (loginView.xPreCoordinate != loginView.xAfterCoordiname) {
			Animation animation = new TranslateAnimation(loginView.xPreCoordinate, loginView.xAfterCoordiname, 0, 0);
			animation.setDuration(200);
			animation.setFillAfter(true);
			loginView.indicatorView.startAnimation(animation);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
