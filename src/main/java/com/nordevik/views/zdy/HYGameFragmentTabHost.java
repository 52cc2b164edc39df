/*
 * Extends the support-library FragmentTabHost only to give onTouchModeChanged an empty body, so
 * touch-mode changes skip the parent's handling.
 */
package com.nordevik.views.zdy;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class HYGameFragmentTabHost extends FragmentTabHost {
    private static final String TAG = "MyFragmentTabHost";

    public HYGameFragmentTabHost(Context context) {
        super(context);
    }

    public HYGameFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // 覆盖默认实现，触摸模式变化时不做任何处理
    }
}
