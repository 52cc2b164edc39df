/*
 * The set of calls the game makes on a channel container, plus the activity events it must
 * forward. As MainActivity shows, the order is getContainer, then onCreate, then doChannelInit,
 * with login only after onInitSuccess. Results come back through the callback objects passed in.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

/**
 * One channel SDK as the game sees it. JuHeSdk creates the container of the configured channel;
 * the game forwards its activity's lifecycle to it and calls the channel jobs through it.
 */
public interface IContainer {

    String getChannelSdkVersion();

    void doChannelInit(Activity act, OnInitCallBack icb);

    void doChannelLogin(OnChannelLoginCallback lcb);

    void doChannelSwitchAccount(OnLogoutCallBack back);

    void doChannelLogout(OnLogoutCallBack logoutcb);

    void doChannelShowGameCenter();

    void doChannelShowFloat();

    void doChannelShowFloat(Activity activity);

    void doChannelHideFloat();

    /**
     * The JuHePayInfo carries the game's own order id, and the result arrives on pcb.
     */
    void doChannelPay(JuHePayInfo info, OnPayCallBack pcb);

    /**
     * submitType is one of the JuHeConstants values: create_role, role_levelup or role_login.
     */
    void doChannelSubmitGameData(JuHeGameData data, String submitType);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * MainActivity calls this, then doChannelAppExit, on each Back press.
     */
    void onBackPressed(Activity act);

    void onDestroy(Activity act);

    void onNewIntent(Intent intent);

    void onPause(Activity act);

    void onRestart(Activity act);

    void onResume(Activity act);

    void onStart(Activity act);

    void onStop(Activity act);

    void onCreate(Activity act);

    void doChannelAppExit(OnAppExitCallBack exit);

    void doChannelShiMing(int flag, OnShiMingCallBack smcb);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
