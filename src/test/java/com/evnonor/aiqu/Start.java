package com.evnonor.aiqu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnonor.standin.NordevikServer;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README, "Start"): MainActivity under Robolectric with the stand-in server, printing
 * what a player gets. Not a test: its name keeps it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private MainActivity game;
    private int toasts;

    @Test
    public void start() throws Exception {
        NordevikServer.start();
        String userId = NordevikServer.addAccount("player01", "secret01");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        reaches();
        Intent login = screen();
        try {
            ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, login).setup().get();
            ShadowLooper.idleMainLooper();
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("SDK screen shows:" + texts);
        } catch (RuntimeException e) {
            System.out.println("SDK screen does not open yet: " + e);
        }

        System.out.println("(the login screen reports account " + userId + " signed in)");
        HYGameImp.instance().getHYGameCb().onLoginSuccess(new JSONObject()
                .put("userid", userId).put("accesstoken", "token01").put("username", "player01"));
        reaches();
        game.findViewById(R.id.pay_button).performClick();
        screen();
        game.findViewById(R.id.logout_button).performClick();
        reaches();
        game.findViewById(R.id.login_button).performClick();
        screen();

        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("back key: " + shadowOf(exit).getTitle() + " / " + shadowOf(exit).getMessage() + " ["
                + exit.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                + exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("after 再玩一会: dialog showing " + exit.isShowing() + ", game finishing " + game.isFinishing());
    }

    /** Waits for the next result shown to the player and prints it. */
    private void reaches() throws InterruptedException {
        for (int i = 0; i < 3000 && ShadowToast.shownToastCount() == toasts; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        toasts = ShadowToast.shownToastCount();
        System.out.println("game gets: " + ShadowToast.getTextOfLatestToast());
    }

    private Intent screen() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("SDK opens " + intent.getComponent().getShortClassName() + " with "
                + HYGameConstants.FUNCTION_CODE + " " + intent.getIntExtra(HYGameConstants.FUNCTION_CODE, 0));
        return intent;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text instanceof EditText ? text.getHint() : null;
            if (shown != null) {
                texts.append(" | ").append(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
