/*
 * Shows a full-screen, untitled window aligned to the left that lists red-packet entries in a
 * ListView, and touching outside the window closes it. onCreate sets up the window, inflates the
 * layout by name through MResource and binds a RedPacketAdapter to redPacketBeanList.
 * setListViewHeightBasedOnChildren can resize a list so it shows every row at once.
 */
package com.sdk.aiqu.floatwindow;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.sdk.aiqu.ui.BaseActivity;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.view.RedPacketAdapter;

import java.util.ArrayList;
import java.util.List;

public class FloatRedPacketActivity extends BaseActivity {
    private ListView listView;
    private RedPacketAdapter redPacketAdapter;
    /**
     * The adapter is given this list object, which is still empty when onCreate binds it.
     */
    private List redPacketBeanList = new ArrayList();

    /**
     * Sums the measured height of every row plus one divider between each pair of rows; for
     * example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304. Any exception, such as the
     * adapter not being a RedPacketAdapter, is swallowed and the layout stays unchanged.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // 获取ListView对应的Adapter
            RedPacketAdapter listAdapter = (RedPacketAdapter) listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                int count = listAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    // A null convertView makes the adapter build a new row, and measure(0, 0)
                    // measures it with no size limit in either direction.
                    View listItem = listAdapter.getView(i, null, listView);
                    // 计算子项View 的宽高
                    listItem.measure(0, 0);
                    // 统计所有子项的总高度
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                // params.height最后得到整个ListView完整显示需要的高度
                listView.setLayoutParams(params);
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(MResource.getIdByName(this,"layout","activity_float_red_packet"));
        // The window is sized after the content is set so the full-screen size applies to the
        // attached decor.
        getWindow()
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.LEFT);
        listView = (ListView) findViewById(MResource.getIdByName(this,"id","listView"));
        redPacketAdapter = new RedPacketAdapter(this,redPacketBeanList);
        listView.setAdapter(redPacketAdapter);

    }

}
