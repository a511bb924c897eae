package com.garlevel.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.garlevel.ServerTest;
import com.garlevel.im.entity.IMContactEntity;
import com.garlevel.im.entity.IMContactRecentEntity;
import com.garlevel.im.entity.IMMessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IMContextManagerTest extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> broadcasts = new ArrayList<>();
    IMContextManager im;
    IMContactEntity amei = new IMContactEntity();

    @Before
    public void setUp() throws Exception {
        signIn("xiaolin", "123456");
        im = IMContextManager.getInstance(app);
        im.setProtocol(UMProtocol.create(app));
        amei.userId = "1002";
        amei.roleId = "0";
        amei.nickName = "阿梅";
        amei.protocolUserId = "um1002";
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"com.garlevel.chat.newmsg", "com.garlevel.chat.updatemsg", "action_synchronize_offline_msg", "action_synchronize_self_msg"}) {
            filter.addAction(a);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** Sends a text message to xiaolin on the server as the account given. */
    private void sendAs(String login, String password, String text) throws Exception {
        JSONObject req = new JSONObject();
        req.put("LoginId", login);
        req.put("Password", password);
        req.put("SessionId", server.handle("user/login", req).getJSONObject("data").getString("sessionId"));
        IMMessageEntity m = new IMMessageEntity();
        m.msgId = UUID.randomUUID().toString();
        m.content = text;
        m.toId = login.equals("xiaolin") ? "um1002" : "um1001";
        m.toUserId = login.equals("xiaolin") ? "1002" : "1001";
        m.fromRoleId = "0";
        m.toRoleId = "0";
        req.put("Message", JSONObject.toJSON(m));
        server.handle("im/send", req);
    }

    private IMMessageEntity lastMessage(String action) throws Exception {
        await(() -> broadcasts.size() > 0 && broadcasts.get(broadcasts.size() - 1).getAction().equals(action));
        return (IMMessageEntity) broadcasts.get(broadcasts.size() - 1).getSerializableExtra("msg");
    }

    private List<IMMessageEntity> stored() {
        return im.loadMessages("1001", "0", "1002", "0", 0);
    }

    @Test
    public void aTextMessageIsStoredThenSent() throws Exception {
        im.sendMessage(IMMessageBuilder.createTextMessage(amei, 0, "你好"), false, null);
        assertEquals(IMMessageEntity.STATE_SENT, lastMessage("com.garlevel.chat.updatemsg").state);
        assertEquals("com.garlevel.chat.newmsg", broadcasts.get(0).getAction());
        assertEquals(IMMessageEntity.STATE_SENT, stored().get(0).state);
        assertEquals("你好", server.imMessages.get(0).getString("content"));
        assertEquals("um1002", server.imMessages.get(0).getString("toId"));
    }

    @Test
    public void aMessageThatCannotReachTheServerFails() throws Exception {
        server.stop();
        im.sendMessage(IMMessageBuilder.createTextMessage(amei, 0, "你好"), false, null);
        assertEquals(IMMessageEntity.STATE_FAILED, lastMessage("com.garlevel.chat.updatemsg").state);
        assertEquals(IMMessageEntity.STATE_FAILED, stored().get(0).state);
        server = new com.garlevel.stub.StubServer(18080);
    }

    @Test
    public void messagesArriveWhileTheConversationIsCurrent() throws Exception {
        im.registerConversation("1001", "0", "1002", "0");
        sendAs("amei", "654321", "在吗");
        IMMessageEntity in = lastMessage("com.garlevel.chat.newmsg");
        assertFalse(in.isSelf);
        assertEquals("在吗", in.content);
        assertEquals("1001010020", in.conversationId);
        assertEquals("在吗", stored().get(0).content);

        sendAs("xiaolin", "123456", "我在电脑上");
        await(() -> broadcasts.get(broadcasts.size() - 1).getAction().equals("action_synchronize_self_msg"));
        List<IMMessageEntity> self = (List<IMMessageEntity>) broadcasts.get(broadcasts.size() - 1).getSerializableExtra("self_other_device_msg_list");
        assertTrue(self.get(0).isSelf);
        assertEquals("我在电脑上", self.get(0).content);
        im.clearCurrentConversation();
    }

    @Test
    public void storedMessagesComeTwentyAtATimeOldestFirst() throws Exception {
        for (int i = 0; i < 25; i++) {
            IMMessageEntity m = IMMessageBuilder.createTextMessage(amei, 0, "m" + i);
            m.time = 1000 + i;
            im.sendMessage(m, false, null);
        }
        await(() -> broadcasts.stream().filter(b -> b.getAction().equals("com.garlevel.chat.updatemsg")).count() == 25);
        List<IMMessageEntity> page = stored();
        assertEquals(20, page.size());
        assertEquals("m5", page.get(0).content);
        assertEquals("m24", page.get(19).content);
        List<IMMessageEntity> older = im.loadMessages("1001", "0", "1002", "0", 20);
        assertEquals(5, older.size());
        assertEquals("m0", older.get(0).content);
    }

    @Test
    public void serverMessagesAreSynchronizedOnRequest() throws Exception {
        sendAs("amei", "654321", "一");
        sendAs("amei", "654321", "二");
        im.syncServerMessages("req-1", 0, "um1002", 0, 0, 20);
        await(() -> broadcasts.size() == 1);
        assertEquals("action_synchronize_offline_msg", broadcasts.get(0).getAction());
        assertEquals("req-1", broadcasts.get(0).getStringExtra("userdata"));
        assertTrue(broadcasts.get(0).getBooleanExtra("msg_synchro_has_data", false));
        assertEquals(2, stored().size());
    }

    @Test
    public void anImageIsUploadedBeforeItIsSent() throws Exception {
        File file = new File(app.getCacheDir(), "photo.png");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(file.toPath(), bytes);
        im.sendMessage(IMMessageBuilder.createImageMessage(amei, 0, file.getPath(), 10, 20), false, IMUploadHandler.getInstance());
        IMMessageEntity sent = lastMessage("com.garlevel.chat.updatemsg");
        assertEquals(IMMessageEntity.STATE_SENT, sent.state);
        assertArrayEquals(bytes, server.files.get(sent.content));
        assertEquals(sent.content, server.imMessages.get(0).getString("content"));
    }

    @Test
    public void conversationsCanBeClearedPinnedAndKeptAsRecent() throws Exception {
        im.sendMessage(IMMessageBuilder.createTextMessage(amei, 0, "你好"), false, null);
        lastMessage("com.garlevel.chat.updatemsg");
        im.clearMessages("1001", "0", "1002", "0");
        assertTrue(stored().isEmpty());

        assertFalse(im.isTop("1001", "0", "1002", "0"));
        im.toggleTop("1001", "0", "1002", "0");
        assertTrue(im.isTop("1001", "0", "1002", "0"));
        im.toggleTop("1001", "0", "1002", "0");
        assertFalse(im.isTop("1001", "0", "1002", "0"));

        IMContactRecentEntity recent = new IMContactRecentEntity();
        recent.conversationId = "1001010020";
        recent.toUserId = "1002";
        im.saveRecentContact(recent);
        assertTrue(app.getSharedPreferences("im", 0).getString("recent_1001010020", "").contains("1002"));
    }
}
