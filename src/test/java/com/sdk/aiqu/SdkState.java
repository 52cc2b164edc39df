package com.sdk.aiqu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.sdk.aiqu.domain.WancmsUserInfo;
import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.QPayUtils;
import com.sdk.aiqu.util.ThreadPoolManager;
import com.sdk.aiqu.util.WancmsSDKAppService;
import com.sdk.aiqu.util.WxPayUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/** The SDK's static state between tests: each test starts as a fresh process and ends with its requests done. */
public final class SdkState {
    private SdkState() {
    }

    /**
     * Nulls each class's static "instance" so the next getInstance builds a new one, and puts the
     * static login fields back to logged out.
     */
    public static void reset() {
        for (Class<?> single : new Class<?>[] {WancmsSDKManager.class, WancmsSDKAppService.class, QPayUtils.class, WxPayUtil.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        WancmsSDKManager.floatView = null;
        WancmsSDKAppService.isLogin = false;
        WancmsSDKAppService.userinfo = new WancmsUserInfo();
        WancmsSDKAppService.timeStampInfoList.clear();
    }

    /** Registers an account at the stand-in server with password pass123 and makes it the SDK's user. */
    public static void register(String username) {
        Application app = RuntimeEnvironment.getApplication();
        WancmsSDKAppService.userinfo.username = username;
        WancmsSDKAppService.userinfo.password = "pass123";
        assertEquals(1, GetDataImpl.getInstance(app).register(WancmsSDKAppService.userinfo.buildJson(app).toString()).code);
    }

    /** Waits until the SDK's background requests are done and their answers have run on the main thread. */
    public static void settle() throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep each, about 10 s, before failing.
        for (int i = 0; i < 1000; i++) {
            // Busy is read before and after idling: main-thread callbacks can start new background
            // work, so only two idle readings around an idle count as settled.
            boolean busy = busy();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && !busy()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("background requests still running");
    }

    private static boolean busy() {
        // Both AsyncTask's pool and ThreadPoolManager's private "pool" are watched; the SDK runs
        // requests on either.
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                ReflectionHelpers.getField(ThreadPoolManager.getInstance(), "pool")};
        for (ThreadPoolExecutor pool : pools) {
            // A pool counts as busy while a task runs or waits in its queue.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
