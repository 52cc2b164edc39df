/*
 * An ImageView that can be used in layouts through its two-argument constructor; setImageURL hands
 * the URL to Glide to load into this view.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 显示网络图片的 ImageView
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageURL(String url) {
		Glide.with(getContext()).load(url).into(this);
	}
}
