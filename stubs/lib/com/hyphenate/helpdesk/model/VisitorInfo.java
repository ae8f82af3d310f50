// Stand-in for the customer-service chat SDK's VisitorInfo (chat service not served): who is asking.
package com.hyphenate.helpdesk.model;

public class VisitorInfo {
    private String phone;
    private String nickName;

    public VisitorInfo phone(String phone) {
        this.phone = phone;
        return this;
    }

    public VisitorInfo nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }
}
