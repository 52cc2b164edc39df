/*
 * Each test starts NordevikServer, clears the static SDK implementation and the recorded HIOSDK
 * events, builds MainActivity, waits for its first toast and adds a fresh account. Tests then use
 * the game's buttons, or call the SDK callback directly as the SDK screen would. They check
 * toasts, the function code and extras of the next started activity, the float dialog, and HIOSDK
 * events by index: 0 for init, 1 for login and 2 for pay.
 */
package com.evnonor.aiqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evnonor.standin.NordevikServer;
import com.hio.sdk.HIOSDK;
import com.nordevik.sdk.HYGameSdk;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The game's start as a player meets it, with the NordeVik channel against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity game;
    private String userId;

    @Before
    public void setUp() throws Exception {
        NordevikServer.start();
        // This static state would otherwise carry over from an earlier test, so it is reset before
        // the activity is built.
        HYGameSdk.imp = null;
        HIOSDK.getInstance().events.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup ends only once the init toast has appeared; the first test reads that toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The nanoTime suffix gives each test its own user name, such as "player12345", below
        // 100000.
        userId = NordevikServer.addAccount("player" + System.nanoTime() % 100000, "secret11");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 3000 rounds with a 10 ms sleep each, about 30 seconds, letting main-looper
        // work and background threads make progress. The final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent nextScreen() {
        // Robolectric does not launch the activity; taking the intent removes it, so each call
        // sees the next activity started, in order.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the SDK's login screen reports when the player signs in. */
    private void signIn() throws Exception {
        // Skips the login screen and calls its success callback directly; userid must be the
        // account added in setUp.
        HYGameImp.instance().getHYGameCb().onLoginSuccess(new JSONObject()
                .put("userid", userId).put("accesstoken", "token11").put("username", "player11"));
    }

    private static boolean floatShowing() {
        // Only the newest dialog is checked, so any later dialog on top makes this false.
        return ShadowDialog.getLatestDialog() instanceof HYGameFloatDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void startInitsWithHIOThenOpensTheLoginScreen() {
        assertEquals("初始化成功 V3.9.8", ShadowToast.getTextOfLatestToast());
        assertEquals("[init hio-standin-app hio-standin-token]", HIOSDK.getInstance().events.toString());
        assertEquals(HYGameConstants.FUNC_CODE_LOGIN, nextScreen().getIntExtra(HYGameConstants.FUNCTION_CODE, 0));
    }

    @Test
    public void loginReachesTheGameShowsTheFloatAndReportsToHIO() throws Exception {
        signIn();
        assertEquals("登录成功 player11 (" + userId + ")", ShadowToast.getTextOfLatestToast());
        waitFor(MainActivityTest::floatShowing);
        // Index 0 holds the init event recorded at startup.
        assertEquals("USER_LOGIN {user_id=" + userId + "} oaid=", HIOSDK.getInstance().events.get(1));
    }

    @Test
    public void logoutButtonLogsOutAndTheNextLoginOpensTheLoginScreen() throws Exception {
        // With a saved account, the login button opens auto-login instead of the login screen.
        UserDBManager.getInstance().addNormalUserInfo("player11", "secret11", "0", "0", "0", "0");
        // Drops the login screen opened at startup, so nextScreen sees the one started by this
        // click.
        shadowOf(game).clearNextStartedActivities();
        game.findViewById(R.id.login_button).performClick();
        assertEquals(HYGameConstants.FUNC_CODE_AUTO_LOGIN, nextScreen().getIntExtra(HYGameConstants.FUNCTION_CODE, 0));
        signIn();
        waitFor(MainActivityTest::floatShowing);

        game.findViewById(R.id.logout_button).performClick();
        waitFor(() -> "已注销 logout success".equals(ShadowToast.getTextOfLatestToast()));
        // Logging out must also close the float dialog.
        waitFor(() -> !floatShowing());
        game.findViewById(R.id.login_button).performClick();
        // After logout, the button opens the plain login screen even though the saved account is
        // still there.
        assertEquals(HYGameConstants.FUNC_CODE_LOGIN, nextScreen().getIntExtra(HYGameConstants.FUNCTION_CODE, 0));
    }

    @Test
    public void payButtonOpensThePayScreenAndTheResultReachesTheGame() throws Exception {
        signIn();
        waitFor(MainActivityTest::floatShowing);
        shadowOf(game).clearNextStartedActivities();
        game.findViewById(R.id.pay_button).performClick();
        Intent pay = nextScreen();
        assertEquals(HYGameConstants.FUNC_CODE_WEB_PAY, pay.getIntExtra(HYGameConstants.FUNCTION_CODE, 0));
        assertEquals("6", pay.getStringExtra(HYGameConstants.HYGame_Product_Price));
        assertEquals(userId, pay.getStringExtra(HYGameConstants.HYGame_User_Id));
        assertEquals("token11", pay.getStringExtra(HYGameConstants.HYGame_AccessToken));
        String order = pay.getStringExtra(HYGameConstants.HYGame_Order_Id);
        // The order id is also sent as the product extension, so the two extras must be equal.
        assertEquals(order, pay.getStringExtra(HYGameConstants.HYGame_Product_Extends));

        HYGameImp.instance().getHYGameCb().onPaySuccess(new JSONObject().put("order_id", order));
        assertEquals("支付成功 {\"order_id\":\"" + order + "\"}", ShadowToast.getTextOfLatestToast());
        // Index 2 comes after the init and login events.
        String hio = HIOSDK.getInstance().events.get(2);
        assertTrue(hio, hio.startsWith("USER_PAY ") && hio.contains("order_no=" + order) && hio.contains("pay_amount=6"));
    }

    @Test
    public void backKeyAsksAndStayingKeepsTheGame() {
        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("结束游戏", shadowOf(exit).getTitle().toString());
        assertEquals("再玩一会", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button is the stay choice; it must close the dialog and leave the game
        // running.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }
}
