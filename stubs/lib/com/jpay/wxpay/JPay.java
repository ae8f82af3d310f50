// Stand-in for JPay's WeChat payment (payment not served): answers unpaid, never success: every
// payment ends in onPayError.
package com.jpay.wxpay;

import android.app.Activity;

public class JPay {
    /** Error code passed to onPayError: payment is not available here. */
    private static final int PAY_NOT_AVAILABLE = -1;

    private JPay() {
    }

    public static JPay getIntance(Activity activity) {
        return new JPay();
    }

    public void toWxPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, WxPayListener listener) {
        if (listener != null) {
            listener.onPayError(PAY_NOT_AVAILABLE, "此处无法使用微信支付");
        }
    }

    public interface WxPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String message);

        void onPayCancel();
    }
}
