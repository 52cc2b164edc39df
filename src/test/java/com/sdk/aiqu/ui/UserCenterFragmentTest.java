/*
 * Robolectric tests of the member centre that FloatWebActivity shows, run against AiquServer with
 * an account registered for each test. Each test taps a row, fills the dialog it opens, and checks
 * the centre's text, the SDK's static state or the server itself. setUp waits until the account
 * line names the user, so user info has loaded before any row is touched. The last test drives the
 * activity's lifecycle through the kept controller.
 */
package com.sdk.aiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonor.standin.AiquServer;
import com.sdk.aiqu.SdkState;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.domain.LoginErrorMsg;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.floatwindow.FloatWebActivity;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The member centre the float opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last eight digits of nanoTime keep names apart between runs, e.g. 987654321 gives
     * "u87654321".
     */
    private final String user = "u" + System.nanoTime() % 100000000L;
    private ActivityController<FloatWebActivity> screen;
    private FloatWebActivity centre;

    @Before
    public void setUp() throws Exception {
        AiquServer.start();
        SdkState.reset();
        SdkState.register(user);
        screen = Robolectric.buildActivity(FloatWebActivity.class).setup();
        centre = screen.get();
        waitFor(() -> text("tv_account").equals("账号：" + user));
    }

    @After
    public void settle() throws Exception {
        SdkState.settle();
    }

    /**
     * Each round moves the main looper's clock 20 ms, running posted and delayed work, then sleeps
     * 10 ms for worker threads; 300 rounds give about 3 seconds.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Dialog and Activity share no type that declares findViewById, hence the split; anything that
     * is not a Dialog is cast to Activity.
     */
    private <T extends View> T view(Object in, String id) {
        int res = MResource.getIdByName(app, "id", id);
        return in instanceof Dialog ? ((Dialog) in).findViewById(res) : ((Activity) in).findViewById(res);
    }

    private String text(String id) {
        return ((TextView) view(centre, id)).getText().toString();
    }

    /** Taps a row of the centre and gives the dialog it opens. */
    private Dialog open(String id) {
        view(centre, id).performClick();
        // Idling runs the click so its dialog is shown; if the row opens none, the dialog shown
        // before it is returned, or null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void changesTheNickname() throws Exception {
        Dialog nick = open("iv_change_nick");
        ((EditText) view(nick, "dialog_et")).setText("Hero");
        view(nick, "btn_sure").performClick();
        waitFor(() -> !nick.isShowing());
        assertEquals("Hero", text("tv_nick"));
    }

    @Test
    public void realNameGivesTheAge() throws Exception {
        Dialog identify = open("rl_real_name");
        ((EditText) view(identify, "dialog_et")).setText("张三");
        ((EditText) view(identify, "et_identify")).setText("110101199001011234");
        view(identify, "btn_sure").performClick();
        waitFor(() -> !identify.isShowing());
        assertEquals("已认证", text("tv_real_name"));
        assertTrue(Integer.parseInt(WancmsSDKAppService.userinfo.age) >= 18);
    }

    @Test
    public void bindsAPhoneWithTheSmsCode() throws Exception {
        Dialog bind = open("rl_phone_binding");
        ((EditText) view(bind, "dialog_phonenumber")).setText("13812345678");
        view(bind, "dialog_send_yzm").performClick();
        // The SMS code exists only once the send request reaches the server, and it is read back
        // from there to be typed in.
        waitFor(() -> AiquServer.smsCode("13812345678") != null);
        ((EditText) view(bind, "dialog_yzm")).setText(AiquServer.smsCode("13812345678"));
        view(bind, "btn_bind").performClick();
        waitFor(() -> !bind.isShowing());
        // The bound number is shown with its middle four digits starred.
        assertEquals("138****5678", text("tv_phone_bind"));
    }

    @Test
    public void changesThePassword() throws Exception {
        Dialog change = open("rl_change_pwd");
        ((EditText) view(change, "et_old_pwd")).setText("pass123");
        ((EditText) view(change, "et_new_pwd")).setText("newpass1");
        ((EditText) view(change, "et_repwd")).setText("newpass1");
        view(change, "btn_sure").performClick();
        waitFor(() -> !change.isShowing());
        // The new password is set by hand so buildJson sends it; code 1 from login shows the
        // change took.
        WancmsSDKAppService.userinfo.password = "newpass1";
        assertEquals(1, GetDataImpl.getInstance(app).login(WancmsSDKAppService.userinfo.buildJson(app).toString()).code);
    }

    @Test
    public void switchesAutoLoginAndClosesTheFloat() {
        view(centre, "iv_login_switch").performClick();
        // Turning auto login off stores "0" under is_quick_login.
        assertEquals("0", SaveUserInfoManager.getInstance(app).get("is_quick_login"));
        WancmsSDKAppService.isLogin = true;
        // The player is marked logged in first, then the float is shown so the switch has one to
        // close.
        WancmsSDKManager.getInstance(centre).popFloatView();
        Dialog tip = open("iv_float_switch");
        view(tip, "btn_ok").performClick();
        assertNull(WancmsSDKManager.floatView);
    }

    @Test
    public void opensTheServiceAndMessagePages() {
        view(centre, "tv_service").performClick();
        Intent service = shadowOf(centre).getNextStartedActivity();
        assertEquals("1", service.getStringExtra("show_tel"));
        // Robolectric records started intents without starting them, so each page is built by hand
        // from the intent the centre sent.
        SeviceActivity page = Robolectric.buildActivity(SeviceActivity.class, service).setup().get();
        assertTrue(shadowOf((WebView) view(page, "webview")).getLastLoadedUrl().startsWith(GetDataImpl.BASE_URL + "service?"));
        view(page, "iv_back").performClick();
        assertTrue(page.isFinishing());

        view(centre, "tv_message").performClick();
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        // The message page's URL carries the current username.
        assertTrue(shadowOf((WebView) view(messages, "webview")).getLastLoadedUrl().contains("username=" + user));
    }

    @Test
    public void addsAndSwitchesSmallAccounts() throws Exception {
        // A one-slot array lets the anonymous listener hand the switched account out.
        final LogincallBack[] switched = new LogincallBack[1];
        // NormalLoginActivity.onLoginListener is static, so it receives the switch made from the
        // centre.
        NormalLoginActivity.onLoginListener = new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack back) {
                switched[0] = back;
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
            }
        };
        view(centre, "rl_small_account").performClick();
        final ListView list = view(centre, "trumpet_listview");
        // The list starts with one small account; trumpet_add adds a second, named user + "_2" per
        // the check below.
        waitFor(() -> list.getAdapter().getCount() == 1);
        view(centre, "trumpet_add").performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(switched[0]);
        assertEquals(user + "_2", switched[0].username);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void closingBeforeTheUserInfoAnswersIsHarmless() {
        List<Runnable> held = new ArrayList<>();
        // held::add takes the AsyncTask the resume submits without running it, and null restores
        // the usual executor.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.pause().resume();
        ShadowPausedAsyncTask.overrideExecutor(null);
        view(centre, "iv_cancel").performClick();
        screen.pause().stop().destroy();
        // The held request runs only after the activity is destroyed; the test passes if its
        // answer is handled without throwing.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
