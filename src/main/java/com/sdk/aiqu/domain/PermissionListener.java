/*
 * Result callback for BaseActivity.requestRunPermission.
 */
package com.sdk.aiqu.domain;

import java.util.List;

/**
 * 运行时权限申请结果；被拒绝的权限按申请顺序排列
 */
public interface PermissionListener {
	void onGranted();

	void onDenied(List<String> deniedPermission);
}
