/*
 * Shows a two-button screen for a WeChat order already placed elsewhere. Pay sends the
 * Serializable extra to WeChat and leaves this screen open. Cancel finishes it, returning to the
 * previous screen.
 */
package com.sdk.aiqu.ui;

import android.os.Bundle;
import android.view.View;

import com.sdk.aiqu.domain.WxPayInfo;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WxPayUtil;

/**
 * 微信扫码充值：extra "wxInfo" 为下单得到的微信参数；可去微信支付，或返回选其他支付方式
 */
public class NativePayActivity extends BaseActivity implements View.OnClickListener {
    private View btnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "aiqu_activity_native_pay"));
        btnPay = findViewById(MResource.getIdByName(this, "id", "btn_pay"));
        btnPay.setOnClickListener(this);
        findViewById(MResource.getIdByName(this, "id", "btn_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnPay) {
            // Uses the pay overload without a handler, so no result comes back to this activity.
            WxPayUtil.getInstance(mContext).pay((WxPayInfo) getIntent().getSerializableExtra("wxInfo"));
        } else {
            finish();
        }
    }
}
