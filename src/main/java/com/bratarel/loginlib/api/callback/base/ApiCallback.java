/*
 * Three-way result contract: onSuccess for status 0 with parsed data, onApiStatusCode for a
 * nonzero server status, and onFailure when no response body was obtained.
 */
package com.bratarel.loginlib.api.callback.base;

import java.util.Map;

public interface ApiCallback<T> {
    void onSuccess(Map<String, String> headers, T response);

    void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String apiStatusMsg);

    void onFailure(int statusCode, Map<String, String> headers, Throwable rawData, String errorMessage);
}
