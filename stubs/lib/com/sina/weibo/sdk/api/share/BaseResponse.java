// Stand-in for the old Weibo share SDK's BaseResponse (Weibo sharing not served): a share's outcome.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
