/*
 * Serializable system message with id, title, content and scheduled time, the class
 * ApiClient.queryMessages parses results into.
 */
package com.garlevel.entity;

import java.io.Serializable;

/**
 * 系统消息
 */
public class MessageEntity implements Serializable {
    public int id;
    public String Title;
    public String Content;
    public long scheduledAt;
}
