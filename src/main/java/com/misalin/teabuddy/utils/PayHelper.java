/*
 * Pays for an order in two steps: it asks the backend's shop.php for that order's payment
 * parameters, then hands them to the JPay library to open WeChat Pay or Alipay. Both start methods
 * share readInfo, which accepts only a JSON reply with rcode 1 and an info object, and
 * callbackError, which posts error text through the activity's UI thread. The pay call itself is
 * also started on the UI thread. Its success, error and cancel results go to the one PayListener,
 * which is read at the moment each result arrives.
 */
package com.misalin.teabuddy.utils;

import android.app.Activity;

import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付：先从服务器（shop.php）取订单的支付参数，再交给 JPay 发起微信或支付宝支付。
 * 结果都在主线程回调 PayListener。
 */
public class PayHelper {
    private Activity activity;
    private PayListener payListener;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    public PayHelper setPayListener(PayListener payListener) {
        this.payListener = payListener;
        return this;
    }

    /**
     * The URL is derived on every call, so a server address changed at run time is followed. For
     * example, .../appadmin/server2.php becomes .../appadmin/shop.php. The first replace leaves
     * server2.php alone, since that text does not contain server.php.
     */
    private String shopUrl() {
        return MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
    }

    /**
     * type=get_wechat_info (GET, orderno); the reply's "info" holds the WeChat pay parameters.
     */
    public void startWXPay(String orderno) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_wechat_info");
        params.put("orderno", orderno);
        // Here the order number goes as a GET query parameter together with type. startAliPay
        // instead posts it and puts type in the URL.
        MyHttpUtil.doGet(shopUrl(), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                JSONObject info = readInfo(result);
                // A null from readInfo covers a missing body, bad JSON, an rcode other than 1 and
                // a missing info object. All of these show the same message.
                if (info == null) {
                    callbackError("获取支付信息失败");
                    return;
                }
                ViseLog.e("wechat param:" + info);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each of the six fields is read with optString, so a missing one is
                        // passed as an empty string instead of throwing.
                        com.jpay.wxpay.JPay.getIntance(activity).toWxPay(info.optString("appid"), info.optString("partnerid"),
                                info.optString("prepayid"), info.optString("noncestr"), info.optString("timestamp"),
                                info.optString("sign"), new com.jpay.wxpay.JPay.WxPayListener() {
                                    @Override
                                    public void onPaySuccess() {
                                        if (payListener != null) {
                                            payListener.onPaySuccess();
                                        }
                                    }

                                    @Override
                                    public void onPayError(int error_code, String message) {
                                        // Only the message reaches PayListener; the numeric code
                                        // is logged here and dropped.
                                        ViseLog.e("微信支付错误：" + error_code + " " + message);
                                        if (payListener != null) {
                                            payListener.onPayError(message);
                                        }
                                    }

                                    @Override
                                    public void onPayCancel() {
                                        if (payListener != null) {
                                            payListener.onPayCancel();
                                        }
                                    }
                                });
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure and having no network both report the same network error text.
                callbackError("网络错误");
            }

            @Override
            public void noNetwork() {
                callbackError("网络错误");
            }
        });
    }

    /**
     * type=get_alipay_info (POST, orderno); the reply's info.text is the signed Alipay order string.
     */
    public void startAliPay(String orderno) {
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderno);
        MyHttpUtil.doPost(shopUrl() + "?type=get_alipay_info", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                JSONObject info = readInfo(result);
                // A null info gives a null param. A null, empty or blank text all fail the check
                // below with one message.
                String aliParam = info != null ? info.optString("text") : null;
                if (!MyUtils.isValidString(aliParam)) {
                    callbackError("获取支付信息失败");
                    return;
                }
                ViseLog.e("ali param:" + aliParam);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.jpay.alipay.JPay.getIntance(activity).toAliPay(aliParam, new com.jpay.alipay.JPay.AliPayListener() {
                            @Override
                            public void onPaySuccess() {
                                if (payListener != null) {
                                    payListener.onPaySuccess();
                                }
                            }

                            @Override
                            public void onPayError(int error_code, String message) {
                                ViseLog.e("支付宝支付错误：" + error_code + " " + message);
                                if (payListener != null) {
                                    payListener.onPayError(message);
                                }
                            }

                            @Override
                            public void onPayCancel() {
                                if (payListener != null) {
                                    payListener.onPayCancel();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                callbackError("网络错误");
            }

            @Override
            public void noNetwork() {
                callbackError("网络错误");
            }
        });
    }

    /** The "info" object of an rcode 1 reply, or null. */
    private static JSONObject readInfo(String result) {
        if (result == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(result);
            // optInt gives 0 when rcode is missing or not a number, so such replies are treated as
            // failures too.
            if (root.optInt("rcode") != 1) {
                return null;
            }
            return root.optJSONObject("info");
        } catch (JSONException e) {
            return null;
        }
    }

    private void callbackError(String msg) {
        // The error is always posted through the activity's UI thread, whatever thread the HTTP
        // callback ran on. The listener is checked inside the posted task, so a listener set
        // before the task runs still gets the message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) {
                    payListener.onPayError(msg);
                }
            }
        });
    }

    public interface PayListener {
        void onPaySuccess();

        void onPayError(String msg);

        void onPayCancel();
    }
}
