/*
 * Routes chat send, pull and history calls to ApiClient through a shared instance. It remembers
 * the highest message sequence number seen in pulls so each pull asks only for messages after it;
 * create replaces the shared instance and with it restarts from sequence zero.
 */
package com.garlevel.im;

import android.content.Context;

import com.garlevel.im.entity.IMMessageEntity;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;

import java.util.List;

/**
 * IM协议客户端: 经 ApiClient 收发消息
 */
public class UMProtocol {
    private static UMProtocol instance;
    /** 已收到的最大消息序号 */
    private long lastSeq;

    public static UMProtocol getInstance(Context context) {
        if (instance == null) {
            instance = new UMProtocol();
        }
        return instance;
    }

    public static UMProtocol create(Context context) {
        instance = new UMProtocol();
        return instance;
    }

    public void send(IMMessageEntity msg, RequestCallback cb) {
        ApiClient.imSend(msg, cb);
    }

    /** 向服务器取此用户的新消息 */
    public void pull(final RequestCallback cb) {
        ApiClient.imPull(lastSeq, new RequestCallback() {
            @Override
            public void onSuccess(List<Object> list, int total, int status) {
                for (Object o : list) {
                    // Advances the position from every message in the reply before the caller sees
                    // it; for example seqs 7, 9, 8 after 5 leave lastSeq at 9. History replies
                    // never move it.
                    lastSeq = Math.max(lastSeq, ((IMMessageEntity) o).seq);
                }
                cb.onSuccess(list, total, status);
            }

            @Override
            public void onFailed(String reason, int status) {
                cb.onFailed(reason, status);
            }
        });
    }

    /**
     * Passes straight through; paging by offset and count is done by the server.
     */
    public void history(String toProtocolUserId, int roleId, int toRoleId, int offset, int count, RequestCallback cb) {
        ApiClient.imHistory(toProtocolUserId, roleId, toRoleId, offset, count, cb);
    }
}
