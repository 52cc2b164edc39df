/*
 * A login screen that fills its username and password fields from stored accounts, checks the
 * input, and sends a login request off the main thread. The entered credentials travel through the
 * static user info in WancmsSDKAppService: onClick writes them there and UserLoginAsyTask reads
 * them to build the request. On success the task updates the account store and starts
 * TrumpetActivity for a result through the host activity. A drop-down popup lists saved accounts
 * for picking or deleting. The popup and its adapter both read the shared userLoginInfos list.
 * initView wires the views and ends with initData, which saves the shown account and reloads that
 * list.
 */
package com.sdk.aiqu.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;
import com.sdk.aiqu.account.AccountStore;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.WancmsUserInfo;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.DimensionUtil;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFragment extends BaseFragment implements OnClickListener{
	
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;
	EditText et_username;
	EditText et_pwd;
	private ImageView iv_userselect;
	private Button btn_login;
	private Button btn_forget;
	private ImageView iv_logo;
	ImageView iv_delete;
	PopupWindow pw_select_user;
	
	private boolean is_pwdshow = false;         //标记密码明文显示方式
	//保存用户，并查询所有用户
	private void getSqliteUser() {

		// The shared credentials are saved to the account store and the full account list is read
		// back, both on a background thread. The list is handed to the main thread, where it
		// replaces userLoginInfos and overwrites both fields with its first entry.
		new AsyncTask<Void,Void,List>() {
			@Override
			protected List doInBackground(Void... params) {
				// Either value may be null here, because initData stores null for a blank field.
				AccountStore.getInstance(mContext).save(WancmsSDKAppService.userinfo.username, WancmsSDKAppService.userinfo.password);
				return AccountStore.getInstance(mContext).getAccountList();
			}

			@Override
			protected void onPostExecute(List result) {
				LogUtils.e("保存用户到Sqlite");
				if(userLoginInfos != null){
					userLoginInfos.clear();
				}
				userLoginInfos = result;
				// A null or empty result leaves the fields as they were.
				if(userLoginInfos !=null && userLoginInfos.size()>0){
					userinfo_select = (WancmsUserInfo) userLoginInfos.get(0);
					et_username.setText(userinfo_select.username);
					et_pwd.setText(userinfo_select.password);
				}
			}
		}.execute();
	}
	/**
	 * Set from the first loaded account or from a popup pick; the delete handler compares against
	 * it to decide whether to blank the fields.
	 */
	WancmsUserInfo userinfo_select;	 //当前用户
	
	/**
	 * A raw list of WancmsUserInfo that getSqliteUser, userselect and PwAdapter all read and
	 * replace, so every read casts its items.
	 */
	List userLoginInfos;
	
	/**
	 * Trimmed field text goes into the shared user info, and a blank field becomes null, before
	 * the store is updated and reloaded. It runs after initView has already filled the fields from
	 * getAccountRecord, so that record is saved again.
	 */
	private void initData(){
		String username = et_username.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		WancmsSDKAppService.userinfo.username = TextUtils.isEmpty(username)?null:username;
		WancmsSDKAppService.userinfo.password = TextUtils.isEmpty(pwd)?null:pwd;
		getSqliteUser();
	}
	
	/**
	 * The two values go into the argument Bundle so they survive re-creation; onCreate reads them
	 * back.
	 */
	public static LoginFragment newInstance(String param1, String param2) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Every target registered here is handled in the single onClick below, which tells them apart
	 * by view id.
	 */
	private void setClickEvents(){
		btn_forget.setOnClickListener(this);
		iv_userselect.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
	}
	
	/**
	 * Toggles the account popup. A click while it is showing only dismisses it. Otherwise the list
	 * is reloaded from the store on the calling thread, and a null list cancels the popup. The
	 * window is built once and later calls only refresh the adapter. It opens below the view
	 * passed in.
	 */
	private void userselect(View v){
		if(pw_select_user != null && pw_select_user.isShowing()){
			pw_select_user.dismiss();
		}else{
			if(userLoginInfos != null){
				userLoginInfos.clear();
			}
			userLoginInfos = AccountStore.getInstance(mContext).getAccountList();
			if (userLoginInfos == null) {
				return;
			}
			if (pw_adapter == null) {
				pw_adapter = new PwAdapter();
			}
			// The fixed width of 260dp is converted to pixels for the current screen.
			int dialogWidth = DimensionUtil.dip2px(mContext, 260);
			if(pw_select_user == null){
				
				View inflate_menu = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "wancms_pw_list"), null);
				ListView lv_pw = (ListView) inflate_menu.findViewById(MResource.getIdByName(mContext, "id", "lv_pw"));
				lv_pw.setCacheColorHint(android.graphics.Color.TRANSPARENT);
				lv_pw.setAdapter(pw_adapter);
				lv_pw.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a row copies that account into both fields and closes the popup.
						userinfo_select = (WancmsUserInfo) userLoginInfos.get(position);
						et_username.setText(userinfo_select.username);
						et_pwd.setText(userinfo_select.password);
						pw_select_user.dismiss();
					}
				});
				// Passing true makes the popup focusable, so it takes input while it is open.
				pw_select_user = new PopupWindow(inflate_menu, dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw_select_user.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				pw_select_user.setContentView(inflate_menu);
			}else{
				// The adapter reads userLoginInfos on every call, so this refresh makes it show
				// the list that was just reloaded.
				pw_adapter.notifyDataSetChanged();
			}
			pw_select_user.showAsDropDown(v, 0, 0);
		}
	}
	
	PwAdapter pw_adapter;
	/**
	 * No data is copied into this adapter; its count and rows always come from the outer
	 * userLoginInfos field.
	 */
	private class PwAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userLoginInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return userLoginInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view tag, and only the username text
		 * is bound. A new delete listener is attached on every bind so that it captures the
		 * current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "wancms_pw_item"), null);
				holder = new ViewHolder();
				holder.iv_delete_user = (ImageView) convertView.findViewById(MResource.getIdByName(mContext, "id", "iv_delete_user"));
				holder.iv_user_head = (ImageView) convertView.findViewById(MResource.getIdByName(mContext, "id", "iv_user_head"));
				holder.tv_username = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "tv_username"));
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_username.setText(((WancmsUserInfo) userLoginInfos.get(position)).username);
			holder.iv_delete_user.setOnClickListener(new OnClickListener() {
				
				private Dialog dialog;
				@Override
				public void onClick(View v) {
					// Confirming removes the account from the store by username before the list
					// entry is removed, because the username is read from that entry. The fields
					// are cleared only when the deleted account is the current selection.
					dialog = DialogUtil.showConfirmDialog(getActivity(), "是否删除该账号？", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AccountStore.getInstance(mContext).delete(((WancmsUserInfo) userLoginInfos.get(position)).username);
							if(userinfo_select != null && userinfo_select.username.equals(((WancmsUserInfo) userLoginInfos.get(position)).username)){
								et_username.setText("");
								et_pwd.setText("");
							}
							userLoginInfos.remove(position);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_user_head;
			TextView tv_username;
			ImageView iv_delete_user;
		}
		
	}

	/**
	 * Kept static and given the fragment explicitly rather than capturing it implicitly. It sends
	 * the request in the background and applies the result on the main thread.
	 */
	public static class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		private final LoginFragment fragment;

		public UserLoginAsyTask(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			// This relies on onClick having set username and password in the shared user info just
			// before execute.
			JSONObject json = WancmsSDKAppService.userinfo.buildJson(fragment.mContext);
			return GetDataImpl.getInstance(fragment.mContext).login(json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			// The "logging in" dialog shown by onClick is closed whatever the outcome, and any
			// error while closing it is only printed.
			if(DialogUtil.isShowing()){
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A code of 1 means success. Any other code shows the server message, and a null
			// result shows nothing.
			if (result != null && result.code == 1) {
				SaveUserInfoManager.getInstance(fragment.mContext).save("login_type", "2");
				//登录成功
				if(!AccountStore.getInstance(fragment.mContext).isExist(result.username)){
					AccountStore.getInstance(fragment.mContext).save(result.username,result.password);
				}else {
					//删除存储的旧账号，再存储最新账号
					AccountStore.getInstance(fragment.mContext).delete(result.username);
					AccountStore.getInstance(fragment.mContext).save(result.username,result.password);
				}
				
				//取消计时记录
				WancmsSDKAppService.timeStampInfoList.clear();
				
				// An empty or missing age is stored as "-1".
				if (!TextUtils.isEmpty(result.age)) {
					WancmsSDKAppService.userinfo.age = result.age;
				}else {
					WancmsSDKAppService.userinfo.age = "-1";
				}
				WancmsSDKAppService.userinfo.img_url = result.image_url;
				WancmsSDKAppService.holiday = result.holiday;
				Intent intent_trumpet = new Intent(fragment.mContext, TrumpetActivity.class);
				intent_trumpet.putExtra("isRz", result.rz);
				// The fragment may have left its activity by the time the result arrives; in that
				// case the next screen is not started. The result returns to the host activity
				// under NormalLoginActivity.REQUEST_LOGIN.
				if (fragment.getActivity() != null) {
					fragment.getActivity().startActivityForResult(intent_trumpet, NormalLoginActivity.REQUEST_LOGIN);
					fragment.getActivity().overridePendingTransition(MResource.getIdByName(fragment.mContext, "anim", "zoomin"),MResource.getIdByName(fragment.mContext, "anim", "zoomout"));
				}
			} else if (result != null) {
				Toast.makeText(fragment.mContext, result.msg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void initView() {
		// View ids are looked up by resource name through MResource rather than through generated
		// constants.
		et_username = (EditText) contentView.findViewById(MResource.getIdByName(mContext, "id", "et_username"));
		
		et_username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.e("onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				LogUtils.e("beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.e("afterTextChanged");
				// The text watcher and the focus listener apply the same rule: the clear icon is
				// visible only while the username field is focused and not empty.
				if (et_username.hasFocus() && !TextUtils.isEmpty(et_username.getText().toString())) {
					iv_delete.setVisibility(View.VISIBLE);
				}else {
					iv_delete.setVisibility(View.GONE);
				}
			}
		});
		
		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtils.e("username_hasFocus = " + hasFocus);
				if (hasFocus && !TextUtils.isEmpty(et_username.getText().toString())) {
					iv_delete.setVisibility(View.VISIBLE);
				}else {
					iv_delete.setVisibility(View.GONE);
				}
				
			}
		});
		
		et_pwd = (EditText) contentView.findViewById(MResource.getIdByName(mContext, "id", "et_pwd"));
		iv_userselect = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_userselect"));
		iv_userselect.setTag("1");
		btn_login = (Button) contentView.findViewById(MResource.getIdByName(mContext, "id", "btn_login"));
		btn_forget = (Button) contentView.findViewById(MResource.getIdByName(mContext, "id", "btn_forget"));
		iv_delete = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_delete"));
		iv_logo = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_logo"));
		// The channel image loads into the logo, and a bundled drawable is shown if loading fails.
		Glide.with(mContext).load(Uri.parse(WancmsSDKAppService.userinfo.channel_img_url)).error(MResource.getIdByName(mContext, "drawable", "aiqu_logo")).into(iv_logo);
		// The fields start with the last account record. initData then saves it and reloads the
		// list, and that reload may replace both fields with the list's first entry.
		WancmsUserInfo accountRecord = AccountStore.getInstance(mContext).getAccountRecord();
		et_username.setText(accountRecord.username);
		et_pwd.setText(accountRecord.password);
		setClickEvents();
		initData();
	}

	@Override
	public void onClick(View v) {
		LogUtils.e("onClick = ");
		// Each branch checks for null before comparing ids, so a click arriving before initView
		// has set the fields matches nothing.
		if(btn_login != null && v.getId() == btn_login.getId()){
			String username = et_username.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			// The shared user info is updated before validation, so a rejected attempt still
			// leaves the trimmed values there.
			WancmsSDKAppService.userinfo.username = TextUtils.isEmpty(username)?null:username;
			WancmsSDKAppService.userinfo.password = TextUtils.isEmpty(pwd)?null:pwd;
			if(TextUtils.isEmpty(username) ){
				Toast.makeText(mContext, "请输入账号", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(pwd)){
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
			}else {
				// find() rejects the input if any single character in this range appears anywhere.
				// For example "abc中" is refused and "abc123" passes; no other characters are
				// checked here.
				String zhengze = "[\u4E00-\u9FA5]";     //\u4E00-\u9FA5是汉字Unicode编码范围
				Pattern p = Pattern.compile(zhengze);
				Matcher m = p.matcher(username);
				if(m.find()){
					Toast.makeText(mContext, "账号只能由英文或数字组成", Toast.LENGTH_SHORT).show();
				}else {
					m = p.matcher(pwd);
					if(m.find()){
						Toast.makeText(mContext, "密码只能由英文或数字组成", Toast.LENGTH_SHORT).show();
					}else {
						DialogUtil.showDialog(mContext, "登录中...");
						new UserLoginAsyTask(this).execute();
					}
				}
			}
		}else if (iv_userselect != null && v.getId() == iv_userselect.getId()) {
			userselect(et_username);
		}else if(btn_forget != null && v.getId() == btn_forget.getId()){
			startActivity(new Intent(mContext, ForgetPwdActivity.class));
			getActivity().overridePendingTransition(MResource.getIdByName(mContext, "anim", "zoomin"),MResource.getIdByName(mContext, "anim", "zoomout"));
		}else if(v.getId() == MResource.getIdByName(mContext, "id", "btn_offical_web")){
			if (AppUtil.isAppInstalled(mContext, "com.box.aiqu")) {
				AppUtil.openOtherApp(mContext, "com.box.aiqu");
			} else {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://www.gamebox.example/app?channel="+ WancmsSDKAppService.agentid);
				intent.setData(content_url);
				startActivity(intent);
			}
		}else if(v.getId() == MResource.getIdByName(mContext, "id", "iv_delete")){
			// Clearing the text triggers the text watcher, which hides the clear icon again.
			et_username.setText("");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are null when the fragment was created without newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	protected String setContentView() {
		// Returns the name of the layout resource used as this fragment's content.
		return "aiqu_fragment_login";
	}
}
