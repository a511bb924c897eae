/*
 * Keeps the local state of chats: messages go into a SQLite table keyed by message id, pinned
 * flags and recent contacts go into SharedPreferences, and changes are announced to the app by
 * broadcasts. Sending saves a message as sending, optionally uploads its file, sends it through
 * the UMProtocol, then saves and broadcasts the final state. While a conversation is registered, a
 * main-thread handler polls the protocol and stores any new messages. A conversation is named by
 * concatenating user id, role id, peer user id and peer role id. setProtocol must be called before
 * sendMessage or syncServerMessages; polling simply stops while no protocol is set.
 */
package com.garlevel.im;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.garlevel.common.UserCache;
import com.garlevel.im.entity.IMContactRecentEntity;
import com.garlevel.im.entity.IMMessageEntity;
import com.garlevel.network.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IM会话管理: 消息存在SQLite, 置顶与最近联系人存在SharedPreferences, 变化以广播通知
 */
public class IMContextManager {
    public enum MSG_DOT_TYPE {MSG_CENTER_MERCHANT, MSG_CENTER_PERSONAL, MSG_CUSTOM}

    /**
     * Wait between one poll ending and the next starting, in milliseconds; the next poll is
     * scheduled from the previous poll's reply or failure, not at a fixed rate.
     */
    private static final long PULL_INTERVAL_MS = 2000;
    /**
     * Single cached instance, replaced whenever a different application context is passed to
     * getInstance.
     */
    private static IMContextManager instance;
    private final Context context;
    private final SQLiteOpenHelper db;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMProtocol protocol;
    /**
     * Id of the conversation being viewed; null stops polling. Polling fetches all new messages
     * for the user, so this id only decides whether polling runs, not what it fetches.
     */
    private String currentConversationId;

    /**
     * Poll task: asks the protocol for new messages, stores and broadcasts them through receive,
     * then reschedules itself on success and on failure. It returns before any request once the
     * conversation is cleared or no protocol is set, which ends the loop.
     */
    private final Runnable pull = new Runnable() {
        @Override
        public void run() {
            if (currentConversationId == null || protocol == null) return;
            protocol.pull(new RequestCallback() {
                @Override
                public void onSuccess(List<Object> list, int total, int status) {
                    receive(list, true);
                    schedulePull();
                }

                @Override
                public void onFailed(String reason, int status) {
                    schedulePull();
                }
            });
        }
    };

    private IMContextManager(Context c) {
        context = c;
        prefs = c.getSharedPreferences("im", 0);
        // Only schema version 1 exists and onUpgrade does nothing, so raising the version number
        // would keep the existing table unchanged.
        db = new SQLiteOpenHelper(c, "im.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                // msgId as primary key is what lets save replace a stored row when the same
                // message changes state.
                d.execSQL("CREATE TABLE message (msgId TEXT PRIMARY KEY, conversationId TEXT, time INTEGER, json TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
    }

    public static IMContextManager getInstance(Context c) {
        // A new instance starts with no protocol and no current conversation, so switching
        // contexts drops both.
        if (instance == null || instance.context != c.getApplicationContext()) {
            instance = new IMContextManager(c.getApplicationContext());
        }
        return instance;
    }

    public UMProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(UMProtocol p) {
        protocol = p;
    }

    public void registerConversation(String userId, String roleId, String toUserId, String toRoleId) {
        // Example: user "12", role "3", peer "45", peer role "6" give "123456"; loadMessages,
        // clearMessages, isTop, receive and IMMessageBuilder build the same string, so all must
        // keep this order.
        currentConversationId = userId + roleId + toUserId + toRoleId;
        schedulePull();
    }

    public String getCurrentConversationId() {
        return currentConversationId;
    }

    public void setCurrentConversationId(String id) {
        currentConversationId = id;
    }

    public void clearCurrentConversation() {
        // With the id null, a poll already in flight will not reschedule, because schedulePull
        // posts only for a non-null id.
        currentConversationId = null;
        handler.removeCallbacks(pull);
    }

    private void schedulePull() {
        // Removing first keeps at most one pending poll when both registerConversation and a poll
        // reply schedule one.
        handler.removeCallbacks(pull);
        if (currentConversationId != null) handler.postDelayed(pull, PULL_INTERVAL_MS);
    }

    /** 会话中比 offset 更早的20条消息, 旧的在前 */
    public List<IMMessageEntity> loadMessages(String userId, String roleId, String toUserId, String toRoleId, int offset) {
        List<IMMessageEntity> list = new ArrayList<IMMessageEntity>();
        // Ordered newest first so LIMIT and OFFSET count back from the latest message, with rowid
        // breaking ties between equal times. Example: offset 0 returns the 20 newest, offset 20
        // the 20 before those.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT json FROM message WHERE conversationId = ? ORDER BY time DESC, rowid DESC LIMIT 20 OFFSET ?",
                new String[]{userId + roleId + toUserId + toRoleId, String.valueOf(offset)});
        while (c.moveToNext()) {
            list.add(JSON.parseObject(c.getString(0), IMMessageEntity.class));
        }
        c.close();
        // Reversing turns the newest-first page into display order.
        Collections.reverse(list);
        return list;
    }

    public void clearMessages(String userId, String roleId, String toUserId, String toRoleId) {
        db.getWritableDatabase().delete("message", "conversationId = ?", new String[]{userId + roleId + toUserId + toRoleId});
    }

    /**
     * Inserts or replaces by msgId; the whole message is kept as JSON so loadMessages can rebuild
     * it, while time and conversationId are copied into columns only for querying and ordering.
     */
    private void save(IMMessageEntity msg) {
        ContentValues v = new ContentValues();
        v.put("msgId", msg.msgId);
        v.put("conversationId", msg.conversationId);
        v.put("time", msg.time);
        v.put("json", JSON.toJSONString(msg));
        db.getWritableDatabase().insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Primary-key lookup that receive uses to skip messages already saved.
     */
    private boolean isStored(String msgId) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT 1 FROM message WHERE msgId = ?", new String[]{msgId});
        boolean stored = c.moveToFirst();
        c.close();
        return stored;
    }

    private void broadcast(String action, IMMessageEntity msg) {
        // The message travels as a Serializable extra under the key msg.
        context.sendBroadcast(new Intent(action).putExtra("msg", msg));
    }

    /**
     * 保存并发送消息; 有上传处理时先上传
     */
    public void sendMessage(final IMMessageEntity msg, boolean resend, IMUploadHandler uploader) {
        // Stored as sending before any network work, so it already appears in loadMessages while
        // the upload or send is under way.
        msg.state = IMMessageEntity.STATE_SENDING;
        save(msg);
        // A resend refers to a message already shown, so only the later update broadcast goes out
        // for it.
        if (!resend) broadcast("com.garlevel.chat.newmsg", msg);
        // Shared outcome handler: a failed upload and a failed send both end in onFailed, marking
        // the message failed, saving it and broadcasting an update.
        final RequestCallback result = new RequestCallback() {
            @Override
            public void onSuccess(Object o, int status) {
                msg.state = IMMessageEntity.STATE_SENT;
                save(msg);
                broadcast("com.garlevel.chat.updatemsg", msg);
            }

            @Override
            public void onFailed(String reason, int status) {
                msg.state = IMMessageEntity.STATE_FAILED;
                save(msg);
                broadcast("com.garlevel.chat.updatemsg", msg);
            }
        };
        // Without an uploader the message goes straight to the protocol.
        if (uploader == null) {
            protocol.send(msg, result);
            return;
        }
        // With an uploader the send waits for the upload; IMUploadHandler writes the file address
        // into msg.content before protocol.send runs.
        uploader.upload(msg, new RequestCallback() {
            @Override
            public void onSuccess(Object o, int status) {
                protocol.send(msg, result);
            }

            @Override
            public void onFailed(String reason, int status) {
                result.onFailed(reason, status);
            }
        });
    }

    /**
     * 保存服务器来的消息中本地没有的; notify 时对方的逐条广播, 自己在别处发的一起广播
     */
    private boolean receive(List<Object> list, boolean notify) {
        // A message whose fromId equals this user's umId is the user's own, sent from another
        // device.
        String me = UserCache.getUserInfo().umId;
        ArrayList<IMMessageEntity> selfMessages = new ArrayList<IMMessageEntity>();
        boolean added = false;
        for (Object o : list) {
            IMMessageEntity m = (IMMessageEntity) o;
            m.isSelf = me.equals(m.fromId);
            // The conversation id always puts the local user's side first, so a message from the
            // peer lands in the same conversation as messages sent to them. Example: peer "45"/"6"
            // writing to me "12"/"3" gives "123456".
            m.conversationId = m.isSelf ? m.fromUserId + m.fromRoleId + m.toUserId + m.toRoleId
                    : m.toUserId + m.toRoleId + m.fromUserId + m.fromRoleId;
            // Every server message is taken as sent, whatever state it carried.
            m.state = IMMessageEntity.STATE_SENT;
            // Messages already stored by msgId are skipped before saving, so they neither
            // overwrite local rows nor count as added.
            if (isStored(m.msgId)) continue;
            save(m);
            added = true;
            // Without notify, as in history sync, messages are only stored and the caller reports
            // the result.
            if (!notify) continue;
            if (m.isSelf) {
                selfMessages.add(m);
            } else {
                broadcast("com.garlevel.chat.newmsg", m);
            }
        }
        // Own messages go out together as one list broadcast; peer messages were already broadcast
        // one by one above.
        if (!selfMessages.isEmpty()) {
            context.sendBroadcast(new Intent("action_synchronize_self_msg").putExtra("self_other_device_msg_list", selfMessages));
        }
        // True when at least one previously unseen message was saved.
        return added;
    }

    /**
     * 从服务器取会话的一页消息, 保存缺少的, 完成后广播 action_synchronize_offline_msg
     */
    public void syncServerMessages(final String requestId, int roleId, String toProtocolUserId, int toRoleId, int offset, int count) {
        // receive stores only unseen messages from the page, and its result becomes the has-data
        // flag of the broadcast.
        protocol.history(toProtocolUserId, roleId, toRoleId, offset, count, new RequestCallback() {
            @Override
            public void onSuccess(List<Object> list, int total, int status) {
                context.sendBroadcast(new Intent("action_synchronize_offline_msg").putExtra("userdata", requestId)
                        .putExtra("msg_synchro_has_data", receive(list, false)));
            }

            @Override
            public void onFailed(String reason, int status) {
                // A failure broadcasts the same action with has-data false and the reason wrapped
                // in an Exception, so listeners match both outcomes by requestId.
                context.sendBroadcast(new Intent("action_synchronize_offline_msg").putExtra("userdata", requestId)
                        .putExtra("msg_synchro_has_data", false).putExtra("IM_Exception", new Exception(reason)));
            }
        });
    }

    public void toggleTop(String userId, String roleId, String toUserId, String toRoleId) {
        // Flips the stored flag by reading it first; a missing key counts as not pinned, so the
        // first call pins.
        prefs.edit().putBoolean("top_" + userId + roleId + toUserId + toRoleId, !isTop(userId, roleId, toUserId, toRoleId)).apply();
    }

    public boolean isTop(String userId, String roleId, String toUserId, String toRoleId) {
        return prefs.getBoolean("top_" + userId + roleId + toUserId + toRoleId, false);
    }

    public void saveRecentContact(IMContactRecentEntity entity) {
        // Keyed by recent_ plus the entity's conversationId, so a later save for the same
        // conversation replaces the earlier one.
        prefs.edit().putString("recent_" + entity.conversationId, JSON.toJSONString(entity)).apply();
    }
}
