/*
 * Sends account, verification, install and role reports, payment and heartbeat requests to one
 * server as url-encoded POST bodies, and hands each reply string to a HYGameWebResult supplied by
 * the caller. Each request method builds its form body with values passed through formValue, then
 * starts a fresh HYGameAcyncTask on a new cached thread pool with the endpoint URL and that body.
 * doInBackground performs the POST, and onPostExecute passes the response body, or an empty string
 * on failure, to the callback. The heartbeat methods share static state: nordevikSendHeartData
 * starts one background loop, and onPause, onResume and nordevikLogout switch it on and off
 * through isLogin and heartUserId. If an exception is thrown before a task starts, it is only
 * logged and the callback is never called.
 */
package com.nordevik.tools;

import android.os.AsyncTask;
import android.util.Log;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Holds one lazily created instance and, in static fields, the state that every instance's
 * heartbeat calls share.
 */
public class HYGameWebApi {

    private static final String LOG_TAG = "WebAPI";
    public static HYGameWebApi mWebAPI;
    /**
     * The single heartbeat loop. It stays null until the first nordevikSendHeartData call and is
     * never replaced after that, so later calls only update the fields below.
     */
    private static Thread heartThread;
    /**
     * Gate read by the heartbeat loop on each tick: true sends a beat and false skips it. It is
     * null until nordevikSendHeartData sets it to true, and that call is the only path that starts
     * the loop, so the loop never reads it as null.
     */
    private static Boolean isLogin;
    /**
     * Cleared to null by nordevikLogout; onResume reads it to decide whether beats may restart.
     */
    private static String heartUserId;
    /**
     * Game name and callback for beats. Every nordevikSendHeartData call replaces them, and the
     * loop reads them at its next tick.
     */
    private static String heartGameName;
    private static HYGameWebResult heartRes;

    private HYGameWebApi() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HYGameWebApi getInstance() {
        if (mWebAPI == null) {
            mWebAPI = new HYGameWebApi();
            return mWebAPI;
        } else {
            return mWebAPI;
        }
    }

    /**
     * Encodes one form value as UTF-8 application/x-www-form-urlencoded text. For example, "a b&c"
     * becomes "a+b%26c", so an & or = inside a value cannot split it into extra fields. A null
     * argument goes through String.valueOf and is sent as the literal text null.
     */
    private static String formValue(Object value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Posts app_id to interface/getTerms and passes the reply string to res.
     */
    public void nordevikUserAgent(String appId, HYGameWebResult res) {
        try {
            // A new task is made on every call because an AsyncTask instance can be executed only
            // once; a second execute throws IllegalStateException.
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String param = "app_id=" + formValue(appId);

            // A new cached thread pool per call lets requests run in parallel instead of queuing
            // on AsyncTask's default serial executor. The pool's thread ends after sixty seconds
            // idle.
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "interface/getTerms", param);

        } catch (Exception e) {
            // Failures here, such as an encoding error, are only logged. No task runs, so res is
            // never called.
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Asks internal/checkDeviceLogin about this device, using the app key, channel and IMEI held
     * by HYGameImp.
     */
    public void nordevikCheckDeviceVerificationOpen(HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            // The signature is upperCaseMd5 over the private key followed by each name and raw
            // value, with names in alphabetical order: channel, client_id, imei. The private key
            // itself is not in the body. Reordering the pairs or encoding the values here would
            // change the digest.
            String sign_str = HYGameMD5.upperCaseMd5(HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id" + HYGameImp.instance().getAppKey() + "imei"
                    + HYGameImp.instance().getImei());

            // The body carries the same three values URL-encoded, while sign_str is appended
            // without formValue.
            String param = "client_id=" + formValue(HYGameImp.instance().getAppKey()) + "&channel="
                    + formValue(HYGameImp.instance().getAppChannel()) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&sign=" + sign_str;

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "internal/checkDeviceLogin", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Uses the same signing scheme as the device check, with the username pair appended after imei
     * because it sorts last.
     */
    public void nordevikCheckIsBindPhone(String username, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String sign_str = HYGameMD5.upperCaseMd5(HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id" + HYGameImp.instance().getAppKey() + "imei"
                    + HYGameImp.instance().getImei() + "username" + username);

            String param = "client_id=" + formValue(HYGameImp.instance().getAppKey()) + "&channel="
                    + formValue(HYGameImp.instance().getAppChannel()) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&username=" + formValue(username) + "&sign="
                    + sign_str;

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "internal/checkPhoneIsBind", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Requests an SMS code for phone at internal/sendSms. The phone pair joins the signed string
     * after imei.
     */
    public void nordevikGetDeviceVerificationCode(String phone, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String sign_str = HYGameMD5.upperCaseMd5(HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id" + HYGameImp.instance().getAppKey() + "imei"
                    + HYGameImp.instance().getImei() + "phone" + phone);

            String param = "client_id=" + formValue(HYGameImp.instance().getAppKey()) + "&channel="
                    + formValue(HYGameImp.instance().getAppChannel()) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&phone=" + formValue(phone) + "&sign=" + sign_str;

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "internal/sendSms", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Verifies the SMS code at internal/checkPhoneToken. The code is sent and signed under the
     * name token, so the signed sequence ends with phone and then token.
     */
    public void nordevikCheckDeviceVerificationCode(String phone, String code, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String sign_str = HYGameMD5.upperCaseMd5(HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id" + HYGameImp.instance().getAppKey() + "imei"
                    + HYGameImp.instance().getImei() + "phone" + phone + "token" + code);

            String param = "client_id=" + formValue(HYGameImp.instance().getAppKey()) + "&channel="
                    + formValue(HYGameImp.instance().getAppChannel()) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&phone=" + formValue(phone) + "&token="
                    + formValue(code) + "&sign=" + sign_str;

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "internal/checkPhoneToken", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Posts to the caller's full URL with a null body, which doInBackground replaces with "0".
     */
    public void jhAntiFlag(String url, JSONObject params, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            task.executeOnExecutor(Executors.newCachedThreadPool(), url, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Fetches the account names tied to this device's IMEI from user/getHistoryUserNameByImei.
     */
    public void nordevikGetHistoryAccount(HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String param = "imei=" + formValue(HYGameImp.instance().getImei());

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "user/getHistoryUserNameByImei", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Password login at oauth2/login. Unlike the internal checks, sign arrives precomputed from
     * the caller and is URL-encoded along with the other fields.
     */
    public void nordevikLogin(String account, String pwd, String imei, String channel, String client_id, String version,
            String sign, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String param = "channel=" + formValue(channel) + "&password=" + formValue(pwd) + "&username="
                    + formValue(account) + "&imei=" + formValue(imei) + "&client_id=" + formValue(client_id)
                    + "&version=" + formValue(version) + "&sign=" + formValue(sign);

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/login", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reports an install to data/install using eight fields read from params. JSONObject.getString
     * throws JSONException when a key is absent; the catch below takes it, so a missing field
     * means no request and no callback.
     */
    public void nordevikInstall(JSONObject params, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "app_id=" + formValue(params.getString("app_id")) + "&imei="
                    + formValue(params.getString("imei")) + "&channel=" + formValue(params.getString("channel"))
                    + "&model=" + formValue(params.getString("model")) + "&os=" + formValue(params.getString("os"))
                    + "&idfa=" + formValue(params.getString("idfa")) + "&platform="
                    + formValue(params.getString("platform")) + "&gamename=" + formValue(params.getString("gamename"));
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "data/install", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends wx_appid, code and client_id to oauth2/weiXinLogin, with client_id under the field
     * name appid.
     */
    public void nordevikWeiXinLogin(String client_id, String wx_appid, String code, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "wx_appid=" + formValue(wx_appid) + "&code=" + formValue(code) + "&appid="
                    + formValue(client_id);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/weiXinLogin", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Trades an authorization code for a token at oauth2/token with grant_type authorization_code.
     * The client secret comes from HYGameImp, and redirect_uri and version are fixed literals.
     */
    public void nordevikLoginToken(String client_id, String code, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "grant_type=authorization_code" + "&client_id=" + formValue(client_id)
                    + "&client_secret=" + formValue(HYGameImp.instance().getAppSecret()) + "&redirect_uri=obb"
                    + "&code=" + formValue(code) + "&version=V3.9.8";
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/token", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Queries user/me with the access token and asks only for the id field.
     */
    public void nordevikUserMe(String token, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "access_token=" + formValue(token) + "&fields=id";
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "user/me", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends a single phone number to oauth2/checkphone.
     */
    public void nordevikJudgePhoneNum(String phone, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "phone=" + formValue(phone);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/checkphone", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Queries unifiedCheck with the order id in the URL query string rather than the body, and the
     * null body becomes "0". formValue keeps characters such as & or # in the id from changing the
     * query.
     */
    public void nordevikCheckOrder(String orderNum, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "nordevik/unifiedCheck?orderId=" + formValue(orderNum), null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Checks at oauth2/checkphoneregister whether phonenum is registered. It uses the imei,
     * client_id and channel passed by the caller, not HYGameImp's values.
     */
    public void nordevikCheckPhoneNumRegister(String phonenum, String imei, String client_id, String channel,
            HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "phone=" + formValue(phonenum) + "&client_id=" + formValue(client_id) + "&imei="
                    + formValue(imei) + "&channel=" + formValue(channel);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/checkphoneregister", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Requests a registration code at oauth2/fastregisterphone, sending client_id under the field
     * name app_id.
     */
    public void nordevikGetPhoneRegisterCode(String phonenum, String imei, String client_id, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "phone=" + formValue(phonenum) + "&app_id=" + formValue(client_id) + "&imei="
                    + formValue(imei);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/fastregisterphone", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Posts to Oauth2/randomMember with a null body, which doInBackground replaces with "0".
     */
    public void nordevikGetRandomAccount(HYGameWebResult res) {

        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "Oauth2/randomMember", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Completes phone registration at oauth2/phoneregister. The code is sent as token, client_id
     * and appId go out as separate fields, and sign comes from the caller.
     */
    public void nordevikDoPhoneRegister(String phone, String password, String code, String imei, String client_id, String appId, String channel, String gamename,
                                      String sign, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "client_id=" + formValue(client_id) + "&imei=" + formValue(imei) + "&channel="
                    + formValue(channel) + "&phone=" + formValue(phone) + "&token=" + formValue(code) + "&password="
                    + formValue(password) + "&sign=" + formValue(sign) + "&gamename=" + formValue(gamename)
                    + "&app_id=" + formValue(appId);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/phoneregister", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reports role creation to data/create_role with six fields from params. A missing key aborts
     * the call in the catch without invoking res.
     */
    public void nordevikCreateRole(JSONObject params, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "app_id=" + formValue(params.getString("app_id")) + "&imei="
                    + formValue(params.getString("imei")) + "&channel=" + formValue(params.getString("channel"))
                    + "&user_id=" + formValue(params.getString("user_id")) + "&gateway="
                    + formValue(params.getString("gateway")) + "&timestamp=" + formValue(params.getString("timestamp"));
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "data/create_role", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the same six fields as nordevikCreateRole, but posts them to data/login.
     */
    public void nordevikRoleLogin(JSONObject params, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "app_id=" + formValue(params.getString("app_id")) + "&imei="
                    + formValue(params.getString("imei")) + "&channel=" + formValue(params.getString("channel"))
                    + "&user_id=" + formValue(params.getString("user_id")) + "&gateway="
                    + formValue(params.getString("gateway")) + "&timestamp=" + formValue(params.getString("timestamp"));
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "data/login", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Posts the six role fields plus level, role_id, role_name, server_name and gamename to
     * data/level. All eleven keys must exist in params, or no request is sent.
     */
    public void nordevikRoleLevelUp(JSONObject params, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String post_params = "app_id=" + formValue(params.getString("app_id")) + "&imei="
                    + formValue(params.getString("imei")) + "&channel=" + formValue(params.getString("channel"))
                    + "&user_id=" + formValue(params.getString("user_id")) + "&gateway="
                    + formValue(params.getString("gateway")) + "&timestamp=" + formValue(params.getString("timestamp"))
                    + "&level=" + formValue(params.getString("level")) + "&role_id="
                    + formValue(params.getString("role_id")) + "&role_name=" + formValue(params.getString("role_name"))
                    + "&server_name=" + formValue(params.getString("server_name")) + "&gamename="
                    + formValue(params.getString("gamename"));
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "data/level", post_params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Like jhAntiFlag, this posts to the caller's URL with a null body.
     */
    public void jhFloatViewPosition(String url, JSONObject params, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            task.executeOnExecutor(Executors.newCachedThreadPool(), url, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Pauses beats by clearing isLogin. The loop keeps running and sleeping and only skips the
     * sends. Before the loop exists, this does nothing.
     */
    public void onPause() {
        if (heartThread != null) {
            isLogin = false;
        }
    }

    /**
     * Re-enables beats only when a loop exists and a user is still recorded.
     */
    public void onResume() {
        // 注销后 heartUserId 为空，恢复时不再上报心跳
        if (heartThread != null && heartUserId != null) {
            isLogin = true;
        }
    }

    // 登录期间每 300 秒上报一次心跳
    public void nordevikSendHeartData(String user_id, String gamename, HYGameWebResult res) {
        // Records the current user, game and callback in the static fields before the loop reads
        // them, so a repeat call retargets beats without starting a second thread.
        isLogin = true;
        heartUserId = user_id;
        heartGameName = gamename;
        heartRes = res;
        // Only the first call creates the thread. It starts with isLogin true, so its first beat
        // goes out at once; after later calls, the next beat waits for the current sleep to end.
        if (heartThread == null) {
            heartThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop has no exit condition: it sends only while isLogin is true and
                    // sleeps 300000 ms either way.
                    while (true) {
                        if (isLogin) {
                            try {
                                // Each beat gets a fresh task and reads heartRes, heartGameName
                                // and heartUserId at send time, so it uses the latest values.
                                HYGameAcyncTask task = new HYGameAcyncTask(false, heartRes);

                                String post_params = "app_id=" + formValue(HYGameImp.instance().getAppId())
                                        + "&gamename=" + formValue(heartGameName) + "&user_id=" + formValue(heartUserId);

                                task.executeOnExecutor(Executors.newCachedThreadPool(),
                                        HYGameConstants.SERVER_URL_USE + "data/heart", post_params);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(LOG_TAG, e.getMessage());
                            }
                        }
                        try {
                            // 300秒
                            Thread.currentThread().sleep(300000);
                        } catch (InterruptedException e) {
                            // An interrupt only ends this sleep early. It is printed and the loop
                            // carries on, so interrupting does not stop the thread.
                            e.printStackTrace();
                        }
                    }
                }
            });
            heartThread.start();
        }
    }

    /**
     * Registers username and password at oauth2/register with a sign computed by the caller.
     */
    public void nordevikRegister(String username, String pwd, String imei, String channel, String client_id, String version,
            String sign, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String param = "username=" + formValue(username) + "&password=" + formValue(pwd) + "&imei="
                    + formValue(imei) + "&channel=" + formValue(channel) + "&client_id=" + formValue(client_id)
                    + "&version=" + formValue(version) + "&sign=" + formValue(sign);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/register", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Posts currentAccount with bindAccount and its password to oauth2/bind_username, adding this
     * device's IMEI from HYGameImp.
     */
    public void nordevikBindAccount(String currentAccount, String bindAccount, String password, String clientId,
            String sign, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String param = "username=" + formValue(currentAccount) + "&bind_username=" + formValue(bindAccount)
                    + "&bind_password=" + formValue(password) + "&client_id=" + formValue(clientId) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&sign=" + formValue(sign);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/bind_username", param);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    // 手机号密码登录
    public void nordevikLoginByPhoneAndPwd(String phoneNum, String pwd, String gamename, String sign,
            HYGameWebResult res) {
        // Only phone, password, gamename and sign come from the caller. client_id, IMEI, channel
        // and app_id are read from HYGameImp.
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String param = "client_id=" + formValue(HYGameImp.instance().getAppKey()) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&channel="
                    + formValue(HYGameImp.instance().getAppChannel()) + "&phone=" + formValue(phoneNum) + "&password="
                    + formValue(pwd) + "&gamename=" + formValue(gamename) + "&sign=" + formValue(sign) + "&app_id="
                    + formValue(HYGameImp.instance().getAppId());

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/phonelogin", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    // 获取手机登录验证码
    public void nordevikRequestPhoneLoginCode(String phoneNum, HYGameWebResult res) {
        // Sends app_id, IMEI and phone to oauth2/fastLoginToken; no sign field is included.
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String param = "app_id=" + formValue(HYGameImp.instance().getAppId()) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&phone=" + formValue(phoneNum);

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/fastLoginToken", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    // 手机号验证码快速登录
    public void nordevikPhoneLoginByCode(String phoneNum, String token, String gamename, String sign,
            HYGameWebResult res) {
        // Sends the code as token, with a sign computed by the caller, to oauth2/fastPhoneLogin.
        // The client identity fields come from HYGameImp.
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);

            String param = "channel=" + formValue(HYGameImp.instance().getAppChannel()) + "&imei="
                    + formValue(HYGameImp.instance().getImei()) + "&client_id="
                    + formValue(HYGameImp.instance().getAppKey()) + "&phone=" + formValue(phoneNum)

                    + "&token=" + formValue(token) + "&sign=" + formValue(sign) + "&gamename=" + formValue(gamename);

            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/fastPhoneLogin", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikLogout(String account, String clientId, String version, String sign, HYGameWebResult res) {
        // Cleared first and unconditionally, so beats stop, and onResume cannot restart them, even
        // if building the request below fails.
        isLogin = false;
        heartUserId = null;
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String param = "username=" + formValue(account) + "&client_id=" + formValue(clientId) + "&version="
                    + formValue(version) + "&imei=" + formValue(HYGameImp.instance().getImei()) + "&sign=" + formValue(sign);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "oauth2/logout", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Creates an order at pay/create_order_new from the caller's values plus the IMEI from
     * HYGameImp.
     */
    public void nordevikCreateOrder(String accessToken, String userId, String productName, String productId, String price,
            String orderId, String appName, String appId, String gateway, String channel, String orderType,
            String extra, String extend, String sign, String gamename, String roleId, String roleName,
            HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            // Field names differ from parameter names: price is sent as account, orderId as
            // app_order_id and appId as client_id. gateway is sent twice, as gateway and as
            // server_id.
            String param = "access_token=" + formValue(accessToken) + "&user_id=" + formValue(userId)
                    + "&product_name=" + formValue(productName) + "&product_id=" + formValue(productId) + "&account="
                    + formValue(price) + "&app_order_id=" + formValue(orderId) + "&app_name=" + formValue(appName)
                    + "&client_id=" + formValue(appId) + "&gateway=" + formValue(gateway) + "&channel="
                    + formValue(channel) + "&order_type=" + formValue(orderType) + "&extra=" + formValue(extra)
                    + "&extend=" + formValue(extend) + "&sign=" + formValue(sign) + "&gamename=" + formValue(gamename)
                    + "&imei=" + formValue(HYGameImp.instance().getImei()) + "&server_id=" + formValue(gateway)
                    + "&role_id=" + formValue(roleId) + "&role_name=" + formValue(roleName);
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "pay/create_order_new", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Posts the access token and IMEI to user/check_phone.
     */
    public void nordevikCheckPhone(String accessToken, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String param = "access_token=" + formValue(accessToken) + "&imei="
                    + formValue(HYGameImp.instance().getImei());
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "user/check_phone", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Submits name and identity, together with the token, IMEI and app id, to user/identity.
     */
    public void nordevikIdentify(String accessToken, String name, String identity, HYGameWebResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(false, res);
            String param = "access_token=" + formValue(accessToken) + "&name=" + formValue(name) + "&identity="
                    + formValue(identity) + "&imei=" + formValue(HYGameImp.instance().getImei()) + "&app_id="
                    + formValue(HYGameImp.instance().getAppId());
            task.executeOnExecutor(Executors.newCachedThreadPool(),
                    HYGameConstants.SERVER_URL_USE + "user/identity", param);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Runs one POST off the main thread and reports the outcome. req[0] is the full URL and req[1]
     * the form body.
     */
    class HYGameAcyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Callback for this request. It must be non-null, because onPostExecute calls it without a
         * check.
         */
        private HYGameWebResult mRes;
        private boolean bShowLoading;

        public HYGameAcyncTask(boolean bShowLoading, HYGameWebResult res) {
            mRes = res;
            this.bShowLoading = bShowLoading;
        }

        @Override
        protected void onPreExecute() {
            Log.d("SJNew", "onPreExecute >>>>>>>>>>>>>>>>>>");
            super.onPreExecute();
        }

        /**
         * Returns the response body on HTTP 200 and null in every other case, including a timeout
         * or I/O error. onPostExecute maps null to an empty string.
         */
        @Override
        protected String doInBackground(String... req) {
            // req[0] must be at least ten characters long: this substring(10) runs before the try,
            // so a shorter URL throws out of doInBackground instead of returning null.
            Log.d("SJNew", "doInBackground >>>>>>>>>>>>>>>>>>  url = " + req[0].substring(10));
            HttpURLConnection connection = null;
            // A null body becomes "0" so the write below always has bytes. The null-body callers
            // above rely on this.
            if (req[1] == null) {
                req[1] = "0";
            }
            try {
                URL url = new URL(req[0]);
                connection = (HttpURLConnection) url.openConnection();
                // POST with output enabled sends req[1] as the request body. Accept asks for JSON,
                // but the reply is returned as plain text whatever its type.
                connection.setRequestProperty("Accept", "application/json;charset=UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Allows five seconds to connect and five seconds to wait for data. Exceeding
                // either throws SocketTimeoutException, an IOException, so the method returns
                // null.
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                // getBytes uses the platform default charset. The keys and the formValue-encoded
                // values are ASCII, so those bytes match the text.
                dos.write(req[1].getBytes());
                dos.flush();
                dos.close();
                // getResponseCode completes the request. Any status other than 200, including
                // other 2xx codes, falls through to return null.
                int statusCode = connection.getResponseCode();
                Log.e("SJNew", "statusCode = " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads in 1024-byte chunks until read returns -1, then decodes all the bytes
                    // at once with the default charset, UTF-8 on Android. A multibyte character
                    // split across two chunks is therefore still decoded correctly.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    baos.close();
                    return new String(baos.toByteArray());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after success, failure and the early return alike, and releases the
                // connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        /**
         * Runs on the main thread with doInBackground's result and calls mRes once, with either
         * the body or an empty string.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty 200 body is handled the same way as a failure.
            if (result != null && result.length() > 0) {
                Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>result = " + result);
                mRes.result(result);
            } else {
                Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>not receive data from server");
                // 网络错误、超时或非 200 状态：交给回调一个空串，由调用方按解析失败处理
                mRes.result("");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("SJNew", "onProgressUpdate >>>>>>>>>>>>>>>>>>");
        }

    }
}
