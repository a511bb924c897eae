/*
 * Holds the application Context for the login library and runs anonymous sign-in. It reports each
 * of the three API callback outcomes as an event on SDKEventBus instead of returning a value. init
 * must run before anything that reads the context, because SDKApiClient and the toast helpers
 * reach it through getInstance().
 */
package com.bratarel.loginlib;

import android.content.Context;
import android.provider.Settings;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedInFailedEvent;
import com.bratarel.loginlib.model.response.SignInResponse;

import java.util.Map;

/**
 * 登录库入口, 结果以事件发到 SDKEventBus
 */
public class LoginLibrary {
    /**
     * Created eagerly; this one instance is shared by the whole process.
     */
    private static final LoginLibrary instance = new LoginLibrary();
    private Context context;

    public static LoginLibrary getInstance() {
        return instance;
    }

    public void init(Context c) {
        // Keeping the application context instead of the one passed in means an Activity given
        // here is not held by this singleton.
        context = c.getApplicationContext();
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * 以本机标识匿名登录
     */
    public void requestAnonymousSignIn() {
        // ANDROID_ID is the device identifier sent to the server.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SDKApiClient.getInstance().requestAnonymousSignIn(deviceId, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
                SDKEventBus.getDefault().post(new SignedInEvent(response));
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String apiStatusMsg) {
                // Server errors and transport failures both become SignedInFailedEvent. Here the
                // status is the API status code; in onFailure it is the HTTP status, or 0 when no
                // response arrived.
                SDKEventBus.getDefault().post(new SignedInFailedEvent(apiStatusMsg, apiStatusCode));
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable rawData, String errorMessage) {
                SDKEventBus.getDefault().post(new SignedInFailedEvent(errorMessage, statusCode));
            }
        });
    }
}
