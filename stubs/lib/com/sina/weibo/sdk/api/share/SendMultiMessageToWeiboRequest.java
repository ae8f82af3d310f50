// Stand-in for the old Weibo share SDK's SendMultiMessageToWeiboRequest (Weibo sharing not served).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
