/*
 * Robolectric tests drive the NordeVik container the way a game calls it, against a local
 * NordevikServer and HIOSDK's event list. Each setUp clears the static SDK instance and the HIO
 * events, fixes the device id and fetches the container from JuHeSdk. It then initialises the
 * container, creates a fresh server account and completes login by calling the SDK's stored login
 * callback with that account's id and token. Finally it waits until the float dialog shows. The
 * tests then cover account switching, the float, game-data reports, real-name checks and oaid
 * storage.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.evnonor.standin.NordevikServer;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.hioutils.SPUtils;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.hio.sdk.HIOSDK;
import com.nordevik.sdk.HYGameSdk;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.HYGameFloatDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The NordeVik container as a game calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JuHeSdkContainer_NordeVikTest {

    private Activity activity;
    private JuHeSdkContainer_NordeVik container;
    private String userId;
    /**
     * Records login-callback results as "login <id> <token>", "loginFailed" or "logout <msg>", in
     * the order they arrive.
     */
    private final List<String> got = new ArrayList<>();
    private final OnChannelLoginCallback login = new OnChannelLoginCallback() {
        public void onLoginSuccess(ChannelUserInfo info) { got.add("login " + info.getChannel_userid() + " " + info.getChannel_token()); }
        public void onLoginFailed(String code, String msg, String extra) { got.add("loginFailed"); }
        public void onLogoutSuccess(String msg) { got.add("logout " + msg); }
    };

    @Before
    public void setUp() throws Exception {
        NordevikServer.start();
        // imp is static, so it is nulled to stop an earlier test's SDK instance from carrying into
        // this one.
        HYGameSdk.imp = null;
        HIOSDK.getInstance().events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reads of the device id return this known value, which differs from the one HYGameSdkTest
        // sets.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000002");
        // The cast fails setup if JuHeSdk hands back any other container type.
        container = (JuHeSdkContainer_NordeVik) JuHeSdk.getInstance().getContainer(activity);
        container.onCreate(activity);
        container.doChannelInit(activity, new OnInitCallBack() {
            public void onInitSuccess(String msg) { got.add("init"); }
            public void onInitFailed(String code, String msg, String extra) { got.add("initFailed"); }
        });
        waitFor(() -> got.contains("init"));
        // The account name takes nanoTime modulo 100000; for example, 9876543210 gives
        // "player43210". The id the server returns becomes the userid the login reports.
        userId = NordevikServer.addAccount("player" + System.nanoTime() % 100000, "secret22");
        container.doChannelLogin(login);
        // Instead of running the login screen, the test calls the callback the SDK holds with the
        // fields a server login returns. The container is expected to report "login <userId>
        // token22" and to show the float.
        HYGameImp.instance().getHYGameCb().onLoginSuccess(new JSONObject()
                .put("userid", userId).put("accesstoken", "token22").put("username", "player22"));
        waitFor(this::floatShowing);
    }

    /**
     * Up to 3000 rounds of 10 ms, about 30 seconds, idling the main looper each round so that
     * posted work runs.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only the latest dialog is checked, so a float dialog covered by a newer dialog counts as not
     * showing.
     */
    private boolean floatShowing() {
        return ShadowDialog.getLatestDialog() instanceof HYGameFloatDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Even with a null callback, the switch's logout is reported through the login callback as
     * "logout success", and the float goes away.
     */
    @Test
    public void switchAccountLogsOutThroughTheLoginCallback() throws Exception {
        container.doChannelSwitchAccount(null);
        waitFor(() -> got.contains("logout logout success"));
        waitFor(() -> !floatShowing());
    }

    @Test
    public void floatHidesAndShowsAgain() throws Exception {
        container.doChannelHideFloat();
        waitFor(() -> !floatShowing());
        container.doChannelShowFloat(activity);
        waitFor(this::floatShowing);
    }

    /**
     * The server's report lists keep entries from earlier tests, so each size is counted first and
     * the entry at that index is the one this test produced; with 3 earlier create-role reports,
     * get(3) is this one. The server id is reported as gateway, and the oaid saved beforehand must
     * appear in the HIO create-role event next to the user and server ids.
     */
    @Test
    public void gameDataOfEachTypeReachesTheServerAndHIOWithTheStoredOaid() throws Exception {
        SPUtils.saveString(activity, "oaid", "A1B2-C3");
        int created = NordevikServer.reports("data/create_role").size();
        int logins = NordevikServer.reports("data/login").size();
        int levels = NordevikServer.reports("data/level").size();
        JuHeGameData data = new JuHeGameData();
        data.setRoleId("r7");
        data.setRoleName("Hero");
        data.setRoleLevel("12");
        data.setServerId("s3");
        data.setServerName("Server Three");
        container.doChannelSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);
        container.doChannelSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        container.doChannelSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        waitFor(() -> NordevikServer.reports("data/create_role").size() > created
                && NordevikServer.reports("data/login").size() > logins
                && NordevikServer.reports("data/level").size() > levels);
        Map<String, String> create = NordevikServer.reports("data/create_role").get(created);
        assertEquals(userId, create.get("user_id"));
        assertEquals("s3", create.get("gateway"));
        assertEquals(userId, NordevikServer.reports("data/login").get(logins).get("user_id"));
        Map<String, String> level = NordevikServer.reports("data/level").get(levels);
        assertEquals("12", level.get("level"));
        assertEquals("Hero", level.get("role_name"));
        assertEquals("Server Three", level.get("server_name"));
        assertTrue(HIOSDK.getInstance().events.contains("CREATE_ROLE {user_id=" + userId + ", server_id=s3} oaid=A1B2-C3"));
    }

    /**
     * For each flag from 1 to 4, the container must open the real-name screen for a result,
     * carrying the real-name function code, the flag and the login token. The SDK's real-name
     * callback then gets a failure followed by a success. Two of the four flags report these to
     * smcb and the other two to the login callback, so each list alternates failure and success.
     * The float must be showing at the end.
     */
    @Test
    public void realNameOfEachFlagReportsWhereItShould() throws Exception {
        final List<String> results = new ArrayList<>();
        OnShiMingCallBack smcb = new OnShiMingCallBack() {
            public void onShiMingResult(String result) { results.add(result); }
        };
        // got is cleared so that only the login-callback reports from this loop are compared.
        got.clear();
        for (int flag = 1; flag <= 4; flag++) {
            container.doChannelShiMing(flag, smcb);
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(HYGameConstants.FUNC_CODE_SMRZ, screen.intent.getIntExtra(HYGameConstants.FUNCTION_CODE, 0));
            assertEquals(flag, screen.intent.getIntExtra(HYGameConstants.HYGame_Identify_Flag, 0));
            assertEquals("token22", screen.intent.getStringExtra(HYGameConstants.HYGame_AccessToken));
            HYGameImp.instance().getHYGameSmrzCb().onFailed(0);
            HYGameImp.instance().getHYGameSmrzCb().onSuccess("ok");
        }
        assertEquals("[fail, success, fail, success]", results.toString());
        String login = "login " + userId + " token22";
        assertEquals("[loginFailed, " + login + ", loginFailed, " + login + "]", got.toString());
        waitFor(this::floatShowing);
    }

    /**
     * getoaid returns null before anything is stored. Once the looper runs, the empty value the
     * device gives is saved under "oaid" and returned, and a value saved later is returned as it
     * is.
     */
    @Test
    public void getoaidKeepsWhatTheDeviceGives() {
        assertNull(container.getoaid());
        ShadowLooper.idleMainLooper();
        assertEquals("", SPUtils.getString(activity, "oaid", null));
        assertEquals("", container.getoaid());
        SPUtils.saveString(activity, "oaid", "A1B2-C3");
        assertEquals("A1B2-C3", container.getoaid());
    }
}
