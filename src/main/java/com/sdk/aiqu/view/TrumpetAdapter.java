/*
 * Lists small accounts to choose from, with one ttw_trumpet_list row per item labelled with its
 * nickname; an item's position doubles as its id.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.aiqu.domain.TrumpetResult;
import com.sdk.aiqu.util.MResource;

import java.util.List;

/**
 * 选择小号的列表：每行一个小号的名字
 */
public class TrumpetAdapter extends BaseAdapter {
	private final Context context;
	private final List datas;

	public TrumpetAdapter(Context context, List datas) {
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
		// Each item must be a TrumpetResult.DataBean, because the raw list is cast row by row. A
		// new row is inflated only when none is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "ttw_trumpet_list"), parent, false);
		}
		((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "lv_trumpet_username")))
				.setText(((TrumpetResult.DataBean) datas.get(position)).getNickname());
		return convertView;
	}
}
