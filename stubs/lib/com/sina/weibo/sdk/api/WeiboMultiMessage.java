// Stand-in for the old Weibo share SDK's WeiboMultiMessage (Weibo sharing not served): what one share
// carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
