/*
 * Robolectric tests of the anti-addiction check that WancmsSDKManager.getInstance attaches to the
 * game activity through an accelerometer listener. stopped sets the age, holiday flag, play time
 * and local hour, sends one sensor event, and reports whether an OutTimeDialog is showing. The
 * default time zone, moved to fake the hour, is put back after each test.
 */
package com.sdk.aiqu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;

import com.evnonor.standin.AiquServer;
import com.sdk.aiqu.SdkState;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.domain.LoginTimeStampInfo;
import com.sdk.aiqu.view.OutTimeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.TimeZone;

/** Anti-addiction: the watch WancmsSDKManager starts, fed by the accelerometer as in play. */
@RunWith(RobolectricTestRunner.class)
public class OutTimeManagerTest {
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<Activity> screen;
    private Activity game;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(Activity.class).setup();
        game = screen.get();
        sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before getInstance so there is a sensor to listen on; the
        // listener count check relies on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SdkState.reset();
        WancmsSDKManager.getInstance(game);
        WancmsSDKAppService.isLogin = true;
        // A limit of 5400 seconds, 90 minutes, which the 80 and 91 minute cases fall either side
        // of.
        WancmsSDKAppService.out_time = 90 * 60;
    }

    @After
    public void restoreClock() throws Exception {
        TimeZone.setDefault(zone);
        SdkState.settle();
    }

    /** Plays the given seconds since login up to this hour of the day, then moves the phone. */
    private boolean stopped(String age, String holiday, long played, int hour) {
        long now = System.currentTimeMillis();
        long minutes = now / 60000 % 1440;
        // Sets the local hour through a GMT offset kept within ±12 hours. At 14:30 UTC, minutes is
        // 870. For hour 7, (420 - 870) % 1440 is -450, since Java keeps the sign. Adding 1440
        // gives 990, adding 720 gives 1710, % 1440 gives 270, and subtracting 720 gives -450. So
        // "GMT-07:30" makes it 07:00 locally.
        long offset = ((hour * 60 - minutes) % 1440 + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        WancmsSDKAppService.userinfo.age = age;
        WancmsSDKAppService.holiday = holiday;
        LoginTimeStampInfo login = new LoginTimeStampInfo();
        login.setType("1");
        login.setTimestamp(now / 1000 - played);
        WancmsSDKAppService.timeStampInfoList.clear();
        WancmsSDKAppService.timeStampInfoList.add(login);
        // Dismissed so a dialog left up by an earlier call cannot pass for this call's result.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        shake();
        return ShadowDialog.getLatestDialog() instanceof OutTimeDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private void shake() {
        // One event with three zero values is enough to make the listener run its check.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[3]).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nightIsClosedToMinorsOnly() {
        assertTrue(stopped("15", "0", 60, 23));
        assertTrue(stopped("15", "0", 60, 7));
        assertFalse(stopped("15", "0", 60, 12));
        assertFalse(stopped("20", "0", 60, 23));
    }

    @Test
    public void playTimeLimitForMinorsAndUnverified() {
        assertTrue(stopped("15", "0", 91 * 60, 12));
        // An age of "-1" meets the 90 minute limit like a minor, while an adult passes even at ten
        // hours.
        assertTrue(stopped("-1", "0", 91 * 60, 12));
        assertFalse(stopped("-1", "0", 80 * 60, 12));
        assertFalse(stopped("20", "0", 10 * 3600, 12));
    }

    @Test
    public void holidayAllowsThreeHours() {
        // With holiday "1" the limit is three hours: 120 minutes pass, 181 stop.
        assertFalse(stopped("-1", "1", 2 * 3600, 12));
        assertTrue(stopped("-1", "1", 3 * 3600 + 60, 12));
    }

    @Test
    public void sensorIsLetGoOnceTheGameScreenIsDestroyed() {
        WancmsSDKAppService.userinfo.age = "20";
        assertEquals(1, shadowOf(sensors).getListeners().size());
        screen.destroy();
        // The listener is let go on the first event after destroy, as the empty list then shows.
        shake();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // the game screen made again, as on a rotation, is watched from its getInstance
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        WancmsSDKManager.getInstance(game);
        // 185 minutes is past the 180 holiday minutes, so a stop proves the new activity is
        // watched.
        assertTrue(stopped("-1", "1", 185 * 60, 12));
    }

    @Test
    public void realNameFromTheDialogLiftsItForAnAdult() throws Exception {
        AiquServer.start();
        // A fresh account is registered so the real-name request has a user on the server.
        SdkState.register("o" + System.nanoTime() % 100000000L);
        assertTrue(stopped("-1", "0", 91 * 60, 12));
        Dialog outTime = ShadowDialog.getLatestDialog();
        outTime.findViewById(MResource.getIdByName(game, "id", "btn_ok")).performClick();
        Dialog identify = ShadowDialog.getLatestDialog();
        ((EditText) identify.findViewById(MResource.getIdByName(game, "id", "dialog_et"))).setText("张三");
        ((EditText) identify.findViewById(MResource.getIdByName(game, "id", "et_identify"))).setText("110101199001011234");
        identify.findViewById(MResource.getIdByName(game, "id", "btn_sure")).performClick();
        // Polls like the other tests' waitFor, for about 3 seconds, until the server's answer
        // closes the dialog.
        for (int i = 0; i < 300 && outTime.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertFalse(outTime.isShowing());
        assertFalse(identify.isShowing());
        // With the age now adult, another event at 91 minutes no longer stops play.
        shake();
        assertFalse(outTime.isShowing());
        assertTrue(Integer.parseInt(WancmsSDKAppService.userinfo.age) >= 18);
    }
}
