/*
 * Base callback for network requests whose methods all do nothing or return defaults, so a
 * subclass overrides only the answers it needs: one result object, a list with its total, or a
 * failure reason with its status.
 */
package com.garlevel.network.callback;

import java.util.List;
import java.util.Map;

/**
 * 网络请求回调, 子类按需覆盖
 */
public class RequestCallback {
    public void onSuccess(Object result, int status) {
    }

    public void onSuccess(List<Object> rList, int total, int status) {
    }

    public void onFailed(String reason, int status) {
    }

    public boolean isHandleAward() {
        return false;
    }

    /**
     * 附加到请求里的参数
     */
    public Map<String, Object> getRequestParams() {
        return null;
    }
}
