/*
 * Exposes the game SDK to callers as a static facade whose methods each forward to one shared
 * HYGameImp instance. init must be called first: it stores the activity, runs the HTTPS URL setup
 * and creates the instance only when that setup reports success. Until then every other method
 * returns without doing anything, and getSDKVersion reports "0". Lifecycle hooks, account,
 * payment, role-tracking and real-name calls pass their arguments through unchanged.
 */
package com.nordevik.sdk;

import android.app.Activity;
import android.content.Context;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;

public class HYGameSdk {

    /**
     * Public and static, so every method here and any outside code share one instance; init's
     * success callback is the only place in this class that assigns it.
     */
    public static HYGameImp imp;
    private static Activity activity;
    /**
     * on Activity pause.
     * @param activity
     * @note 在Activity的onPause方法内调用
     */
    public static void onPause(final Activity activity) {
        if (imp != null) {
            imp.onPause(activity);
        }
    }

    /**
     * on Activity resume.
     * @param activity
     * @note 在Activity的onResume方法内调用
     */
    public static void onResume(final Activity activity) {
        if (imp != null) {
            imp.onResume(activity);
        }
    }

    /**
     * destroy.
     * @param activity
     * @note 退出应用程序时必须调用该方法,且必须在主Activity的onDestory方法内调用该方法，用于做最后的资源清理工作
     */
    public static void onDestory(final Activity activity) {
        if (imp != null) {
            imp.destory(activity);
        }
    }

    /**
     * SDK 版本号
     * @return (String) 未初始化时返回 "0"
     * @note 返回SDK的版本号
     */
    public static String getSDKVersion() {
        if (imp != null) {
            return imp.getSDKVersion();
        }
        return "0";
    }

    /**
     * The result reaches cb through one of two routes: impInit on success, or onInitFailed on
     * failure. A second call to init runs the URL setup again and re-runs impInit on the same
     * instance.
     */
    public static void init(Activity activity, final HYGameCallBack cb) {
        HYGameSdk.activity = activity;
        HYGameConstants.initHttpsUrl(activity, new HYGameCommonResult() {
            @Override
            public void onSuccess(String data) {
                // imp is created only once the HTTPS URL setup succeeds, so every other entry
                // point stays a silent no-op until then; on failure imp stays null and cb is told
                // the init failed.
                if (imp == null) {
                    // The null check keeps an existing instance, so repeated successful inits
                    // never create a second one.
                    imp = new HYGameImp();
                }
                imp.impInit(activity, cb);
            }
            @Override
            public void onFailed(String error) {
                // Failure is reported with code "-1" and message "init fail", with the setup's
                // error string as the third argument; cb must be non-null or this line throws.
                cb.onInitFailed("-1", "init fail", error);
            }
        });


    }

    /**
     * 开始登陆。
     */
    public static void login() {
        // A login issued before init succeeds is silently dropped, with no callback to the caller.
        if (imp == null) { return; }
        imp.impLogin();
    }

    /**
     * 注销登录。
     */
    public static void logout(String extra) {
        if (imp == null) { return; }
        imp.impLogout(extra);
    }

    /**
     * showUserCenter.
     * @param extra
     */
    public static void showUserCenter(String extra) {
        if (imp == null) { return; }
        imp.impShowUserCenter(extra);
    }

    /**
     * hideUserCenter.
     */
    public static void hideUserCenter() {
        if (imp == null) { return; }
        imp.impHideUserCenter();
    }

    /**
     * pay.
     */
    public static void nordevikPay(String orderId, String productName, String productId,
                          String productPrice, String userId, String accessToken, String productExtends, String serverId,
                          String roleId, String roleLevel) {
        if (imp == null) { return; }
        // All ten values are forwarded in the same order without any checks here, so argument
        // order must match impPay exactly.
        imp.impPay(orderId, productName, productId, productPrice, userId, accessToken,
                      productExtends, serverId, roleId, roleLevel);
    }

    public static void createRole(String userId,String roleId,String roleLevel,String serverId) {
        if (imp == null) { return; }
        imp.createRole(userId, roleId, roleLevel, serverId);
    }

    public static void roleLogin(String userId,String roleId,String roleLevel,String serverId) {
        if (imp == null) { return; }
        imp.roleLogin(userId, roleId, roleLevel, serverId);
    }

    /**
     * Unlike createRole and roleLogin, this call also carries the role name and server name.
     */
    public static void roleLevelUp(String userId,String roleId,String roleName,String roleLevel,String serverId, String serverName) {
        if (imp == null) { return; }
        imp.roleLevelUp(userId, roleId, roleName, roleLevel, serverId, serverName);
    }

    /**
     * 实名认证。
     */
    public static void showShiMingRenZhengView(Context context, int smrzStatus, String idNo, HYGameSmrzResult smrzResult) {
        if (imp == null) { return; }
        // The view uses the context passed in here, not the activity stored by init.
        imp.showShiMingRenZhengView(context, smrzStatus, idNo, smrzResult);
    }

}
