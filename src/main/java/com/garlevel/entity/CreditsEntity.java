/*
 * Serializable name and credit count, the class ApiClient.reportAward parses the server's result
 * into.
 */
package com.garlevel.entity;

import java.io.Serializable;

/**
 * 服务器给出的积分奖励
 */
public class CreditsEntity implements Serializable {
    public String name;
    public int credits;
}
