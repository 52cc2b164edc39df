/*
 * Robolectric tests of GetDataImpl and NetworkManage against AiquServer. They cover register,
 * phone register and login with bodies built by WancmsUserInfo.buildJson, refused logins, a route
 * that throws, a socket timeout and a failing GET off the main thread. user is the shared static
 * userinfo, so each test sets every field it uses. Tests that reroute a path or change the
 * singleton manager put it back in finally.
 */
package com.sdk.aiqu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evnonor.standin.AiquServer;
import com.evnonor.standin.StandInServer;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.WancmsUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetDataImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GetDataImpl server = GetDataImpl.getInstance(app);
    /**
     * Assigning the reference shares the object, so writes here change
     * WancmsSDKAppService.userinfo for all code that reads it.
     */
    private final WancmsUserInfo user = WancmsSDKAppService.userinfo;
    /**
     * Zero-padded to eight digits, so 4321 gives "00004321" and "139" + id the eleven-digit
     * "13900004321".
     */
    private final String id = String.format("%08d", System.nanoTime() % 100000000L);

    @Before
    public void startServer() {
        AiquServer.start();
    }

    @Test
    public void buildJsonIsAcceptedForRegisterAndLogin() {
        user.username = "t" + id;
        user.password = "pass123";
        ResultCode registered = server.register(user.buildJson(app).toString());
        assertEquals(registered.msg, 1, registered.code);
        assertEquals(user.username, registered.username);
        assertEquals("1", registered.rz);
        assertEquals(1, server.login(user.buildJson(app).toString()).code);

        // phone register with the SMS code, then the box-style login that needs no password
        user.username = "139" + id;
        // Asks the server to send a code to the number held in username; smsCode reads what it
        // issued.
        assertEquals(1, server.getIdentifyCode(user.buildIdentifyJson().toString()).code);
        user.yzm = AiquServer.smsCode(user.username);
        ResultCode phone = server.mobileRegister(user.buildJson(app).toString());
        assertEquals(phone.msg, 1, phone.code);
        user.password = "";
        assertEquals(1, server.insertLogin(user.buildJson(app).toString()).code);
    }

    @Test
    public void refusedLoginGivesFailureWithMessage() {
        user.username = "r" + id;
        user.password = "pass123";
        server.register(user.buildJson(app).toString());

        user.password = "wrong12";
        ResultCode refused = server.login(user.buildJson(app).toString());
        assertNotEquals(1, refused.code);
        assertEquals("账号或密码错误", refused.msg);

        // no password: only an account the box app authorised gets in
        user.password = "";
        // This account was registered by name only, and the answer is -4 with a message.
        ResultCode box = server.insertLogin(user.buildJson(app).toString());
        assertEquals(-4, box.code);
        assertFalse(box.msg.isEmpty());
    }

    @Test
    public void failedRequestGivesFailureWithMessage() {
        // The route for getNoticeBoard throws, so the request fails; AiquServer.start in finally
        // sets up its usual routes again.
        StandInServer.start().route(AiquServer.HOST, "/sdk/getNoticeBoard", request -> {
            throw new IllegalStateException("down");
        });
        try {
            ResultCode failed = server.getNoticeBoard("{\"z\":\"anyone\"}");
            // A failed request yields REQUEST_FAILED, with the network-failure text in both msg
            // and data.
            assertEquals(GetDataImpl.REQUEST_FAILED, failed.code);
            assertEquals("网络连接失败，请稍后再试", failed.msg);
            assertEquals(failed.msg, failed.data);
        } finally {
            AiquServer.start();
        }
    }

    @Test
    public void socketTimeoutSetOnTheManagerEndsAnUnansweredRequest() throws Exception {
        // The latch holds the handler for up to 10 seconds; counting down in finally frees it once
        // the client has given up.
        CountDownLatch answer = new CountDownLatch(1);
        StandInServer.start().route(AiquServer.HOST, "/sdk/silent", request -> {
            answer.await(10, TimeUnit.SECONDS);
            return "{}";
        });
        NetworkManage network = NetworkManage.getInstance();
        // 300 ms against a handler that waits far longer makes the read time out; the setting is
        // cleared in finally since the manager is a shared singleton.
        network.setSocketTimeout(300);
        try {
            assertThrows(SocketTimeoutException.class, () -> network.doPostHttpResponse("https://" + AiquServer.HOST + "/sdk/silent", null));
        } finally {
            answer.countDown();
            network.setSocketTimeout(null);
        }
    }

    @Test
    public void failedGetOnAWorkerThreadReturnsAndTellsThePlayer() throws Exception {
        // On its own thread, a failed doGet returns "" and posts its toast to the main looper,
        // which idling then shows.
        FutureTask<String> get = new FutureTask<>(() -> NetworkManage.getInstance().doGet("https://" + AiquServer.HOST + "/sdk/none", app));
        new Thread(get).start();
        assertEquals("", get.get(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowToast.getLatestToast());
    }
}
