/*
 * Sends every server call as a JSON POST on a new thread and delivers the outcome on the main
 * thread through a RequestCallback. The body holds the session id, the call's parameters and any
 * extra parameters the callback supplies. A reply succeeds only with status 0; array data is
 * converted item by item to the requested class and goes to the list form of onSuccess with its
 * size as total, other data to the single-object form. Transport errors, non-zero status and
 * org.json conversion errors go to onFailed.
 */
package com.garlevel.logic;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlevel.R;
import com.garlevel.base.GarlevelApplication;
import com.garlevel.common.UserCache;
import com.garlevel.entity.AppEntity;
import com.garlevel.entity.CreditsEntity;
import com.garlevel.entity.MessageEntity;
import com.garlevel.entity.UserInfoEntity;
import com.garlevel.im.entity.IMMessageEntity;
import com.garlevel.login.ThrottledRefresher;
import com.garlevel.network.callback.RequestCallback;
import com.garlevel.network.callback.ResponseListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用服务器接口: 参数以JSON POST到 api_base_url + api, 结果在主线程回调
 */
public class ApiClient {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ResponseListener listener;

    public static void setListener(ResponseListener l) {
        listener = l;
    }

    public static void login(String user, String pwd, String deviceId, RequestCallback cb) {
        post("user/login", params("LoginId", user, "Password", pwd, "DeviceId", deviceId), UserInfoEntity.class, cb);
    }

    public static void requestMerchantStatus(String merchantId, RequestCallback cb) {
        post("merchant/status", params("MerchantId", merchantId), org.json.JSONObject.class, cb);
    }

    public static void requestUserStatus(RequestCallback cb) {
        post("user/status", params(), ThrottledRefresher.StatusResponse.class, cb);
    }

    public static void reportAward(String event, RequestCallback cb) {
        post("award/report", params("Event", event), CreditsEntity.class, cb);
    }

    public static void requestAppTask(long taskId, int type, int firstValue, int secondValue, RequestCallback cb) {
        post("app/task", params("TaskId", taskId, "Type", type, "FirstValue", firstValue, "SecondValue", secondValue), null, cb);
    }

    public static void bindApps(List<AppEntity> apps, int refreshInterval, int maxInterval, RequestCallback cb) {
        post("app/bind", params("Apps", apps, "RefreshInterval", refreshInterval, "MaxInterval", maxInterval), null, cb);
    }

    /** 用户的消息页; 服务器把 id 的消息记为已读 */
    public static void queryMessages(int id, long since, int page, int size, RequestCallback cb) {
        post("message/query", params("Id", id, "Since", since, "Page", page, "Size", size), MessageEntity.class, cb);
    }

    public static void reportUser(String userId, int type, String reason, RequestCallback cb) {
        post("user/report", params("UserId", userId, "Type", type, "Reason", reason), cb);
    }

    public static void imSend(IMMessageEntity msg, RequestCallback cb) {
        post("im/send", params("Message", msg), IMMessageEntity.class, cb);
    }

    public static void imPull(long since, RequestCallback cb) {
        post("im/pull", params("Since", since), IMMessageEntity.class, cb);
    }

    public static void imHistory(String toId, int roleId, int toRoleId, int offset, int count, RequestCallback cb) {
        post("im/history", params("ToId", toId, "RoleId", roleId, "ToRoleId", toRoleId, "Offset", offset, "Count", count), IMMessageEntity.class, cb);
    }

    /** 上传文件 (Base64), 结果为文件的地址 */
    public static void uploadFile(String base64, RequestCallback cb) {
        post("file/upload", params("Data", base64), cb);
    }

    public static void post(String api, Map<String, Object> params, RequestCallback cb) {
        post(api, params, null, cb);
    }

    /**
     * Builds a map from alternating keys and values, e.g. params("Id", 3, "Page", 1) gives {Id=3,
     * Page=1}; keys must be Strings and the argument count must be even.
     */
    static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * 发送请求; type 为结果对象的类, null 时保留JSON
     */
    static void post(String api, Map<String, Object> params, final Class<?> type, final RequestCallback cb) {
        final JSONObject body = new JSONObject();
        // SessionId is put first, so a parameter or extra with the same key would overwrite it.
        body.put("SessionId", UserCache.getSessionId());
        // Callback-supplied parameters are merged after the call's own, so they win on a key
        // clash.
        Map<String, Object> extra = cb == null ? null : cb.getRequestParams();
        for (Map<String, Object> m : new Map[]{params, extra}) {
            if (m == null) continue;
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Object v = e.getValue();
                // org.json 的对象按其JSON文本放入
                body.put(e.getKey(), v instanceof org.json.JSONObject || v instanceof org.json.JSONArray ? JSON.parse(v.toString()) : v);
            }
        }
        // The api path is appended directly to the base URL resource, e.g. base plus "im/pull".
        final String url = GarlevelApplication.getInstance().getString(R.string.api_base_url) + api;
        // Each request runs on its own thread, so replies to separate calls can arrive in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject res = null;
                String error = null;
                try {
                    // Any failure, from connecting to parsing the reply, ends here as a reason
                    // string with a null result.
                    res = JSON.parseObject(postJson(url, body.toJSONString()));
                } catch (Exception e) {
                    error = e.toString();
                }
                final JSONObject result = res;
                final String reason = error;
                // Posting back to the main looper lets callbacks update views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, reason, type, cb);
                    }
                });
            }
        }).start();
    }

    private static void deliver(JSONObject res, String error, Class<?> type, RequestCallback cb) {
        // Calls made without a callback get nothing back.
        if (cb == null) return;
        if (res == null) {
            // Status -1 marks a local failure, as opposed to a status sent by the server.
            cb.onFailed(error, -1);
            return;
        }
        // A missing status reads as 0 and counts as success.
        int status = res.getIntValue("status");
        if (status != 0) {
            // Server errors carry the reply's msg text and its own status code.
            cb.onFailed(res.getString("msg"), status);
            return;
        }
        Object data = res.get("data");
        try {
            // Example: data [a, b] with type IMMessageEntity gives a two-item list and total 2
            // through the list overload.
            if (data instanceof JSONArray) {
                List<Object> list = new ArrayList<Object>();
                for (Object o : (JSONArray) data) {
                    list.add(convert(o, type));
                }
                cb.onSuccess(list, list.size(), status);
            } else {
                cb.onSuccess(convert(data, type), status);
            }
        } catch (org.json.JSONException e) {
            // Building an org.json.JSONObject can throw JSONException; it is reported as a local
            // failure with status -1.
            cb.onFailed(e.toString(), -1);
        }
    }

    /**
     * Re-serialises the parsed value and reads it back as the target class, or builds an
     * org.json.JSONObject from the text when that class is asked for; a null type or null data
     * passes through unchanged.
     */
    private static Object convert(Object o, Class<?> type) throws org.json.JSONException {
        if (type == null || o == null) return o;
        if (type == org.json.JSONObject.class) return new org.json.JSONObject(JSON.toJSONString(o));
        return JSON.parseObject(JSON.toJSONString(o), type);
    }

    /**
     * Blocking; post calls it from its request thread. It allows 5 s to connect and 10 s to read,
     * writes the body as UTF-8 and reads the whole reply as UTF-8. An HTTP status of 400 or above
     * makes getInputStream throw, which post reports as a failure.
     */
    static String postJson(String url, String body) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
