/*
 * Holds the logged-in user's ids, session, login data and merchant list, filled either by
 * ApiClient.login parsing the login reply or from a login Profile plus a session id. The merchant
 * helpers treat a null list the same as an empty one and take the first merchant as the main one.
 */
package com.garlevel.entity;

import com.bratarel.loginlib.model.Profile;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户的信息
 */
public class UserInfoEntity implements Serializable {
    public String userID;
    public String umId;
    public String userNickname;
    public String sessionId;
    public int loginState;
    public int inttype;
    public String userLoginId;
    public String userLoginPassword;
    public String refuseMsg;
    public List<MerchantInfoEntity> mechant;
    /** 被禁止的操作, 见 BlackActionItem */
    public List<String> blackActions;

    public UserInfoEntity() {
    }

    /**
     * Copies only the ids and nickname from the profile; login state, credentials, merchants and
     * blacklisted actions stay at their defaults.
     */
    public UserInfoEntity(Profile profile, String sessionId) {
        userID = profile.userId;
        umId = profile.umId;
        userNickname = profile.nickname;
        this.sessionId = sessionId;
    }

    public List<MerchantInfoEntity> getMechant() {
        return mechant;
    }

    public boolean hasMerchant() {
        return mechant != null && !mechant.isEmpty();
    }

    /**
     * Returns null when there is no merchant list or it is empty, so callers need no separate
     * hasMerchant check.
     */
    public String getMainMerchantName() {
        return hasMerchant() ? mechant.get(0).name : null;
    }

    public static class MerchantInfoEntity implements Serializable {
        public String id;
        public String name;
        public int status;
    }
}
