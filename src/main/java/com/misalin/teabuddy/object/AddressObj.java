/*
 * Holds one shipping address: consignee, phone number, address text, an optional tag and a default
 * flag, each behind a plain getter and setter. It is Serializable so one instance can travel as an
 * Intent extra between the address list and the edit screen.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * 功能：地址
 */
public class AddressObj implements Serializable {

    private String consignee;
    private String phoneNum;
    private String address;
    private String tag;
    private boolean isDefault;

    public String getAddress() {
        return address;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getTag() {
        return tag;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
