/*
 * Drives the floating user-centre button, the user-centre, pay, find-password and agreement web
 * pages, and the real-name screen through HYGameSdk calls and simulated taps, then checks the
 * intents, events, toasts and dialogs that follow. Each test signs in or opens the login screen
 * through helpers of NordevikScreens. It then calls the JavaScript bridge object that each WebView
 * registers under the name "android", standing in for the page's own script. Work the SDK posts to
 * the main thread runs only when a test idles the main looper or polls with waitFor, so touch
 * idles the looper after every event it sends.
 */
package com.nordevik.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.standin.NordevikServer;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.sdk.HYGameSdk;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class UserCentreScreensTest extends NordevikScreens {

    /**
     * Shows the float for that token and polls until the newest dialog is a showing
     * HYGameFloatDialog, so callers get the float rather than a dialog shown earlier.
     */
    private Dialog showFloat(String token) throws Exception {
        HYGameSdk.showUserCenter(token);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HYGameFloatDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Finds the float's image button by resource name, because the id is looked up in the game's
     * resources at run time.
     */
    private ImageView button(Dialog dialog) {
        return dialog.findViewById(game.getResources().getIdentifier("nordevik_floatButton", "id", game.getPackageName()));
    }

    /**
     * Sends one event whose down time and event time are both now, then idles the main looper so
     * that whatever the button's handler posted has run before the caller asserts.
     */
    private static void touch(ImageView button, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A tap is a down and an up at the same point (10, 100), so no movement is seen between them.
     */
    private static void tap(ImageView button) {
        touch(button, MotionEvent.ACTION_DOWN, 10, 100);
        touch(button, MotionEvent.ACTION_UP, 10, 100);
    }

    private static WebView web(ContainerActivity a, String id) {
        return (WebView) view(a, id);
    }

    @Test
    public void floatSitsWhereTheAggregatorSaysBadgesAnUnboundAccountAndOpensTheUserCentre() throws Exception {
        String token = signIn("float0601", "pass0601").getString("accesstoken");
        Dialog dialog = showFloat(token);
        Display display = game.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams at = dialog.getWindow().getAttributes();
        assertEquals(0, at.x);
        // The float starts at the left edge and 30% of the way down the screen; on an
        // 800-pixel-high display that is (int) (800 * 0.3f) = 240.
        assertEquals((int) (display.getHeight() * 0.3f), at.y);
        ImageView button = button(dialog);
        int nobind = game.getResources().getIdentifier("nordevik_float_nobind", "drawable", game.getPackageName());
        // The unbound-account badge is set as a drawable resource, so the test waits until the
        // button's drawable was created from nordevik_float_nobind.
        waitFor(() -> button.getDrawable() != null && shadowOf(button.getDrawable()).getCreatedFromResId() == nobind);

        // The first tap starts no activity; only the second one opens the user centre, with the
        // function code and the access token as extras.
        tap(button);
        assertNull(shadowOf(game).getNextStartedActivity());
        tap(button);
        Intent centre = shadowOf(game).getNextStartedActivity();
        assertEquals(HYGameConstants.FUNC_CODE_USERCENTER, centre.getIntExtra("FUNCTION_CODE", 0));
        assertEquals(token, centre.getStringExtra("HYGame_AccessToken"));

        // A drag from x 10 to ten pixels short of the right edge leaves the float's x at the full
        // display width, and the drag itself opens nothing.
        touch(button, MotionEvent.ACTION_DOWN, 10, 100);
        touch(button, MotionEvent.ACTION_MOVE, display.getWidth() - 10, 200);
        touch(button, MotionEvent.ACTION_UP, display.getWidth() - 10, 200);
        assertEquals(display.getWidth(), at.x);
        assertNull(shadowOf(game).getNextStartedActivity());

        // onDestory drops the float, so the next show builds a new one; hideUserCenter dismisses that
        HYGameSdk.onDestory(game);
        HYGameSdk.showUserCenter(token);
        // Waits for a dialog other than the first float to become the newest, which shows that a
        // fresh float was built.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        HYGameSdk.hideUserCenter();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first float is dismissed here by hand; only the second one was hidden through
        // hideUserCenter.
        dialog.dismiss();
    }

    @Test
    public void userCentrePageLogsOutOrSwitchesUserForTheGame() throws Exception {
        String token = signIn("centre0602", "pass0602").getString("accesstoken");
        // Stores the account locally as well, so that newest() has a saved record to read after
        // logout.
        UserDBManager.getInstance().addNormalUserInfo("centre0602", "pass0602", "0", "1", "0", "0");
        Dialog dialog = showFloat(token);
        tap(button(dialog));
        tap(button(dialog));
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Builds the user-centre screen from the intent the second tap produced, the way the
        // system would launch it.
        ContainerActivity centre = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        WebView page = web(centre, "nordevik_user_center_webview");
        // The page loads the user-centre index with the access token as a query parameter.
        assertEquals(HYGameConstants.SERVER_URL_USE + "center/index?access_token=" + token, page.getUrl());
        // This is the object registered as the page's JavaScript interface; calling its methods
        // here stands in for the page's script.
        HYGameUserCenterView js = (HYGameUserCenterView) shadowOf(page).getJavascriptInterface("android");
        // The page sets the screen title by passing JSON with a title field; the new title appears
        // only after the looper is idled.
        js.startTitle("{\"title\":\"我的帐号\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("我的帐号", ((TextView) view(centre, "nordevik_user_center_title")).getText().toString());
        // a link to another site opens in the browser, away from the page's bridge
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/"));
        assertEquals("https://www.example.org/", shadowOf(centre).getNextStartedActivity().getDataString());
        // A URL under the SDK's own server stays inside the WebView.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HYGameConstants.SERVER_URL_USE + "center/bind"));

        // Switching user first reports a logout event, then finishes the centre, hides the float
        // and opens the login screen with function code 1.
        js.startSwitchUser("");
        ShadowLooper.idleMainLooper();
        assertEquals("logout", events.get(0));
        assertTrue(centre.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals(1, openLogin().getIntent().getIntExtra("FUNCTION_CODE", 0));

        // A second centre is built from the same intent so the logout path can be tried on its
        // own.
        centre = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        js = (HYGameUserCenterView) shadowOf(web(centre, "nordevik_user_center_webview")).getJavascriptInterface("android");
        js.startLoginOut("");
        ShadowLooper.idleMainLooper();
        // Logging out adds exactly one event to the one that switch-user sent.
        assertEquals(2, events.size());
        assertTrue(centre.isFinishing());
        // After logout, the newest saved account's password reads "0". The login screen opened
        // next finishes at once and hands over to another login screen with function code 1.
        assertEquals("0", newest().getPassword());
        ContainerActivity auto = openLogin();
        assertTrue(auto.isFinishing());
        assertEquals(1, next(auto).getIntent().getIntExtra("FUNCTION_CODE", 0));
    }

    @Test
    public void payCreatesTheOrderAndReportsItUnpaidOrPaidWhenThePageCloses() throws Exception {
        JSONObject user = signIn("pay0603", "pass0603");
        // Orders a 6.00 purchase for the signed-in user; the pay page's URL carries the new
        // order's id, so the test waits for the URL to be set.
        HYGameSdk.nordevikPay("cp0603", "Gems", "gem6", "6.00", user.getString("userid"), user.getString("accesstoken"),
                "ext0603", "s1", "r1", "5");
        ContainerActivity pay = next(game);
        WebView page = web(pay, "nordevik_function_webview");
        waitFor(() -> page.getUrl() != null);
        assertTrue(page.getUrl().startsWith(HYGameConstants.SERVER_URL_USE + "nordevik/index?orderId="));
        // The app's private key must not appear in any log line while the order is made.
        String key = HYGameImp.instance().getAppPrivateKey();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(key)));
        // Closing the page before paying reports payFailed, shows the failure toast and finishes
        // the screen.
        click(pay, "nordevik_function_bt_close");
        waitFor(() -> events.contains("payFailed"));
        assertToast(pay, "nordevik_function_fail");
        assertTrue(pay.isFinishing());

        // A second order, this time with an empty extension field.
        HYGameSdk.nordevikPay("cp0604", "Gems", "gem6", "6.00", user.getString("userid"), user.getString("accesstoken"),
                "", "s1", "r1", "5");
        ContainerActivity paid2 = next(game);
        WebView page2 = web(paid2, "nordevik_function_webview");
        waitFor(() -> page2.getUrl() != null);
        // The order id is everything after "orderId=", which is 8 characters long; for
        // ".../nordevik/index?orderId=A7" this yields "A7".
        String orderId = page2.getUrl().substring(page2.getUrl().indexOf("orderId=") + 8);
        NordevikServer.markPaid(orderId);
        // Leaving with the back key reports the pay event with the order's details.
        paid2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> events.contains("pay"));
        // paid holds the pay event's JSON: the order id, the game's own order id, then the 6.00
        // amount, "s1" and "r1" back in account, gateway and role_id, plus the user id.
        assertEquals(orderId, paid.getString("order_id"));
        assertEquals("cp0604", paid.getString("app_order_id"));
        assertEquals("6.00 s1 r1 " + user.getString("userid"), paid.getString("account") + " " + paid.getString("gateway")
                + " " + paid.getString("role_id") + " " + paid.getString("user_id"));
        assertToast(paid2, "nordevik_function_success");
        assertTrue(paid2.isFinishing());
    }

    @Test
    public void findPasswordAndAgreementPagesOpenGoBackAndClose() throws Exception {
        ContainerActivity login = openLogin();
        click(login, "nordevik_defaultlogin_tv_forgetpwd");
        ContainerActivity find = next(login);
        WebView page = web(find, "nordevik_find_pwd_webview");
        // The find-password screen opens directly on the forgotten-password page.
        String first = HYGameConstants.SERVER_URL_USE + "center/forgetpassword";
        assertEquals(first, page.getUrl());
        HYGameFindPwdView js = (HYGameFindPwdView) shadowOf(page).getJavascriptInterface("android");
        js.startTitle("{\"title\":\"重置密码\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("重置密码", ((TextView) view(find, "nordevik_find_pwd_title")).getText().toString());
        // the page asks to call support from its bridge thread: the prompt shows on the screen's thread
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> js.startCallPhone("{\"phone\":\"4000001234\"}"));
        bridge.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        // join waits for the bridge call to return; the idle then runs what the call posted to the
        // main thread, where the prompt is shown.
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        // The prompt's message ends with the phone number passed in the JSON.
        assertEquals("即将拨打客服电话:4000001234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // While the page has no history, the back button does not call goBack; once the WebView
        // reports history, one click makes one goBack call.
        click(find, "nordevik_find_pwd_bt_back");
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(true);
        click(find, "nordevik_find_pwd_bt_back");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // The hardware back key finishes the screen even though the page still reports history.
        find.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(find.isFinishing());

        click(login, "nordevik_defaultlogin_tv_register");
        ContainerActivity reg = next(login);
        // Waits until the register screen has filled in its username field before going on.
        waitFor(() -> ((TextView) view(reg, "nordevik_account_register_et_user")).length() > 0);
        click(reg, "nordevik_account_register_tv_yinsi");
        ContainerActivity agreement = next(reg);
        // The privacy agreement page is at a fixed address, not under the SDK server.
        assertEquals("https://game.studio.example/yinsi/index", web(agreement, "nordevik_argeement_webview").getUrl());
        click(agreement, "nordevik_argeement_close");
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void realNameChecksNameAndIdNumberThenReportsTheServersVerdict() throws Exception {
        String token = signIn("smrz0605", "pass0605").getString("accesstoken");
        List<String> results = new ArrayList<>();
        // Starts the real-name check in mode 2, with a callback that records success messages and
        // failure types in the order they arrive.
        HYGameSdk.showShiMingRenZhengView(game, 2, token, new HYGameSmrzResult() {
            public void onSuccess(String msg) { results.add(msg); }
            public void onFailed(int failType) { results.add(String.valueOf(failType)); }
        });
        // The screen is started for a result, so the test waits on that queue.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ContainerActivity smrz = next(game);
        // The screen shows the message held in the SDK's configuration.
        assertEquals(HYGameImp.instance().getShiMingRenZhengMessage(), ((TextView) view(smrz, "nordevik_smrz_tv_msg")).getText().toString());
        // Confirming with empty fields only shows a toast; the callback gets nothing.
        click(smrz, "nordevik_smrz_bt_confirm");
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        type(smrz, "nordevik_smrz_et_name", "张三");
        // A 14-digit number is refused on the screen with a toast, without reaching the callback.
        type(smrz, "nordevik_smrz_et_numbers", "11010519900307");
        click(smrz, "nordevik_smrz_bt_confirm");
        assertEquals("身份证号码输入有误！", ShadowToast.getTextOfLatestToast());
        // This 18-digit number passes the screen's own check but gets failure type -1002 back, and
        // the screen stays open for another try.
        type(smrz, "nordevik_smrz_et_numbers", "110105199013071234");
        click(smrz, "nordevik_smrz_bt_confirm");
        waitFor(() -> results.size() == 1);
        assertEquals("-1002", results.get(0));
        assertFalse(smrz.isFinishing());
        // The accepted number reports "success" and closes the screen.
        type(smrz, "nordevik_smrz_et_numbers", "110105199003071234");
        click(smrz, "nordevik_smrz_bt_confirm");
        waitFor(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        assertTrue(smrz.isFinishing());
    }
}
