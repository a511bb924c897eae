/*
 * Serializable recent-contact record; IMContextManager stores it as JSON keyed by its
 * conversationId.
 */
package com.garlevel.im.entity;

import java.io.Serializable;

/**
 * 最近联系人
 */
public class IMContactRecentEntity implements Serializable {
    public long time;
    public String userId;
    public String roleId;
    public String toUserId;
    public String toRoleId;
    public String conversationId;
}
