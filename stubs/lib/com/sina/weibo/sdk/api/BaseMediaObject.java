// Stand-in for the old Weibo share SDK's BaseMediaObject (Weibo sharing not served): the common fields
// of a shared object.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
}
