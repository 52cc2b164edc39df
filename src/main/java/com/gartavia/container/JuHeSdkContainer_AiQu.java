/*
 * Adapts the WancmsSDKManager channel SDK to the IContainer interface used by the JuHe layer.
 * onCreate is the only place the SDK manager is obtained, so it must run before login, pay,
 * logout, role submission or any lifecycle hook that touches the float window. Login and payment
 * open SDK screens and pass their listener results on to the game's callbacks.
 * doChannelSubmitGameData caches the current role and server, which doChannelPay later sends with
 * each order. The float window is shown on resume, hidden on pause and logout, and removed on stop
 * and destroy.
 */
package com.gartavia.container;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.domain.LoginErrorMsg;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.domain.OnPaymentListener;
import com.sdk.aiqu.domain.PaymentCallbackInfo;
import com.sdk.aiqu.domain.PaymentErrorMsg;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_AiQu implements IContainer {
    private OnChannelLoginCallback lcb;
    /**
     * Set by both doChannelInit and onCreate; it hosts the login, pay and exit screens and is
     * passed along with role data.
     */
    private Activity activity;
    private String username_aiqu, userid_aiqu;
    private String accesstokenString;
    private OnPayCallBack pcb;

    /**
     * Null until onCreate runs; every SDK call in this class goes through it.
     */
    public WancmsSDKManager sdkmanager;


    /**
     * Every doChannelSubmitGameData call refreshes these role and server fields; role_id and
     * server_id are still null in doChannelPay if no role data was submitted first.
     */
    private String role_id;
    private String server_id;
    private String role_name;
    private String role_level;
    private String server_name;

    private boolean isLandScape = false;


    @Override
    public String getChannelSdkVersion() {
        return "V7.2";
    }

    @Override
    public void doChannelInit(Activity act, OnInitCallBack icb) {
        activity = act;
        Log.d("kxd", "do aiqu init");
        // The option is read through the JuHe singleton's current activity rather than the act
        // argument.
        String option = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml", "JuHe_Landscape");
        // Only the exact text "false" selects portrait; any other value, such as "False" or "0",
        // sets isLandScape to true.
        if (option.equals("false")) {
            isLandScape = false;
        } else {
            isLandScape = true;
        }
        // Init makes no SDK call and reports success at once with a null payload.
        icb.onInitSuccess(null);
    }

    @Override
    public void doChannelLogin(final OnChannelLoginCallback lcb) {
        Log.d("kxd", "do aiqu login");
        this.lcb = lcb;
        sdkmanager.showLogin(activity, new OnLoginListener() {

            @Override
            public void loginSuccess(LogincallBack logincallback) {
                // The float view is popped before the login is reported, so it is already up when
                // the game's callback runs.
                sdkmanager.popFloatView();
                ChannelUserInfo cui = new ChannelUserInfo();
                // The login time is turned into a string for the device id and the sign becomes
                // the token. The username is used both as user id and as user name.
                cui.setChannel_deviceid(logincallback.logintime + "");
                cui.setChannel_token(logincallback.sign);
                cui.setChannel_userid(logincallback.username);
                cui.setChannel_username(logincallback.username);
                lcb.onLoginSuccess(cui);
            }

            @Override
            public void loginError(LoginErrorMsg loginerrormsg) {
                // The error object is turned into text by string concatenation and passed as the
                // code, along with a fixed message and -1.
                lcb.onLoginFailed(loginerrormsg + "", "channel aiqusdk login failed", "-1");
            }
        });
    }

    @Override
    public void doChannelSwitchAccount(OnLogoutCallBack back) {
        // Switching account works exactly like logout. Success is reported as soon as loginOut
        // returns, without waiting for any SDK result, and then the float window is hidden.
        sdkmanager.loginOut();
        back.onLogoutSuccess("channel aiqusdk logout");
        doChannelHideFloat();
    }

    @Override
    public void doChannelLogout(OnLogoutCallBack logoutcb) {
        Log.d("kxd", "do aiqu logout");
        sdkmanager.loginOut();
        logoutcb.onLogoutSuccess("channel aiqusdk logout");
        doChannelHideFloat();
    }

    @Override
    public void doChannelShowGameCenter() {
    }

    @Override
    public void doChannelShowFloat() {
        Log.d("kxd", "do aiqu ShowFloat");
        sdkmanager.showFloatWindow();
    }

    @Override
    public void doChannelShowFloat(Activity activity) {
        Log.d("kxd", "do aiqu ShowFloat");
        sdkmanager.showFloatWindow();
    }

    @Override
    public void doChannelHideFloat() {
        Log.d("kxd", "do aiqu HideFloat");
        sdkmanager.hidFloatWindow();
    }

    @Override
    public void doChannelPay(JuHePayInfo info, final OnPayCallBack pcb) {
        Log.d("kxd", "do aiqu Pay");
        this.pcb = pcb;
        // The product name fills two arguments and the JuHe order id identifies the order; role_id
        // and server_id come from the last submitted game data.
        sdkmanager.showPay(activity, role_id, info.getProductPrice(), server_id, info.getProductName(), info.getProductName(), info.getJuHeOrderId(), new OnPaymentListener() {

            @Override
            public void paymentSuccess(PaymentCallbackInfo paymentcallbackinfo) {
                pcb.onPaySuccess(paymentcallbackinfo.msg);
            }

            @Override
            public void paymentError(PaymentErrorMsg paymenterrormsg) {
                // The error code is converted to a string and the third argument is left empty.
                pcb.onPayFailed(paymenterrormsg.code + "", "channel aiqusdk pay failed", "");
            }
        });
    }

    @Override
    public void doChannelSubmitGameData(JuHeGameData data, String submitType) {
        Log.d("kxd", "do aiqu SubmitGameData " + submitType);

        // The fields are overwritten before the type check, so even an unrecognised submitType
        // updates them, though it makes no SDK call.
        role_id = data.getRoleId();
        role_level = data.getRoleLevel();
        role_name = data.getRoleName();
        server_id = data.getServerId();
        server_name = data.getServerName();
        // Role creation, level-up and role login all send the same setRoleDate call with the same
        // fixed extension object.
        if (submitType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
            try {
                // The extension is parsed from a constant literal; a JSONException is only
                // printed, and the role data is then not sent.
                JSONObject extension = new JSONObject("{\"a\":\"123456\",\"b\":{\"a\":\"21612\"}}");
                sdkmanager.setRoleDate(activity, role_id, role_name, role_level, server_id, server_name, extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (submitType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {

            try {
                JSONObject extension = new JSONObject("{\"a\":\"123456\",\"b\":{\"a\":\"21612\"}}");
                sdkmanager.setRoleDate(activity, role_id, role_name, role_level, server_id, server_name, extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (submitType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {

            try {
                JSONObject extension = new JSONObject("{\"a\":\"123456\",\"b\":{\"a\":\"21612\"}}");
                sdkmanager.setRoleDate(activity, role_id, role_name, role_level, server_id, server_name, extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed(Activity act) {

    }

    @Override
    public void onDestroy(Activity act) {
        // On destroy the SDK session is ended and the float view is removed.
        sdkmanager.loginOut();
        sdkmanager.removeFloatView();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity act) {
        // Pause hides the float window and onResume shows it again; onStop removes the view
        // entirely.
        sdkmanager.hidFloatWindow();
    }

    @Override
    public void onRestart(Activity act) {

    }

    @Override
    public void onResume(Activity act) {
        sdkmanager.showFloatWindow();
    }

    @Override
    public void onStart(Activity act) {

    }

    @Override
    public void onStop(Activity act) {
        sdkmanager.removeFloatView();
    }

    @Override
    public void onCreate(Activity act) {
        activity = act;
        // The manager is obtained with the activity passed here; doChannelInit later replaces the
        // activity field but not the manager.
        sdkmanager = WancmsSDKManager.getInstance(activity);

    }

    @Override
    public void doChannelAppExit(final OnAppExitCallBack exit) {
        // Without an activity no dialog can be built, so the game's own exit path runs directly.
        if (activity != null) {
            AlertDialog.Builder builderexc = new AlertDialog.Builder(activity);
            builderexc.setTitle("结束游戏");
            builderexc.setMessage("确认现在结束游戏吗？");
            // The positive button only closes the dialog and keeps the game running.
            builderexc.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            builderexc.setNegativeButton("确认结束", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Teardown runs in this order: SDK logout, finish the activity, notify
                    // ChannelSDKExit, then kill the process. The callback runs just before the
                    // process ends, so any work it leaves pending will not complete.
                    sdkmanager.loginOut();
                    activity.finish();
                    exit.ChannelSDKExit();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            });
            // A cancelable dialog can be dismissed with the back key, which has the same effect as
            // the positive button.
            builderexc.setCancelable(true);
            builderexc.show();
        } else {
            exit.GameExit();
        }
    }

    @Override
    public void doChannelShiMing(int type, OnShiMingCallBack cb) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are only logged.
        Log.d("kxd", "channel onRequestPermissionsResult");
    }
}
