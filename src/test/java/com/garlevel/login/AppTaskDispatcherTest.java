/*
 * Tests that AppTaskDispatcher's static calls reach StubServer's app/task and app/bind handlers
 * with the values passed in, after a sign-in. Results are polled with await from the server's
 * maps. Every task step reuses token 123, so each step builds on the entry the step before left.
 */
package com.garlevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garlevel.ServerTest;
import com.garlevel.entity.AppEntity;

import org.junit.Test;

import java.util.Arrays;

public class AppTaskDispatcherTest extends ServerTest {
    /**
     * Waits until both Type and FirstValue match, so the previous step's entry for the same token
     * is not mistaken for the new one.
     */
    private void assertTask(int type, int first, int second) throws Exception {
        await(() -> server.tasks.containsKey("123") && server.tasks.get("123").getIntValue("Type") == type
                && server.tasks.get("123").getIntValue("FirstValue") == first);
        assertEquals(second, server.tasks.get("123").getIntValue("SecondValue"));
    }

    @Test
    public void tasksReachTheServerWithTheValuesSent() throws Exception {
        signIn("xiaolin", "123456");
        AppTaskDispatcher.startTask("123", 5, 30);
        assertTask(1, 5, 30);
        // StubServer refuses any Type but 1 for an unknown token, so this step needs startTask to
        // have run first.
        AppTaskDispatcher.updateTask("123", 6, 40);
        assertTask(3, 6, 40);
        AppTaskDispatcher.refreshTask("123", 7, 50);
        assertTask(4, 7, 50);
        AppTaskDispatcher.startTaskWithTag("123", 8, 60, "tag");
        assertTask(4, 8, 60);
        AppTaskDispatcher.cancelTask("123");
        // StubServer deletes a token only on Type 2, so the map empties only if cancelTask sends
        // that type.
        await(() -> server.tasks.isEmpty());
    }

    @Test
    public void appsAreBoundForTheSession() throws Exception {
        String session = signIn("xiaolin", "123456").sessionId;
        AppEntity app = new AppEntity();
        app.packageName = "com.example.reader";
        AppTaskDispatcher.submitAppsWithType(Arrays.asList(app, new AppEntity()), 2);
        await(() -> server.boundApps.containsKey(session));
        JSONObject bound = server.boundApps.get(session);
        assertEquals(2, bound.getIntValue("RefreshInterval"));
        assertEquals(3, bound.getIntValue("MaxInterval"));
        assertEquals("com.example.reader", bound.getJSONArray("Apps").getJSONObject(0).getString("packageName"));
    }

    @Test
    public void aTokenThatIsNoNumberSendsNothing() throws Exception {
        signIn("xiaolin", "123456");
        // A token that is not a number must fail in the call itself, so no task is sent.
        assertThrows(NumberFormatException.class, () -> AppTaskDispatcher.startTask("abc", 1, 2));
        assertThrows(NumberFormatException.class, () -> AppTaskDispatcher.cancelTask("abc"));
        settle();
        assertTrue(server.tasks.isEmpty());
    }
}
