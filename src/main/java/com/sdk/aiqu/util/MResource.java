/*
 * Looks up the host app's resource ids by type and name at run time.
 */
package com.sdk.aiqu.util;

import android.content.Context;

/**
 * 按名字取应用包里的资源 id，找不到时为 0
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		// The lookup uses the host app's package name, so SDK resources must be merged into that
		// app; a missing name gives 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
