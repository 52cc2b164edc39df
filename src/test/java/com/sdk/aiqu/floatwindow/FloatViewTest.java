/*
 * Checks the floating ball the SDK pops up once a user is logged in. Dragging moves the ball by
 * the finger's offset, after which it animates to a screen edge; a tap opens the member-centre
 * page. setUp resets the SDK's static state, marks the user logged in and pops the ball on a plain
 * activity. After each test, SdkState.settle waits for background requests to finish.
 */
package com.sdk.aiqu.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sdk.aiqu.SdkState;
import com.sdk.aiqu.WancmsSDKManager;
import com.sdk.aiqu.util.WancmsSDKAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private FloatView ball;

    @Before
    public void setUp() throws Exception {
        // Resets the SDK first, so that WancmsSDKManager.floatView is the ball this popFloatView
        // creates.
        SdkState.reset();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WancmsSDKAppService.isLogin = true;
        // Pops the ball with the login flag set, then idles the looper so the ball is in place
        // before floatView is read.
        WancmsSDKManager.getInstance(game).popFloatView();
        shadowOf(Looper.getMainLooper()).idle();
        ball = WancmsSDKManager.floatView;
    }

    @After
    public void settle() throws Exception {
        SdkState.settle();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both the current uptime; the event is not recycled.
        ball.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void dragThenSnapsToTheNearerEdge() throws Exception {
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 250, 200);
        touch(MotionEvent.ACTION_UP, 250, 200);
        // The ball follows the finger's offset from the down point: 250 - 10 = 240 across, and 200
        // - 10 = 190 down.
        assertEquals(240, ball.mParams.x);
        // The snap is animated. Each round sleeps 20 ms and advances the main looper by 20 ms, for
        // at most 100 rounds, until isAnchoring clears.
        for (int i = 0; i < 100 && ball.isAnchoring; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(ball.isAnchoring);
        // The ball ends flush with the right edge, and the snap leaves y where the drag put it.
        assertEquals(screenWidth - ball.getWidth(), ball.mParams.x);
        assertEquals(190, ball.mParams.y);
    }

    @Test
    public void tapOpensTheMemberCentre() {
        // A movement of 2 pixels across and 1 down between down and up still counts as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_UP, 12, 301);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), opened.getComponent().getClassName());
    }
}
