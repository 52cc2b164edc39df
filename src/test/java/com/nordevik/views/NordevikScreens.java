/*
 * Runs the SDK's screens under Robolectric against NordevikServer and gives the tests their shared
 * steps. setUp starts the server, builds a bare game Activity with a fixed device id and runs
 * HYGameSdk.init, whose callback stores logins, other events and the last payment in this
 * instance's fields. A test reaches a screen by asking the SDK to log in and building, with next,
 * the ContainerActivity whose Intent the previous activity started. Replies land only while the
 * main looper is idled, which waitFor and click do, so checks on them go through waitFor.
 */
package com.nordevik.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evnonor.standin.NordevikServer;
import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.sdk.HYGameSdk;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** The nordevik screens as HYGameSdk starts them, against the stand-in; the tests' shared steps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealAndroid.Tabs.class, RealAndroid.TabSpec.class, RealAndroid.Decoder.class})
public abstract class NordevikScreens {

    Activity game;
    final List<JSONObject> logins = new ArrayList<>();
    /** The game's other callbacks, in order: "logout", "pay", "payFailed". */
    final List<String> events = new ArrayList<>();
    JSONObject paid;
    private boolean inited;

    @Before
    public void setUp() throws Exception {
        NordevikServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init, so anything init reads from the TelephonyManager sees this id.
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("860000000000005");
        init(2);
    }

    @After
    public void tearDown() {
        // Puts the server's login type back to 2, the value setUp uses, since init(3) in a test
        // changes it.
        NordevikServer.setLoginType(2);
    }

    void init(int loginType) throws InterruptedException {
        NordevikServer.setLoginType(loginType);
        // Cleared first, so the wait below needs this init's own onInitSuccess and not an earlier
        // one.
        inited = false;
        HYGameSdk.init(game, new HYGameCallBack() {
            public void onInitSuccess(JSONObject data) { inited = true; }
            public void onInitFailed(String code, String msg, String extra) { }
            public void onLoginSuccess(JSONObject data) { logins.add(data); }
            public void onLoginFailed(String code, String msg, String extra) { }
            public void onLogoutSuccess() { events.add("logout"); }
            public void onPaySuccess(JSONObject data) { paid = data; events.add("pay"); }
            public void onPayFailed(String code, String msg, String extra) { events.add("payFailed"); }
        });
        // Also waits for the SDK's copy of the login type, so the server's new type is in effect
        // before a test opens a screen.
        waitFor(() -> inited && HYGameImp.instance().getLoginType() == loginType);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds of 10 ms, about 15 s; each round first runs pending main-looper work
        // so posted replies can land. The assert after the loop fails the test if the condition
        // never held.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Builds the screen that this activity started last, with the Intent it started it with. */
    static ContainerActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last start was not a ContainerActivity; getNextStartedActivity also
        // removes the Intent, so each started screen is taken once.
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static View view(Activity a, String id) {
        // Looks the id up by resource name in the activity's package; an unknown name gives id 0,
        // and then no view is found.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    public static void click(Activity a, String id) {
        view(a, id).performClick();
        // Idling after the click runs what it posted, such as a toast, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static String string(Activity a, String name, Object... args) {
        // For example string(a, "nordevik_list_name", "older0502") gives the label a saved-account
        // row should show.
        return String.format(a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName())), args);
    }

    static void assertToast(Activity a, String name) {
        // Only the latest toast is compared, so each expected toast must be checked before the
        // next appears.
        assertEquals(string(a, name), ShadowToast.getTextOfLatestToast());
    }

    /** Stops the SMS countdown that a screen leaves ticking when it closes: a tick lays the dead screen out, which fails the next test's start. */
    static void stopCountdown(Object screen) {
        ReflectionHelpers.<Timer>getField(screen, "timer").cancel();
    }

    ContainerActivity openLogin() {
        // login() starts the screen from the game activity; next then builds it.
        HYGameSdk.login();
        return next(game);
    }

    /** Waits for the game's onLoginSuccess; the account is then saved for the next start. Gives the user name. */
    String loggedIn(int before) throws Exception {
        waitFor(() -> logins.size() > before);
        // Indexing by before lets a test wait for its second login with loggedIn(1) while the
        // first stays in the list.
        JSONObject data = logins.get(before);
        assertFalse(data.getString("userid").isEmpty());
        assertFalse(data.getString("accesstoken").isEmpty());
        assertNotNull(UserDBManager.getInstance().searchNormalUserInfoByUserName(data.getString("username")));
        return data.getString("username");
    }

    static HYGameUserInfo newest() {
        List<HYGameUserInfo> users = UserDBManager.getInstance().getAllUserInfo();
        // Sorted by HYGameUserInfo's own order; the tests take index 0 as the most recently saved
        // account.
        java.util.Collections.sort(users);
        return users.get(0);
    }

    /** Signs in with the SDK's own login call, as the login screens do; gives its userid, accesstoken and username. */
    static JSONObject signIn(String name, String password) throws Exception {
        NordevikServer.addAccount(name, password);
        // A one-slot array lets the anonymous callback hand back its string; success and failure
        // both fill it, so the parse below sees either reply.
        String[] data = new String[1];
        HYGameUtils.sjLogin(name, password, false, new HYGameCommonResult() {
            public void onSuccess(String s) { data[0] = s; }
            public void onFailed(String s) { data[0] = s; }
        });
        waitFor(() -> data[0] != null);
        return new JSONObject(data[0]);
    }
}
