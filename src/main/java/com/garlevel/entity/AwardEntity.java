/*
 * Serializable award name and credit count; getAwardEntity copies both fields from a CreditsEntity
 * into a new instance.
 */
package com.garlevel.entity;

import java.io.Serializable;

public class AwardEntity implements Serializable {
    public String name;
    public int credits;

    public static AwardEntity getAwardEntity(CreditsEntity c) {
        AwardEntity a = new AwardEntity();
        a.name = c.name;
        a.credits = c.credits;
        return a;
    }
}
