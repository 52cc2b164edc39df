/*
 * Shows the signed-in player's account page. initView binds each widget by resource name through
 * MResource, sends most clicks to onClick and starts loading the sub-account list, while onResume
 * calls getUserInfo so that nickname, balances, verification and phone state are fetched again
 * whenever the page returns. Each network call runs in an AsyncTask: doInBackground builds a JSON
 * request from the shared WancmsSDKAppService fields, and onPostExecute updates views on the main
 * thread. The fragment also writes back into the shared userinfo (phone, uid, unread count, age)
 * and stores the quick-login switch through SaveUserInfoManager.
 */
package com.sdk.aiqu.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.TtAccountInfo;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.Constant;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.Utils;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.view.BindDialog;
import com.sdk.aiqu.view.ChangePwdDialog;
import com.sdk.aiqu.view.IdentifyDialog;
import com.sdk.aiqu.view.NetImageView;
import com.sdk.aiqu.view.TipDialog;
import com.sdk.aiqu.view.TrumpetManageAdapter;
import com.sdk.aiqu.view.WancmsDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

	private ImageView iv_back;
	NetImageView iv_icon;
	private TextView tvCharge, tvService, tv_snatch;
	TextView tv_message;
	TextView tvPtb, tvDjq, tv_account, tv_phone_bind, tv_rebate, tv_real_name;
	private TextView tv_channel_flag, tv_channel, tv_ptb_flag;
	private TextView tv_flb_flag, tv_deduction_flag;
	TextView tv_nick;
	private ImageView iv_change_nick, iv_login_switch;
	ImageView iv_float_switch;
	private RelativeLayout rl_small_account, rl_change_pwd;
	RelativeLayout rl_real_name, rl_phone_binding;
	private RelativeLayout rl_small_account_view;
	private RelativeLayout rl_channel;
	LinearLayout ll_rebate;
	private LinearLayout ll_ptb;
	/**
	 * Flipped each time the five-tap gesture on the channel row completes.
	 */
	private boolean mShow = true;
	/**
	 * Times of the last five taps on the channel row, oldest first; null until the first tap, and
	 * set back to null once the gesture fires.
	 */
	long[] mHits = null;

	private Button btnAdd;
	private ListView lvTrumpet;
	TrumpetManageAdapter adapter;
	/**
	 * Sub-account list the adapter shows; it is a raw List whose elements are cast to
	 * TtAccountInfo when a row is tapped. initView starts it empty and getTrumpet replaces it with
	 * the server's list.
	 */
	List mDatas;

	@Override
	protected String setContentView() {
		// The layout is given by resource name, matching the name-based MResource lookups used for
		// every view and drawable in this class.
		return "aiqu_fragment_user_center";
	}

	/**
	 * Stays "1" until getUserInfo stores the server's show_tel value; onClick passes it to the
	 * service screen as the show_tel extra.
	 */
	String isShowTel = "1";

	/**
	 * Requests the account profile with the credentials held in WancmsSDKAppService, then fills
	 * the header and the account rows.
	 */
	final void getUserInfo() {
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("cpsname", WancmsSDKAppService.agentid);
					jo.put("username", WancmsSDKAppService.userinfo.username);
					jo.put("sign", WancmsSDKAppService.userinfo.sign);
					jo.put("gameid", WancmsSDKAppService.gameid);
					jo.put("logintime", WancmsSDKAppService.userinfo.timeStramp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSONException while filling the request only prints a stack trace, so the
				// request is still sent with whatever fields were added before it.
				return GetDataImpl.getInstance(mContext).getUserInfo(jo.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				// Any code other than 1 only toasts result.msg, and the views keep their earlier
				// values.
				if (result.code == 1) {
					try {
						JSONObject jo = new JSONObject(result.data);
						// getString throws JSONException when a key is absent; the catch below
						// then stops the update part way, and fields set before that point keep
						// their new values.
						if (!TextUtils.isEmpty(jo.getString("user_nicename"))) {
							tv_nick.setText(jo.getString("user_nicename"));
						} else {
							tv_nick.setText("请设置昵称");
						}
						tv_account.setText("账号：" + jo.getString("username"));
						tvPtb.setText(jo.getString("ttb"));
						tvDjq.setText(jo.getString("djq"));

						tv_rebate.setText(jo.getString("flb"));
						// The rebate row is hidden unless flb parses to a value above zero, e.g.
						// "0.00" hides it and "12.5" shows it.
						if (Float.valueOf(jo.getString("flb")) <= 0) {
							ll_rebate.setVisibility(View.GONE);
						} else {
							ll_rebate.setVisibility(View.VISIBLE);

						}
						// Only the exact string "1" counts as verified. A verified account
						// disables the row, so the identity dialog in onClick can no longer be
						// opened from it.
						if (jo.getString("is_real").equals("1")) {
							rl_real_name.setEnabled(false);
							tv_real_name.setText("已认证");
						} else {
							rl_real_name.setEnabled(true);
							tv_real_name.setText("未认证");
						}
						// The phone kept in userinfo later decides which BindDialog mode onClick
						// opens: an empty phone gives mode 1, any other value mode 2.
						if (TextUtils.isEmpty(jo.getString("bind_phone"))) {
							rl_phone_binding.setEnabled(true);
							tv_phone_bind.setText("点击绑定");
							WancmsSDKAppService.userinfo.phone = "";
						} else {
							WancmsSDKAppService.userinfo.phone = jo.getString("bind_phone");
							// The number is masked as its first three and last four characters
							// around four asterisks, e.g. "13812345678" shows as "138****5678".
							tv_phone_bind.setText(WancmsSDKAppService.userinfo.phone.substring(0, 3) + "****"
									+ WancmsSDKAppService.userinfo.phone.substring(WancmsSDKAppService.userinfo.phone.length() - 4,
											WancmsSDKAppService.userinfo.phone.length()));
						}
						// Kept for the service screen, which receives it as an extra in onClick.
						isShowTel = jo.getString("show_tel");
						if (!TextUtils.isEmpty(jo.getString("avatar"))) {
							iv_icon.setImageURL(jo.getString("avatar"));
						}
						// The uid saved here is the one onClick sends to the month-card screen.
						WancmsSDKAppService.userinfo.uid = jo.getString("uid");

						// A positive unread count swaps the message icon for the one with a dot; a
						// zero count puts the plain icon back. The resources come from mContext, as
						// the fragment may be detached by now.
						if (jo.getInt("weidu") > 0) {
							Drawable img = mContext.getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_system_message_point"));
							img.setBounds(0, 0, 130, 130);

							tv_message.setCompoundDrawables(null, img, null, null);
						} else {
							Drawable img = mContext.getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_system_message"));
							img.setBounds(0, 0, 110, 110);
							tv_message.setCompoundDrawables(null, img, null, null);
						}
						// weidu is read earlier for the icon, so a missing key throws before this
						// line and the shared unread count keeps its old value.
						WancmsSDKAppService.userinfo.weidu = jo.getInt("weidu");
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
	 * Asks the server to create a sub-account for the given string and, only on success, reloads
	 * the list through getTrumpet. The account string reaches the task through setAccount, which
	 * returns the task so execute can be chained.
	 */
	public void addTrumpet(String ttwxAccount) {

		new AsyncTask<Void, Void, ResultCode>() {
			String mAccount;

			// Stores the argument before execute, so doInBackground reads it on the worker thread.
			public AsyncTask<Void, Void, ResultCode> setAccount(String ttwxAccount) {
				mAccount = ttwxAccount;
				return this;
			}

			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(mContext).addTtAccount(mAccount);
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if (result.code == 1) {
					// Both outcomes toast result.data, not result.msg; the two branches differ
					// only in the reload.
					Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
					getTrumpet();
				} else {
					Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
				}
			}
		}.setAccount(ttwxAccount).execute();
	}

	/**
	 * Fetches the sub-account list and swaps it into the adapter. initView calls this before it
	 * creates adapter; that order works because onPostExecute is posted to the main thread and so
	 * runs only after initView has returned.
	 */
	public void getTrumpet() {
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(mContext).getTtAccountList();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if (result.code == 1) {
					// The unchecked cast trusts result.object to be a list of TtAccountInfo.
					// Replacing mDatas keeps row taps indexing the same list the adapter shows,
					// and a code other than 1 leaves the previous list in place.
					mDatas = (List) result.object;
					adapter.setData(mDatas);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();

	}

	@Override
	protected void initView() {
		rl_small_account_view = (RelativeLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "rl_small_account_view"));
		tv_nick = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_nick"));
		tvPtb = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_ptb"));
		tvDjq = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_djq"));
		tv_rebate = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_rebate"));
		iv_icon = (NetImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_icon"));
		tvService = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_service"));
		tvService.setOnClickListener(this);
		Drawable serviceIcon = getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_service"));
		// setCompoundDrawables draws an icon only inside bounds set beforehand, so each icon gets
		// bounds first; here 5,0,120,110 gives a 115 by 110 box shifted 5 pixels right.
		serviceIcon.setBounds(5, 0, 120, 110);
		tvService.setCompoundDrawables(null, serviceIcon, null, null);

		tv_message = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_message"));
		tv_message.setOnClickListener(this);
		Drawable messageIcon = getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_system_message"));
		messageIcon.setBounds(0, 0, 110, 110);
		tv_message.setCompoundDrawables(null, messageIcon, null, null);
		tvCharge = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_charge"));
		tvCharge.setOnClickListener(this);
		Drawable chargeIcon = getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_qianbao"));
		chargeIcon.setBounds(0, 0, 110, 110);
		tvCharge.setCompoundDrawables(null, chargeIcon, null, null);
		tv_snatch = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_snatch"));
		tv_snatch.setOnClickListener(this);
		Drawable snatchIcon = getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_mouth"));
		snatchIcon.setBounds(5, 0, 120, 110);
		tv_snatch.setCompoundDrawables(null, snatchIcon, null, null);
		tv_channel_flag = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_channel_flag"));
		tv_ptb_flag = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_ptb_flag"));

		Drawable ptbIcon = getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_user_ptb"));
		ptbIcon.setBounds(0, 0, 60, 60);

		tv_ptb_flag.setCompoundDrawables(ptbIcon, null, null, null);

		tv_flb_flag = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_flb_flag"));
		Drawable rebateIcon = getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_rebate"));
		rebateIcon.setBounds(0, 0, 60, 60);

		tv_flb_flag.setCompoundDrawables(rebateIcon, null, null, null);
		tv_deduction_flag = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_deduction_flag"));
		Drawable deductionIcon = getResources().getDrawable(MResource.getIdByName(mContext, "drawable", "aiqu_daijinquan"));
		// Unlike the 60 by 60 balance icons, this one is 70 wide by 50 high.
		deductionIcon.setBounds(0, 0, 70, 50);

		tv_deduction_flag.setCompoundDrawables(deductionIcon, null, null, null);

		iv_change_nick = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_change_nick"));
		iv_change_nick.setOnClickListener(this);
		rl_small_account = (RelativeLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "rl_small_account"));
		rl_small_account.setOnClickListener(this);
		rl_change_pwd = (RelativeLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "rl_change_pwd"));
		rl_change_pwd.setOnClickListener(this);
		rl_real_name = (RelativeLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "rl_real_name"));
		rl_real_name.setOnClickListener(this);
		tv_channel = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_channel"));
		rl_phone_binding = (RelativeLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "rl_phone_binding"));
		rl_phone_binding.setOnClickListener(this);
		iv_login_switch = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_login_switch"));
		iv_login_switch.setOnClickListener(this);
		iv_float_switch = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_float_switch"));
		iv_float_switch.setOnClickListener(this);

		rl_channel = (RelativeLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "rl_channel"));

		// This row skips onClick and feeds the tap counter in onDisplaySettingButton instead.
		rl_channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDisplaySettingButton();
			}
		});

		tv_real_name = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_real_name"));
		tv_account = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_account"));
		tv_phone_bind = (TextView) contentView.findViewById(MResource.getIdByName(mContext, "id", "tv_phone_bind"));
		ll_ptb = (LinearLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "ll_ptb"));
		ll_ptb.setOnClickListener(this);
		ll_rebate = (LinearLayout) contentView.findViewById(MResource.getIdByName(mContext, "id", "ll_rebate"));
		// Quick login defaults to on: an unset value is saved as "1" the first time the page is
		// built, and any stored value other than "1" shows the closed switch.
		if (TextUtils.isEmpty(SaveUserInfoManager.getInstance(mContext).get("is_quick_login"))) {
			SaveUserInfoManager.getInstance(mContext).save("is_quick_login", "1");
			iv_login_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_open"));
		} else {
			if (SaveUserInfoManager.getInstance(mContext).get("is_quick_login").equals("1")) {
				iv_login_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_open"));
			} else {
				iv_login_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_close"));
			}
		}

		// 小号管理
		mDatas = new ArrayList<>();
		getTrumpet();
		iv_back = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_back"));
		iv_back.setOnClickListener(this);
		btnAdd = (Button) contentView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_add"));
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add button always passes an empty account string to addTrumpet.
				addTrumpet("");
			}
		});
		lvTrumpet = (ListView) contentView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_listview"));
		adapter = new TrumpetManageAdapter(mContext, mDatas);
		// position is final so the dialog callback can read it later; the row is read from mDatas
		// at confirm time, so it indexes whatever list getTrumpet last stored.
		lvTrumpet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// clickRight does nothing, so only clickLeft switches accounts.
				Constant.showDialog(mContext, "确认切换到：" + ((TtAccountInfo) mDatas.get(position)).nickname, "确定", "取消",
						new Constant.DialogClickListener() {

							@Override
							public void clickRight() {

							}

							@Override
							public void clickLeft() {
								// Builds a login request from the chosen sub-account's username
								// and sign plus the shared channel and game ids, passes it to
								// setLoginUser, then calls fb with the context.
								JSONObject jo = new JSONObject();
								try {
									jo.put("cpsname", WancmsSDKAppService.agentid);
									jo.put("username", ((TtAccountInfo) mDatas.get(position)).username);
									jo.put("sign", ((TtAccountInfo) mDatas.get(position)).sign);
									jo.put("gameid", WancmsSDKAppService.gameid);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								WancmsSDKAppService.getInstance().setLoginUser(jo.toString());
								WancmsSDKAppService.getInstance().fb(mContext);
							}
						});
			}
		});
		lvTrumpet.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == tvService.getId()) {
			Intent intent = new Intent(mContext, SeviceActivity.class);
			intent.putExtra("show_tel", isShowTel);
			startActivity(intent);
		}

		if (view.getId() == rl_change_pwd.getId()) {
			ChangePwdDialog changeDialog = new ChangePwdDialog(mContext, MResource.getIdByName(mContext, "style", "MyDialogStyle"));
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's text fields bring up the soft
			// keyboard.
			changeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			changeDialog.setView(new EditText(mContext));
			changeDialog.show();
		}
		if (view.getId() == rl_real_name.getId()) {
			IdentifyDialog dialog = new IdentifyDialog(mContext, MResource.getIdByName(mContext, "style", "MyDialogStyle"));
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.setView(new EditText(mContext));
			// The back key cannot close this dialog; this code dismisses it only after a
			// successful verification.
			dialog.setCancelable(false);
			dialog.show();
			dialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
				@Override
				public void doBind(String realname, String idnumber) {
					// The name is checked before the id number, and a request is sent only when
					// both are non-empty; duration 1 is Toast.LENGTH_LONG.
					if (realname.equals("")) {
						Toast.makeText(mContext, "请填写真实姓名", 1).show();
					} else {
						if (idnumber.equals("")) {
							Toast.makeText(mContext, "请填写身份证号", 1).show();
						} else {

							new AsyncTask<Void, Void, ResultCode>() {

								@Override
								protected ResultCode doInBackground(Void... params) {
									JSONObject jo = new JSONObject();
									try {
										jo.put("i", WancmsSDKAppService.userinfo.username);
										jo.put("r", realname);
										jo.put("id", idnumber);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									return GetDataImpl.getInstance(mContext).identify(jo.toString());
								}

								@Override
								protected void onPostExecute(ResultCode result) {
									super.onPostExecute(result);
									if (result.code == 1) {
										rl_real_name.setEnabled(false);
										tv_real_name.setText("已认证");
										// When the server sends no age, "-1" is stored, so after a
										// successful verification userinfo.age is never left
										// empty.
										WancmsSDKAppService.userinfo.age = TextUtils.isEmpty(result.age) ? "-1" : result.age;
										Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
										dialog.dismiss();

									} else {
										Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					}
				}
			});
		}
		if (view.getId() == rl_phone_binding.getId()) {
			BindDialog bd;
			// No saved phone opens the dialog in mode 1; a saved phone opens mode 2.
			if (TextUtils.isEmpty(WancmsSDKAppService.userinfo.phone)) {
				bd = new BindDialog(mContext, 1, MResource.getIdByName(mContext, "style", "corner_dialog_style"));
			} else {
				bd = new BindDialog(mContext, 2, MResource.getIdByName(mContext, "style", "corner_dialog_style"));
			}
			bd.setView(new EditText(mContext));
			// Touching outside does not close the dialog; the code closes it only after a
			// successful bind.
			bd.setCanceledOnTouchOutside(false);
			bd.show();
			bd.setClicklistener(new BindDialog.ClickListenerInterface() {
				@Override
				public void doSend(String phone) {
					// An empty phone and a number Utils.isMobile rejects get different toasts, and
					// only a number that passes both checks is sent.
					if (phone.equals("")) {
						Toast.makeText(mContext, "请填写手机号", Toast.LENGTH_LONG).show();
					} else {
						if (!Utils.isMobile(phone)) {
							Toast.makeText(mContext, "请填写正确的手机号", Toast.LENGTH_LONG).show();
						} else {
							new AsyncTask<Void, Void, ResultCode>() {

								@Override
								protected ResultCode doInBackground(Void... params) {
									JSONObject jo = new JSONObject();
									try {
										jo.put("i", WancmsSDKAppService.userinfo.getUsername());
										jo.put("p", phone);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									return GetDataImpl.getInstance(mContext).sendSMS(jo.toString());
								}

								@Override
								protected void onPostExecute(ResultCode result) {
									super.onPostExecute(result);
									if (result.code == 1) {
										Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
										// The dialog's timer starts only after the server accepts
										// the SMS request, so a failed send leaves it untouched.
										bd.initTimer();

									} else {
										Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					}
				}

				@Override
				public void doBind(String phone, String phone_code) {
					if (phone.equals("")) {
						Toast.makeText(mContext, "请填写手机号", Toast.LENGTH_LONG).show();
					} else {
						if (!Utils.isMobile(phone)) {
							Toast.makeText(mContext, "请填写正确的手机号", Toast.LENGTH_LONG).show();
						} else {
							new AsyncTask<Void, Void, ResultCode>() {

								@Override
								protected ResultCode doInBackground(Void... params) {
									JSONObject jo = new JSONObject();
									try {
										jo.put("i", WancmsSDKAppService.userinfo.getUsername());
										jo.put("p", phone);
										jo.put("pv", phone_code);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									return GetDataImpl.getInstance(mContext).changeBindPhone(jo.toString());
								}

								@Override
								protected void onPostExecute(ResultCode result) {
									super.onPostExecute(result);
									if (result.code == 1) {
										// On success the row is disabled and the number is masked
										// the same way as in getUserInfo; userinfo.phone itself is
										// not changed here and is next set when getUserInfo runs.
										rl_phone_binding.setEnabled(false);
										Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
										bd.dismiss();
										tv_phone_bind
												.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));

									} else {
										Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						}
					}
				}

			});

		}

		if (view.getId() == iv_change_nick.getId()) {
			WancmsDialog changeDialog = new WancmsDialog(mContext, MResource.getIdByName(mContext, "style", "MyDialogStyle"), 0);
			changeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			changeDialog.setView(new EditText(mContext));
			changeDialog.setCanceledOnTouchOutside(false);
			changeDialog.show();
			changeDialog.setClicklistener(new WancmsDialog.ClickListenerInterface() {
				@Override
				public void doChangeNick(final String nick) {

					new AsyncTask<Void, Void, ResultCode>() {

						@Override
						protected ResultCode doInBackground(Void... params) {
							JSONObject jo = new JSONObject();
							try {
								jo.put("u", WancmsSDKAppService.userinfo.getUsername());
								jo.put("nick", nick);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return GetDataImpl.getInstance(mContext).changeNickName(jo.toString());
						}

						@Override
						protected void onPostExecute(ResultCode result) {
							super.onPostExecute(result);
							if (result.code == 1) {
								tv_nick.setText(nick);
								changeDialog.dismiss();
								Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, result.data, Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			});
		}
		if (view.getId() == iv_float_switch.getId()) {
			// The icon shows closed at once and switches back to open when the tip dialog's button
			// is pressed; this branch saves no preference.
			iv_float_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_close"));
			final TipDialog tipDialog = new TipDialog(mContext, MResource.getIdByName(mContext, "style", "MyDialogStyle"));
			tipDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tipDialog.dismiss();
					iv_float_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_open"));
				}
			});
			tipDialog.show();
		}

		if (view.getId() == iv_login_switch.getId()) {
			// An unset value counts as on, so the first tap saves "0"; after that each tap swaps
			// between "1" and "0" and the matching switch image.
			if (TextUtils.isEmpty(SaveUserInfoManager.getInstance(mContext).get("is_quick_login"))) {
				SaveUserInfoManager.getInstance(mContext).save("is_quick_login", "0");
				iv_login_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_close"));
			} else {
				if (SaveUserInfoManager.getInstance(mContext).get("is_quick_login").equals("1")) {
					SaveUserInfoManager.getInstance(mContext).save("is_quick_login", "0");
					iv_login_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_close"));
				} else {
					SaveUserInfoManager.getInstance(mContext).save("is_quick_login", "1");
					iv_login_switch.setImageResource(MResource.getIdByName(mContext, "drawable", "switch_open"));
				}
			}
		}

		if (view.getId() == rl_small_account.getId()) {
			// Shows the sub-account panel; iv_back below hides it again.
			rl_small_account_view.setVisibility(View.VISIBLE);

		}
		if (view.getId() == iv_back.getId()) {
			rl_small_account_view.setVisibility(View.GONE);
		}
		if (view.getId() == tvCharge.getId()) {
			startActivity(new Intent(mContext, PtbActivity.class));
		}
		if (view.getId() == tv_message.getId()) {
			startActivity(new Intent(mContext, SystemMessageActivity.class));
		}
		if (view.getId() == tv_snatch.getId()) {
			// If the companion package is installed, its month-card screen is opened directly with
			// the player's uid under request code 800; otherwise a VIEW intent opens a web address
			// whose channel query parameter is agentid.
			if (AppUtil.isAppInstalled(mContext, "com.box.aiqu")) {
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.box.aiqu", "com.box.aiqu.activity.function.mouthcard.MouthCardActivity");
				intent.putExtra("uid", WancmsSDKAppService.userinfo.uid);
				intent.setComponent(cmp);
				intent.setAction("android.intent.action.VIEW");
				startActivityForResult(intent, 800);
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://www.gamebox.example/app?channel=" + WancmsSDKAppService.agentid);
				intent.setData(content_url);
				startActivity(intent);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logs at error level on every destroy.
		Log.e("UserCenterFragment", "onDestroy");
	}

	// Five taps within one second show the game channel
	public void onDisplaySettingButton() {
		// Trace: taps at 0, 200, 400, 600 and 800 ms leave mHits as {0,200,400,600,800}, and on
		// the fifth tap 800 - 0 is at most 1000, so the channel is shown. With fewer than five
		// taps the front slots still hold 0, and uptimeMillis minus 0 is the time since boot, far
		// above 1000.
		if (mHits == null) {
			mHits = new long[5];
		}
		// Shifts every timestamp one slot left, dropping the oldest, so the newest tap can go in
		// the last slot.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (SystemClock.uptimeMillis() - mHits[0] <= 1000L) {
			// Clearing the history means the next gesture needs five fresh taps, rather than a
			// sixth tap firing again at once.
			mHits = null;
			// Both branches write the same label and agentid; mShow only alternates.
			if (mShow) {
				tv_channel_flag.setText("游戏渠道");
				tv_channel.setText(WancmsSDKAppService.agentid);
				mShow = false;
			} else {
				tv_channel_flag.setText("游戏渠道");
				tv_channel.setText(WancmsSDKAppService.agentid);
				mShow = true;
			}
		}
	}

	@Override
	public void onResume() {
		// Refreshes the profile each time the fragment resumes, so changes made on other screens
		// show on return.
		super.onResume();
		getUserInfo();
	}
}
