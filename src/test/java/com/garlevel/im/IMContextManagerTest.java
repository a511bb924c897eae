/*
 * Checks that IMContextManager stores an outgoing message, announces it, sends it and then
 * announces its final state. Each test signs in with a new IM protocol and listens for the
 * new-message and update-message broadcasts, which then tell whether the server took the message.
 */
package com.garlevel.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garlevel.ServerTest;
import com.garlevel.im.entity.IMContactEntity;
import com.garlevel.im.entity.IMMessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class IMContextManagerTest extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The manager comes from getInstance on the application; signInToChat gives it a fresh
     * protocol before every test.
     */
    final IMContextManager im = IMContextManager.getInstance(app);
    IMContactEntity amei;

    @Before
    public void setUp() throws Exception {
        amei = signInToChat(im);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garlevel.chat.newmsg");
        filter.addAction("com.garlevel.chat.updatemsg");
        // Every broadcast of either action is kept in order, so tests can check both the first and
        // the latest.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private IMMessageEntity lastMessage(String action) throws Exception {
        // Waits until the newest broadcast has the wanted action and returns the message it
        // carries.
        await(() -> broadcasts.size() > 0 && broadcasts.get(broadcasts.size() - 1).getAction().equals(action));
        return (IMMessageEntity) broadcasts.get(broadcasts.size() - 1).getSerializableExtra("msg");
    }

    private List<IMMessageEntity> stored() {
        // Reads the stored conversation between account 1001 and 1002, both with role 0.
        return im.loadMessages("1001", "0", "1002", "0", 0);
    }

    @Test
    public void aTextMessageIsStoredThenSent() throws Exception {
        im.sendMessage(IMMessageBuilder.createTextMessage(amei, 0, "你好"), false, null);
        assertEquals(IMMessageEntity.STATE_SENT, lastMessage("com.garlevel.chat.updatemsg").state);
        // The new-message broadcast comes first, showing the message is announced before the send
        // ends.
        assertEquals("com.garlevel.chat.newmsg", broadcasts.get(0).getAction());
        assertEquals(IMMessageEntity.STATE_SENT, stored().get(0).state);
        // The server receives the text and the contact's protocol id as the recipient.
        assertEquals("你好", server.imMessages.get(0).getString("content"));
        assertEquals("um1002", server.imMessages.get(0).getString("toId"));
    }

    @Test
    public void aMessageThatCannotReachTheServerFails() throws Exception {
        // With the server stopped, the send must end in the failed state both in the broadcast and
        // in storage.
        server.stop();
        im.sendMessage(IMMessageBuilder.createTextMessage(amei, 0, "你好"), false, null);
        assertEquals(IMMessageEntity.STATE_FAILED, lastMessage("com.garlevel.chat.updatemsg").state);
        assertEquals(IMMessageEntity.STATE_FAILED, stored().get(0).state);
        // Replaces the stopped server so the @After step stops a running one.
        server = new com.garlevel.stub.StubServer(18080);
    }
}
