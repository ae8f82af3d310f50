// Stand-in for the old Weibo share SDK's IWeiboHandler (Weibo sharing not served).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
