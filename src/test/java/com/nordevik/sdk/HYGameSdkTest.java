/*
 * Robolectric tests of the NordeVik SDK's static HYGameSdk entry points against a local
 * NordevikServer. They cover initialisation, install reporting, host fallbacks, login modes, sign
 * checks, heartbeat and failure handling. setUp clears the static instance and fixes the IMEI, and
 * each test's game callbacks append to events in order. The server's report lists persist across
 * tests, so helpers count existing reports first and filter install reports by this test's IMEI.
 * tearDown brings both hosts back up.
 */
package com.nordevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evnonor.standin.NordevikServer;
import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HYGameSdkTest {

    /**
     * installs() matches reports by this IMEI, which differs from the one the container tests set.
     */
    private static final String IMEI = "860000000000003";
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final HYGameCallBack cb = new HYGameCallBack() {
        public void onInitSuccess(JSONObject data) { events.add("init"); }
        public void onInitFailed(String code, String msg, String extra) { events.add("initFailed"); }
        public void onLoginSuccess(JSONObject data) { events.add("login"); }
        public void onLoginFailed(String code, String msg, String extra) { events.add("loginFailed"); }
        public void onLogoutSuccess() { events.add("logout"); }
        public void onPaySuccess(JSONObject data) { events.add("pay"); }
        public void onPayFailed(String code, String msg, String extra) { events.add("payFailed"); }
    };

    @Before
    public void setUp() {
        NordevikServer.start();
        HYGameSdk.imp = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
    }

    @After
    public void tearDown() {
        NordevikServer.setDown(NordevikServer.API, false);
        NordevikServer.setDown(NordevikServer.AGG_ONE, false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** This device's install reports at the stand-in. */
    private static List<Map<String, String>> installs() {
        return NordevikServer.reports("data/install").stream().filter(r -> IMEI.equals(r.get("imei"))).collect(Collectors.toList());
    }

    /** Inits and waits for the success and, on a first run, the install report, so it lands in this test. */
    private void init() throws InterruptedException {
        // FIRST_IN, which defaults to true when unset, decides whether this init adds an install
        // report. With 2 earlier reports and FIRST_IN unset, the wait needs exactly 3; once
        // FIRST_IN is cleared, it needs 2. The wait also requires the first event after this call
        // to be "init".
        int before = events.size();
        int installs = installs().size();
        int expected = activity.getSharedPreferences("SJ_SETTINGS", 0).getBoolean("FIRST_IN", true) ? installs + 1 : installs;
        HYGameSdk.init(activity, cb);
        waitFor(() -> events.size() > before && events.get(before).equals("init") && installs().size() == expected);
    }

    private Intent nextContainer() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started activity is ContainerActivity, and returns its intent so
        // tests can read FUNCTION_CODE.
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The version reads "0" before init and the configured value afterwards. Init must leave an
     * empty user database on external storage and report the install once. The real-name flag
     * turns true only later, so the test waits for it. A second init, after FIRST_IN is cleared,
     * must add no further install report.
     */
    @Test
    public void initReadsSettingsOpensDatabaseAndReportsFirstInstallOnce() throws Exception {
        assertEquals("0", HYGameSdk.getSDKVersion());
        int installs = installs().size();
        init();
        HYGameImp imp = HYGameImp.instance();
        assertEquals("app1001", imp.getAppId());
        assertEquals("ch01", imp.getAppChannel());
        assertEquals("V3.9.8", HYGameSdk.getSDKVersion());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sjsdk/sjsdk.db").exists());
        assertTrue(UserDBManager.getInstance().checkTableIsEmpty());
        waitFor(imp::getShiMingRenZhengFlag);
        assertTrue(imp.getFangChengMiFlag());
        assertTrue(imp.isShowRzxx());
        assertEquals(2, imp.getLoginType());
        assertFalse(imp.getShiMingRenZhengMessage().isEmpty());
        Map<String, String> install = installs().get(installs);
        assertEquals("app1001", install.get("app_id"));
        assertEquals(activity.getPackageName(), install.get("gamename"));
        // Waiting until FIRST_IN is saved as false makes the second init expect no new report.
        waitFor(() -> !activity.getSharedPreferences("SJ_SETTINGS", 0).getBoolean("FIRST_IN", true));

        init();
        assertEquals(installs + 1, installs().size());
    }

    /**
     * With the API host down, init must show the host-error toast, whose text is looked up by
     * resource name. It must also leave the static instance null and report only initFailed.
     */
    @Test
    public void initWithoutAnsweringHostTellsTheUserAndTheGame() throws Exception {
        NordevikServer.setDown(NordevikServer.API, true);
        HYGameSdk.init(activity, cb);
        int id = activity.getResources().getIdentifier("nordevik_hosturl_error", "string", activity.getPackageName());
        waitFor(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(HYGameSdk.imp);
        assertEquals(List.of("initFailed"), events);
    }

    /**
     * Without permission to read phone state, the install report is expected to carry the
     * android_id in its imei field.
     */
    @Test
    public void initWithoutTheRightToReadTheDeviceIdReportsTheInstallByAndroidId() throws Exception {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // as on Android, where Settings.System hands out the secure android_id
        Settings.System.putString(activity.getContentResolver(), "android_id", "a1b2c3d4e5f60718");
        HYGameSdk.init(activity, cb);
        waitFor(() -> events.contains("init")
                && NordevikServer.reports("data/install").stream().anyMatch(r -> "a1b2c3d4e5f60718".equals(r.get("imei"))));
    }

    /**
     * With the first aggregate mirror down but selected, init is expected to switch
     * JH_SERVER_URL_USE to the second mirror and leave SERVER_URL_USE on the API host.
     */
    @Test
    public void hostCheckFallsBackToTheSecondMirror() throws Exception {
        NordevikServer.setDown(NordevikServer.AGG_ONE, true);
        HYGameConstants.JH_SERVER_URL_USE = "https://agg.mirror-one.example/";
        init();
        waitFor(() -> "https://agg.mirror-two.example/".equals(HYGameConstants.JH_SERVER_URL_USE));
        assertEquals("https://api.gameservice.example/", HYGameConstants.SERVER_URL_USE);
    }

    /**
     * A login stored locally makes login() start ContainerActivity in auto-login mode. After
     * logout reports back, the same call opens the normal login screen instead.
     */
    @Test
    public void loginAutoLogsInUntilLogoutThenOpensLoginScreen() throws Exception {
        String id = NordevikServer.addAccount("player01", "secret01");
        init();
        UserDBManager.getInstance().addNormalUserInfo("player01", "secret01", "0", "0", "0", "0");
        HYGameSdk.login();
        assertEquals(HYGameConstants.FUNC_CODE_AUTO_LOGIN, nextContainer().getIntExtra("FUNCTION_CODE", 0));

        HYGameSdk.logout(id);
        waitFor(() -> events.contains("logout"));
        HYGameSdk.login();
        assertEquals(HYGameConstants.FUNC_CODE_LOGIN, nextContainer().getIntExtra("FUNCTION_CODE", 0));
    }

    /**
     * The server must reject a logout whose sign does not match, replying with JSON whose error
     * field is non-empty.
     */
    @Test
    public void wrongSignIsRefused() throws Exception {
        String id = NordevikServer.addAccount("player02", "secret02");
        init();
        String[] reply = new String[1];
        HYGameWebApi.getInstance().nordevikLogout(id, "key1001", "V3.9.8", "0123456789ABCDEF0123456789ABCDEF", res -> reply[0] = res);
        waitFor(() -> reply[0] != null);
        assertTrue(new JSONObject(reply[0]).getString("error").length() > 0);
    }

    /**
     * After a heartbeat, pause sets the private static isLogin to false and resume sets it back to
     * true; after logout, resume leaves it false. get(null) works here because the field is
     * static.
     */
    @Test
    public void pauseStopsHeartbeatAndResumeRestartsItUntilLogout() throws Exception {
        String id = NordevikServer.addAccount("player05", "secret05");
        init();
        HYGameWebApi.getInstance().nordevikSendHeartData(id, activity.getPackageName(), res -> { });
        Field isLogin = HYGameWebApi.class.getDeclaredField("isLogin");
        isLogin.setAccessible(true);
        HYGameSdk.onPause(activity);
        assertEquals(false, isLogin.get(null));
        HYGameSdk.onResume(activity);
        assertEquals(true, isLogin.get(null));

        HYGameSdk.logout(id);
        waitFor(() -> events.contains("logout"));
        HYGameSdk.onPause(activity);
        HYGameSdk.onResume(activity);
        assertEquals(false, isLogin.get(null));
    }

    /** Waits, without running it, until a background request's answer is queued for the main thread. */
    private static void awaitAnswer() throws InterruptedException {
        // Spins while the main looper has nothing queued, for up to about 30 seconds, and returns
        // without running what arrived, so the test can change the server before the answer is
        // handled. It does not fail if nothing arrives.
        for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * A success writes "success" and a failure writes the error text into the single slot that the
     * waits poll.
     */
    private static HYGameCommonResult into(String[] outcome) {
        return new HYGameCommonResult() {
            public void onSuccess(String data) { outcome[0] = "success"; }
            public void onFailed(String error) { outcome[0] = error; }
        };
    }

    /**
     * Both flows end in json_error: sign-in hands it back as the bare text, registration as the
     * error field of a JSON string.
     */
    @Test
    public void signInAndRegisterReportFailureWhenTheServerStopsAnswering() throws Exception {
        NordevikServer.addAccount("player03", "secret03");
        init();
        // the server stops answering before the sign-in's login, token and user request in turn, and stays down for a registration
        for (int step = 0; step < 3; step++) {
            // Only step 0 starts with the server down; steps 1 and 2 let the first request
            // through.
            NordevikServer.setDown(NordevikServer.API, step == 0);
            String[] outcome = new String[1];
            HYGameUtils.sjLogin("player03", "secret03", false, into(outcome));
            // Each round waits for one answer to be queued, sets the server's state for the next
            // request, then runs the answer so that request starts. At step 2 the server stays up
            // after answer 1 and goes down after answer 2.
            for (int answered = 1; answered <= step; answered++) {
                awaitAnswer();
                NordevikServer.setDown(NordevikServer.API, answered == step);
                ShadowLooper.idleMainLooper();
            }
            waitFor(() -> outcome[0] != null);
            assertEquals("json_error", outcome[0]);
        }
        // The last round left the API host down, so the registration gets no answer.
        String[] outcome = new String[1];
        HYGameUtils.register("player04", "secret04", into(outcome));
        waitFor(() -> outcome[0] != null);
        assertEquals("json_error", new JSONObject(outcome[0]).getString("error"));
    }
}
