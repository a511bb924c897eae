/*
 * Serializable chat partner with ids, nickname and protocol user id; getMerchantIdNumber converts
 * the role id to an int through DeviceUtils.toInt.
 */
package com.garlevel.im.entity;

import com.garlevel.util.DeviceUtils;

import java.io.Serializable;

/**
 * 聊天对象
 */
public class IMContactEntity implements Serializable {
    public String userId;
    public String roleId;
    public String nickName;
    public String protocolUserId;

    public int getMerchantIdNumber() {
        return DeviceUtils.toInt(roleId);
    }
}
