/*
 * Keeps the signed-in user in the "user" preferences file, and also holds the user info in memory
 * after the first read. saveUserInfo updates both the memory copy and the stored JSON. It also
 * copies a non-null session id to its own key, which getSessionId reads.
 */
package com.garlevel.common;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bratarel.loginlib.model.Profile;
import com.garlevel.base.GarlevelApplication;
import com.garlevel.entity.UserInfoEntity;
import com.garlevel.login.ThrottledRefresher;
import com.garlevel.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录用户, 保存在 SharedPreferences
 */
public class UserCache {
    /**
     * Memory copy, filled by saveUserInfo or loaded lazily from preferences by getUserInfo.
     */
    private static UserInfoEntity userInfo;
    /**
     * Memory only and never persisted, so it is empty at every process start.
     */
    private static final Map<String, Object> cachedData = new HashMap<String, Object>();

    private static SharedPreferences prefs() {
        return GarlevelApplication.getInstance().getSharedPreferences("user", 0);
    }

    public static void setSessionId(String sessionId) {
        prefs().edit().putString("sessionId", sessionId).apply();
    }

    public static String getSessionId() {
        return prefs().getString("sessionId", null);
    }

    public static void saveProfile(Profile profile) {
        prefs().edit().putString("profile", JSON.toJSONString(profile)).apply();
    }

    public static void setUserLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public static void saveUserInfo(UserInfoEntity info) {
        userInfo = info;
        // A null session id leaves the stored one in place.
        if (info.sessionId != null) setSessionId(info.sessionId);
        prefs().edit().putString("userInfo", JSON.toJSONString(info)).apply();
    }

    public static UserInfoEntity getUserInfo() {
        if (userInfo == null) {
            // When nothing is stored there is no user, so callers get null and the next call
            // checks preferences again.
            userInfo = JSON.parseObject(prefs().getString("userInfo", null), UserInfoEntity.class);
        }
        return userInfo;
    }

    public static String getUserId() {
        UserInfoEntity info = getUserInfo();
        return info == null ? null : info.userID;
    }

    public static String getDeviceToken() {
        return DeviceUtils.getDeviceId(GarlevelApplication.getInstance());
    }

    public static Map<String, Object> getCachedData() {
        return cachedData;
    }

    public static void syncData() {
        ThrottledRefresher.getInstance().refreshSelf();
    }

    /**
     * 此用户是否在本机登录过; 第一次询问时为 false
     */
    public static boolean hasLoggedInBefore() {
        // The key includes the user id, so each account has its own flag.
        String key = "seen_" + getUserId();
        boolean seen = prefs().getBoolean(key, false);
        // The flag is set on every call, so this returns false the first time for a user and true
        // on every call after.
        prefs().edit().putBoolean(key, true).apply();
        return seen;
    }
}
