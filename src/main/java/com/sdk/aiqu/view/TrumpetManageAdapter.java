/*
 * Backs the member centre's list of small accounts with a list of TtAccountInfo items that setData
 * can replace; a null list counts as zero rows.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdk.aiqu.domain.TtAccountInfo;
import com.sdk.aiqu.util.MResource;

import java.util.List;

/**
 * 会员中心的小号列表：每行一个小号的昵称
 */
public class TrumpetManageAdapter extends BaseAdapter {
	private final Context context;
	private List datas;

	public TrumpetManageAdapter(Context context, List datas) {
		this.context = context;
		this.datas = datas;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "aiqu_trumpet_manage_list"), parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "lv_trumpet_username"));
		// Each item must be a TtAccountInfo; its nickname field fills the row.
		tvName.setText(((TtAccountInfo) datas.get(position)).nickname);
		return convertView;
	}
}
