/*
 * Lists the current user's orders page by page. initView sets up an adapter over the orders list
 * and attaches the scroll listener, then asks for the first page. Each successful reply appends
 * its rows, advances page and sets isLast when a short page arrives.
 */
package com.sdk.aiqu.ui;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录：按页向服务器要当前用户的订单，列表滚到底时 OrderRecordScrollListener 要下一页
 */
public class OrderRecordFragment extends BaseFragment {
	/** 每页的订单数 */
	private static final int PAGE_SIZE = 10;

	int visibleItemCount;
	int visibleLastIndex;
	/**
	 * True once a reply brought fewer than PAGE_SIZE rows, which marks the last page.
	 */
	boolean isLast;
	/**
	 * True from the start of a request until its reply is handled, success or failure.
	 */
	boolean isloadding;
	/** 订单状态："" 全部，"1" 已支付，"0" 未支付 */
	String type = "";
	BaseAdapter orderItemAdapter;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	/**
	 * Number of pages loaded so far, starting at 0, so the next request asks for page + 1.
	 */
	private int page;

	@Override
	protected String setContentView() {
		return "ttw_order_account";
	}

	@Override
	protected void initView() {
		ListView listView = (ListView) contentView.findViewById(MResource.getIdByName(mContext, "id", "listView"));
		orderItemAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return orders.size();
			}

			@Override
			public Object getItem(int position) {
				return orders.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when given one. The three text fields are always reset,
				// so a reused row does not show the old order.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "ttw_order_item"), parent, false);
				}
				JSONObject order = orders.get(position);
				((TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_order"))).setText(order.optString("orderid"));
				((TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_money"))).setText(order.optString("money"));
				((TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_date"))).setText(order.optString("date"));
				return convertView;
			}
		};
		listView.setAdapter(orderItemAdapter);
		listView.setOnScrollListener(new OrderRecordScrollListener(this));
		searchOrders(type);
	}

	/** 要下一页 type 状态的订单 */
	void searchOrders(final String type) {
		// Set before the task starts and cleared in onPostExecute, so a reply of any kind ends the
		// loading state.
		isloadding = true;
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("username", WancmsSDKAppService.userinfo.username);
					jo.put("type", type);
					// Example: after two full pages, page is 2 and this asks for page 3.
					jo.put("page", page + 1);
					jo.put("size", PAGE_SIZE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(mContext).getOrderList(jo.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				isloadding = false;
				// On failure page is not advanced, so the next call asks for the same page again.
				if (result.code != 1) {
					Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Rows are appended to what is already shown; nothing is cleared, even when
					// type differs from the last call.
					JSONArray list = new JSONArray(result.data);
					for (int i = 0; i < list.length(); i++) {
						orders.add(list.getJSONObject(i));
					}
					page++;
					// Example: a reply with 4 rows while PAGE_SIZE is 10 sets isLast. A full page
					// of 10 leaves it false, even when no rows remain on the server.
					isLast = list.length() < PAGE_SIZE;
					orderItemAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
