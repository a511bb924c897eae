/*
 * Serializable chat message used by the builder, local storage, adapter and server calls; type and
 * state take the constants below.
 */
package com.garlevel.im.entity;

import java.io.Serializable;

/**
 * 一条聊天消息; 收发双方以协议id (umId) 区分
 */
public class IMMessageEntity implements Serializable {
    public static final int TYPE_TEXT = 0, TYPE_IMAGE = 1, TYPE_LOCATION = 2;
    public static final int STATE_SENDING = 0, STATE_SENT = 1, STATE_FAILED = 2;

    public String msgId;
    public String conversationId;
    /**
     * Recomputed from fromId for every message received from the server.
     */
    public boolean isSelf;
    public String avatar;
    public int type;
    /** 文字, 图片的服务器地址, 或位置参数 (JSON) */
    public String content;
    /** 自己发的图片的本地文件 */
    public String localPath;
    /**
     * Image size supplied by the caller when an image message is built.
     */
    public int width, height;
    public long time;
    /**
     * Server sequence number; UMProtocol keeps the highest seen to decide where the next pull
     * starts.
     */
    public long seq;
    public int state;
    public String fromId, toId;
    public String fromUserId, toUserId;
    public String fromRoleId, toRoleId;
}
