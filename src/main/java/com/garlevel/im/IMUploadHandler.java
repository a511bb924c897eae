/*
 * Uploads the local file of a message before sending: reads the whole file, Base64-encodes it
 * without line breaks, posts it with ApiClient.uploadFile and, on success, writes the returned
 * address into the message content before passing the message on. IMContextManager.sendMessage
 * sends only after this callback succeeds.
 */
package com.garlevel.im;

import android.util.Base64;

import com.garlevel.im.entity.IMMessageEntity;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;

import java.io.File;
import java.nio.file.Files;

/**
 * 发送图片消息前上传图片, 并把服务器地址放入消息
 */
public class IMUploadHandler {
    private static final IMUploadHandler instance = new IMUploadHandler();

    public static IMUploadHandler getInstance() {
        return instance;
    }

    public void upload(final IMMessageEntity msg, final RequestCallback cb) {
        byte[] data;
        try {
            // A missing or unreadable file fails at once with status -1, without any request.
            data = Files.readAllBytes(new File(msg.localPath).toPath());
        } catch (Exception e) {
            cb.onFailed(e.toString(), -1);
            return;
        }
        ApiClient.uploadFile(Base64.encodeToString(data, Base64.NO_WRAP), new RequestCallback() {
            @Override
            public void onSuccess(Object address, int status) {
                // The server result is taken as the address string and replaces the content that
                // the send will carry.
                msg.content = (String) address;
                cb.onSuccess(msg, status);
            }

            @Override
            public void onFailed(String reason, int status) {
                cb.onFailed(reason, status);
            }
        });
    }
}
