/*
 * Serializable result base holding a numeric data type and its name.
 */
package com.garlevel.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BaseResultEntity implements Serializable {
    /**
     * fastjson maps this field to the JSON key "type".
     */
    @JSONField(name = "type")
    public int dataType;
    public String typeName;
}
