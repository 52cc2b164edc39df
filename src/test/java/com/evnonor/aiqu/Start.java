/*
 * Plays the game once as a player would and prints each visible result, choosing the flow from the
 * JuHe_Channel value in the packaged juhe_config.xml. "AiQu" runs startAiQu against AiquServer;
 * any other value runs the Nordevik flow against NordevikServer. Both flows alternate game button
 * clicks with reaches, which waits for a new toast. They also call screen or aiquScreen, which
 * take the next started activity, and build screens by hand, since Robolectric does not launch
 * them. Nothing is asserted, and every wait gives up after about 30 seconds and lets the run go
 * on.
 */
package com.evnonor.aiqu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonor.standin.AiquServer;
import com.evnonor.standin.NordevikServer;
import com.gartavia.utils.JuHeXmlTools;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.NordevikScreens;
import com.nordevik.views.RealAndroid;
import com.nordevik.views.activitys.ContainerActivity;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.account.AccountStore;
import com.sdk.aiqu.floatwindow.FloatWebActivity;
import com.sdk.aiqu.ui.NormalLoginActivity;
import com.sdk.aiqu.ui.TrumpetActivity;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The start (README, "Start"): MainActivity under Robolectric with the stand-in server, printing
 * what a player gets. Not a test: its name keeps it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealAndroid.Tabs.class, RealAndroid.TabSpec.class, RealAndroid.Decoder.class})
public class Start {

    private MainActivity game;
    // Number of toasts seen so far; reaches waits for it to grow, so each step that should show a
    // toast needs exactly one reaches call.
    private int toasts;

    @Test
    public void start() throws Exception {
        if ("AiQu".equals(JuHeXmlTools.readXmlMsg(RuntimeEnvironment.getApplication(), "juhe_config.xml", "JuHe_Channel"))) {
            startAiQu();
            return;
        }
        NordevikServer.start();
        NordevikServer.addAccount("player01", "secret01");
        // Set before MainActivity is built, so the device id is in place when the startup code
        // runs.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prints the init result.
        reaches();
        Intent login = screen();
        // The login intent is built into a real ContainerActivity, so its fields can be filled and
        // its button clicked.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, login).setup().get();
        // Runs the screen's posted work before its texts are read.
        ShadowLooper.idleMainLooper();
        System.out.println("SDK screen shows:" + texts(screen));
        System.out.println("(the player signs in as player01 on that screen)");
        ((TextView) NordevikScreens.view(screen, "nordevik_defaultlogin_et_user")).setText("player01");
        ((TextView) NordevikScreens.view(screen, "nordevik_defaultlogin_et_pwd")).setText("secret01");
        NordevikScreens.click(screen, "nordevik_defaultlogin_bt_login");
        // Prints the login result that the game receives.
        reaches();
        game.findViewById(R.id.pay_button).performClick();
        // Only prints the pay screen; the payment is not made.
        screen();
        game.findViewById(R.id.logout_button).performClick();
        reaches();
        game.findViewById(R.id.login_button).performClick();
        // Prints the screen the login button opens after logout; it is not built.
        screen();

        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("back key: " + shadowOf(exit).getTitle() + " / " + shadowOf(exit).getMessage() + " ["
                + exit.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                + exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        // The positive button is labelled 再玩一会, the stay choice, so the game should keep running.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("after 再玩一会: dialog showing " + exit.isShowing() + ", game finishing " + game.isFinishing());
    }

    /** The AiQu channel: the saved account logs in, its first small account enters, the float opens the member centre. */
    private void startAiQu() throws Exception {
        AiquServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Registers player01 on AiquServer and saves it in AccountStore, so NormalLoginActivity
        // can log in with the saved account without any typing.
        WancmsSDKAppService.userinfo.username = "player01";
        WancmsSDKAppService.userinfo.password = "secret01";
        GetDataImpl.getInstance(app).register(WancmsSDKAppService.userinfo.buildJson(app).toString());
        AccountStore.getInstance(app).save("player01", "secret01");
        // Granted along with the overlay permission before startup, so the float view can be
        // attached; the later check of its parent relies on that.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        reaches();
        // Builds the login activity that MainActivity started, from its intent.
        NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class, aiquScreen(game)).setup().get();
        System.out.println("SDK screen shows:" + texts(login));
        // Waits for the login activity to start TrumpetActivity for a result; the peek leaves that
        // intent in place for the get on the next line.
        until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent trumpet = shadowOf(login).getNextStartedActivityForResult().intent;
        TrumpetActivity trumpets = Robolectric.buildActivity(TrumpetActivity.class, trumpet).setup().get();
        ListView list = trumpets.findViewById(MResource.getIdByName(app, "id", "trumpet_listview"));
        // The list is filled from the server in the background, so the run waits until it has at
        // least one row.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // getView with a null convertView builds a fresh row, used here only to read the first
        // small account's name.
        System.out.println("(the player picks small account " + ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(MResource.getIdByName(app, "id", "lv_trumpet_username"))).getText() + ")");
        shadowOf(list).performItemClick(0);
        until(trumpets::isFinishing);
        // Hands TrumpetActivity's result back to the login activity, as the system would when it
        // returns.
        shadowOf(login).receiveResult(trumpet, shadowOf(trumpets).getResultCode(), shadowOf(trumpets).getResultIntent());
        // Prints the login result after the small account is chosen.
        reaches();
        View ball = WancmsSDKManager.floatView;
        System.out.println("float shown: " + (ball != null && ball.getParent() != null));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and spot make a tap on the ball; the activity it
        // starts is taken from the application context by aiquScreen(app).
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        FloatWebActivity centre = Robolectric.buildActivity(FloatWebActivity.class, aiquScreen(app)).setup().get();
        TextView account = centre.findViewById(MResource.getIdByName(app, "id", "tv_account"));
        // The account text comes from the server, so the run waits until it is filled before
        // printing.
        until(() -> account.length() > 0);
        System.out.println("member centre shows:" + texts(centre));
        centre.finish();

        game.findViewById(R.id.pay_button).performClick();
        // Only prints the pay screen's class.
        aiquScreen(game);
        game.findViewById(R.id.logout_button).performClick();
        reaches();
        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("back key: " + shadowOf(exit).getTitle() + " / " + shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // Like waitFor, but without an assert: on timeout it just returns and the run goes on.
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static Intent aiquScreen(Context from) {
        // Casting to ContextWrapper lets one helper read the next started activity from an
        // Activity or from the Application.
        Intent intent = shadowOf((android.content.ContextWrapper) from).getNextStartedActivity();
        System.out.println("SDK opens " + intent.getComponent().getShortClassName());
        return intent;
    }

    /** Waits for the next result shown to the player and prints it. */
    private void reaches() throws InterruptedException {
        // Waits up to 3000 rounds of 10 ms for a new toast. If none comes, the previous latest
        // toast is printed again.
        for (int i = 0; i < 3000 && ShadowToast.shownToastCount() == toasts; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The count is taken even after a timeout, so the next call waits for a toast newer than
        // this one.
        toasts = ShadowToast.shownToastCount();
        System.out.println("game gets: " + ShadowToast.getTextOfLatestToast());
    }

    private Intent screen() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("SDK opens " + intent.getComponent().getShortClassName() + " with "
                + HYGameConstants.FUNCTION_CODE + " " + intent.getIntExtra(HYGameConstants.FUNCTION_CODE, 0));
        return intent;
    }

    private static String texts(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped along with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText adds its hint instead of its text, while any other empty TextView
            // adds nothing.
            CharSequence shown = text.length() > 0 ? text.getText() : text instanceof EditText ? text.getHint() : null;
            if (shown != null) {
                texts.append(" | ").append(shown);
            }
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, so texts appear in layout order, each with a " | "
            // before it.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
