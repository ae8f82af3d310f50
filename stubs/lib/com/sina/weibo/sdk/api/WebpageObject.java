// Stand-in for the old Weibo share SDK's WebpageObject (Weibo sharing not served): a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
