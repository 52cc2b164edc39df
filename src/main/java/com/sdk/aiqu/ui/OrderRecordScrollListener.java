/*
 * Loads the next page of orders when the list comes to rest at its last row. onScroll keeps the
 * fragment's position fields current, and onScrollStateChanged reads them and calls searchOrders
 * unless the fragment is already loading or has reached its last page.
 */
package com.sdk.aiqu.ui;

import android.widget.AbsListView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;

class OrderRecordScrollListener implements AbsListView.OnScrollListener{

    private  OrderRecordFragment fragment;

    public OrderRecordScrollListener(OrderRecordFragment orderRecordFragment) {
        fragment=orderRecordFragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.visibleItemCount = visibleItemCount;
        // For example, first visible position 10 with 5 rows visible gives 15, which equals an
        // adapter count of 15 once the end is shown.
        fragment.visibleLastIndex = firstVisibleItem
                + fragment.visibleItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.e(scrollState+"");
        // One past the last visible position equals the count once the last row is visible.
        if (scrollState == SCROLL_STATE_IDLE
                && fragment.visibleLastIndex == fragment.orderItemAdapter.getCount()) {
            if (!fragment.isLast&&!fragment.isloadding) {
                fragment.searchOrders(fragment.type);
            } else {
                // A scroll to the end during a load does nothing; the message appears only once
                // the fragment marks the last page.
                if(fragment.isLast)
                    Toast.makeText(fragment.mContext, "获取不到更多订单信息了！",
                            Toast.LENGTH_SHORT).show();
            }
        }
    }




}
