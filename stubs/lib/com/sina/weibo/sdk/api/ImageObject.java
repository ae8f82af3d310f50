// Stand-in for the old Weibo share SDK's ImageObject (Weibo sharing not served): a shared image file.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String identify;
    public String imagePath;
}
