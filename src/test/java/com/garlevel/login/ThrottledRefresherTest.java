/*
 * Tests ThrottledRefresher's singleton against StubServer's user/status, where the boolean each
 * call returns is expected to say whether a request went out. A forced call sends at once and a
 * plain call right after sends nothing. After a failed request, reported to the callback as -1,
 * the next plain call is not throttled.
 */
package com.garlevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlevel.ServerTest;
import com.garlevel.common.AppState;
import com.garlevel.stub.StubServer;

import org.junit.Test;


public class ThrottledRefresherTest extends ServerTest {
    @Test
    public void refreshIsThrottledForAMinuteUnlessForcedOrFailed() throws Exception {
        ThrottledRefresher r = ThrottledRefresher.getInstance();
        signIn("amei", "654321");
        assertTrue(r.refreshOrThrottle(callback, true));
        await(() -> results.size() == 1);
        assertEquals(1, ((ThrottledRefresher.StatusResponse) results.get(0)).isHidden);
        assertFalse(AppState.visible);

        // The server's IsHidden changes here, so an unchanged AppState.visible after the plain
        // refresh shows that no request was sent.
        server.accounts.get(1).put("IsHidden", 0);
        assertFalse(r.refresh(callback));
        settle();
        assertEquals(1, results.size());
        assertFalse(AppState.visible);

        assertTrue(r.refreshOrThrottle(callback, true));
        await(() -> results.size() == 2);
        assertTrue(AppState.visible);

        server.stop();
        assertTrue(r.refreshOrThrottle(callback, true));
        await(() -> results.size() == 3);
        assertEquals(-1, results.get(2));
        // A new StubServer starts with no sessions, which is why the user signs in again.
        server = new StubServer(18080);
        signIn("amei", "654321");
        // Because the previous forced refresh failed, this plain refresh is expected to send at
        // once.
        assertTrue(r.refresh(callback));
        await(() -> results.size() == 4);
    }
}
