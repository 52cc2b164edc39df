/*
 * Base for the SDK's fragments. onCreateView inflates the layout whose name the subclass returns,
 * without attaching it to the container, stores it in contentView, then calls initView. Subclasses
 * can therefore look up their views in contentView from initView.
 */
package com.sdk.aiqu.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sdk.aiqu.util.MResource;

/**
 * SDK 页面的基类：布局由子类按名字给出，填好后交给 initView
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;
	protected View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before inflation because MResource needs a Context to resolve the layout name.
		mContext = getActivity();
		contentView = inflater.inflate(MResource.getIdByName(mContext, "layout", setContentView()), container, false);
		initView();
		return contentView;
	}

	/** 布局的名字 */
	protected abstract String setContentView();

	/**
	 * Runs once the view is inflated; contentView is not yet attached to the window.
	 */
	protected abstract void initView();
}
