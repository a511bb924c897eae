package com.garlevel.network.callback;

/**
 * ApiClient 持有的监听, 登录时清空
 */
public interface ResponseListener {
}
