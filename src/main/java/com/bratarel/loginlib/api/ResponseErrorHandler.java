/*
 * Shows short toasts for API status and network failures using the library's application context;
 * the network toast ignores its arguments and always shows the same fixed text.
 */
package com.bratarel.loginlib.api;

import android.widget.Toast;

import com.bratarel.loginlib.LoginLibrary;

public class ResponseErrorHandler {
    public static void showApiStatusToast(int apiStatusCode, String apiStatusMsg) {
        Toast.makeText(LoginLibrary.getInstance().getApplicationContext(), apiStatusMsg, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkFailureToast(int statusCode, Throwable rawData) {
        Toast.makeText(LoginLibrary.getInstance().getApplicationContext(), "网络连接失败, 请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
