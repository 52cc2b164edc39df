package com.sdk.aiqu.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sdk.aiqu.util.MResource;

/**
 * 显示网络图片（头像）的 ImageView，取不到时显示默认头像
 */
public class NetImageView extends ImageView {

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        Glide.with(getContext()).load(Uri.parse(url))
                .error(MResource.getIdByName(getContext(), "drawable", "aiqu_user_icon")).into(this);
    }
}
