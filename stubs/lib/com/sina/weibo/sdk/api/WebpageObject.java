// Stand-in for the old Weibo share SDK's WebpageObject (Weibo sharing not served): a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
