/*
 * The game's activity, which connects the game to whichever channel SDK the build is configured
 * for through an IContainer. onCreate gets the container from JuHeSdk, passes it the activity,
 * wires the login, logout and pay buttons, and starts channel init last. A successful init starts
 * login at once. Every lifecycle, result and permission callback is passed to the container after
 * the Activity's own handling. Each channel result is shown as a short toast.
 */
package com.evnonor.aiqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHePayInfo;

/**
 * The game's side: it takes the channel's container from JuHeSdk, forwards its activity to it,
 * inits, logs in once init succeeds, and shows each result the channel reports.
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate before anything else uses it, so every later forward and button handler can
     * rely on it.
     */
    private IContainer container;

    /**
     * One instance is shared by the login button and by the automatic login after init, so both
     * report the same way. A channel that reports logout through the login callback reaches
     * onLogoutSuccess here, which shows the same toast as the logout button.
     */
    private final OnChannelLoginCallback loginCallback = new OnChannelLoginCallback() {
        @Override
        public void onLoginSuccess(ChannelUserInfo info) {
            // A null username or user id is shown as the text "null" by string concatenation.
            show("登录成功 " + info.getChannel_username() + " (" + info.getChannel_userid() + ")");
        }

        @Override
        public void onLoginFailed(String code, String msg, String extra) {
            show("登录失败 " + code + " " + msg);
        }

        @Override
        public void onLogoutSuccess(String msg) {
            show("已注销 " + msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Throws IllegalStateException when no JuHeSdkContainer_<channel> class exists for the
        // channel named in juhe_config.xml.
        container = JuHeSdk.getInstance().getContainer(this);
        // The container receives onCreate before init, so it sees the activity before any channel
        // call is made.
        container.onCreate(this);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.doChannelLogin(loginCallback);
            }
        });
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.doChannelLogout(new OnLogoutCallBack() {
                    @Override
                    public void onLogoutSuccess(String msg) {
                        show("已注销 " + msg);
                    }
                });
            }
        });
        findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Init is started only after the listeners are wired. On success, login begins without a
        // tap. On failure, the buttons still call into the container.
        container.doChannelInit(this, new OnInitCallBack() {
            @Override
            public void onInitSuccess(String msg) {
                show("初始化成功 " + container.getChannelSdkVersion());
                container.doChannelLogin(loginCallback);
            }

            @Override
            public void onInitFailed(String code, String msg, String extra) {
                show("初始化失败 " + code + " " + msg);
            }
        });
    }

    private void pay() {
        JuHePayInfo info = new JuHePayInfo();
        // The order id is "game" followed by the current epoch milliseconds, so a clock value of
        // 123456 gives "game123456".
        info.setJuHeOrderId("game" + System.currentTimeMillis());
        info.setProductId("gold_60");
        info.setProductName("60元宝");
        // The price is passed as a string, here "6" for the product "gold_60".
        info.setProductPrice("6");
        container.doChannelPay(info, new OnPayCallBack() {
            @Override
            public void onPaySuccess(String msg) {
                show("支付成功 " + msg);
            }

            @Override
            public void onPayFailed(String code, String msg, String extra) {
                show("支付失败 " + code + " " + msg);
            }
        });
    }

    private void show(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only when one of the exit
        // callbacks below calls finish.
        container.onBackPressed(this);
        // Both exit paths finish the activity: the one where the channel ended the game and the
        // one where the game ends itself.
        container.doChannelAppExit(new OnAppExitCallBack() {
            @Override
            public void ChannelSDKExit() {
                finish();
            }

            @Override
            public void GameExit() {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Each lifecycle override runs the platform's handling first, then hands the same event to
        // the container.
        super.onStart();
        container.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        container.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        container.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        container.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        container.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        container.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        container.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for activities the channel SDK started come back to this activity, so they are
        // passed on unchanged.
        container.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        container.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
