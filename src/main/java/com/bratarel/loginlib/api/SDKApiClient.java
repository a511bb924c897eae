/*
 * Sends JSON POST requests to the login server, on a new thread for each call, and delivers the
 * parsed result to an ApiCallback on the main thread. The base URL comes from a string resource
 * with the API path appended, so LoginLibrary.init must have run first. A reply is a success only
 * when its JSON "status" is 0; then "data" is bound to SignInResponse. Any other status goes to
 * onApiStatusCode, and a missing response body goes to onFailure.
 */
package com.bratarel.loginlib.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.R;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录服务器接口, 结果在主线程回调
 */
public class SDKApiClient {
    private static final SDKApiClient instance = new SDKApiClient();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread did the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SDKApiClient getInstance() {
        return instance;
    }

    public void requestSignIn(final String mobile, String password, final ApiCallback<SignInResponse> cb) {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("password", password);
        post("sdk/signin", body, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
                // The account is stored before the caller sees success, so a screen that reads
                // getLastestAccount afterwards finds this number.
                SharedPreferencesUtil.saveLastestAccount(LoginLibrary.getInstance().getApplicationContext(), mobile);
                cb.onSuccess(headers, response);
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String apiStatusMsg) {
                cb.onApiStatusCode(apiStatusCode, headers, apiStatusMsg);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable rawData, String errorMessage) {
                cb.onFailure(statusCode, headers, rawData, errorMessage);
            }
        });
    }

    public void requestAnonymousSignIn(String deviceId, ApiCallback<SignInResponse> cb) {
        JSONObject body = new JSONObject();
        body.put("deviceId", deviceId);
        post("sdk/anonymous", body, cb);
    }

    private void post(String api, final JSONObject body, final ApiCallback<SignInResponse> cb) {
        Context context = LoginLibrary.getInstance().getApplicationContext();
        // The path is appended directly with no separator, so the base URL string must end where
        // the path begins.
        final String url = context.getString(R.string.llloginsdk_api_base_url) + api;
        // Network I/O cannot run on the main thread, so each request gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults reach onFailure when the connection fails before a status is
                // read: code 0 and no text.
                int code = 0;
                String text = null;
                Throwable error = null;
                final Map<String, String> headers = new HashMap<String, String>();
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // The connect wait is up to 5 seconds and the read wait up to 10; a timeout
                    // lands in the catch below.
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                    code = c.getResponseCode();
                    // Only the first value of each header is kept. HttpURLConnection also lists
                    // the status line under a null key, which HashMap accepts.
                    for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                        headers.put(h.getKey(), h.getValue().get(0));
                    }
                    // For an HTTP error status getInputStream throws, so text stays null and the
                    // result goes to onFailure with the real status code, for example 500.
                    try (InputStream in = c.getInputStream()) {
                        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals because the anonymous Runnable can only capture effectively
                // final locals.
                final int httpStatus = code;
                final String answer = text;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null text means no body was read, either from a thrown exception or an
                        // error status; errorMessage is the exception message, or null when there
                        // was none.
                        if (answer == null) {
                            cb.onFailure(httpStatus, headers, failure, failure == null ? null : failure.getMessage());
                            return;
                        }
                        JSONObject res = JSON.parseObject(answer);
                        int status = res.getIntValue("status");
                        // Example: {"status":0,"data":{...}} goes to onSuccess, and
                        // {"status":3,"msg":"..."} goes to onApiStatusCode with 3. A missing
                        // status reads as 0 through getIntValue.
                        if (status == 0) {
                            cb.onSuccess(headers, res.getObject("data", SignInResponse.class));
                        } else {
                            cb.onApiStatusCode(status, headers, res.getString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
