/*
 * Contact holding a name and a mobile number; the constructor takes the mobile first, then the
 * name.
 */
package com.misalin.teabuddy.object;

public class MobileContact {

    public String name;
    public String mobile;

    public MobileContact(String mobile, String name) {
        this.mobile = mobile;
        this.name = name;
    }
}
