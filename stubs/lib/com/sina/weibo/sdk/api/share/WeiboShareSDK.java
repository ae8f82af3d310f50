// Stand-in for the old Weibo share SDK's WeiboShareSDK factory (Weibo sharing not served): the API it
// creates answers as the SDK does without the Weibo app: a share fails, reported to the activity when
// it is an IWeiboHandler.Response, and no Weibo reply ever arrives.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    BaseResponse response = new BaseResponse();
                    response.errCode = WBConstants.ErrorCode.ERR_FAIL;
                    response.errMsg = "未安装微博客户端";
                    ((IWeiboHandler.Response) activity).onResponse(response);
                }
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }
        };
    }
}
