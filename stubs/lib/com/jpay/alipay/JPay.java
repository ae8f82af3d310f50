// Stand-in for JPay's Alipay payment (payment not served): answers unpaid, never success: every
// payment ends in onPayError.
package com.jpay.alipay;

import android.app.Activity;

public class JPay {
    /** Error code passed to onPayError: payment is not available here. */
    private static final int PAY_NOT_AVAILABLE = -1;

    private JPay() {
    }

    public static JPay getIntance(Activity activity) {
        return new JPay();
    }

    public void toAliPay(String payParameters, AliPayListener listener) {
        if (listener != null) {
            listener.onPayError(PAY_NOT_AVAILABLE, "此处无法使用支付宝支付");
        }
    }

    public interface AliPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String message);

        void onPayCancel();
    }
}
