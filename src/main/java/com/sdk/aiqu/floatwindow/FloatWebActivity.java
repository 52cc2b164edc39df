/*
 * Full-screen host for the member-centre fragment opened from the floating ball, with a close
 * button that finishes it.
 */
package com.sdk.aiqu.floatwindow;

import android.os.Bundle;
import android.view.View;

import com.sdk.aiqu.ui.BaseActivity;
import com.sdk.aiqu.ui.UserCenterFragment;
import com.sdk.aiqu.util.MResource;

/**
 * 点悬浮球打开的会员中心，右上角关闭
 */
public class FloatWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "wancms_sdk_float_web"));
		findViewById(MResource.getIdByName(this, "id", "iv_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Adds the fragment only on first creation. After recreation the fragment manager restores
		// the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(MResource.getIdByName(this, "id", "fl_root"), new UserCenterFragment()).commit();
		}
	}
}
