/*
 * Converts dp to pixels for the current screen density.
 */
package com.sdk.aiqu.util;

import android.content.Context;

public class DimensionUtil {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest; for example, 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
