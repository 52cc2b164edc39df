/*
 * Robolectric tests drive the AiQu channel container through the calls a game makes, against a
 * local AiquServer. Each setUp starts the server, resets the SDK's shared state and registers a
 * fresh account. It then creates and initialises a container on a blank Activity. logIn completes
 * the login screen by calling its static listener, and each test then exercises the float ball,
 * payment, role data, or logout, switch and exit. Every game callback appends to one list in
 * arrival order, and tests compare that list as a string, so callback order is part of each check.
 * Static fields such as the float view and the login flag persist between tests, so SdkState.reset
 * runs before each test and SdkState.settle after it.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evnonor.standin.AiquServer;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.sdk.aiqu.SdkState;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.ui.ChargeActivity;
import com.sdk.aiqu.ui.NormalLoginActivity;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The AiQu channel as a game drives it through its container. */
@RunWith(RobolectricTestRunner.class)
public class JuHeSdkContainer_AiQuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffixing nanoTime modulo 100000000 gives each run an account name of at most eight digits,
     * so runs rarely reuse a name; for example, nanoTime 123456789012 yields "c56789012".
     */
    private final String user = "c" + System.nanoTime() % 100000000L;
    /**
     * Callbacks append here in the order they fire; for the user above, a logged-in test's list
     * starts as "[init, login c56789012_1]".
     */
    private final List<String> results = new ArrayList<>();
    private Activity game;
    private JuHeSdkContainer_AiQu container;

    @Before
    public void setUp() throws Exception {
        AiquServer.start();
        SdkState.reset();
        SdkState.register(user);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The container the SDK returns here is not used; the tests build their own below and
        // drive it directly.
        JuHeSdk.getInstance().getContainer(game);
        container = new JuHeSdkContainer_AiQu();
        // onCreate runs before doChannelInit, in the order a game calls them; the success callback
        // adds "init", which opens every expected result string.
        container.onCreate(game);
        container.doChannelInit(game, new OnInitCallBack() {
            @Override
            public void onInitSuccess(String msg) {
                results.add("init");
            }

            @Override
            public void onInitFailed(String code, String msg, String extra) {
                results.add("init failed");
            }
        });
    }

    @After
    public void settle() throws Exception {
        SdkState.settle();
    }

    /** Logs in as the login screen ends it: the small account picked reaches the game. */
    private void logIn() {
        container.onResume(game);
        // No float view exists before login, so the ball checked later must have been created by
        // this login.
        assertNull(WancmsSDKManager.floatView);
        container.doChannelLogin(new OnChannelLoginCallback() {
            @Override
            public void onLoginSuccess(ChannelUserInfo info) {
                results.add("login " + info.getChannel_userid());
            }

            @Override
            public void onLoginFailed(String code, String msg, String extra) {
                results.add("login failed");
            }

            @Override
            public void onLogoutSuccess(String msg) {
            }
        });
        // The login screen is never run; the test only checks that doChannelLogin started
        // NormalLoginActivity, then plays the screen's result by hand.
        assertEquals(NormalLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The login flag is set before the listener fires, and later tests check that logout and
        // destroy clear it again.
        WancmsSDKAppService.isLogin = true;
        // The listener receives account user_1 with a fixed timestamp and sign; the container is
        // expected to pass user_1 on to the game callback.
        NormalLoginActivity.onLoginListener.loginSuccess(new LogincallBack(user + "_1", 1700000000L, "sign"));
        // Idling the main looper runs whatever the listener posted, so the game callback has fired
        // and the float ball exists when logIn returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The float ball follows the game's lifecycle: pause hides it, resume shows it, stop detaches
     * it, and resume reattaches it. Destroy detaches it and clears the login flag, so a later
     * resume leaves it detached.
     */
    @Test
    public void floatFollowsTheGameAfterLogin() {
        logIn();
        assertEquals("[init, login " + user + "_1]", results.toString());
        View ball = WancmsSDKManager.floatView;
        assertNotNull(ball.getParent());
        container.onPause(game);
        assertEquals(View.GONE, ball.getVisibility());
        container.onResume(game);
        assertEquals(View.VISIBLE, ball.getVisibility());
        container.onStop(game);
        assertNull(ball.getParent());
        container.onResume(game);
        assertNotNull(ball.getParent());
        container.onDestroy(game);
        assertNull(ball.getParent());
        assertFalse(WancmsSDKAppService.isLogin);
        container.onResume(game);
        assertNull(ball.getParent());
    }

    /** The game pays through the container; the pay screen hands the order to Alipay's stand-in. */
    private void pay(String order) throws Exception {
        JuHePayInfo info = new JuHePayInfo();
        info.setProductName("钻石");
        info.setProductPrice("6");
        info.setJuHeOrderId(order);
        container.doChannelPay(info, new OnPayCallBack() {
            public void onPaySuccess(String msg) { results.add("paid " + msg); }
            public void onPayFailed(String code, String msg, String extra) { results.add("pay failed " + code); }
        });
        // The pay screen is built from the intent that doChannelPay started, so it receives the
        // order's extras exactly as the container packed them.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ListView list = charge.findViewById(MResource.getIdByName(app, "id", "lv_pay"));
        // The count is taken before paying, so the final wait ends on the one pay callback this
        // order produces.
        int before = results.size();
        // The pay-method list fills in asynchronously, so the click must wait until its adapter
        // exists.
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // Alipay
        charge.findViewById(MResource.getIdByName(app, "id", "btn_pay")).performClick();
        waitFor(() -> results.size() > before);
    }

    /**
     * Polls up to 2000 times with 10 ms sleeps, about 20 seconds, and idles the main looper each
     * round so answers posted from other threads reach the callbacks; the final assert fails the
     * test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Order a is never marked paid and reports failure with code -1. Order b is marked paid on the
     * server before its payment and reports success, and both results follow the login in that
     * order.
     */
    @Test
    public void payReportsAnUnpaidOrderAsFailedAndAPaidOneAsSuccess() throws Exception {
        logIn();
        pay(user + "a");
        AiquServer.markPaid(user + "b");
        pay(user + "b");
        assertEquals("[init, login " + user + "_1, pay failed -1, paid 支付成功]", results.toString());
    }

    /**
     * The loop polls the server up to 200 times every 20 ms, about 4 seconds, until it holds a
     * role for this user. It then checks that the submitted level arrived.
     */
    @Test
    public void roleDataReachesTheServer() throws Exception {
        logIn();
        JuHeGameData data = new JuHeGameData();
        data.setRoleId("r1");
        data.setRoleName("hero");
        data.setRoleLevel("7");
        data.setServerId("s1");
        data.setServerName("one");
        container.doChannelSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        Map<String, String> role = null;
        for (int i = 0; i < 200 && role == null; i++) {
            Thread.sleep(20);
            role = AiquServer.role(user);
        }
        assertEquals("7", role.get("rolelevel"));
    }

    /**
     * Logout clears the login flag and hides the ball, which stays hidden across a resume.
     * Switching account reports through the same logout callback, which gives the second "logout".
     * The exit dialog's positive button dismisses it without firing either exit callback.
     */
    @Test
    public void logoutSwitchAndExit() {
        logIn();
        OnLogoutCallBack back = msg -> results.add("logout");
        View ball = WancmsSDKManager.floatView;
        container.doChannelLogout(back);
        assertFalse(WancmsSDKAppService.isLogin);
        assertEquals(View.GONE, ball.getVisibility());
        container.onResume(game);
        assertEquals(View.GONE, ball.getVisibility());
        container.doChannelSwitchAccount(back);
        container.doChannelAppExit(new OnAppExitCallBack() {
            @Override
            public void ChannelSDKExit() {
                results.add("exit");
            }

            @Override
            public void GameExit() {
                results.add("game exit");
            }
        });
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // "play a while longer": the game goes on, the kill button is left alone
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertEquals("[init, login " + user + "_1, logout, logout]", results.toString());
    }
}
