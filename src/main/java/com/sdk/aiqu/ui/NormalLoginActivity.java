/*
 * Runs the SDK login screen from start to finish. On creation it fetches channel info in the
 * background, shows a login view and asks for runtime permissions. Once those settle, it asks for
 * the overlay permission on API 23 and up, then checks for a newer version and uploads device
 * identifiers. The version check either offers a download through a bound DownloadService or calls
 * doLogin, which starts UserLoginAsyTask with the saved login mode. Results from TrumpetActivity
 * or the external box app return through onActivityResult and go to the static onLoginListener;
 * much state is shared through static fields of WancmsSDKAppService.
 */
package com.sdk.aiqu.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.sdk.aiqu.account.AccountStore;
import com.sdk.aiqu.domain.LoginErrorMsg;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.domain.OnAgreementClickListener;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.domain.PermissionListener;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.WancmsUserInfo;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.DownloadService;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.ThreadPoolManager;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.view.LoginView;
import com.sdk.aiqu.view.UserAgreementView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NormalLoginActivity extends BaseActivity {

    /**
     * Static, so the caller sets it before starting this activity. Every outcome reported from
     * here goes through it, and each use checks it for null first.
     */
    public static OnLoginListener onLoginListener;

    /**
     * Request code used both for TrumpetActivity and for the external box login; the only code
     * onActivityResult acts on besides 101.
     */
    public static final int REQUEST_LOGIN = 0x320;

    public static final int QUICK_LOGIN_RESULT = 1000;
    public static final int PHONE_LOGIN_RESULT = 2000;
    public static final int PASSWORD_LOGIN_RESULT = 3000;
    public static final int QUICK_REGISTER_RESULT = 4000;

    private boolean isBtnClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name at runtime through MResource.
        setContentView(MResource.getIdByName(this, "layout", "aiqu_activity_normal_login"));

        // Runs alongside the permission and login flow, and nothing waits for it. It only fills
        // static userinfo fields and out_time, so code reading them early may still see old
        // values.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cpsname", WancmsSDKAppService.agentid);
                    jsonObject.put("username", WancmsSDKAppService.userinfo.username);
                    jsonObject.put("gameid", WancmsSDKAppService.gameid);

                    ResultCode resultCode = GetDataImpl.getInstance(mContext).getUserInfo(jsonObject.toString());
                    // Any code other than 1 is ignored silently, leaving the static fields
                    // unchanged.
                    if (resultCode.code == 1) {
                        JSONObject data = new JSONObject(resultCode.data);

                        // getString throws JSONException when a key is absent. For example, a
                        // missing "plat_name" skips the rest of this block, so out_time is not set
                        // either.
                        WancmsSDKAppService.userinfo.channel_img_url = data.getString("plat_logo");
                        // The fixed channel name is used only when "plat_name" is present but
                        // empty.
                        if (TextUtils.isEmpty(data.getString("plat_name"))) {
                            WancmsSDKAppService.userinfo.channel_name = "乐游";
                        } else {
                            WancmsSDKAppService.userinfo.channel_name = data.getString("plat_name");
                        }
                        WancmsSDKAppService.out_time = data.getInt("cmtime");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The login view is pushed before the permission prompts, so it is already on screen
        // behind them.
        pushLogin();
        permission();
    }


    private void permission() {

        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.RECEIVE_SMS);
        permissionList.add(Manifest.permission.CALL_PHONE);

        // A return of 0 is handled below like onGranted: device data type 1, then the overlay
        // request.
        int permission = requestRunPermission(permissionList.toArray(new String[permissionList.size()]), new PermissionListener() {
            @Override
            public void onGranted() {
                // dm must be set before requestOverLayPermission, because checkUpdate and
                // uploadDeviceData read dm's fields.
                WancmsSDKAppService.dm = AppUtil.getDeviceData(NormalLoginActivity.this, 1);
                requestOverLayPermission();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // code counts how many of READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE were denied.
                // A denied RECEIVE_SMS only clears sms_flag, and a denied CALL_PHONE changes
                // nothing.
                int code = 0;
                for (String permission : deniedPermission) {
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        code += 1;
                    }
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        code += 1;
                    }
                    if (permission.equals(Manifest.permission.RECEIVE_SMS)) {
                        WancmsSDKAppService.sms_flag = false;
                    }
                }
                int deviceDataType;
                // Both denied gives 3, neither gives 1, and exactly one gives 2 or 4 below.
                if (code == 2) {
                    deviceDataType = 3;
                } else {
                    deviceDataType = 1;
                }
                // Only the first denied entry is checked. For [READ_PHONE_STATE] the type is 2 and
                // login goes on. For [WRITE_EXTERNAL_STORAGE, CALL_PHONE] the type is 4. For
                // [RECEIVE_SMS, READ_PHONE_STATE] it is also 4, because the first entry is not the
                // phone permission.
                if (code == 1) {
                    if (deniedPermission.get(0)
                            .equals(Manifest.permission.READ_PHONE_STATE)) {
                        deviceDataType = 2;
                    } else {
                        deviceDataType = 4;
                    }
                }
                WancmsSDKAppService.dm = AppUtil.getDeviceData(NormalLoginActivity.this, deviceDataType);

                // Types 3 and 4 end the activity after the toast and do not call onLoginListener.
                if (deviceDataType == 3 || deviceDataType == 4) {
                    Toast.makeText(NormalLoginActivity.this, "您必须同意读取存储权限，否则无法进入游戏！", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    requestOverLayPermission();
                }

            }
        });

        if (permission == 0) {
            WancmsSDKAppService.dm = AppUtil.getDeviceData(NormalLoginActivity.this, 1);
            requestOverLayPermission();
        }
    }

    private void pushLogin() {
        // Views live on the BaseActivity stack. The agreement link pushes an agreement view, and
        // its back button pops it, which shows the login view again.
        LoginView loginView = new LoginView(mContext);
        loginView.setOnAgreementClickListener(new OnAgreementClickListener() {
            @Override
            public void onClick(String message) {
                UserAgreementView view = new UserAgreementView(mContext);
                view.setBackOnclik(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popViewFromStack();
                    }
                });

                pushView2Stack(view.getContentView());
            }
        });
        pushView2Stack(loginView.getContentView());
    }

    /**
     * On API 23+ without overlay permission this only opens the settings screen; onActivityResult
     * for 101 then runs checkUpdate and uploadDeviceData.
     */
    final void requestOverLayPermission() {

        // Below API 23 there is no runtime overlay check, so the flow goes straight to the update
        // check and the device upload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // Only the settings screen opens here. The flow resumes in onActivityResult for
                // code 101, whether or not the user granted the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 101);
            } else {
                checkUpdate();
                uploadDeviceData();
            }
        } else {
            checkUpdate();
            uploadDeviceData();
        }
    }

    private void uploadDeviceData() {
        // Started together with checkUpdate, and nothing in the login flow depends on its
        // response.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("cpsname", WancmsSDKAppService.agentid);
                    jsonObject.put("gid", WancmsSDKAppService.gameid);
                    // dm was set in permission() before requestOverLayPermission ran, so it is
                    // populated here.
                    jsonObject.put("imei", WancmsSDKAppService.dm.imei);
                    jsonObject.put("ANDROIDID", WancmsSDKAppService.dm.ANDROIDID);
                    jsonObject.put("OAID", WancmsSDKAppService.dm.OAID);
                    jsonObject.put("device_type", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(NormalLoginActivity.this).getBoxSetting(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
            }
        }.execute();
    }


    private void checkUpdate() {
        // getExternalFilesDir can return null when shared storage is unavailable, in which case
        // getAbsolutePath throws here on the main thread.
        AppUtil.removeAllApk(getExternalFilesDir("Download").getAbsolutePath());

        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cpsId", WancmsSDKAppService.agentid);
                    jsonObject.put("gid", WancmsSDKAppService.gameid);
                    // The device type comes from the DeviceData built during the permission step.
                    jsonObject.put("type", WancmsSDKAppService.dm.deviceType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(NormalLoginActivity.this).getVersionCode(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Any outcome other than a newer version with an http download URL ends in
                // doLogin.
                if (resultCode.code == 1) {
                    try {
                        final JSONObject data = new JSONObject(resultCode.data);
                        int mLocalVersionCode = AppUtil.getVersionCode(NormalLoginActivity.this);
                        if (mLocalVersionCode < data.getInt("version")) {

                            if (data.getString("download_url")
                                    .startsWith("http")) {
                                // On the update path doLogin is not called. The screen stays on
                                // the dialog while the service downloads.
                                DialogUtil.updateDialog(NormalLoginActivity.this,
                                        data.getString("text"), new DialogUtil.UpdateBack() {
                                            @Override
                                            public void onOkClick(ProgressBar mProgressBar, Dialog
                                                    dialog, TextView txt_down_info) {
                                                // These views must be stored before bindService,
                                                // because conn's progress callback writes to them.
                                                downloadProgressTv = txt_down_info;
                                                NormalLoginActivity.this.mProgressBar = mProgressBar;
                                                try {
                                                    Intent serviceIntent = new Intent(NormalLoginActivity.this, DownloadService.class);
                                                    serviceIntent.putExtra("download_url", data.getString("download_url"));
                                                    // bindService's return is kept so that onDestroy and
                                                    // the progress callback each unbind only while
                                                    // bound.
                                                    isBindService = bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                );
                            } else {
                                doLogin();
                            }
                        } else {
                            doLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        doLogin();
                    }
                } else {
                    doLogin();
                }
            }
        }.execute();
    }

    final void doLogin() {
        // An empty or missing "is_quick_login" and the value "1" take identical paths. Any other
        // value makes doLogin do nothing, so no login request is sent.
        if (TextUtils.isEmpty(SaveUserInfoManager.getInstance(mContext).get("is_quick_login"))) {
            // The dialog is shown only under the same conditions in which UserLoginAsyTask sends a
            // request, so that its onPostExecute dismisses a dialog that this shows.
            if ("0".equals(SaveUserInfoManager.getInstance(mContext).get("login_type")) || "1".equals(SaveUserInfoManager.getInstance(mContext).get("login_type"))) {
                if (!"0".equals(SaveUserInfoManager.getInstance(mContext).get("authorized_login_success"))) {
                    DialogUtil.showDialog(this, "登录中...");
                }
            } else {
                // The user returned by getSavedUser is dereferenced directly, so AccountStore must
                // return a non-null object.
                WancmsUserInfo user = AccountStore.getInstance(mContext).getSavedUser();
                if (!TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(user.password)) {
                    DialogUtil.showDialog(this, "登录中...");
                }
            }
            new UserLoginAsyTask().execute();
        } else {
            // equals is reached only for a non-empty value, so a null never gets here.
            if (SaveUserInfoManager.getInstance(mContext).get("is_quick_login").equals("1")) {
                if ("0".equals(SaveUserInfoManager.getInstance(mContext).get("login_type")) || "1".equals(SaveUserInfoManager.getInstance(mContext).get("login_type"))) {
                    if (!"0".equals(SaveUserInfoManager.getInstance(mContext).get("authorized_login_success"))) {
                        DialogUtil.showDialog(this, "登录中...");
                    }
                } else {
                    WancmsUserInfo user = AccountStore.getInstance(mContext).getSavedUser();
                    if (!TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(user.password)) {
                        DialogUtil.showDialog(this, "登录中...");
                    }
                }
                new UserLoginAsyTask().execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 comes back from the overlay settings screen. Both it and the SDK check below
        // cover API 23 and up only, matching where that screen is started.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                checkUpdate();
                uploadDeviceData();
            }
        } else if (requestCode == REQUEST_LOGIN && resultCode == TrumpetActivity.TRUMPET_RESULT) {
            if (onLoginListener != null) {
                // An empty username means failure, reported as code -1 with the "msg" extra.
                // Otherwise success is reported, with "logintime" falling back to -1 when absent.
                if (TextUtils.isEmpty(data.getStringExtra("username"))) {
                    LoginErrorMsg errorMsg = new LoginErrorMsg(-1, data.getStringExtra("msg"));
                    onLoginListener.loginError(errorMsg);
                } else {
                    LogincallBack loginbackData = new LogincallBack(data.getStringExtra("username"),
                            data.getLongExtra("logintime", -1), data.getStringExtra("sign"));
                    onLoginListener.loginSuccess(loginbackData);
                }
            } else {
                Toast.makeText(NormalLoginActivity.this, "登录回调onLoginListener为空", Toast.LENGTH_SHORT).show();
            }
            // The activity finishes whether or not a listener was set.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity. The listener is still told -3, the
        // same code onKeyDown reports for the back key.
        if (onLoginListener != null) {
            LoginErrorMsg errorMsg = new LoginErrorMsg(-3, "用户返回");
            onLoginListener.loginError(errorMsg);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The progress callback may already have unbound at 100%, so the flag keeps this from
        // unbinding a second time.
        if (isBindService) {
            unbindService(conn);
            isBindService = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here by returning true: the listener gets -3 and the activity finishes.
        // Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (onLoginListener != null) {
                LoginErrorMsg errorMsg = new LoginErrorMsg(-3, "用户返回");
                onLoginListener.loginError(errorMsg);
            }
            finish();
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    boolean isBindService;
    TextView downloadProgressTv;
    ProgressBar mProgressBar;

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires DownloadService to return its DownloadBinder from onBind.
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) iBinder;
            binder.getService().setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float progress) {
                    LogUtils.i("下载进度：" + progress);
                    // progress is a fraction in 0 to 1. For example, 0.456 gives 45 through the
                    // int cast, both in the text and on the bar.
                    downloadProgressTv.setText((int) (progress * 100) + "%");
                    mProgressBar.setProgress((int) (progress * 100));

                    // Unbinds once the download reports exactly 1.0, else onDestroy does;
                    // isBindService stops a second unbind from throwing.
                    if (progress == 1.0f && isBindService) {
                        unbindService(conn);
                        isBindService = false;
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Sends one of two logins, chosen by the stored "login_type". For "0" or "1" it uses the saved
     * username with an empty password through insertLogin. For anything else it uses the saved
     * username and password through login. When neither path applies, it returns null.
     */
    public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            ResultCode resultCode = null;
            if ("0".equals(SaveUserInfoManager.getInstance(mContext).get("login_type"))
                    || "1".equals(SaveUserInfoManager.getInstance(mContext).get("login_type"))) {
                // "authorized_login_success" equal to "0", which the failure branches below set,
                // skips this request. The task then returns null and the login view stays.
                if (!"0".equals(SaveUserInfoManager.getInstance(mContext).get("authorized_login_success"))) {
                    // The static userinfo is filled in first because buildJson reads its fields to
                    // build the request.
                    WancmsSDKAppService.userinfo.username = AccountStore.getInstance(mContext).getSavedUser().username;
                    WancmsSDKAppService.userinfo.password = "";
                    JSONObject jsonObject = WancmsSDKAppService.userinfo.buildJson(mContext);
                    resultCode = GetDataImpl.getInstance(mContext).insertLogin(jsonObject.toString());
                }
            } else {
                WancmsUserInfo user = AccountStore.getInstance(mContext).getSavedUser();
                if (!TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(user.password)) {
                    WancmsSDKAppService.userinfo.username = user.username;
                    WancmsSDKAppService.userinfo.password = user.password;
                    JSONObject jsonObject = WancmsSDKAppService.userinfo.buildJson(mContext);
                    resultCode = GetDataImpl.getInstance(mContext).login(jsonObject.toString());
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);

            // Errors while dismissing are swallowed, so the result below is still handled.
            if (DialogUtil.isShowing()) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result leaves the login view in place and reports nothing.
            if (result != null) {
                // On success the timestamp list is cleared, age defaults to "-1" when blank, and
                // the authorized flag is saved. TrumpetActivity then opens, and its answer comes
                // back to onActivityResult under REQUEST_LOGIN.
                if (result.code == 1) {
                    WancmsSDKAppService.timeStampInfoList.clear();
                    if (!TextUtils.isEmpty(result.age)) {
                        WancmsSDKAppService.userinfo.age = result.age;
                    } else {
                        WancmsSDKAppService.userinfo.age = "-1";
                    }
                    SaveUserInfoManager.getInstance(mContext).save("authorized_login_success", "1");
                    WancmsSDKAppService.userinfo.img_url = result.image_url;
                    WancmsSDKAppService.holiday = result.holiday;

                    Intent intent = new Intent(mContext, TrumpetActivity.class);
                    intent.putExtra("isRz", result.rz);
                    startActivityForResult(intent, REQUEST_LOGIN);
                    overridePendingTransition(MResource.getIdByName(mContext, "anim", "zoomin"), MResource.getIdByName(mContext, "anim", "zoomout"));
                } else if (result.code == -4) {
                    SaveUserInfoManager.getInstance(mContext).save("authorized_quick_success", "0");
                    if (AppUtil.isAppInstalled(mContext, "com.box.aiqu")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String boxUrl = "aiqu_box://com.box.aiqu:8080/login?login_type=1000&game_box_name=" + AppUtil.getPackageName(mContext);
                        intent.setData(Uri.parse(boxUrl));
                        startActivityForResult(intent, REQUEST_LOGIN);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://www.appbox.example/app?channel=" + WancmsSDKAppService.agentid);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                    // Saving "0" makes the next login_type 0 or 1 attempt skip the insertLogin
                    // request.
                    SaveUserInfoManager.getInstance(mContext).save("authorized_login_success", "0");
                } else {
                    // Any other code clears the authorized flag and shows the server's message,
                    // leaving the login view open.
                    SaveUserInfoManager.getInstance(mContext).save("authorized_login_success", "0");
                    Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
