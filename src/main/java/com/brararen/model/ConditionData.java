/*
 * Serializable record of one condition made of an id, mac and addrs strings plus the element,
 * calculation, comparison, set value and logic ids described beside each field; every value is a
 * String reached through plain getters and setters.
 */
package com.brararen.model;

import java.io.Serializable;

public class ConditionData implements Serializable {
    /**
     * Fixed version 1L, so Java serialization checks this number instead of a computed class hash.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String mac;
    private String addrs;
    // 测量元素 Id
    private String elecType;
    // 运算 Id
    private String calcType;
    // 比较运算 Id
    private String compType;
    // 设定值
    private String compValue;
    // 逻辑运算 Id
    private String logicType;

    /**
     * No field has an initializer, so every getter returns null until its setter runs.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAddrs() {
        return addrs;
    }

    public void setAddrs(String addrs) {
        this.addrs = addrs;
    }

    public String getElecType() {
        return elecType;
    }

    public void setElecType(String elecType) {
        this.elecType = elecType;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }

    public String getCompValue() {
        return compValue;
    }

    public void setCompValue(String compValue) {
        this.compValue = compValue;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }
}
