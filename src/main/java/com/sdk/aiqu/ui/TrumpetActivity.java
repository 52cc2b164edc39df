/*
 * Lists the signed-in user's sub-accounts for the current game, lets the user add one, and returns
 * the chosen sub-account to the caller through the activity result. onCreate builds the views, may
 * open a real-name dialog, then starts loading the sub-account list and the notice board and
 * refreshes the balances. Most network calls run in AsyncTasks and read the shared login state in
 * WancmsSDKAppService. Those results are then applied on the UI thread. Picking a row runs an
 * emulator check, then doLogin writes the chosen identity into that shared state and finishes.
 */
package com.sdk.aiqu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.aiqu.domain.LoginTimeStampInfo;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.TrumpetResult;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.Logger;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.Md5Util;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.ThreadPoolManager;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.view.IdentifyDialog;
import com.sdk.aiqu.view.NetImageView;
import com.sdk.aiqu.view.NoticeBoardDialog;
import com.sdk.aiqu.view.TrumpetAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own list click listener, so tapping a row goes to onItemClick, which leads to
 * doLogin.
 */
public class TrumpetActivity extends BaseActivity implements OnItemClickListener{
	private ListView lvTrumpet;
	private TextView tvUsername,tv_exchange;
	TrumpetAdapter adapter;
	private Button btnAdd;
	
	private ImageView iv_explain;
	
	/**
	 * Holds LoginTimeStampInfo records. getTrumpet and addTrumpet replace it with the server's
	 * list, and doLogin reads its last entry.
	 */
	List timeStampInfoList;
	/**
	 * Holds TrumpetResult.DataBean items, cast back in doLogin. It is the same list the adapter
	 * shows, so it must be changed in place and followed by notifyDataSetChanged.
	 */
	List mDatas;
	private NetImageView iv_icon;
	/**
	 * Used as the result code for both success and failure. The caller tells them apart by the
	 * "username" extra, which is empty on failure.
	 */
	public static final int TRUMPET_RESULT = 900;
	
	/**
	 * The lists are created before initView because the adapter is built over mDatas there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "wancms_activity_trumpet"));
		mDatas = new ArrayList();
		timeStampInfoList = new ArrayList();
		initView();
		// An "isRz" extra of "1" opens the real-name dialog and marks the user unverified. Any
		// other value, including a missing extra, marks them verified.
		if("1".equals(getIntent().getStringExtra("isRz"))){
			realName();
			WancmsSDKAppService.userinfo.isRz = false;
		}else{
		    WancmsSDKAppService.userinfo.isRz = true;
		}
		getTrumpet();
		getNoticeBoard();

    	// Refreshes the balances off the UI thread. Nothing here waits for it or updates the views
    	// with the result.
    	ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("cpsname", WancmsSDKAppService.agentid);
                    params.put("username",WancmsSDKAppService.userinfo.username);
                    params.put("gameid",WancmsSDKAppService.gameid);
                    ResultCode codeMsg = GetDataImpl.getInstance(mContext)
                    		.getUserInfo(params.toString());
                    if(codeMsg.code == 1)
                    {
                    	JSONObject json = new JSONObject(codeMsg.data);
                    	WancmsSDKAppService.ttb = json.getDouble("ttb");
						WancmsSDKAppService.djq = json.getDouble("djq");
						WancmsSDKAppService.flb = json.getDouble("flb");
						WancmsSDKAppService.out_time = json.getInt("cmtime");
					}else{
						WancmsSDKAppService.ttb = -1;
	                    WancmsSDKAppService.djq = -1;
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
	}
	
	/**
	 * Fetches the notice board. When the reply's status is 1 it shows the content in a dialog.
	 */
	private void getNoticeBoard(){
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject parmas = new JSONObject();
				try {
					parmas.put("c", WancmsSDKAppService.gameid);
					parmas.put("b",WancmsSDKAppService.agentid);
					parmas.put("z", WancmsSDKAppService.userinfo.username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(TrumpetActivity.this).getNoticeBoard(parmas.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if(result.code == 1){
					try {
						final JSONObject jsonObject = new JSONObject(result.data);
						String content = jsonObject.getString("content");
						if(jsonObject.getInt("status") == 1){
							
							final NoticeBoardDialog dialog = new NoticeBoardDialog();
							Bundle bundle = new Bundle();
							bundle.putString("content", content);
							dialog.setArguments(bundle);
							dialog.show(getSupportFragmentManager(), NoticeBoardDialog.class.getName());
							dialog.setClicklistener(new NoticeBoardDialog.ClickListenerInterface() {
								
								// Closing the dialog reports the notice's id as "tt" to the
								// server. The reply is ignored, so a failed report goes unnoticed.
								@Override
								public void doCancel() {
									dialog.dismiss();
									new AsyncTask<Void, Void, ResultCode>() {

                                        @Override
                                        protected ResultCode doInBackground(Void... params) {
                                            JSONObject parmas = new JSONObject();
                                            try {
                                                parmas.put("c", WancmsSDKAppService.gameid);
                                                parmas.put("b",WancmsSDKAppService.agentid);
                                                parmas.put("z", WancmsSDKAppService.userinfo.username);
                                                parmas.put("tt",jsonObject.getString("id"));//id
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return GetDataImpl.getInstance(TrumpetActivity.this).getNoticeBoardMsgChange(parmas.toString());
                                        }

                                        @Override
                                        protected void onPostExecute(ResultCode result) {
                                            super.onPostExecute(result);
                                        }
                                    }.execute();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}.execute();
	}
	
	/**
	 * Binds the views and their click handlers and attaches the adapter to the shared mDatas list.
	 */
	private void initView(){
		tvUsername = (TextView) findViewById(MResource.getIdByName(this, "id", "trumpet_username"));
		tv_exchange = (TextView) findViewById(MResource.getIdByName(this,"id","tv_exchange"));
		tv_exchange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrumpetActivity.this,ExchangeActivity.class);
				startActivity(intent);
			}
		});

		iv_explain = (ImageView) findViewById(MResource.getIdByName(this,"id","tv_explain"));
		iv_explain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtil.popupWarmPromptDialog(TrumpetActivity.this,false,true,"关于小号","解决同区服玩多个角色需要重复创建账号的问题，同时避免账号过多不易记住。","我知道了","关闭",new ConfirmDialogInterface(){

					@Override
					public void confirm() {

					}
				});
			}
		});
		tvUsername.setText("欢迎" + WancmsSDKAppService.userinfo.username);
		iv_icon = (NetImageView) findViewById(MResource.getIdByName(mContext, "id", "iv_user"));
		btnAdd = (Button) findViewById(MResource.getIdByName(this, "id","trumpet_add"));
				btnAdd.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View view) {
				// Confirming the input dialog calls addTrumpet with a null nickname, so no typed
				// name is passed on from here.
				DialogInterface.OnClickListener comfimlistener = new DialogInterface.OnClickListener() {		
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						addTrumpet(null);
					}
				};
				DialogUtil.popupEdittextimeDialog(TrumpetActivity.this, "提示", "请见名知意", comfimlistener);
			}
		});
				
		// Falls back to a bundled drawable when the user has no image URL.
		if (!TextUtils.isEmpty(WancmsSDKAppService.userinfo.img_url)) {
			iv_icon.setImageURL(WancmsSDKAppService.userinfo.img_url);
        }else{
        	iv_icon.setBackgroundResource(MResource.getIdByName(this, "drawable", "aiqu_user_icon"));
		}				
		lvTrumpet = (ListView) findViewById(MResource.getIdByName(this, "id", "trumpet_listview"));
		adapter = new TrumpetAdapter(this, mDatas);
		lvTrumpet.setAdapter(adapter);
		lvTrumpet.setOnItemClickListener(this);
	}
	
	
	
	/**
	 * Shows a real-name dialog that cannot be cancelled or closed by touching outside. It stays
	 * open until a verification succeeds.
	 */
	private void realName(){
		final IdentifyDialog dialog = new IdentifyDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's window use the input method, so the
		// keyboard can open for its fields.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
		dialog.setView(new EditText(this));
		dialog.setCancelable(false);
		dialog.show();
		dialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
			
			@Override
			public void doBind(final String name, final String idNumber) {
				// Empty fields are caught here with a toast and never sent to the server.
				if(name.equals("")){
					Toast.makeText(TrumpetActivity.this, "请填写真实姓名", Toast.LENGTH_LONG).show();
				}else if(idNumber.equals("")){
					Toast.makeText(TrumpetActivity.this, "请填写身份证号", Toast.LENGTH_LONG).show();
				}else{
					new AsyncTask<Void, Void, ResultCode>() {

						@Override
						protected ResultCode doInBackground(Void... params) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("i", WancmsSDKAppService.userinfo.username);
								jsonObject.put("r", name);
								jsonObject.put("id", idNumber);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return GetDataImpl.getInstance(TrumpetActivity.this).identify(jsonObject.toString());
						}

						@Override
						protected void onPostExecute(ResultCode result) {
							super.onPostExecute(result);
							// On success, an empty age from the server is stored as "-1". doLogin
							// then parses that as -1, which is below 18, so the user is tracked
							// like a minor.
							if(result.code == 1){
								if(!TextUtils.isEmpty(result.age )){
									WancmsSDKAppService.userinfo.age = result.age;
								}else{
									WancmsSDKAppService.userinfo.age = "-1";
								}
								WancmsSDKAppService.userinfo.isRz = true;
								Toast.makeText(TrumpetActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}else{
								Toast.makeText(TrumpetActivity.this, "实名认证失败，请检查信息是否输入正确", Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
				}
			}
		});
	}
	
		
	/**
	 * Sends a login timestamp in seconds, with type "1" and is_out_time "0". Only if the server
	 * accepts it is the same record appended to the service-wide list. The activity's
	 * timeStampInfoList is left unchanged.
	 */
	private void saveUserLoginTime(final long timestamp){
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(TrumpetActivity.this).
						saveLoginOutTime(WancmsSDKAppService.userinfo.username, timestamp, "1", "0");
			}
			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				
				if(result.code == 1){
					Logger.msg("保存成功");
					LoginTimeStampInfo loginTimeStampInfo = new LoginTimeStampInfo();
					loginTimeStampInfo.setUsername(WancmsSDKAppService.userinfo.username);
					loginTimeStampInfo.setType("1");
					loginTimeStampInfo.setIs_out_time("0");
					loginTimeStampInfo.setTimestamp(timestamp);
					WancmsSDKAppService.timeStampInfoList.add(loginTimeStampInfo);
				}else{
					Logger.msg("保存失败");
				}
			}
		}.execute();
	}
	
	/**
	 * Creates a sub-account on the server. nickname may be null, as the add button passes.
	 */
	public void addTrumpet(final String nickname) {
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("z", WancmsSDKAppService.userinfo.username);
					jsonObject.put("c", WancmsSDKAppService.gameid);
					jsonObject.put("d", nickname);
					jsonObject.put("e", WancmsSDKAppService.agentid);
					jsonObject.put("f", WancmsSDKAppService.appid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(TrumpetActivity.this).addTrumpet(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if(result.code == 1){
					// When data is present, the service list is replaced and only the first
					// returned item is appended. The adapter is refreshed either way on code 1.
					if(result.data!=null){
						WancmsSDKAppService.timeStampInfoList.clear();
						timeStampInfoList = result.timeStampInfoList;
						WancmsSDKAppService.timeStampInfoList.addAll(timeStampInfoList);
						mDatas.add(result.mdatas.get(0));
					}
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(TrumpetActivity.this, result.msg
							, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
		
	}
	
	/**
	 * Loads the sub-account list and adds it to mDatas. A repeated call would append duplicates,
	 * since the list is not cleared first.
	 */
	public void getTrumpet(){
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("z", WancmsSDKAppService.userinfo.username);
					jsonObject.put("c", WancmsSDKAppService.gameid);
					jsonObject.put("e", WancmsSDKAppService.agentid);
					jsonObject.put("f", WancmsSDKAppService.appid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(TrumpetActivity.this).gettrumpet(jsonObject.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if(result.code == 1){
					// The service-wide list is cleared before the server's records are added, so
					// it mirrors this reply.
					WancmsSDKAppService.timeStampInfoList.clear();
					timeStampInfoList = result.timeStampInfoList;
					WancmsSDKAppService.timeStampInfoList.addAll(timeStampInfoList);					
					mDatas.addAll(result.mdatas);
					
					adapter.notifyDataSetChanged();
				}else {
					// On failure it shows the message and returns an empty username with the
					// message, then closes the screen.
					Toast.makeText(mContext,result.msg,Toast.LENGTH_SHORT
							).show();
						Intent intent = new Intent();
						intent.putExtra("username", "");
					intent.putExtra("msg", result.msg);
						TrumpetActivity.this.setResult(TRUMPET_RESULT, intent);
						finish();
				}
			}
		}.execute();
	}

	/**
	 * Asks the server whether emulator logins are allowed before logging in with the tapped row's
	 * position.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, final int position,
			long id) {

		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				JSONObject parmas = new JSONObject();
				try {
					parmas.put("username", WancmsSDKAppService.userinfo.username);
					parmas.put("gid", WancmsSDKAppService.gameid);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return GetDataImpl.getInstance(TrumpetActivity.this).simulatorSwitch
						(parmas.toString());
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if(result.code == 1){
					// A data value of "1" skips the emulator check. Any other value runs it, and a
					// detected emulator blocks the login. A failed request (code not 1) logs in
					// without checking.
					if(result.data.equals("1")){
						doLogin(position);
					}else{
						if(AppUtil.checkIsRunningInEmulator(TrumpetActivity.this,new ConfirmDialogInterface(){
							@Override
							public void confirm() {

							}
						})){
							Toast.makeText(TrumpetActivity.this,"禁止从模拟器登录",Toast.LENGTH_SHORT).show();
						}else{
							doLogin(position);
						}
					}
				}else{
					doLogin(position);
				}
			}
		}.execute();
	}

	/**
	 * Marks the user logged in and remembers the chosen sub-account's nickname. It then fills
	 * userinfo with a signed login time and the sub-account's username and uid, may record a login
	 * time for minors, and returns the result.
	 */
	final void doLogin(int position){
		WancmsSDKAppService.isLogin = true;
		SaveUserInfoManager.getInstance(mContext)
				.save("last_login_small_account", ((TrumpetResult.DataBean)mDatas.get(position)).getNickname());
		String time = String.valueOf(System.currentTimeMillis());
		// Drops the last three digits of the millisecond clock to get seconds, for example
		// "1234567890123" becomes "1234567890".
		String loginTime = time.substring(0, time.length() - 3);
		String preString = "username=" + WancmsSDKAppService.userinfo.username + "&appkey=YOUR_APP_KEY&logintime=" + loginTime;

		// The MD5 covers the main username and that seconds value, and both are stored together so
		// the sign can be checked against the same time.
		WancmsSDKAppService.userinfo.sign = Md5Util.md5(preString);
		WancmsSDKAppService.userinfo.timeStramp = loginTime;
		WancmsSDKAppService.userinfo.trumpetusername = ((TrumpetResult.DataBean)mDatas.get(position)).getUsername();
		WancmsSDKAppService.userinfo.uid = (((TrumpetResult.DataBean)mDatas.get(position)).getUid());

		// For an age under 18, a login is recorded in three cases: there are no records, the last
		// record is not a login, or the last login has is_out_time other than "1". For example, a
		// last record with type "1" and is_out_time "1" skips the save.
		if(!TextUtils.isEmpty(WancmsSDKAppService.userinfo.age) && Integer.valueOf(WancmsSDKAppService.userinfo.age) < 18){//判断年龄是否小于18岁,小于就需要记录登录时间
			if(timeStampInfoList.size() > 0){//有账号记录
				if("1".equals((((LoginTimeStampInfo)timeStampInfoList.get(timeStampInfoList.size()-1)).getType()))){//判断最后一条登录记录是否是登录
					if(!"1".equals((((LoginTimeStampInfo)timeStampInfoList.get(timeStampInfoList.size()-1)).getIs_out_time()))){//上次退出游戏是非正常退出
						saveUserLoginTime(System.currentTimeMillis() / 1000);
					}
				}else{//最后一条记录是否是退出游戏
					saveUserLoginTime(System.currentTimeMillis() / 1000);
				}
			}else{
				saveUserLoginTime(System.currentTimeMillis() / 1000);
			}
		}

		Intent data = new Intent();

		data.putExtra("username", ((TrumpetResult.DataBean)mDatas.get(position)).getUsername());
		// The returned logintime and sign come from the chosen list item, not from the values
		// computed above. Long.parseLong throws if that item's login_time is not a number.
		data.putExtra("logintime", Long.parseLong(((TrumpetResult.DataBean)mDatas.get(position)).getLogin_time()));
		data.putExtra("sign", ((TrumpetResult.DataBean)mDatas.get(position)).getSign());
		setResult(TRUMPET_RESULT, data);
		finish();
	}
}
