/*
 * Lists objects of any type as plain TextViews built in code, each showing String.valueOf of its
 * item, so a null item shows "null". An item's position doubles as its id.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 红包列表：每行一个红包的文字
 */
public class RedPacketAdapter extends BaseAdapter {
	private final Context context;
	private final List datas;

	public RedPacketAdapter(Context context, List datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever creates TextViews.
		TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
		tv.setText(String.valueOf(datas.get(position)));
		return tv;
	}
}
