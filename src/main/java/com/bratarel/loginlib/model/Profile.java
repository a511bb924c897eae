/*
 * Serializable account profile fields, filled by JSON binding and stored as JSON by
 * UserCache.saveProfile.
 */
package com.bratarel.loginlib.model;

import java.io.Serializable;

/**
 * 登录账号的资料
 */
public class Profile implements Serializable {
    public String userId;
    public String umId;
    public String nickname;
    public String mobile;
}
