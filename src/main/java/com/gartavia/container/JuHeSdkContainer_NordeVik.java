/*
 * Connects the HYGameSdk channel SDK to the IContainer interface and, when configured, mirrors
 * login, role creation and payment as events to HIOSDK. doChannelInit registers a single
 * HYGameCallBack that receives every later init, login, logout and payment result, so it must run
 * before doChannelLogin or doChannelPay. Those two methods only store the game's callback in a
 * field and start the SDK flow. A successful login caches the user id, access token and user name,
 * which payment, role submission, logout, the user center and the real-name view all reuse. HIO
 * reporting is on only when the configured HIO app id is present and not "0".
 */
package com.gartavia.container;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.hio.sdk.HIOSDK;
import com.hio.sdk.common.modle.OAIDListener;
import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.sdk.HYGameSdk;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.hioutils.HIOMiitHelper;
import com.gartavia.container.hioutils.SPUtils;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_NordeVik implements IContainer {
    /**
     * Stored by doChannelLogin and used by the shared SDK callback for login, logout and real-name
     * results; it stays null if no login was started.
     */
    private OnChannelLoginCallback lcb;
    private String userid_39;
    private String accesstokenString;
    private String username_39;
    /**
     * Replaced on each doChannelPay; the shared pay results go to whichever callback was stored
     * last.
     */
    private OnPayCallBack pcb;
    private Activity activity;
    private String role_id;
    private String server_id;
    private String role_level;
    /**
     * Price and order id of the latest payment, kept only to fill the HIO pay event.
     */
    private String juhe_price;
    private String juhe_orderId;
    private String gdt_actionSetId;

    /**
     * Read during init; a null value or "0" turns off all HIO reporting.
     */
    private String hioAppID;
    /**
     * Last OAID known to getoaid, also saved under the key "oaid".
     */
    private String oaid;

    private boolean isLandScape = false;

    @Override
    public String getChannelSdkVersion() {
        return HYGameSdk.getSDKVersion();
    }

    @Override
    public void doChannelInit(Activity act, final OnInitCallBack icb) {
        activity = act;
        Log.d("kxd", "do 39 init");
        gdt_actionSetId = JuHeXmlTools.readXmlMsg(act, "channel_config.xml", "Channel_GDT_SetId");
        HYGameSdk.init(act, new HYGameCallBack() {

            @Override
            public void onPaySuccess(JSONObject data) {
                Log.d("kxd", "onPaySuccess");
                // pcb is the callback stored by the most recent doChannelPay; the whole SDK result
                // object is forwarded as text.
                pcb.onPaySuccess(data.toString());

                // hioAppID is assigned only after HYGameSdk.init returns, so a result delivered
                // during that call sees null and skips the event.
                if (hioAppID != null && !hioAppID.equals("0")) {
                    HashMap<String, Object> paramsmap = new HashMap<>();
                    paramsmap.put("user_id", userid_39);
                    paramsmap.put("server_id", server_id);
                    paramsmap.put("order_no", juhe_orderId);
                    // The price is sent as the same string that was given to doChannelPay.
                    paramsmap.put("pay_amount", juhe_price);
                    HIOSDK.getInstance().onEvent("USER_PAY", paramsmap);
                }
            }

            @Override
            public void onPayFailed(String code, String msg, String extra) {
                Log.d("kxd", "onPayFailed");
                // The SDK code and message are passed on, but the extra value is replaced by an
                // empty string.
                pcb.onPayFailed(code + "", msg, "");
            }

            @Override
            public void onLogoutSuccess() {
                Log.d("kxd", "onLogoutSuccess");
                // Logout results go through the login callback stored by doChannelLogin; the
                // OnLogoutCallBack handed to doChannelLogout or doChannelSwitchAccount is not
                // called.
                lcb.onLogoutSuccess("logout success");
                doChannelHideFloat();
            }

            @Override
            public void onLoginSuccess(JSONObject data) {
                Log.d("kxd", "onLoginSuccess-------");
                try {
                    // If any of the three keys is missing, getString throws and the catch only
                    // prints, so the game receives neither success nor failure.
                    userid_39 = data.getString("userid");
                    accesstokenString = data.getString("accesstoken");
                    username_39 = data.getString("username");
                    ChannelUserInfo cui = new ChannelUserInfo();
                    // A fixed device id is reported for every user.
                    cui.setChannel_deviceid("39sdk");
                    cui.setChannel_token(accesstokenString);
                    cui.setChannel_userid(userid_39);
                    cui.setChannel_username(username_39);
                    lcb.onLoginSuccess(cui);
                    // Hiding and then showing the user center redisplays it with the access token
                    // just received.
                    doChannelHideFloat();
                    doChannelShowFloat();

                    if (hioAppID != null && !hioAppID.equals("0")) {
                        HashMap<String, Object> paramsmap = new HashMap<>();
                        paramsmap.put("user_id", userid_39);
                        HIOSDK.getInstance().onEvent("USER_LOGIN", paramsmap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(String code, String msg, String extra) {
                Log.d("kxd", "onLoginFailed");
                // The SDK code is kept, but its message is replaced by a fixed one and -1.
                lcb.onLoginFailed(code + "", "39sdk login failed", "-1");
            }

            @Override
            public void onInitSuccess(JSONObject data) {
                Log.d("kxd", "onInitSuccess-------");
                // The SDK's init payload is dropped and the game receives null.
                icb.onInitSuccess(null);
            }

            @Override
            public void onInitFailed(String code, String info, String extra) {
                Log.d("kxd", "onInitFailed-------");
                icb.onInitFailed(code + "", info, "");
            }
        });


        Log.e("hio", "hio getOAID  1");
        // The HIO id and token are read only after the channel SDK init call has been made.
        hioAppID = JuHeXmlTools.readXmlMsg(act, "channel_config.xml", "Channel_HIO_APPID");
        String token = JuHeXmlTools.readXmlMsg(act, "channel_config.xml", "Channel_HIO_TOKEN");
        if (hioAppID != null && !hioAppID.equals("0")) {
            Log.e("hio", "hio getOAID  2");
            // HIO toasts are turned off and HIO logging is turned on.
            HIOSDK.getInstance().setShowToast(false);
            HIOSDK.getInstance().setLogEnable(true);
            HIOSDK.getInstance().init(act, hioAppID, token, new OAIDListener() {
                @Override
                public String getOAID() {
                    Log.e("hio", "hio getOAID");
                    // The OAID given to HIO comes from JuHeUtils, not from getoaid below.
                    return JuHeUtils.getOaid();
                }
            });
        }
    }


    /**
     * Returns the stored OAID when it is non-empty; otherwise it starts HIOMiitHelper and returns
     * whatever oaid holds at that moment. Unless the helper calls back before getDeviceIds
     * returns, a first call with nothing stored returns the old field value, and a later call
     * returns the id the callback saved, for example "abc".
     */
    public String getoaid() {
        oaid = SPUtils.getString(activity, "oaid", oaid);
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        HIOMiitHelper miitHelper = new HIOMiitHelper(new HIOMiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String oaids) {
                // A null or empty id is saved as "", and because that still counts as empty, the
                // next call asks the helper again.
                if (TextUtils.isEmpty(oaids)) {
                    oaid = "";
                } else {
                    oaid = oaids;
                }
                SPUtils.saveString(activity, "oaid", oaid);
            }
        });
        miitHelper.getDeviceIds(activity.getApplicationContext());
        Log.e("hio", "hio oaid = " + oaid);
        return oaid;
    }

    @Override
    public void doChannelLogin(OnChannelLoginCallback lcb) {
        Log.d("kxd", "do 39 login");
        this.lcb = lcb;

            // The result arrives later through onLoginSuccess or onLoginFailed of the callback
            // registered in doChannelInit.
            HYGameSdk.login();

    }

    @Override
    public void doChannelSwitchAccount(OnLogoutCallBack back) {
        // Logout is keyed by the cached user id; completion is reported through onLogoutSuccess in
        // the init callback, not through back.
        HYGameSdk.logout(userid_39);
    }

    @Override
    public void doChannelLogout(OnLogoutCallBack logoutcb) {
        Log.d("kxd", "do 39 logout");
        HYGameSdk.logout(userid_39);
    }

    @Override
    public void doChannelShowGameCenter() {

    }

    @Override
    public void doChannelShowFloat() {
        Log.d("kxd", "do 39 ShowFloat");
        // The access token is null until a login succeeds.
        HYGameSdk.showUserCenter(accesstokenString);
    }

    @Override
    public void doChannelShowFloat(Activity activity) {
        Log.d("kxd", "do 39 ShowFloat");
        HYGameSdk.showUserCenter(accesstokenString);
    }

    @Override
    public void doChannelHideFloat() {
        Log.d("kxd", "do 39 HideFloat");
        HYGameSdk.hideUserCenter();
    }

    @Override
    public void doChannelPay(JuHePayInfo info, OnPayCallBack pcb) {
        Log.d("kxd", "do 39 Pay");
        this.pcb = pcb;
        // The JuHe order id fills both the order id and the game order id arguments.
        final String orderid = info.getJuHeOrderId();
        String productName = info.getProductName();
        String productId = info.getProductId();
        String amount = info.getProductPrice();
        String cpOrderId = info.getJuHeOrderId();
        // Cached so that the later pay success can put them into the HIO event.
        juhe_price = amount;
        juhe_orderId = cpOrderId;

            // The user id and token come from the last login; server, role id and level come from
            // the last submitted game data and are null if none was sent.
            HYGameSdk.nordevikPay(orderid, productName, productId, amount, userid_39, accesstokenString,
                    cpOrderId, server_id, role_id, role_level);
    }

    @Override
    public void doChannelSubmitGameData(JuHeGameData data, String submitType) {
        Log.d("kxd", "do 39 SubmitGameData " + submitType);
        // These fields change on every call, whatever the submitType. Role and server names are
        // not cached and are read from data only for level-up.
        role_id = data.getRoleId();
        role_level = data.getRoleLevel();
        server_id = data.getServerId();

        if (submitType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
            // Each of the three SDK role calls takes userid_39, which is null unless a login has
            // succeeded.
            HYGameSdk.createRole(userid_39, role_id, role_level, server_id);

            // Only role creation is mirrored to HIO; level-up and role login are not.
            if (hioAppID != null && !hioAppID.equals("0")) {
                HashMap<String, Object> paramsmap = new HashMap<>();
                paramsmap.put("user_id", userid_39);
                paramsmap.put("server_id", data.getServerId());
                HIOSDK.getInstance().onEvent("CREATE_ROLE", paramsmap);
            }
        } else if (submitType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {

            HYGameSdk.roleLevelUp(userid_39, role_id, data.getRoleName(), role_level, server_id, data.getServerName());

        } else if (submitType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {

            HYGameSdk.roleLogin(userid_39, role_id, role_level, server_id);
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
        // Of the lifecycle hooks, only destroy is forwarded to the channel SDK.
        HYGameSdk.onDestory(act);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onRestart(Activity act) {

    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onStart(Activity act) {

    }

    @Override
    public void onStop(Activity act) {

    }

    @Override
    public void onCreate(Activity act) {
        // onCreate only records the activity used by getoaid, the exit dialog and the real-name
        // view; the SDK itself is started in doChannelInit.
        activity = act;
    }

    @Override
    public void doChannelAppExit(final OnAppExitCallBack exit) {
        // With no activity, the game's own exit path runs instead of a dialog.
        if (activity != null) {
            AlertDialog.Builder builderexc = new AlertDialog.Builder(activity);
            builderexc.setTitle("结束游戏");
            builderexc.setMessage("确认现在结束游戏吗？");
            // The positive button just closes the dialog.
            builderexc.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            builderexc.setNegativeButton("确认结束", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Teardown runs in this order: finish the activity, notify ChannelSDKExit,
                    // then kill the process; no channel logout is made first.
                    activity.finish();
                    exit.ChannelSDKExit();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            });
            // The back key can dismiss the dialog, with the same effect as the positive button.
            builderexc.setCancelable(true);
            builderexc.show();
        } else {
            exit.GameExit();
        }
    }

    /**
     * The access token from the last login is passed to the SDK view; flags 1 and 3 report through
     * the login callback stored by doChannelLogin, while flags 2 and 4 report through smcb.
     */
    @Override
    public void doChannelShiMing(final int flag, final OnShiMingCallBack smcb) {
        // The meaning of flag is handled as follows. Flags 1 and 3 finish a login, reporting the
        // stored user, or the failure, through the login callback. Flags 2 and 4 only report the
        // verification result. Other values report nothing.
        HYGameSdk.showShiMingRenZhengView(activity, flag, accesstokenString, new HYGameSmrzResult() {

            @Override
            public void onSuccess(String msg) {
                Log.d("kxd", "ShiMing onSuccess");
                if (flag == 1) {
                    // The user is rebuilt from fields cached by onLoginSuccess, so without an
                    // earlier successful login the ids, token and name are null.
                    ChannelUserInfo cui = new ChannelUserInfo();
                    cui.setChannel_deviceid("39sdk");
                    cui.setChannel_token(accesstokenString);
                    cui.setChannel_userid(userid_39);
                    cui.setChannel_username(username_39);
                    lcb.onLoginSuccess(cui);
                    // As after a normal login, the user center is hidden and shown again.
                    doChannelHideFloat();
                    doChannelShowFloat();
                } else if (flag == 2) {
                    smcb.onShiMingResult("success");
                } else if (flag == 3) {
                    ChannelUserInfo cui = new ChannelUserInfo();
                    cui.setChannel_deviceid("39sdk");
                    cui.setChannel_token(accesstokenString);
                    cui.setChannel_userid(userid_39);
                    cui.setChannel_username(username_39);
                    lcb.onLoginSuccess(cui);
                    doChannelHideFloat();
                    doChannelShowFloat();
                } else if (flag == 4) {
                    smcb.onShiMingResult("success");
                }
            }

            @Override
            public void onFailed(int failType) {
                Log.d("kxd", "ShiMing onFailed");

                if (flag == 1) {
                    // The int failType becomes the error code string, so a failType of 2 is sent
                    // as "2".
                    lcb.onLoginFailed(failType + "", "39sdk login failed", "-1");
                } else if (flag == 2) {
                    smcb.onShiMingResult("fail");
                } else if (flag == 3) {
                    lcb.onLoginFailed(failType + "", "39sdk login failed", "-1");
                } else if (flag == 4) {
                    smcb.onShiMingResult("fail");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are only logged here.
        Log.d("kxd", "channel onRequestPermissionsResult");
    }

}
