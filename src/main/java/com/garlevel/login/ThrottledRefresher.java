/*
 * Singleton that fetches user status through ApiClient.requestUserStatus, allowing at most one
 * unforced request per 60 seconds, timed from the static lastRequestTime. The caller's callback is
 * parked in pendingCallback and handed the next response once. An object response also sets
 * AppState.visible from IsHidden. List responses and failures reset the timestamp, so the next
 * call is not throttled.
 */
package com.garlevel.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.garlevel.common.AppState;
import com.garlevel.logic.ApiClient;
import com.garlevel.network.callback.RequestCallback;

import java.util.List;

/**
 * 请求有频率限制,在1分钟内只能请求一次(强制请求除外).
 * 单例
 *
 */
public class ThrottledRefresher extends RequestCallback {
    private RequestCallback pendingCallback;
    private static long lastRequestTime = 0;
    private static ThrottledRefresher instance;
    private ThrottledRefresher() {
        //empty
    }
    public static ThrottledRefresher getInstance() {
        if (instance == null) {
            instance = new ThrottledRefresher();
        }
        return instance;
    }

    public boolean refresh(RequestCallback c) {
        return refreshOrThrottle(c, false);
    }

    public boolean refreshOrThrottle(RequestCallback c, boolean force) {
        boolean r = true;
        long t = System.currentTimeMillis() - lastRequestTime;
        // 2000 * 30 = 60000 ms. For example, a call 30000 ms after the last request is throttled
        // and returns false. A negative gap, as when the clock moved backwards, is not throttled.
        if (!force && (t < (2000 * 30) && t >= 0)) {
            // throttled
            r = false;
        } else {
            // The timestamp is set before the request leaves, so callers within the window are
            // throttled even while the response is still outstanding.
            lastRequestTime = System.currentTimeMillis();

            // Passing this, as refreshSelf does, leaves any earlier parked callback in place.
            if (c != this) {
                pendingCallback = c;
            }
            ApiClient.requestUserStatus(this);
        }
        return r;
    }

    public boolean refreshSelf() {
        return refresh(this);
    }

    public static class StatusResponse {
        @JSONField(name = "IsHidden")
        public int isHidden;
    }

    /**
     * IsHidden为0时记为可见
     * @param result
     * @param status
     */
    @Override
    public void onSuccess(Object result, int status) {
        if (result instanceof StatusResponse) {
            // IsHidden 0 makes the app visible, and any other value hides it; results of other
            // types leave AppState.visible unchanged.
            AppState.visible = (((StatusResponse)result).isHidden == 0);
        }

        // This path does not reset lastRequestTime, so the 60-second window still applies after a
        // successful object response.
        if (pendingCallback != null) {
            if (pendingCallback != this)
                pendingCallback.onSuccess(result, status);
            pendingCallback = null;
        }
    }

    @Override
    public void onSuccess(List<Object> rList, int total, int status) {
        lastRequestTime = 0;
        if (pendingCallback != null) {
            if (pendingCallback != this)
                pendingCallback.onSuccess(rList, total, status);
            pendingCallback = null;
        }
    }

    @Override
    public void onFailed(String reason, int status) {
        lastRequestTime = 0;
        if (pendingCallback != null) {
            pendingCallback.onFailed(reason, status);
            pendingCallback = null;
        }
    }
}
