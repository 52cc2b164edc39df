/*
 * Offers one-tap login through a companion app. A button click first reads stored credentials from
 * a content provider owned by that app. With a username found and no earlier quick-login failure,
 * it opens AppAuthActivity; otherwise it launches the companion app through a custom-scheme URI,
 * or a web page when that app is missing. Results return through onActivityResult, which fills the
 * static WancmsSDKAppService.userinfo and starts UserLoginAsyTask. That task posts the login,
 * records the outcome as flags in SaveUserInfoManager and the account in AccountStore, then opens
 * TrumpetActivity or, on code -4, sends the user back to the companion app.
 */
package com.sdk.aiqu.ui;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;
import com.sdk.aiqu.account.AccountStore;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.WancmsUserInfo;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QuickLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuickLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Column names read from the provider cursor.
     */
    public static final String USERNAME = "username";
    public static final String NICKNAME = "nickname";
    public static final String PASSWORD = "password";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Button btnQuickLogin;
    private ImageView iv_logo;

    public QuickLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Clears the stored username and password first, so a failed lookup returns userinfo with both
     * empty and onClick falls through to the companion-app branches. The provider is queried only
     * when its authority resolves to the expected package name. When there are several rows, the
     * last row of the cursor wins.
     */
    private WancmsUserInfo getBoxUserInfo() {
        WancmsSDKAppService.userinfo.username = "";
        WancmsSDKAppService.userinfo.password = "";
        Uri uri = Uri.parse("content://com.box.aiqu/userlogin");
        ProviderInfo provider = mContext.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (provider == null || !"com.box.aiqu".equals(provider.packageName)) {
            return WancmsSDKAppService.userinfo;
        }
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{USERNAME,

                PASSWORD}, null, null, null);
        // A null cursor leaves both fields empty.
        if (cursor == null) {
        } else if (cursor.moveToLast()) {
            LogUtils.e("query book:" + cursor.getString(cursor.getColumnIndex(USERNAME)));
            WancmsSDKAppService.userinfo.username = cursor.getString(cursor.getColumnIndex(USERNAME));
            WancmsSDKAppService.userinfo.password = cursor.getString(cursor.getColumnIndex(PASSWORD));
        }
        if (cursor != null) cursor.close();
        return WancmsSDKAppService.userinfo;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QuickLoginFragment.
     */
    public static QuickLoginFragment newInstance(String param1, String param2) {
        QuickLoginFragment fragment = new QuickLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // The button label is the channel name followed by the quick-login suffix. The logo falls
        // back to the bundled logo drawable when loading the channel image fails.
        btnQuickLogin = (Button) contentView.findViewById(MResource.getIdByName(mContext, "id", "btn_game_in"));
        btnQuickLogin.setText(WancmsSDKAppService.userinfo.channel_name + "快捷登录");
        btnQuickLogin.setOnClickListener(this);
        iv_logo = (ImageView) contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_logo"));
        Glide.with(mContext).load(Uri.parse(WancmsSDKAppService.userinfo.channel_img_url)).error(MResource.getIdByName(mContext, "drawable", "aiqu_logo")).into(iv_logo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 200 on the login request carries username and pwd extras; they replace the shared
        // credentials before the login runs behind a loading dialog.
        if (requestCode == NormalLoginActivity.REQUEST_LOGIN && resultCode == 200) {//登录
            WancmsSDKAppService.userinfo.username = data.getStringExtra("username");
            WancmsSDKAppService.userinfo.password = data.getStringExtra("pwd");
            DialogUtil.showDialog(mContext, "登录中...");
            new UserLoginAsyTask(this).execute();
        }
        // Result 1000, with any request code, reruns the login with whatever credentials userinfo
        // already holds and without a dialog; the task only dismisses a dialog that is showing.
        if (resultCode == 1000) {
            new UserLoginAsyTask(this).execute();
        }
        // Result 500 repeats the onClick fallback: open the companion app for a login result, or a
        // web page when it is not installed.
        if (resultCode == 500) {
            if (AppUtil.isAppInstalled(mContext, "com.box.aiqu")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = "aiqu_box://com.box.aiqu:8080/login?login_type=" + 1000 + "&game_box_name=" + AppUtil.getPackageName(mContext);
                intent.setData(Uri.parse(url));
                startActivityForResult(intent, NormalLoginActivity.REQUEST_LOGIN);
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
    public void onClick(View v) {
        if (v.getId() == btnQuickLogin.getId()) {
            // A flag of 0 is written by UserLoginAsyTask after a failed quick login. A missing
            // flag does not equal 0, so a found username still goes to AppAuthActivity.
            // getBoxUserInfo also refreshes the shared credentials passed as extras below.
            if (!TextUtils.isEmpty(getBoxUserInfo().username) && !"0".equals(SaveUserInfoManager.getInstance(mContext).get("authorized_quick_success")) ) {
                Intent intent = new Intent(mContext, AppAuthActivity.class);
                intent.putExtra("userName", WancmsSDKAppService.userinfo.username);
                intent.putExtra("pwd", WancmsSDKAppService.userinfo.password);
                startActivityForResult(intent, NormalLoginActivity.REQUEST_LOGIN);
            } else if (AppUtil.isAppInstalled(mContext, "com.box.aiqu")) {
                // The query carries login_type 1000 and this app's package name; the reply arrives
                // in onActivityResult under REQUEST_LOGIN.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = "aiqu_box://com.box.aiqu:8080/login?login_type=" + 1000 + "&game_box_name=" + AppUtil.getPackageName(mContext);
                intent.setData(Uri.parse(url));
                startActivityForResult(intent, NormalLoginActivity.REQUEST_LOGIN);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    protected String setContentView() {
        // Returns a layout name rather than an id.
        return "aiqu_fragment_quick_login";
    }

    /**
     * Static, with the fragment held explicitly; it reads mContext and getActivity from it and
     * starts the follow-up screens.
     */
    public static class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

        final QuickLoginFragment fragment;

        public UserLoginAsyTask(QuickLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            // The request body is whatever buildJson produces from the shared userinfo, so the
            // credentials must be set before execute.
            JSONObject json = WancmsSDKAppService.userinfo
                    .buildJson(fragment.mContext);
            return GetDataImpl.getInstance(fragment.mContext).insertLogin(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);

            // An error while dismissing is only logged, so the result is still handled.
            if (DialogUtil.isShowing()) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // login_type is reset to 0 for every result, success or not.
            SaveUserInfoManager.getInstance(fragment.mContext).save("login_type","0");
            if (result != null && result.code == 1) {
                SaveUserInfoManager.getInstance(fragment.mContext).save("authorized_quick_success","1");
                // An existing entry for the username is deleted before saving, so the saved entry
                // carries the password from this reply.
                if (AccountStore.getInstance(fragment.mContext).hasAccount(result.username)) {
                    AccountStore.getInstance(fragment.mContext).deleteAccount(result.username);
                    AccountStore.getInstance(fragment.mContext).saveAccount(result.username, result.password);
                } else {
                    AccountStore.getInstance(fragment.mContext).saveAccount(result.username, result.password);
                }
                SaveUserInfoManager.getInstance(fragment.mContext).save("authorized_login_success","1");
                WancmsSDKAppService.timeStampInfoList.clear();
                // An empty age is stored as -1.
                if (!TextUtils.isEmpty(result.age)) {
                    WancmsSDKAppService.userinfo.age = result.age;
                } else {
                    WancmsSDKAppService.userinfo.age = "-1";
                }
                WancmsSDKAppService.holiday = result.holiday;
                WancmsSDKAppService.userinfo.img_url = result.image_url;
                Intent intent = new Intent(fragment.mContext, TrumpetActivity.class);
                intent.putExtra("isRz", result.rz);
                // TrumpetActivity is started from the host activity, with zoom transitions, only
                // while the fragment is still attached; rz goes along as isRz.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().startActivityForResult(intent, NormalLoginActivity.REQUEST_LOGIN);
                    fragment.getActivity().overridePendingTransition(MResource.getIdByName(fragment.mContext, "anim", "zoomin"),
                            MResource.getIdByName(fragment.mContext, "anim", "zoomout"));
                }
            } else if (result.code == -4 && fragment.getActivity() != null) {
                SaveUserInfoManager.getInstance(fragment.mContext).save("authorized_quick_success","0");
                if (AppUtil.isAppInstalled(fragment.mContext, "com.box.aiqu")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url = "aiqu_box://com.box.aiqu:8080/login?login_type=" + 1000 + "&game_box_name=" + AppUtil.getPackageName(fragment.mContext);
                    intent.setData(Uri.parse(url));
                    fragment.startActivityForResult(intent, NormalLoginActivity.REQUEST_LOGIN);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://www.gamebox.example/app?channel=" + WancmsSDKAppService.agentid);
                    intent.setData(content_url);
                    fragment.startActivity(intent);
                }
                SaveUserInfoManager.getInstance(fragment.mContext).save("authorized_login_success", "0");
            } else {
                SaveUserInfoManager.getInstance(fragment.mContext).save("authorized_quick_success","0");
                SaveUserInfoManager.getInstance(fragment.mContext).save("authorized_login_success", "0");
                Toast.makeText(fragment.mContext, result.msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
