/*
 * Drives the SDK's login and register screens end to end against NordevikServer, using the shared
 * steps of NordevikScreens. Each test seeds server accounts or saved accounts in UserDBManager,
 * opens a screen through HYGameSdk.login, types and clicks by resource name, and then checks
 * toasts, the game's onLoginSuccess data and what got saved. Robolectric neither builds the
 * activities a screen starts nor returns their results, so each further screen is built from the
 * Intent its parent started and its result is handed back with returnResult. Tests that start an
 * SMS countdown stop it or destroy its screen before they end.
 */
package com.nordevik.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnonor.aiqu.wxapi.WXEntryActivity;
import com.evnonor.standin.NordevikServer;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LoginScreensTest extends NordevikScreens {

    @Test
    public void accountLoginChecksItsFieldsThenLogsInAndCloses() throws Exception {
        // The server knows this account, but nothing is saved on the device, so openLogin gets the
        // screen for typing a login.
        NordevikServer.addAccount("acct0501", "pass0501");
        ContainerActivity login = openLogin();
        // With login type 2 from setUp there is one tab; init(3) gives two in the WeChat test.
        assertEquals(1, ((TabHost) view(login, "nordevik_default_login_tabhost")).getTabWidget().getTabCount());
        assertEquals("V3.9.8", ((TextView) view(login, "nordevik_defaultlogin_tv_version")).getText().toString());
        // The empty fields are checked in order, account first, each with its own toast.
        click(login, "nordevik_defaultlogin_bt_login");
        assertToast(login, "nordevik_no_account");
        type(login, "nordevik_defaultlogin_et_user", "acct0501");
        click(login, "nordevik_defaultlogin_bt_login");
        assertToast(login, "nordevik_no_password");
        type(login, "nordevik_defaultlogin_et_pwd", "wrong0501");
        click(login, "nordevik_defaultlogin_bt_login");
        // A wrong password is only found out by the server, so its toast arrives later and is
        // waited for instead of asserted at once.
        waitFor(() -> NordevikServer.WRONG_PASSWORD.equals(ShadowToast.getTextOfLatestToast()));
        type(login, "nordevik_defaultlogin_et_pwd", "pass0501");
        click(login, "nordevik_defaultlogin_bt_login");
        // loggedIn(0) waits for this test's first onLoginSuccess; the saved account then holds the
        // typed password.
        assertEquals("acct0501", loggedIn(0));
        assertEquals("pass0501", newest().getPassword());
        waitFor(login::isFinishing);
    }

    @Test
    public void savedAccountListPicksAndDeletesAndTheEyeShowsThePassword() throws Exception {
        UserDBManager.getInstance().addNormalUserInfo("older0502", "pass0502a", "0", "1", "0", "0");
        // The pause keeps the two save times apart, so the newer account sorts first.
        Thread.sleep(5);
        UserDBManager.getInstance().addNormalUserInfo("newer0502", "pass0502b", "0", "1", "0", "0");
        // The switch-user flag makes the SDK open the typing screen instead of auto-logging into
        // the newest account.
        HYGameImp.instance().setSwitchUserClick(true);
        ContainerActivity login = openLogin();
        TextView user = (TextView) view(login, "nordevik_defaultlogin_et_user");
        TextView pwd = (TextView) view(login, "nordevik_defaultlogin_et_pwd");
        // On open the fields hold the newest saved account.
        assertEquals("newer0502", user.getText().toString());
        assertEquals("pass0502b", pwd.getText().toString());

        click(login, "nordevik_defaultlogin_iv_eye");
        // An identity check against the shared instance: the first eye click shows the text, the
        // second hides it again.
        assertTrue(pwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance());
        click(login, "nordevik_defaultlogin_iv_eye");
        assertFalse(pwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance());

        click(login, "nordevik_defaultlogin_iv_arrow");
        ListView list = (ListView) view(login, "nordevik_defaultlogin_userlist");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Robolectric builds list rows only on request; populateItems creates them so getChildAt
        // can find them.
        shadowOf(list).populateItems();
        int nameId = view(login, "nordevik_default_login_list_user_name").getId();
        // Row 0 is the newest account, so row 1 holds the older one, labelled through the
        // nordevik_list_name format.
        assertEquals(string(login, "nordevik_list_name", "older0502"), ((TextView) list.getChildAt(1).findViewById(nameId)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("older0502", user.getText().toString());
        assertEquals("pass0502a", pwd.getText().toString());

        // Deleting the picked older row puts the newest account back in the fields and removes the
        // older one from both the adapter and the saved accounts.
        list.getChildAt(1).findViewById(view(login, "nordevik_default_login_list_delete_user").getId()).performClick();
        assertEquals("newer0502", user.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, UserDBManager.getInstance().getAllNormalUserInfo().size());
    }

    @Test
    public void fastLoginRegistersARandomAccountThenLogsInTheNewestSaved() throws Exception {
        ContainerActivity login = openLogin();
        // With no saved account, fast login registers a new account and logs it in.
        click(login, "nordevik_defaultlogin_bt_fastlogin");
        String name = loggedIn(0);
        assertEquals(name, newest().getUsername());
        // The filter matches on the sjhy_ prefix and .png suffix; exactly one such file must exist
        // in external storage.
        String[] pictures = Environment.getExternalStorageDirectory().list((dir, f) -> f.startsWith("sjhy_") && f.endsWith(".png"));
        assertEquals(1, pictures.length);
        waitFor(login::isFinishing);

        // The second pass has a saved account and the switch flag, so fast login takes that
        // account instead of registering; the server must know it for the login to pass.
        NordevikServer.addAccount("fast0503", "pass0503");
        UserDBManager.getInstance().addNormalUserInfo("fast0503", "pass0503", "0", "1", "0", "0");
        HYGameImp.instance().setSwitchUserClick(true);
        login = openLogin();
        click(login, "nordevik_defaultlogin_bt_fastlogin");
        // Index 1 is the second onLoginSuccess in this test's list.
        assertEquals("fast0503", loggedIn(1));
        waitFor(login::isFinishing);
    }

    @Test
    public void autoLoginLogsInTheNewestSavedAccount() throws Exception {
        NordevikServer.addAccount("auto0504", "pass0504");
        UserDBManager.getInstance().addNormalUserInfo("auto0504", "pass0504", "0", "1", "0", "0");
        // One saved account and no switch flag: openLogin now gets the auto-login screen, which
        // shows the account name.
        ContainerActivity auto = openLogin();
        assertEquals(string(auto, "nordevik_auto_login_account", "auto0504"),
                ((TextView) view(auto, "nordevik_auto_login_account")).getText().toString());
        assertEquals("auto0504", loggedIn(0));
        waitFor(auto::isFinishing);
        // A successful auto-login closes its screen without starting another.
        assertNull(shadowOf(auto).getNextStartedActivity());
    }

    @Test
    public void autoLoginOpensTheLoginScreenOnAWrongStoredPasswordOrSwitch() throws Exception {
        NordevikServer.addAccount("auto0505", "pass0505");
        // The saved password differs from the server's, so this auto-login fails.
        UserDBManager.getInstance().addNormalUserInfo("auto0505", "stale0505", "0", "1", "0", "0");
        ContainerActivity auto = openLogin();
        waitFor(auto::isFinishing);
        // The failure starts a screen with FUNCTION_CODE 1 and replaces the saved password with
        // "0".
        assertEquals(1, next(auto).getIntent().getIntExtra("FUNCTION_CODE", 0));
        assertEquals("0", newest().getPassword());

        // The right password is saved again, so only the server outage can make the next
        // auto-login fail.
        UserDBManager.getInstance().addNormalUserInfo("auto0505", "pass0505", "0", "1", "0", "0");
        // so does a phone check that gets no answer
        NordevikServer.setDown(NordevikServer.API, true);
        // The finally brings the API back even if an assert fails, so later code in this test does
        // not meet a down server.
        try {
            ContainerActivity failed = openLogin();
            waitFor(failed::isFinishing);
            assertEquals(1, next(failed).getIntent().getIntExtra("FUNCTION_CODE", 0));
            // Waits until the closed screen's view reports its timed count complete, so nothing of
            // it is still running when the test moves on.
            waitFor(() -> ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(failed, "view"), "isTimeCountComplete"));
        } finally {
            NordevikServer.setDown(NordevikServer.API, false);
        }
        auto = openLogin();
        // Even while auto-login is working, the switch-user button leaves it and opens the typing
        // screen.
        click(auto, "nordevik_auto_login_iv_switchuser");
        waitFor(auto::isFinishing);
        assertEquals(1, next(auto).getIntent().getIntExtra("FUNCTION_CODE", 0));
    }

    @Test
    public void phoneLoginWithPasswordAndWithSmsCode() throws Exception {
        String phone = "13800000506";
        NordevikServer.addAccount("phone0506", "pass0506");
        // Binding a phone lets the phone tabs find this account by number.
        NordevikServer.bindPhone("phone0506", phone);
        ContainerActivity login = openLogin();
        click(login, "nordevik_defaultlogin_bt_phonelogin");
        ContainerActivity byPhone = next(login);
        // Empty phone, then empty password: each gets its own toast.
        click(byPhone, "nordevik_phone_login_by_pwd_bt_login");
        assertToast(byPhone, "nordevik_no_phone");
        type(byPhone, "nordevik_phone_login_by_pwd_et_phone", phone);
        click(byPhone, "nordevik_phone_login_by_pwd_bt_login");
        assertToast(byPhone, "nordevik_no_password");
        type(byPhone, "nordevik_phone_login_by_pwd_et_pwd", "pass0506");
        click(byPhone, "nordevik_phone_login_by_pwd_bt_login");
        // new to this device: the typed phone finds the account's bound phone to verify by
        ContainerActivity pwdTab = byPhone;
        waitFor(() -> shadowOf(pwdTab).peekNextStartedActivity() != null);
        ContainerActivity verify = next(byPhone);
        click(verify, "nordevik_device_verification_bt_getCode");
        waitFor(() -> NordevikServer.smsCode(phone) != null);
        type(verify, "nordevik_device_verification_et_code", NordevikServer.smsCode(phone));
        click(verify, "nordevik_device_verification_bt_confirm");
        waitFor(verify::isFinishing);
        stopCountdown(ReflectionHelpers.getField(verify, "view"));
        // Handing the verify result back lets byPhone finish the login, as Android would after
        // startActivityForResult.
        returnResult(byPhone, verify);
        assertEquals("phone0506", loggedIn(0));
        assertTrue(byPhone.isFinishing());

        HYGameImp.instance().setSwitchUserClick(true);
        login = openLogin();
        click(login, "nordevik_defaultlogin_bt_phonelogin");
        byPhone = next(login);
        ((TabHost) view(byPhone, "nordevik_phone_login_tabhost")).setCurrentTab(1);
        // Idling runs the tab change so the code tab's views exist before they are looked up.
        ShadowLooper.idleMainLooper();
        click(byPhone, "nordevik_phone_login_by_code_bt_getCode");
        // Asking for a code with no phone is refused; logging in with a phone but no code is
        // refused next.
        assertToast(byPhone, "nordevik_no_phone");
        type(byPhone, "nordevik_phone_login_by_code_et_phone", phone);
        click(byPhone, "nordevik_phone_login_by_code_bt_login");
        assertToast(byPhone, "nordevik_no_code");
        click(byPhone, "nordevik_phone_login_by_code_bt_getCode");
        waitFor(() -> NordevikServer.smsCode(phone) != null);
        type(byPhone, "nordevik_phone_login_by_code_et_code", NordevikServer.smsCode(phone));
        click(byPhone, "nordevik_phone_login_by_code_bt_login");
        // The code login is the test's second onLoginSuccess; the saved password is still pass0506
        // though none was typed on this tab.
        assertEquals("phone0506", loggedIn(1));
        assertEquals("pass0506", newest().getPassword());
        assertTrue(byPhone.isFinishing());
    }

    @Test
    public void deviceVerificationForAnAccountNewToThisDevice() throws Exception {
        NordevikServer.addAccount("devc0507", "pass0507");
        NordevikServer.bindPhone("devc0507", "13800000507");
        ContainerActivity login = openLogin();
        type(login, "nordevik_defaultlogin_et_user", "devc0507");
        type(login, "nordevik_defaultlogin_et_pwd", "pass0507");
        click(login, "nordevik_defaultlogin_bt_login");
        // The verify screen starts only after the server's reply, so the test waits for the start.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ContainerActivity verify = next(login);
        // The bound phone appears masked in the first message, e.g. 13800000507 shown as
        // 138xxxx0507.
        assertEquals(string(verify, "nordevik_device_verification_msg1", "138xxxx0507"),
                ((TextView) view(verify, "nordevik_deviceverification_tv1")).getText().toString());
        click(verify, "nordevik_device_verification_bt_confirm");
        assertToast(verify, "nordevik_no_code");
        click(verify, "nordevik_device_verification_bt_getCode");
        // A requested code disables the button while its countdown runs.
        assertFalse(view(verify, "nordevik_device_verification_bt_getCode").isEnabled());
        waitFor(() -> NordevikServer.smsCode("13800000507") != null);
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(verify, "nordevik_device_verification_et_code", "000000".equals(NordevikServer.smsCode("13800000507")) ? "111111" : "000000");
        click(verify, "nordevik_device_verification_bt_confirm");
        // A wrong code replaces the second message with msg2 formatted with 2.
        waitFor(() -> string(verify, "nordevik_device_verification_msg2", 2)
                .equals(((TextView) view(verify, "nordevik_deviceverification_tv2")).getText().toString()));
        type(verify, "nordevik_device_verification_et_code", NordevikServer.smsCode("13800000507"));
        click(verify, "nordevik_device_verification_bt_confirm");
        waitFor(verify::isFinishing);
        stopCountdown(ReflectionHelpers.getField(verify, "view"));
        // On success the verify screen sets result code 30 and writes a file named after the
        // account under sjsdk in external storage.
        assertEquals(30, shadowOf(verify).getResultCode());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sjsdk/devc0507").exists());
        // Handing the result back lets the login screen complete the login and close.
        returnResult(login, verify);
        assertEquals("devc0507", loggedIn(0));
        waitFor(login::isFinishing);

        // without a phone to send to, the get-code button stays usable
        Intent noPhone = new Intent(game, ContainerActivity.class).putExtra("FUNCTION_CODE", 10)
                .putExtra("phone", "").putExtra("username", "devc0507");
        // Built directly from an Intent with FUNCTION_CODE 10 and an empty phone, without going
        // through a login.
        ContainerActivity empty = Robolectric.buildActivity(ContainerActivity.class, noPhone).setup().get();
        click(empty, "nordevik_device_verification_bt_getCode");
        assertToast(empty, "nordevik_no_phone");
        assertTrue(view(empty, "nordevik_device_verification_bt_getCode").isEnabled());
    }

    @Test
    public void accountRegisterChecksEachFieldThenRegistersAndLogsIn() throws Exception {
        ContainerActivity login = openLogin();
        click(login, "nordevik_defaultlogin_tv_register");
        ContainerActivity reg = next(login);
        // Waits for the screen to prefill its user name, so the cases below are not overwritten by
        // it.
        waitFor(() -> ((TextView) view(reg, "nordevik_account_register_et_user")).length() > 0);
        // Each row is user name, password, repeated password and the expected toast: empty name,
        // each empty password, a mismatch, an underscore, all-digit names of 8 and 12 digits, a
        // 5-character name and a 5-character password.
        String[][] cases = {
                {"", "pass0508", "pass0508", "nordevik_no_account"},
                {"reg0508", "", "pass0508", "nordevik_no_password"},
                {"reg0508", "pass0508", "", "nordevik_no_password"},
                {"reg0508", "pass0508", "pass0509", "nordevik_password_diff"},
                {"reg_0508", "pass0508", "pass0508", "nordevik_username_have_wrong_element"},
                {"12345678", "pass0508", "pass0508", "nordevik_username_cannot_be_number"},
                {"123456789012", "pass0508", "pass0508", "nordevik_username_cannot_be_number"},
                {"reg05", "pass0508", "pass0508", "nordevik_username_length_too_short"},
                {"reg0508", "pass5", "pass5", "nordevik_password_length_too_short"},
        };
        for (String[] c : cases) {
            type(reg, "nordevik_account_register_et_user", c[0]);
            type(reg, "nordevik_account_register_et_pwd1", c[1]);
            type(reg, "nordevik_account_register_et_pwd2", c[2]);
            click(reg, "nordevik_account_register_bt_register");
            assertToast(reg, c[3]);
        }
        // The user field still holds reg0508 from the last case, so only the passwords are set.
        type(reg, "nordevik_account_register_et_pwd1", "pass0508");
        type(reg, "nordevik_account_register_et_pwd2", "pass0508");
        // The agree box starts checked: the first click unchecks it and registering is refused,
        // the second checks it again.
        click(reg, "nordevik_account_register_bt_agree");
        click(reg, "nordevik_account_register_bt_register");
        assertToast(reg, "nordevik_agree_toast");
        click(reg, "nordevik_account_register_bt_agree");
        click(reg, "nordevik_account_register_bt_register");
        assertEquals("reg0508", loggedIn(0));
        // Registering also leaves one sjhy_ file in external storage.
        assertEquals(1, Environment.getExternalStorageDirectory().list((dir, f) -> f.startsWith("sjhy_")).length);
        assertTrue(reg.isFinishing());
        // The register screen has finished; handing its result back closes the login screen too.
        returnResult(login, reg);
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneRegisterWithAnSmsCode() throws Exception {
        String phone = "13900000510";
        ContainerActivity login = openLogin();
        click(login, "nordevik_defaultlogin_tv_register");
        ContainerActivity reg = next(login);
        ((TabHost) view(reg, "nordevik_register_tabhost")).setCurrentTab(1);
        // Switches to the phone tab; idling builds its fragment before the views are looked up.
        ShadowLooper.idleMainLooper();
        type(reg, "nordevik_phone_register_et_phone", phone);
        click(reg, "nordevik_phone_register_bt_getCode");
        waitFor(() -> NordevikServer.smsCode(phone) != null);
        type(reg, "nordevik_phone_register_et_code", NordevikServer.smsCode(phone));
        type(reg, "nordevik_phone_register_et_pwd1", "pass0510");
        type(reg, "nordevik_phone_register_et_pwd2", "pass0510");
        click(reg, "nordevik_phone_register_bt_register");
        assertEquals(phone, loggedIn(0));
        // The register screen finishes a phone registration with result code 10.
        assertEquals(10, shadowOf(reg).getResultCode());
        TabHost tabs = (TabHost) view(reg, "nordevik_register_tabhost");
        // The countdown belongs to the phone tab's fragment, found by the current tab's tag.
        stopCountdown(reg.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()));
    }

    @Test
    public void weChatLoginBindsANewWeChatUserAndLogsIn() throws Exception {
        // Login type 3 from the server adds a second tab, tagged 微信登录, and makes it current.
        init(3);
        ContainerActivity login = openLogin();
        TabHost tabs = (TabHost) view(login, "nordevik_default_login_tabhost");
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("微信登录", tabs.getCurrentTabTag());

        // A SendAuth response carrying a code, packed into extras with the message header fields,
        // as the Intent WXEntryActivity receives back from WeChat.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode0509";
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        Intent fromWeChat = new Intent(game, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1);
        // Setting up WXEntryActivity passes the code on; the login that follows saves the new user
        // as the newest account.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        String name = loggedIn(0);
        assertEquals(name, newest().getUsername());
        waitFor(login::isFinishing);
    }

    @Test
    public void smsCountdownsStopWhenTheirScreensClose() throws Exception {
        NordevikServer.addAccount("code0511", "pass0511");
        NordevikServer.bindPhone("code0511", "13800000511");
        // Each row: the login screen's button, the tab host, the SMS tab's id prefix and the phone
        // to send to.
        String[][] screens = {
                {"nordevik_defaultlogin_bt_phonelogin", "nordevik_phone_login_tabhost", "nordevik_phone_login_by_code", "13800000511"},
                {"nordevik_defaultlogin_tv_register", "nordevik_register_tabhost", "nordevik_phone_register", "13900000511"}};
        for (String[] s : screens) {
            ContainerActivity login = openLogin();
            click(login, s[0]);
            // A controller is kept, not just the activity, so the screen can be taken through
            // pause, stop and destroy.
            ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup();
            TabHost tabs = (TabHost) view(screen.get(), s[1]);
            tabs.setCurrentTab(1);
            ShadowLooper.idleMainLooper();
            type(screen.get(), s[2] + "_et_phone", s[3]);
            click(screen.get(), s[2] + "_bt_getCode");
            Fragment tab = screen.get().getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
            // The tab's timer field is set only once a code is requested, so this shows the
            // countdown started.
            waitFor(() -> ReflectionHelpers.getField(tab, "timer") != null);
            // Destroying the screen must cancel that Timer, which the lines below check.
            screen.pause().stop().destroy();
            // a cancelled Timer takes no more tasks
            Timer timer = ReflectionHelpers.getField(tab, "timer");
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 60000));
        }
    }

    @Test
    public void registerScreenClosedBeforeItsRepliesArriveTakesThemQuietly() throws Exception {
        ContainerActivity login = openLogin();
        click(login, "nordevik_defaultlogin_tv_register");
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        ContainerActivity reg = screen.get();
        TabHost tabs = (TabHost) view(reg, "nordevik_register_tabhost");
        Fragment account = reg.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        waitFor(() -> ((TextView) view(reg, "nordevik_account_register_et_user")).length() > 0);
        // The prefilled name and password, left as they are, are enough to register.
        click(reg, "nordevik_account_register_bt_register");
        // registered: the auto-login follows two seconds later
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册成功"));
        tabs.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        // An incomplete number still makes getCode run the phone check.
        type(reg, "nordevik_phone_register_et_phone", "12345");
        view(reg, "nordevik_phone_register_bt_getCode").performClick();
        // the phone check's reply, then the auto-login message, wait on the main looper untaken
        Handler handler = ReflectionHelpers.getField(account, "handler");
        // Waits up to 5 s for work to be queued on the main looper without idling it, so the
        // replies stay untaken.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The screen is backed out of and destroyed while the replies are still queued.
        view(reg, "nordevik_register_bt_back").performClick();
        screen.pause().stop().destroy();
        // Waits up to 5 s for a message with what 0 on the tab's handler.
        for (int i = 0; i < 500 && !handler.hasMessages(0); i++) {
            Thread.sleep(10);
        }
        // Only now do the queued replies run, against a destroyed screen; the test passes if none
        // of them throws.
        ShadowLooper.idleMainLooper();
    }
}
