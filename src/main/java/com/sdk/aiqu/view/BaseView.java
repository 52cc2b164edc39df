/*
 * Abstract base for full-page views: a subclass inflates content_view with inflater and returns it
 * from getContentView.
 */
package com.sdk.aiqu.view;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 放进 BaseActivity 视图栈的整页视图
 */
public abstract class BaseView {
	protected LayoutInflater inflater;
	protected View content_view;

	public abstract View getContentView();

	/** 视图里按钮的点击监听 */
	public interface OnClickListener extends View.OnClickListener {
	}
}
