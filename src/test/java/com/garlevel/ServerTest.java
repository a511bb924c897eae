/*
 * Base for Robolectric tests that talk to a StubServer on port 18080. Each test gets a new server
 * before it runs and stops it afterwards, and a shared callback records every answer in results.
 * await and settle drive the main looper while background work finishes, and signIn writes a
 * session into UserCache the way a real login would, by asking the server directly rather than
 * going through the app's screens.
 */
package com.garlevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.garlevel.common.UserCache;
import com.garlevel.entity.UserInfoEntity;
import com.garlevel.im.IMContextManager;
import com.garlevel.im.UMProtocol;
import com.garlevel.im.entity.IMContactEntity;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs each test with the stand-in server on the port that api_base_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;
    /** What callback was answered: the object, or the status of a failure. */
    protected final List<Object> results = new ArrayList<>();
    /**
     * A success adds the result object and a failure adds its Integer status, so one list shows
     * both the order and the kind of the answers.
     */
    protected final RequestCallback callback = new RequestCallback() {
        @Override
        public void onSuccess(Object o, int status) {
            results.add(o);
        }

        @Override
        public void onFailed(String reason, int status) {
            results.add(status);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Created fresh for each test, so server records such as messages and reports start empty.
        server = new StubServer(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs 10 ms of queued main-looper work and then sleeps 10 ms of real time so
        // network threads can advance; the deadline uses real time, so a stuck condition fails
        // after about ten seconds.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for half a second, for answers that show nothing. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // Passes a condition that only becomes true with time, so the looper runs for the whole
        // half second.
        await(() -> System.currentTimeMillis() > end);
    }

    /** Signs xiaolin in with a new IM protocol, as sign-in does, and gives amei as a contact. */
    protected IMContactEntity signInToChat(IMContextManager im) throws Exception {
        signIn("xiaolin", "123456");
        // A new protocol is installed after the session exists, so IM calls act as the signed-in
        // account.
        im.setProtocol(UMProtocol.create(RuntimeEnvironment.getApplication()));
        IMContactEntity amei = new IMContactEntity();
        // Ids 1002 and role 0 match the second account on the server, so messages to this contact
        // reach it under protocol id um1002.
        amei.userId = "1002";
        amei.roleId = "0";
        amei.nickName = "阿梅";
        amei.protocolUserId = "um1002";
        return amei;
    }

    /** Signs an account in on the server and keeps its session as the app would. */
    protected UserInfoEntity signIn(String login, String password) throws Exception {
        JSONObject req = new JSONObject();
        req.put("LoginId", login);
        req.put("Password", password);
        // Calls the server's handler in-process rather than over the network and takes the "data"
        // object of its answer.
        JSONObject data = server.handle("user/login", req).getJSONObject("data");
        UserInfoEntity user = data.toJavaObject(UserInfoEntity.class);
        // The session id is stored before the user info so later requests made by the app carry
        // it.
        UserCache.setSessionId(user.sessionId);
        UserCache.saveUserInfo(user);
        return user;
    }
}
