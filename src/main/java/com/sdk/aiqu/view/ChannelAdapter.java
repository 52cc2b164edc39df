/*
 * Adapts a list of ChannelMessage payment channels for a list view, with one item_pay_way row per
 * channel. Each row shows the channel's pic, loaded by Glide, and its paymentname as the label; an
 * item's position doubles as its id.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.util.MResource;

import java.util.List;

/**
 * 支付方式列表：每行为图标和名称
 */
public class ChannelAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChannelMessage> channels;

    public ChannelAdapter(Context context, List<ChannelMessage> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so the layout is inflated only when no row is handed
        // in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "item_pay_way"), parent, false);
        }
        ChannelMessage channel = channels.get(position);
        ImageView icon = (ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "iv_pay_icon"));
        // When pic is null or empty, no image load starts and the ImageView keeps whatever it held
        // before.
        if (!TextUtils.isEmpty(channel.pic)) {
            Glide.with(context).load(Uri.parse(channel.pic)).into(icon);
        }
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_pay_name"))).setText(channel.paymentname);
        return convertView;
    }
}
