/*
 * Builds outgoing chat messages addressed to a contact: every type gets a random UUID as msgId,
 * the current time, the local user's ids as sender and the contact's ids as recipient. The
 * conversation id puts the sender side first, the same order IMContextManager uses, so the new
 * message joins the stored conversation.
 */
package com.garlevel.im;

import com.garlevel.common.UserCache;
import com.garlevel.im.entity.IMContactEntity;
import com.garlevel.im.entity.IMMessageEntity;

import java.util.UUID;

/**
 * 创建发给某个联系人的新消息
 */
public class IMMessageBuilder {
    public static IMMessageEntity createTextMessage(IMContactEntity contact, int roleId, String text) {
        return create(contact, roleId, IMMessageEntity.TYPE_TEXT, text);
    }

    public static IMMessageEntity createImageMessage(IMContactEntity contact, int roleId, String path, int height, int width) {
        // Image messages start with null content; the local path and size let the upload step read
        // the file and the adapter show it before a server address exists.
        IMMessageEntity m = create(contact, roleId, IMMessageEntity.TYPE_IMAGE, null);
        m.localPath = path;
        m.height = height;
        m.width = width;
        return m;
    }

    public static IMMessageEntity createLocationMessage(IMContactEntity contact, int roleId, String locationParam) {
        // Content holds the location JSON as given, which IMMessageAdapter later parses for its
        // address field.
        return create(contact, roleId, IMMessageEntity.TYPE_LOCATION, locationParam);
    }

    private static IMMessageEntity create(IMContactEntity contact, int roleId, int type, String content) {
        IMMessageEntity m = new IMMessageEntity();
        m.msgId = UUID.randomUUID().toString();
        m.isSelf = true;
        m.type = type;
        m.content = content;
        m.time = System.currentTimeMillis();
        m.fromId = UserCache.getUserInfo().umId;
        m.fromUserId = UserCache.getUserId();
        // The sender's role comes from the caller and is stored as text like the other id fields.
        m.fromRoleId = String.valueOf(roleId);
        m.toId = contact.protocolUserId;
        m.toUserId = contact.userId;
        m.toRoleId = contact.roleId;
        m.conversationId = m.fromUserId + m.fromRoleId + m.toUserId + m.toRoleId;
        return m;
    }
}
