/*
 * Lets a logged-in user buy platform currency. initView binds the views and starts two background
 * loads: UserInfoTask for the balance and avatar, and getPayType for the list of payment channels.
 * The user picks an amount tile or types an amount, and selects a channel row; both choices live
 * in the money and selectedPosition fields. The charge button, or a what==1 message to mHandler,
 * reads the selected channel id and starts one of four AsyncTasks. Each task posts an order string
 * through GetDataImpl.insertCharge and hands the reply to its own payment helper or screen. User
 * data come from the static WancmsSDKAppService state, whose userinfo must be set before this
 * screen opens.
 */
package com.sdk.aiqu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.aiqu.domain.ChannelMessage;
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
import com.sdk.aiqu.view.NetImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PtbActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Typed amount; when it is non-empty at charge time it overrides the tile value, after being
     * divided by 10.
     */
    EditText et_money;
    private Button btn_charge;
    private TextView navigation_title;
    private ImageView iv_back;
    /**
     * Balance text, written by getPayType from display_youxibi and by UserInfoTask from the ttb
     * field; whichever finishes last leaves its value.
     */
    TextView tv_ptb_content;
    private LinearLayout ll_10;
    private LinearLayout ll_50;
    private LinearLayout ll_30;
    private LinearLayout ll_500;
    private LinearLayout ll_100;
    private LinearLayout ll_1000;
    private TextView tv_count_content;
    /**
     * Package-private because UserInfoTask loads the server avatar into this view.
     */
    NetImageView ivUser;
    /**
     * Channels filled by getPayType; selectedPosition indexes into this list, so every charge path
     * needs the list non-empty and the index in range.
     */
    List charge_channels = new ArrayList();
    /**
     * Amount sent as buy_number; it starts at 100.0 to match ll_100, which initView marks
     * selected.
     */
    double money = 100.0;
    /**
     * Position of the chosen row in lv_pay; 0 picks the first channel when the user never taps a
     * row.
     */
    int selectedPosition = 0;
    int SDK_PAY_FLAG = 1000;
    private LinearLayout ptb_ll_4;
    private LinearLayout lv_money;
    private ImageView iv_right;

    /**
     * Filled with the same beans in the same order as charge_channels, so a row position from the
     * adapter over this list names the same channel in charge_channels.
     */
    private List payWayList = new ArrayList();
    ListView lv_pay;
    ChannelAdapter payAdapter;
    /**
     * Runs on the UI thread. A message with what 1 repeats the charge dispatch for the channel and
     * amount currently held in the fields; other codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    ChannelMessage info = (ChannelMessage) charge_channels.get(selectedPosition);
                    int channelId = info.channelId;

                    // The dialog opened here is closed by the onPostExecute of whichever of the
                    // four tasks starts.
                    DialogUtil.showDialog(mContext, "加载中...");

                    // Same channel-id mapping as the charge button in onClick: 2, 7, 10 or 5, and
                    // 6 each pick one task.
                    if (channelId == 2) {
                        new WxAsyTask().execute();
                    } else if (channelId == 7) {

                        new QQAsyTask().execute();
                    } else if (channelId == 10 || channelId == 5) {
                        new AlipayAsyTask().execute();
                    } else if (channelId == 6) {
                        new WxNativeAsyTask().execute();
                    }
                    break;
                }


                default:
                    break;


            }

        }
    };

    /**
     * Builds an order id from the prefix, the current time in milliseconds and a four-digit
     * suffix. nextInt(9999) gives 0..9998, the modulo by 9000 folds that to 0..8999, and adding
     * 1000 gives 1000..9999; for example, 9500 becomes 500 and then 1500.
     */
    final String getOutTradeNo() {

        Random r = new Random();


        return "yx" + System.currentTimeMillis() + (r.nextInt(9999) % (9999 - 1000 + 1) + 1000);


    }

    /**
     * Loads the payment channels and the displayed balance. It must run after the views are bound,
     * because onPostExecute writes tv_ptb_content, iv_right, lv_money and lv_pay.
     */
    private void getPayType() {
        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... params) {
                // A JSONException from put is only logged, so the request still goes out with
                // whatever keys were added.
                JSONObject json = new JSONObject();
                try {
                    json.put("gameid", WancmsSDKAppService.gameid);
                    json.put("username", WancmsSDKAppService.userinfo.username);
                    json.put("cpsname", WancmsSDKAppService.agentid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).huoqu_ptb_paytype(json
                        .toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);

                // On code 1 the data string must be a JSON object with display_youxibi and a
                // paytype array; any other code only shows the server message.
                if (result.code == 1) {

                    try {
                        JSONObject json = new JSONObject(
                                result.data);
                        // The balance is stored in the static WancmsSDKAppService.money_num as
                        // well as shown.
                        WancmsSDKAppService.money_num = json.getInt("display_youxibi");
                        tv_ptb_content.setText(WancmsSDKAppService.money_num + "");
                        JSONArray jsonArray = json.getJSONArray("paytype");
                        // Every key read in this loop is required. getInt and getString throw on a
                        // missing key, which jumps to the catch, keeps the beans already added and
                        // leaves the list without an adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject payType = jsonArray.getJSONObject(i);
                            ChannelMessage bean = new ChannelMessage();
                            bean.channelId = payType.getInt("id");
                            bean.gameid = payType.getInt("gameid");
                            bean.remark = payType.getString("remark");
                            bean.paymentkey = payType.getString("paymentkey");
                            bean.id = payType.getInt("id");
                            bean.paymenttitle = payType.getString("paymenttitle");
                            bean.paymentname = payType.getString("paymentname");
                            bean.pic = payType.getString("pic");
                            // Merchant values come from the nested con object of each entry.
                            JSONObject keys = payType.getJSONObject("con");
                            bean.keyV = keys.getString("key_v");
                            bean.mchId = keys.getString("mch_id");
                            bean.keyV = keys.getString("key_v");
                            charge_channels.add(bean);
                            payWayList.add(bean);
                        }
                        // With no channels, the amount area is hidden and iv_right is shown
                        // instead.
                        if (payWayList.size() == 0) {
                            iv_right.setVisibility(View.VISIBLE);
                            lv_money.setVisibility(View.GONE);
                        }
                        // The adapter wraps payWayList itself, and the list height is then fixed
                        // to fit every row.
                        payAdapter = new ChannelAdapter(PtbActivity.this, payWayList);
                        lv_pay.setAdapter(payAdapter);
                        setListViewHeightBasedOnChildren(lv_pay);

                        Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Order path for channel ids 10 and 5: the server reply carries a url that payTask passes on.
     */
    class AlipayAsyTask extends AsyncTask<Void, Void, ResultCode> {
        private String where;

        /**
         * The order string is built here on the UI thread, so it captures money, the selected
         * channel and a fresh order id when the task is created. For money 100.0 and channel 10 it
         * begins buy_number=100.0&ptb_buy_type=10.
         */
        public AlipayAsyTask() {
            super();
            ChannelMessage info = (ChannelMessage) charge_channels.get(selectedPosition);
            this.where = "buy_number=" + money + "&ptb_buy_type=" + info.channelId + "&username=" + WancmsSDKAppService.userinfo.username + "&orderid=" +
                    getOutTradeNo();
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            return GetDataImpl.getInstance(mContext).insertCharge(where);
        }

        /**
         * Closes the loading dialog first, starts the payment only on code 1, and shows the server
         * message in every case.
         */
        protected void onPostExecute(final ResultCode code) {
            DialogUtil.dismissDialog();
            if (code != null && code.code == 1) {
                payTask(code.url);
            }

            Toast.makeText(mContext, code.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order path for channel id 2: the reply data is read into a WxPayInfo and handed to
     * WxPayUtil.
     */
    class WxAsyTask extends AsyncTask<Void, Void, ResultCode> {

        private String where;

        public WxAsyTask() {
            super();
            ChannelMessage info = (ChannelMessage) charge_channels.get(selectedPosition);
            this.where = "buy_number=" + money + "&ptb_buy_type=" + info.channelId + "&username=" + WancmsSDKAppService.userinfo.username + "&orderid=" +
                    getOutTradeNo();
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            return GetDataImpl.getInstance(mContext).insertCharge(where);
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            DialogUtil.dismissDialog();
            // A null result only closes the dialog; a code other than 1 shows the server message.
            if (result != null && result.code == 1) {
                WxPayInfo wxPayInfo = new WxPayInfo();
                try {
                    JSONObject json = new JSONObject(
                            result.data);
                    wxPayInfo.setAppId(json.getString("appid"));
                    wxPayInfo.setNonceStr(json.getString("noncestr"));
                    wxPayInfo.setPartnerId(json
                            .getString("partnerid"));
                    wxPayInfo.setSign(json.getString("sign"));
                    wxPayInfo.setPrepayId(json.getString("prepayid"));
                    wxPayInfo.setTimeStamp(json.getString("timestamp"));
                    wxPayInfo.setPackageValue(json.getString("packageValue"));
                } catch (JSONException e) {

                    e.printStackTrace();
                } finally {
                    WxPayUtil.getInstance(mContext).pay(wxPayInfo);
                }
            } else if (result != null) {
                Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Order path for channel id 7: only token_id is read from the reply, into a QPayInfo for
     * QPayUtils.
     */
    class QQAsyTask extends AsyncTask<Void, Void, ResultCode> {

        private String where;

        public QQAsyTask() {
            super();
            ChannelMessage info = (ChannelMessage) charge_channels.get(selectedPosition);
            this.where = "buy_number=" + money + "&ptb_buy_type=" + info.channelId + "&username=" + WancmsSDKAppService.userinfo.username + "&orderid=" +
                    getOutTradeNo();
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            return GetDataImpl.getInstance(mContext).insertCharge(where);
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);

            DialogUtil.dismissDialog();
            if (result != null && result.code == 1) {
                QPayInfo qPayInfo = new QPayInfo();
                try {
                    JSONObject json = new JSONObject(
                            result.data);
                    qPayInfo.setTokenId(json.getString("token_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // As in WxAsyTask, pay runs from finally even when token_id was missing.
                    QPayUtils.getInstance(mContext).pay(qPayInfo);
                }
            } else if (result != null) {
                Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Order path for channel id 6: instead of calling a helper, it opens NativePayActivity with
     * the parsed WxPayInfo under the wxInfo extra.
     */
    class WxNativeAsyTask extends AsyncTask<Void, Void, ResultCode> {

        private String where;

        public WxNativeAsyTask() {
            super();
            ChannelMessage info = (ChannelMessage) charge_channels.get(selectedPosition);
            this.where = "buy_number=" + money + "&ptb_buy_type=" + info.channelId + "&username=" + WancmsSDKAppService.userinfo.username + "&orderid=" +
                    getOutTradeNo();
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            return GetDataImpl.getInstance(mContext).insertCharge(where);
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            DialogUtil.dismissDialog();
            if (result != null && result.code == 1) {
                WxPayInfo wxPayInfo = new WxPayInfo();
                try {
                    JSONObject json = new JSONObject(
                            result.data);
                    wxPayInfo.setAppId(json.getString("appid"));
                    wxPayInfo.setNonceStr(json.getString("noncestr"));
                    wxPayInfo.setPartnerId(json
                            .getString("partnerid"));
                    wxPayInfo.setSign(json.getString("sign"));
                    wxPayInfo.setPrepayId(json.getString("prepayid"));
                    wxPayInfo.setTimeStamp(json.getString("timestamp"));
                    wxPayInfo.setPackageValue(json.getString("packageValue"));
                    // The screen opens only when all seven keys parsed, since a JSONException
                    // skips straight to the catch.
                    Intent intent = new Intent(mContext, NativePayActivity.class);
                    intent.putExtra("wxInfo", wxPayInfo);
                    startActivity(intent);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else if (result != null) {
                Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * 获取用户信息
     */
    final void getUserInfo() {
        // UserInfoTask refreshes the balance and avatar. It runs from initView and again from
        // onResume, so a fresh start sends the request twice.
        new UserInfoTask(this).execute();
    }

    /**
     * Binds every view by name through MResource and wires the click handlers. It loads the
     * channel list last, after the views its callback writes are bound.
     */
    private void initView() {
        getUserInfo();
        ivUser = (NetImageView) findViewById(MResource.getIdByName(mContext, "id", "iv_count"));
        // An empty img_url falls back to the bundled user icon as background.
        if (!TextUtils.isEmpty(WancmsSDKAppService.userinfo.img_url)) {
            ivUser.setImageURL(WancmsSDKAppService.userinfo.img_url);
        } else {
            ivUser.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "aiqu_user_icon"));
        }
        lv_money = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "lv_money"));
        lv_pay = (ListView) findViewById(MResource.getIdByName(mContext, "id", "lv_pay"));
        tv_count_content = (TextView) findViewById(MResource.getIdByName(mContext, "id", "tv_count_content"));
        tv_count_content.setText(WancmsSDKAppService.userinfo.username);
        tv_ptb_content = (TextView) findViewById(MResource.getIdByName(mContext, "id", "tv_ptb_content"));
        ptb_ll_4 = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "ptb_ll_4"));
        ptb_ll_4.setOnClickListener(this);
        et_money = (EditText) findViewById(MResource.getIdByName(mContext, "id", "ptb_et"));

//        金额设置选中变化
        et_money.setOnClickListener(this);
        btn_charge = (Button) findViewById(MResource.getIdByName(mContext, "id", "ptb_btn_charge"));
        btn_charge.setOnClickListener(this);

        navigation_title = (TextView) findViewById(MResource
                .getIdByName(mContext, "id", "tv_title"));
        navigation_title.setText("平台币充值");
        iv_back = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "iv_back"));
        iv_back.setOnClickListener(this);
        iv_right = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "iv_right"));
        iv_right.setVisibility(View.INVISIBLE);
        ll_10 = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "ll_10"));
        ll_10.setOnClickListener(this);
        ll_50 = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "ll_50"));
        ll_50.setOnClickListener(this);
        ll_30 = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "ll_30"));
        ll_30.setOnClickListener(this);
        ll_100 = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "ll_100"));
        // ll_100 starts selected to match the initial money of 100.0.
        ll_100.setSelected(true);
        ll_100.setOnClickListener(this);
        ll_500 = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "ll_500"));
        ll_500.setOnClickListener(this);
        ll_1000 = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "ll_1000"));
        ll_1000.setOnClickListener(this);
        // Touching the amount field shows its cursor and swaps the list's item listener for one
        // that also hides the cursor when a channel is picked. Returning false lets the field
        // still take focus and handle the touch.
        et_money.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_money.setCursorVisible(true);
                lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        et_money.setCursorVisible(false);
                        selectedPosition = position;
                    }
                });
                return false;
            }
        });

        // Looks up the same list again and sets the plain listener that only records the chosen
        // position; a later touch on the amount field replaces it.
        lv_pay = (ListView) findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }
        });

        //获取支付列表
        getPayType();

    }

    /**
     * Runs the AliUtil payment on a new thread so the call stays off the UI thread; a null or
     * empty url starts nothing. mHandler is passed along, and a what==1 message to it starts a new
     * charge.
     */
    final void payTask(final String where) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (where != null && !TextUtils.isEmpty(where)) {
                    AliUtil aliPay = new AliUtil(PtbActivity.this, mHandler);
                    aliPay.pay(where);
                }
            }
        };
        new Thread(task).start();
    }

    /**
     * Gives the list a fixed height equal to its rows plus the dividers between them, so all rows
     * show without the list scrolling. For 3 rows of 120 px and a 2 px divider, the height is 360
     * + 2 * 2 = 364 px.
     */
    final void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // Any exception, including a cast failure when the adapter is not a ChannelAdapter, is
            // swallowed before setLayoutParams and leaves the height unchanged.
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int dividerHeight = listView.getDividerHeight();

            params.height = totalHeight
                    + ((listAdapter.getCount() - 1) * dividerHeight);
            listView.setLayoutParams(params);
        } catch (Exception e) {

        }
    }

    /**
     * Hides the soft keyboard for the window holding the given view, only when the input method
     * reports itself active.
     */
    public void hideKeyboard(View pV) {
        InputMethodManager im = (InputMethodManager) pV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.hideSoftInputFromWindow(pV.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Each check is a separate if on the view id, not an else chain, so every branch is tested on
     * each click.
     */
    @Override
    public void onClick(View v) {

        // Tapping the typed-amount area or field deselects every tile; money keeps the last tile
        // value until non-empty text is read at charge time.
        if (v.getId() == ptb_ll_4.getId() || v.getId() == et_money.getId()) {
            ptb_ll_4.setSelected(true);
            et_money.setCursorVisible(true);
            ll_10.setSelected(false);
            ll_30.setSelected(false);
            ll_50.setSelected(false);
            ll_100.setSelected(false);
            ll_500.setSelected(false);
            ll_1000.setSelected(false);
        }

        // Charge is ignored until getPayType has added at least one channel.
        if (v.getId() == btn_charge.getId() && !charge_channels.isEmpty()) {
            ChannelMessage info = (ChannelMessage) charge_channels.get(selectedPosition);
            int channelId = info.channelId;
            // Typed text is divided by 10 before it becomes buy_number, so typing 300 sends 30.0.
            // An empty field keeps the last tile value.
            if (!TextUtils.isEmpty(et_money.getText().toString())) {
                money = Double.valueOf(et_money.getText().toString()) / 10;
            }

            DialogUtil.showDialog(mContext, "加载中...");

            if (channelId == 2) {
                new WxAsyTask().execute();
            } else if (channelId == 7) {

                new QQAsyTask().execute();
            } else if (channelId == 6) {
                new WxNativeAsyTask().execute();
            } else if (channelId == 10 || channelId == 5) {
                new AlipayAsyTask().execute();
            }

        }

        if (v.getId() == iv_back.getId()) {
            this.finish();
        }
        // Each tile clears the typed text so its own value is the one sent, sets money, and leaves
        // only itself selected.
        if (v.getId() == ll_10.getId()) {
            et_money.setText("");
            money = 10;
            ll_10.setSelected(true);
            ll_30.setSelected(false);
            ll_50.setSelected(false);
            ll_100.setSelected(false);
            ll_500.setSelected(false);
            ll_1000.setSelected(false);
        }
        if (v.getId() == ll_30.getId()) {
            et_money.setText("");
            money = 30;
            ll_10.setSelected(false);
            ll_30.setSelected(true);
            ll_50.setSelected(false);
            ll_100.setSelected(false);
            ll_500.setSelected(false);
            ll_1000.setSelected(false);
        }
        if (v.getId() == ll_50.getId()) {
            et_money.setText("");
            money = 50;
            ll_10.setSelected(false);
            ll_30.setSelected(false);
            ll_50.setSelected(true);
            ll_100.setSelected(false);
            ll_500.setSelected(false);
            ll_1000.setSelected(false);
        }
        if (v.getId() == ll_100.getId()) {
            et_money.setText("");
            money = 100;
            ll_10.setSelected(false);
            ll_30.setSelected(false);
            ll_50.setSelected(false);
            ll_100.setSelected(true);
            ll_500.setSelected(false);
            ll_1000.setSelected(false);
        }
        if (v.getId() == ll_500.getId()) {
            et_money.setText("");
            money = 500;
            ll_10.setSelected(false);
            ll_30.setSelected(false);
            ll_50.setSelected(false);
            ll_100.setSelected(false);
            ll_500.setSelected(true);
            ll_1000.setSelected(false);
        }
        if (v.getId() == ll_1000.getId()) {
            et_money.setText("");
            money = 1000;
            ll_10.setSelected(false);
            ll_30.setSelected(false);
            ll_50.setSelected(false);
            ll_100.setSelected(false);
            ll_500.setSelected(false);
            ll_1000.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through MResource and must be set before initView, which
        // finds every view in it.
        setContentView(MResource.getIdByName(getApplication(), "layout",
                "aiqu_activity_ptb"));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen returns to the front, for example after
        // NativePayActivity closes.
        getUserInfo();
    }
}
