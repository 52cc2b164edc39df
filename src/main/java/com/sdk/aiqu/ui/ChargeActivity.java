/*
 * The Intent must carry productname, money, orderid, roleid, serverid and productdesc, and
 * WancmsSDKAppService.userinfo must be set. onCreate shows the product and price and loads the
 * allowed payment methods with PayTypeTask. The pay button runs ChargeTask for the chosen method.
 * ChargeTask hands the order to the Alipay, QQ Wallet or WeChat helper. An Alipay result comes
 * back through mHandler to report. The reported flag keeps the game callback to one call even when
 * report runs again.
 */
package com.sdk.aiqu.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.aiqu.domain.ChannelMessage;
import com.sdk.aiqu.domain.OnPaymentListener;
import com.sdk.aiqu.domain.PaymentCallbackInfo;
import com.sdk.aiqu.domain.PaymentErrorMsg;
import com.sdk.aiqu.domain.QPayInfo;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.WxPayInfo;
import com.sdk.aiqu.util.AliUtil;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.QPayUtils;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.util.WxPayUtil;
import com.sdk.aiqu.view.ChannelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏内支付：选一种支付方式，按游戏的订单号下单（insertCharge），交给该支付方式付款，
 * 结果（已支付或未支付）经 paymentListener 回调给游戏，然后关闭。返回键为取消（code -3）
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    /** 须在打开本界面前设置 */
    public static OnPaymentListener paymentListener;

    /**
     * Filled only by PayTypeTask; the same order as the list rows, so a row position indexes
     * straight into it.
     */
    private final List<ChannelMessage> channels = new ArrayList<ChannelMessage>();
    private ListView lv_pay;
    /**
     * Starts at 0 to match the row PayTypeTask marks checked by default.
     */
    int selectedPosition = 0;
    /**
     * Set after the first report, so a later back press or late result does not call the game a
     * second time.
     */
    private boolean reported;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what equals AliUtil.SDK_PAY_FLAG are handled; obj must be a
            // Boolean, true meaning paid.
            if (msg.what == AliUtil.SDK_PAY_FLAG) {
                report((Boolean) msg.obj ? 1 : -1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "ttw_charge"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "tv_charge_title"))).setText(getIntent().getStringExtra("productname"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "tv_pay"))).setText(getIntent().getStringExtra("money") + "元");
        findViewById(MResource.getIdByName(this, "id", "btn_pay")).setOnClickListener(this);
        lv_pay = (ListView) findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }
        });
        new PayTypeTask().execute();
    }

    @Override
    public void onClick(View v) {
        // Empty until the method list has loaded, or after it failed to parse, so the button does
        // nothing before then.
        if (channels.isEmpty()) {
            return;
        }
        DialogUtil.showDialog(mContext, "加载中...");
        // The order is placed with the selected method's id, which also decides how ChargeTask
        // pays.
        new ChargeTask(channels.get(selectedPosition).channelId).execute();
    }

    @Override
    public void onBackPressed() {
        // Back is taken as cancelling: the game gets code -3 and the screen closes.
        report(-3);
    }

    /** 回调游戏并关闭：1 为已支付，其余为失败的 code */
    void report(int code) {
        // With no listener set, no one is called back, yet the screen still closes below.
        if (!reported && paymentListener != null) {
            if (code == 1) {
                PaymentCallbackInfo info = new PaymentCallbackInfo();
                info.msg = "支付成功";
                paymentListener.paymentSuccess(info);
            } else {
                PaymentErrorMsg error = new PaymentErrorMsg();
                error.code = code;
                paymentListener.paymentError(error);
            }
        }
        // Set even when nothing was reported, so any later call only finishes.
        reported = true;
        finish();
    }

    /**
     * Loads the payment methods this game and user may use. It expects data to be a JSON object
     * holding a "paytype" array of {id, paymentname, pic}.
     */
    class PayTypeTask extends AsyncTask<Void, Void, ResultCode> {
        @Override
        protected ResultCode doInBackground(Void... params) {
            JSONObject json = new JSONObject();
            try {
                json.put("gameid", WancmsSDKAppService.gameid);
                json.put("username", WancmsSDKAppService.userinfo.username);
                json.put("cpsname", WancmsSDKAppService.agentid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(mContext).huoqu_ptb_paytype(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            try {
                // If data is not that shape, the JSONException shows the server's msg and the list
                // stays empty.
                JSONArray types = new JSONObject(result.data).getJSONArray("paytype");
                for (int i = 0; i < types.length(); i++) {
                    ChannelMessage channel = new ChannelMessage();
                    channel.channelId = types.getJSONObject(i).getInt("id");
                    channel.paymentname = types.getJSONObject(i).getString("paymentname");
                    channel.pic = types.getJSONObject(i).getString("pic");
                    channels.add(channel);
                }
                lv_pay.setAdapter(new ChannelAdapter(mContext, channels));
                // Marks the first row checked to match selectedPosition 0.
                lv_pay.setItemChecked(0, true);
            } catch (JSONException e) {
                Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class ChargeTask extends AsyncTask<Void, Void, ResultCode> {
        private final int channelId;
        /**
         * The order request body as a query string. Example: money "6" and channel 2 give
         * "buy_number=6&ptb_buy_type=2&username=...". The extras are read on the UI thread when
         * the task is built.
         */
        private final String where;

        ChargeTask(int channelId) {
            this.channelId = channelId;
            this.where = "buy_number=" + getIntent().getStringExtra("money") + "&ptb_buy_type=" + channelId + "&username="
                    + WancmsSDKAppService.userinfo.username + "&orderid=" + getIntent().getStringExtra("orderid")
                    + "&roleid=" + getIntent().getStringExtra("roleid") + "&serverid=" + getIntent().getStringExtra("serverid")
                    + "&productname=" + getIntent().getStringExtra("productname") + "&productdesc=" + getIntent().getStringExtra("productdesc");
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            return GetDataImpl.getInstance(mContext).insertCharge(where);
        }

        @Override
        protected void onPostExecute(final ResultCode result) {
            DialogUtil.dismissDialog();
            // A failed order shows the server's message, then reports -1 and closes.
            if (result.code != 1) {
                Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                report(-1);
            } else if (channelId == 5 || channelId == 10) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new AliUtil(ChargeActivity.this, mHandler).pay(result.url);
                    }
                }).start();
            } else {
                try {
                    // The remaining ids read their pay parameters from the order's data object.
                    JSONObject json = new JSONObject(result.data);
                    if (channelId == 7) {
                        QPayInfo info = new QPayInfo();
                        info.setTokenId(json.getString("token_id"));
                        // Id 7 hands the token_id to QQ Wallet along with mHandler.
                        QPayUtils.getInstance(mContext).pay(info, mHandler);
                    } else {
                        // 2 为微信 APP 支付，6 为微信扫码，本界面都交给微信
                        WxPayInfo info = new WxPayInfo();
                        info.setAppId(json.getString("appid"));
                        info.setNonceStr(json.getString("noncestr"));
                        info.setPartnerId(json.getString("partnerid"));
                        info.setSign(json.getString("sign"));
                        info.setPrepayId(json.getString("prepayid"));
                        info.setTimeStamp(json.getString("timestamp"));
                        info.setPackageValue(json.getString("packageValue"));
                        // Every key read above must be present; any missing one throws and is
                        // reported as -1.
                        WxPayUtil.getInstance(mContext).pay(info, mHandler);
                    }
                } catch (JSONException e) {
                    report(-1);
                }
            }
        }
    }
}
