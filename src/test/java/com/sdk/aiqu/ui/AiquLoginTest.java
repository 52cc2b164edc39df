/*
 * Runs the login, register, small-account, update, quick-login and web-page screens in
 * Robolectric, feeding them taps and typed text, and reads the listener fields, toasts, dialogs
 * and started intents. openLogin builds a host activity, calls showLogin with a listener that
 * stores success or error in fields, and builds the NormalLoginActivity the host started. tab and
 * view then reach into its fragments by resource name. Requests run on background threads and
 * answer on the main thread, so waitFor advances the looper while it polls, and settle after each
 * test waits for pending requests. Usernames and phone numbers carry a per-instance suffix so that
 * names differ between test instances.
 */
package com.sdk.aiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonor.standin.AiquServer;
import com.sdk.aiqu.SdkState;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.account.AccountStore;
import com.sdk.aiqu.domain.LoginErrorMsg;
import com.sdk.aiqu.domain.LogincallBack;
import com.sdk.aiqu.domain.OnLoginListener;
import com.sdk.aiqu.domain.TrumpetResult;
import com.sdk.aiqu.util.DownloadService;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.view.IdentifyDialog;
import com.sdk.aiqu.view.NoticeBoardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The com.sdk.aiqu login jobs, started as WancmsSDKManager.showLogin starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AiquLoginTest {
    /**
     * The runtime permissions the login screen may ask for; openLogin(true) grants all four in
     * advance.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last eight decimal digits of nanoTime, zero-padded; for example 123456789012 gives
     * "56789012", which then becomes the tail of usernames such as "a56789012".
     */
    private final String id = String.format("%08d", System.nanoTime() % 100000000L);
    /**
     * Set by openLogin: the host activity that called showLogin, and the controller of the login
     * screen, kept so that a test can destroy the screen.
     */
    private Activity host;
    private ActivityController<NormalLoginActivity> loginScreen;
    /**
     * Filled by the listener passed to showLogin: success on loginSuccess, error on loginError.
     */
    private LogincallBack success;
    private LoginErrorMsg error;

    @Before
    public void setUp() {
        // Version 0 is the baseline; the update test raises it to 1000 to get the update offer.
        AiquServer.start();
        AiquServer.setVersion(0);
        // Clears the SDK singletons and the static login state left by the previous test.
        SdkState.reset();
    }

    @After
    public void settle() throws Exception {
        SdkState.settle();
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 300 rounds, each advancing the main looper's clock by 50 ms and sleeping 10
        // ms of real time for background threads; the final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Waits for the next started activity of that class, dropping others. */
    private Intent next(final Class<?> started) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Draining stops as soon as a match is found, so intents started after it stay queued
            // for the next call.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(started.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int id(String name) {
        // Ids are looked up by name through MResource.
        return MResource.getIdByName(app, "id", name);
    }

    private void toast(String expected) throws Exception {
        // Passes at once if the latest toast already has this text, including one left over from
        // an earlier step.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The login screen; with granted, the permissions and the overlay are already there. */
    private NormalLoginActivity openLogin(boolean granted) {
        // With granted false, nothing is granted and drawing overlays is off, so the screen has to
        // go through its permission requests.
        shadowOf(app).grantPermissions(granted ? PERMISSIONS : new String[0]);
        ShadowSettings.setCanDrawOverlays(granted);
        // Each call uses a fresh host activity; the login screen is built from the intent that
        // host started.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        WancmsSDKManager.getInstance(host).showLogin(host, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack back) {
                success = back;
            }

            @Override
            public void loginError(LoginErrorMsg msg) {
                error = msg;
            }
        });
        loginScreen = Robolectric.buildActivity(NormalLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return loginScreen.get();
    }

    private <T extends BaseFragment> T tab(NormalLoginActivity login, Class<T> type) {
        // Returns the first attached fragment of that type; when none is attached, the
        // AssertionError names the type.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName());
    }

    private View view(BaseFragment fragment, String name) {
        // Views are looked up in the fragment's contentView, by resource name.
        return fragment.contentView.findViewById(id(name));
    }

    private void type(BaseFragment fragment, String name, String text) {
        ((EditText) view(fragment, name)).setText(text);
    }

    /** Picks the small account at that row; the screen finishes with its login data. */
    private TrumpetActivity pick(Intent trumpet, int count, int row) throws Exception {
        // Waits until the list shows count small accounts, clicks the row, then waits for the
        // screen to finish after setting its result.
        final TrumpetActivity trumpets = Robolectric.buildActivity(TrumpetActivity.class, trumpet).setup().get();
        final ListView list = trumpets.findViewById(id("trumpet_listview"));
        waitFor(() -> list.getAdapter().getCount() == count);
        shadowOf(list).performItemClick(row);
        waitFor(trumpets::isFinishing);
        return trumpets;
    }

    @Test
    public void loginScreenAsksPermissionsThenLogsInTheSavedAccountAndEndsTheSession() throws Exception {
        // Registers the account at the server and also saves it locally, so the login screen has
        // an account to log in on its own.
        SdkState.register("a" + id);
        AccountStore.getInstance(app).save("a" + id, "pass123");
        NormalLoginActivity login = openLogin(false);
        // Answers the permission request with all zeros, which is PERMISSION_GRANTED for every
        // permission that was asked.
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        login.onRequestPermissionsResult(1, asked, new int[asked.length]);
        // The screen then sends the player to the overlay settings; returning RESULT_OK lets login
        // carry on.
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        shadowOf(login).receiveResult(overlay, Activity.RESULT_OK, null);

        // The saved account is logged in without a tap and the small-account screen opens; picking
        // its only row finishes that screen, and its result is fed back to the login screen.
        Intent trumpet = next(TrumpetActivity.class);
        TrumpetActivity trumpets = pick(trumpet, 1, 0);
        shadowOf(login).receiveResult(trumpet, shadowOf(trumpets).getResultCode(), shadowOf(trumpets).getResultIntent());
        // The first small account is the account name with the suffix "_1"; the sign is 32
        // characters long.
        assertEquals("a" + id + "_1", success.username);
        assertTrue(success.logintime > 0 && success.sign.length() == 32);
        assertTrue(login.isFinishing());

        // loginOut clears the static logged-in flag.
        WancmsSDKManager.getInstance(host).loginOut();
        assertFalse(WancmsSDKAppService.isLogin);
    }

    @Test
    public void newerVersionOffersTheUpdateAndShowsTheDownload() throws Exception {
        // A server version of 1000 makes the login screen offer an update.
        AiquServer.setVersion(1000);
        // bindService for DownloadService is answered with the binder of a real service instance
        // created with the download URL, so the download actually runs in the test.
        Intent bind = new Intent().putExtra("download_url", GetDataImpl.BASE_URL + "download/game.apk");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind));
        openLogin(true);
        // Waits for a dialog that holds the download button, which identifies the update dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id("dialog_update_download")) != null);
        final Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(id("dialog_update_download")).performClick();
        // After the download, the progress label reads "100%", an install intent for an APK is
        // started, and the service connection has been unbound once.
        waitFor(() -> "100%".equals(((TextView) update.findViewById(id("tv_progress"))).getText().toString()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void accountLoginPicksAndDeletesSavedAccountsAndRefusesEmptyFields() throws Exception {
        SdkState.register("b" + id);
        // "old" is saved first, so it comes second in the newest-first list; it exists only
        // locally.
        AccountStore.getInstance(app).save("old" + id, "x");
        AccountStore.getInstance(app).save("b" + id, "pass123");
        NormalLoginActivity login = openLogin(true);
        LoginFragment tab = tab(login, LoginFragment.class);
        // An empty username, then an empty password, are each refused with their own toast.
        type(tab, "et_username", "");
        view(tab, "btn_login").performClick();
        toast("请输入账号");
        type(tab, "et_username", "b" + id);
        type(tab, "et_pwd", "");
        view(tab, "btn_login").performClick();
        toast("请输入密码");

        // The selector opens a popup list of the two saved accounts, newest first.
        view(tab, "iv_userselect").performClick();
        ListView list = tab.pw_select_user.getContentView().findViewById(id("lv_pw"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the older account; picking it fills the username field.
        list.performItemClick(null, 1, 1);
        assertEquals("old" + id, tab.et_username.getText().toString());
        // The delete icon on row 1 asks for confirmation; confirming removes the account from both
        // the popup list and the store.
        list.getAdapter().getView(1, null, list).findViewById(id("iv_delete_user")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("tv_confirm")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, AccountStore.getInstance(app).getAccountList().size());

        // A correct login then reaches the small-account screen.
        type(tab, "et_username", "b" + id);
        type(tab, "et_pwd", "pass123");
        view(tab, "btn_login").performClick();
        next(TrumpetActivity.class);
    }

    @Test
    public void registerChecksItsFieldsShowsTheAgreementAndRegisters() throws Exception {
        NormalLoginActivity login = openLogin(true);
        NormalRegisterFragment tab = tab(login, NormalRegisterFragment.class);
        // Each row is a username, a password and the expected toast: empty username, empty
        // password, a two-character username, and a five-character password against the 6-to-12
        // rule.
        String[][] refused = {{"", "pass123", "请输入账号"}, {"c" + id, "", "请输入密码"},
                {"c1", "pass123", "账号只能由6到12位英文或数字组成，且开头为字母"}, {"c" + id, "pass1", "密码只能由6到12位英文或数字组成"}};
        for (String[] form : refused) {
            type(tab, "et_username", form[0]);
            type(tab, "et_pwd", form[1]);
            view(tab, "btn_game_in").performClick();
            toast(form[2]);
        }
        type(tab, "et_pwd", "pass123");
        // The eye icon switches the password field to visible text.
        view(tab, "iv_pwdishow").performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) view(tab, "et_pwd")).getInputType());
        // Unticking the agreement box blocks registration with a toast; the second click ticks it
        // again.
        view(tab, "iv_agree").performClick();
        view(tab, "btn_game_in").performClick();
        toast("您还没有同意用户协议!");
        view(tab, "iv_agree").performClick();

        // The agreement link loads its page in a WebView on the login screen itself; that page's
        // back button brings the tab pager back.
        view(tab, "tv_user_aggrement").performClick();
        WebView page = login.findViewById(id("webview"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(GetDataImpl.BASE_URL + "agreement"));
        login.findViewById(id("iv_back")).performClick();
        assertTrue(login.findViewById(id("viewPager")) != null);

        // Registration succeeds, opens the small-account screen and makes the new account the
        // saved user.
        view(tab, "btn_game_in").performClick();
        next(TrumpetActivity.class);
        assertEquals("c" + id, AccountStore.getInstance(app).getSavedUser().username);

        // the account tab had no account to select when it opened; the new one can be deleted there
        LoginFragment accounts = tab(login, LoginFragment.class);
        view(accounts, "iv_userselect").performClick();
        ListView list = accounts.pw_select_user.getContentView().findViewById(id("lv_pw"));
        list.getAdapter().getView(0, null, list).findViewById(id("iv_delete_user")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("tv_confirm")).performClick();
        assertTrue(AccountStore.getInstance(app).getAccountList().isEmpty());
    }

    @Test
    public void registeringKeepsTheAccountWhenTheScreenIsLeftBeforeTheAnswer() throws Exception {
        String phone = "139" + id;
        // Asks the server for an SMS code first, so that AiquServer.smsCode has one for the
        // phone-register pass.
        assertEquals(1, GetDataImpl.getInstance(app).getIdentifyCode("{\"phone\":\"" + phone + "\"}").code);
        // Pass 0 registers by username and password; pass 1 registers by phone and SMS code.
        for (int byPhone = 0; byPhone < 2; byPhone++) {
            NormalLoginActivity login = openLogin(true);
            // Lets the screen's opening requests finish before the form is filled in.
            SdkState.settle();
            BaseFragment tab = byPhone == 0 ? tab(login, NormalRegisterFragment.class) : tab(login, PhoneRegisterFragment.class);
            type(tab, "et_username", byPhone == 0 ? "g" + id : phone);
            type(tab, byPhone == 0 ? "et_pwd" : "et_yzm", byPhone == 0 ? "pass123" : AiquServer.smsCode(phone));
            List<Runnable> held = new ArrayList<>();
            // While the override is set, AsyncTasks started by the click are added to held instead
            // of being run, so the register request waits.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            view(tab, "btn_game_in").performClick();
            ShadowPausedAsyncTask.overrideExecutor(null);
            // The screen is left and destroyed before the held request runs; running it afterwards
            // and idling delivers the answer to a destroyed screen.
            login.onBackPressed();
            loginScreen.pause().stop().destroy();
            held.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both registrations end up in the store even though no screen was left to receive the
        // answers.
        assertEquals(2, AccountStore.getInstance(app).getAccountList().size());
    }

    @Test
    public void phoneRegisterSendsAnSmsCodeAndRegisters() throws Exception {
        PhoneRegisterFragment tab = tab(openLogin(true), PhoneRegisterFragment.class);
        String phone = "138" + id;
        // The rows are: empty phone, empty code, and a five-digit code against the 6-digit rule.
        String[][] refused = {{"", "", "请输入手机号"}, {phone, "", "请输入验证码"}, {phone, "12345", "验证码为6位数字"}};
        for (String[] form : refused) {
            type(tab, "et_username", form[0]);
            type(tab, "et_yzm", form[1]);
            view(tab, "btn_game_in").performClick();
            toast(form[2]);
        }
        // This 11-digit number is refused with a toast when a code is requested for it.
        type(tab, "et_username", "12345678901");
        view(tab, "btn_get_identifycode").performClick();
        toast("手机号码格式错误");
        type(tab, "et_username", phone);
        view(tab, "btn_get_identifycode").performClick();
        toast("获取验证码成功,请查看手机!");
        type(tab, "et_yzm", AiquServer.smsCode(phone));
        view(tab, "btn_game_in").performClick();
        next(TrumpetActivity.class);
    }

    /** The box app's account store, as its content provider answers. */
    public static class BoxProvider extends ContentProvider {
        /**
         * The username the provider reports; the quick-login test sets it before the provider is
         * created.
         */
        static String username;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers any query with a single row holding username and pass123, whatever the URI,
         * projection or selection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"username", "password"});
            cursor.addRow(new Object[] {username, "pass123"});
            return cursor;
        }

        /**
         * Only query returns data; the other operations return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void quickLoginOpensTheBoxPageWithoutTheBoxAndLogsInTheBoxAccountWithIt() throws Exception {
        NormalLoginActivity login = openLogin(true);
        // Without the box app installed, quick login starts a page on the box's web host.
        view(tab(login, QuickLoginFragment.class), "btn_game_in").performClick();
        assertEquals("www.gamebox.example", shadowOf(app).getNextStartedActivity().getData().getHost());

        // Registers the account the box will report, then installs a package and a content
        // provider under the box's package name, so the SDK can find the box and query it.
        SdkState.register("d" + id);
        BoxProvider.username = "d" + id;
        PackageInfo box = new PackageInfo();
        box.packageName = "com.box.aiqu";
        shadowOf(app.getPackageManager()).installPackage(box);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.box.aiqu";
        provider.packageName = "com.box.aiqu";
        provider.name = BoxProvider.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        // Creates the provider instance with that info, so that queries to its authority reach
        // BoxProvider.
        Robolectric.buildContentProvider(BoxProvider.class).create(provider);

        login = openLogin(true);
        view(tab(login, QuickLoginFragment.class), "btn_game_in").performClick();
        // With the box present, quick login starts the authorisation screen, which shows the box
        // account; its login result is fed back to the login screen.
        Intent auth = next(AppAuthActivity.class);
        final AppAuthActivity authScreen = Robolectric.buildActivity(AppAuthActivity.class, auth).setup().get();
        assertEquals("d" + id, ((TextView) authScreen.findViewById(id("tv_username"))).getText().toString());
        authScreen.findViewById(id("btn_login")).performClick();
        shadowOf(login).receiveResult(auth, shadowOf(authScreen).getResultCode(), null);
        next(TrumpetActivity.class);
    }

    @Test
    public void smallAccountScreenAsksRealNameShowsTheNoticeAddsAndPicks() throws Exception {
        SdkState.register("e" + id);
        // With isRz "1", the small-account screen asks for real-name details first.
        Intent intent = new Intent(app, TrumpetActivity.class).putExtra("isRz", "1");
        final TrumpetActivity trumpets = Robolectric.buildActivity(TrumpetActivity.class, intent).setup().get();
        // The identify dialog is found among all shown dialogs by its type, and it cannot be
        // cancelled.
        final IdentifyDialog identify = (IdentifyDialog) ShadowDialog.getShownDialogs().stream()
                .filter(IdentifyDialog.class::isInstance).findFirst().get();
        assertFalse(shadowOf(identify).isCancelable());
        ((EditText) identify.findViewById(id("dialog_et"))).setText("张三");
        ((EditText) identify.findViewById(id("et_identify"))).setText("110101199001011234");
        // Confirming a name and ID number hides the dialog and marks the user as verified.
        identify.findViewById(id("btn_sure")).performClick();
        waitFor(() -> !identify.isShowing());
        assertTrue(WancmsSDKAppService.userinfo.isRz);

        // Next, a notice board shows as a fragment tagged with its class name; its enter button
        // removes it.
        waitFor(() -> trumpets.getSupportFragmentManager().findFragmentByTag(NoticeBoardDialog.class.getName()) != null);
        NoticeBoardDialog notice = (NoticeBoardDialog) trumpets.getSupportFragmentManager().findFragmentByTag(NoticeBoardDialog.class.getName());
        notice.getView().findViewById(id("dialog_btn_enter")).performClick();
        waitFor(() -> trumpets.getSupportFragmentManager().findFragmentByTag(NoticeBoardDialog.class.getName()) == null);

        final ListView list = trumpets.findViewById(id("trumpet_listview"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The add button asks for confirmation; confirming creates a second small account.
        trumpets.findViewById(id("trumpet_add")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Picking row 1 finishes the screen with that account's username (suffix "_2") and its
        // sign as result extras.
        shadowOf(list).performItemClick(1);
        waitFor(trumpets::isFinishing);
        Intent result = shadowOf(trumpets).getResultIntent();
        TrumpetResult.DataBean second = (TrumpetResult.DataBean) list.getAdapter().getItem(1);
        assertEquals("e" + id + "_2", result.getStringExtra("username"));
        assertEquals(second.getSign(), result.getStringExtra("sign"));

        // back on the login screen is the player's refusal
        openLogin(true).onBackPressed();
        // The listener then receives error code -3.
        assertEquals(-3, error.code);
    }

    /**
     * Opens a web screen from the intent and checks that its WebView loaded a URL under BASE_URL,
     * using the URL as the failure message; it then checks that the back button finishes the
     * screen.
     */
    private void opensAndGoesBack(Class<? extends Activity> screen, Intent intent) {
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(id("webview"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(GetDataImpl.BASE_URL));
        page.findViewById(id("iv_back")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void forgotPasswordAndExchangeScreensOpenAndGoBack() throws Exception {
        // The forget-password button on the account tab starts ForgetPwdActivity.
        view(tab(openLogin(true), LoginFragment.class), "btn_forget").performClick();
        opensAndGoesBack(ForgetPwdActivity.class, next(ForgetPwdActivity.class));
        // The exchange button sits on the small-account screen, which is built here with an empty
        // intent once an account has been registered.
        SdkState.register("f" + id);
        Robolectric.buildActivity(TrumpetActivity.class, new Intent()).setup().get().findViewById(id("tv_exchange")).performClick();
        opensAndGoesBack(ExchangeActivity.class, next(ExchangeActivity.class));
    }
}
