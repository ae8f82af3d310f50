// Stand-in for the customer-service chat SDK's VisitorInfo (chat service not served): who is asking; with no chat
// screen nothing reads it.
package com.hyphenate.helpdesk.model;

public class VisitorInfo {
    public VisitorInfo phone(String phone) {
        return this;
    }

    public VisitorInfo nickName(String nickName) {
        return this;
    }
}
