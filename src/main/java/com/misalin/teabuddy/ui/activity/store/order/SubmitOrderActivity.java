/*
 * Runs the checkout screen for a store order passed in through the intent. It shows the goods,
 * then starts four independent shop requests: usable coupons, the default address, member info and
 * usable points. Each result that affects the price ends by recomputing the on-screen total in
 * updateFinalPrice. The user can change the address, the coupons or the point discount, and a new
 * address triggers a delivery-fee request. A pay button first needs an address, then sets the
 * wxPay flag and calls createOrder. With the returned order number, the screen either opens the
 * completion page when the total is zero or fetches WeChat or Alipay parameters and hands them to
 * JPay.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.jpay.wxpay.JPay;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.object.store.OrderCoupon;
import com.misalin.teabuddy.object.store.OrderCouponResponse;
import com.misalin.teabuddy.object.store.OrderGoods;
import com.misalin.teabuddy.object.store.PointDiscountInfo;
import com.misalin.teabuddy.object.store.StoreOrder;
import com.misalin.teabuddy.ui.activity.store.SelectCouponPop;
import com.misalin.teabuddy.ui.activity.store.SelectPointPop;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipInfo;
import com.misalin.teabuddy.ui.adapter.store.OrderGoodsAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields set by the network callbacks and popups are shared state that updateFinalPrice and
 * createOrder read together, so a change to one must leave the others consistent. initData relies
 * on order and goodsAdapter already being set by initView.
 */
public class SubmitOrderActivity extends MyActivity {
    @BindView(R.id.recyclerView_goods)
    RecyclerView recyclerView_goods;
    /**
     * Shows order.orderGoods as given; it is only for display and nothing reads prices back from
     * it.
     */
    OrderGoodsAdapter goodsAdapter;
    /**
     * Stays null until getVipInfo succeeds. While it is null, hasVip returns false, so sell prices
     * are used and the point popup refuses to open.
     */
    VipInfo vipInfo;
    @BindView(R.id.tv_total)
    TextView tv_total;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_coupon_best_tip)
    TextView tv_coupon_best_tip;
    /**
     * Null until the default address arrives or the user picks one. The pay buttons refuse to
     * proceed while it is null, and updateDeliverPrice and createOrder both send its id.
     */
    AddressInfo addressInfo;
    @BindView(R.id.btn_add_address)
    TextView btn_add_address;
    @BindView(R.id.tv_discount_coupon)
    TextView tv_discount_coupon;
    @BindView(R.id.tv_discount_point)
    TextView tv_discount_point;
    @BindView(R.id.tv_deliver_price)
    TextView tv_deliver_price;
    @BindView(R.id.tv_cash)
    TextView tv_cash;
    /**
     * Read from the intent under the key "StoreOrder". If it is null, initData loads nothing, and
     * every pricing and request method here dereferences order.orderGoods without a null check.
     */
    StoreOrder order;
    /**
     * 当前可用的优惠券列表
     */
    OrderCouponResponse orderCouponResponse;
    /**
     * 用户选择的优惠券
     */
    List<OrderCoupon> selectedCoupons;


    /**
     * Filled by getPoints and only read when opening the point popup, which needs it together with
     * vipInfo.
     */
    CanUseIntegralInfo canUseIntegralInfo;
    /**
     * Replaced on each popup selection. Its discount is subtracted in updateFinalPrice, and its
     * points are sent as use_integral when the order is created.
     */
    PointDiscountInfo pointDiscountInfo;

    /**
     * Whole-number fee taken with optInt from the server, 0 until an address is known. It is both
     * displayed and sent back as express_price, so the server receives the fee the user saw.
     */
    int deliver_price;
    /**
     * Clamped at 0 after computing; createOrder's callback reads the last value to decide whether
     * payment can be skipped.
     */
    float finalPrice; // 总金额 = cash + deliver - coupon - point
    /**
     * Set by the button handler immediately before createOrder; the create-order callback reads it
     * to choose the payment channel.
     */
    boolean wxPay;
    /**
     * Taken from the intent and only forwarded unchanged to PayCompleteActivity on every exit
     * path.
     */
    boolean isSpecial;

    @Override
    protected void initView() {
        setStatusBarTransparent();
        // Extras are keyed by a class's simple name; the address picker result uses the same
        // convention with AddressInfo.
        order = (StoreOrder) getIntent().getSerializableExtra(StoreOrder.class.getSimpleName());
        isSpecial = getIntent().getBooleanExtra("Extra_SpecialOrder",false);
        goodsAdapter = new OrderGoodsAdapter();
        recyclerView_goods.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_goods.setAdapter(goodsAdapter);
        goodsAdapter.setRecyclerView(recyclerView_goods);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_order;
    }

    @Override
    protected void initData() {
        // The four requests run in parallel and may answer in any order. Coupons, member info and
        // the address path (through updateAddressUI and updateDeliverPrice) each recompute the
        // total when they land, while points only store data for the popup.
        if (order != null) {
            goodsAdapter.setList(order.orderGoods);
            getCoupons();
            getDefaultAddress();
            getVipInfo();
            getPoints();
        }
    }

    @Override
    @OnClick({R.id.btn_add_address, R.id.btn_wx_pay, R.id.btn_alipay, R.id.layout_point, R.id.layout_address, R.id.layout_coupon})
    public void onClick(View v) {
        // Drops taps that MyUtils.isFastClick judges too soon after the previous one, so a double
        // tap on a pay button does not run createOrder twice.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_add_address:
            // The add button and the address row open the same picker.
            case R.id.layout_address:
                selectAddress();
                break;

            case R.id.layout_coupon:
                showCouponPop();
                break;
            case R.id.layout_point:
                showPointPop();
                break;


            case R.id.btn_wx_pay:
                wxPay();
                break;
            case R.id.btn_alipay:
                aliPay();
                break;


        }
    }

    private void selectAddress() {
        Intent intent = new Intent(getActivity(), AddressListActivity.class);
        // "ForResult" asks the address list to return a choice; the reply is expected under the
        // AddressInfo simple name.
        intent.putExtra("ForResult", true);
        startActivityForResult(intent, new ActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // resultCode is not checked. Only the presence of an address in the returned
                // intent matters, so backing out without data keeps the current address.
                if (data != null) {
                    AddressInfo info = (AddressInfo) data.getSerializableExtra(AddressInfo.class.getSimpleName());
                    if (info != null) {
                        // Once any address exists, the add button is hidden for good; only
                        // getDefaultAddress shows it, and only when the server has no default.
                        btn_add_address.setVisibility(View.INVISIBLE);
                        addressInfo = info;
                        updateAddressUI();
                    }
                }
            }
        });
    }

    private void updateAddressUI() {
        if (addressInfo == null) {
            return;
        }
        tv_receiver_name.setText(addressInfo.name);
        tv_phone.setText(addressInfo.mobile);
        // The region text and the street are joined with no separator.
        tv_address.setText(addressInfo.merger_name + addressInfo.address);
        if (TextUtils.isEmpty(addressInfo.tag)) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(addressInfo.tag);
        }
        // 选中地址后重新获取运费
        updateDeliverPrice();
    }

    /**
     * True if either membership type reports is_have == 1. This assumes both type_member_1 and
     * type_member_2 are present whenever vipInfo is set.
     */
    private boolean hasVip() {
        return vipInfo != null && (vipInfo.type_member_1.is_have == 1 || vipInfo.type_member_2.is_have == 1);
    }

    /**
     * Recomputes everything from the current fields, so it can be called after any change. For
     * example, take two units at sell_price "10" and member_price "8.5", a fee of 6, a 5 coupon
     * and a 3 point discount. Without membership, cash is 20 and the total is 20+6-5-3 = 18. With
     * membership and only coupons that allow member pricing, cash is 17 and the total is 15.
     */
    private void updateFinalPrice() {
        // The fee is shown as a bare integer, while the other amounts use two decimals.
        tv_deliver_price.setText("" + deliver_price);
        float discountByCoupons = 0;
        boolean allowMemberDiscount = hasVip();
        if (selectedCoupons != null) {
            for (OrderCoupon orderCoupon : selectedCoupons) {
                discountByCoupons += orderCoupon.reduce_money;
                // A single selected coupon with is_allow_discount == 0 switches every item back to
                // sell_price. createOrder applies the same rule, so is_use_member matches the
                // price shown here.
                if (orderCoupon.is_allow_discount == 0) {
                    allowMemberDiscount = false;
                }
            }
        }
        tv_discount_coupon.setText(String.format("%.2f", discountByCoupons));

        float discountByPoint = 0;
        if (pointDiscountInfo != null) {
            discountByPoint = pointDiscountInfo.discount;
        }
        tv_discount_point.setText(String.format("%.2f", discountByPoint));

        float cash = 0;
        // Prices arrive as strings and are parsed with Float.valueOf; a non-numeric value throws
        // NumberFormatException here.
        for (OrderGoods orderGoods : order.orderGoods) {
            cash += (allowMemberDiscount ? Float.valueOf(orderGoods.goodsColor.member_price) : Float.valueOf(orderGoods.goodsColor.sell_price))
                    * orderGoods.num;
        }
        tv_cash.setText(String.format("%.2f", cash));

        finalPrice = cash + deliver_price - discountByCoupons - discountByPoint;
        // Example: cash 10, fee 0, coupons 15 gives -5, which is shown as 0.00. Because this value
        // is 0, createOrder then skips the payment step.
        finalPrice = finalPrice < 0 ? 0 : finalPrice;
        tv_total.setText(String.format("%.2f", finalPrice));
    }

    /**
     * Only called from updateAddressUI after its null check, so addressInfo is non-null here. For
     * a single goods line it also sends quantity and spec; for several lines it sends the address
     * alone.
     */
    private void updateDeliverPrice() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_deliver_price_buy_now");
        params.put("address_id", addressInfo.id);
        if (order.orderGoods.size() == 1) {
            params.put("number", "" + order.orderGoods.get(0).num);
            params.put("spec_id", order.orderGoods.get(0).goodsColor.id);
        }
        // Derives the shop endpoint from the configured server URL; for example, a base ending in
        // "server2.php" becomes one ending in "shop.php". Every request in this screen uses the
        // same derivation.
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObjectRoot = new JSONObject(response);
                        int rcode = jsonObjectRoot.optInt("rcode");
                        // Only rcode 1 updates the fee. Other codes, failures and no-network cases
                        // leave the previous fee and total in place without telling the user.
                        if (rcode == 1) {
                            JSONObject jsonObjectInfo = jsonObjectRoot.optJSONObject("info");
                            deliver_price = jsonObjectInfo.optInt("deliver_price");
                            // Posted to the UI thread because updateFinalPrice writes to
                            // TextViews.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFinalPrice();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * The tap is silently ignored until both member info and usable-point data have loaded. A
     * selection replaces any earlier point choice.
     */
    private void showPointPop() {
        if (vipInfo == null || canUseIntegralInfo == null) {
            return;
        }
        new XPopup.Builder(this).asCustom(new SelectPointPop(this, vipInfo, canUseIntegralInfo).setListener(new SelectPointPop.Listener() {
            @Override
            public void onSelect(PointDiscountInfo info) {
                pointDiscountInfo = info;
                updateFinalPrice();
            }
        })).show();
    }

    /**
     * Requests coupons for the order's single goods_id. Coupons the server marks with is_check ==
     * 1 become the default selection, and the best-choice tip stays visible until the user picks
     * coupons by hand.
     */
    private void getCoupons() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_goods_can_use_coupon");
        params.put("goods_id", order.goodsDetailObj.goods_info.goods_id);
        if (order.orderGoods.size() == 1) {
            params.put("number", "" + order.orderGoods.get(0).num);
            params.put("spec_id", order.orderGoods.get(0).goodsColor.id);
        }
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    OrderCouponResponse obj = GsonUtils.fromJson(response, new TypeToken<OrderCouponResponse>() {
                    }.getType());
                    if (obj != null) {
                        orderCouponResponse = obj;
                        // If data is null, the previous selection and total remain, although the
                        // response object is still stored for the popup.
                        if (orderCouponResponse.data != null) {
                            List<OrderCoupon> selected = new ArrayList<>();
                            for (OrderCoupon coupon : orderCouponResponse.data) {
                                if (coupon.is_check == 1) {
                                    selected.add(coupon);
                                }
                            }
                            // An empty list is stored when nothing is pre-checked, which applies
                            // no coupon discount and leaves member pricing allowed.
                            selectedCoupons = selected;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFinalPrice();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void noNetwork() {

            }
        });

    }

    /**
     * Does nothing until a coupon response has arrived. The popup receives the result of
     * MyUtils.depCopy rather than orderCouponResponse.data itself.
     */
    private void showCouponPop() {
        if (orderCouponResponse == null) {
            return;
        }
        // 使用可以选择的coupon
        List<OrderCoupon> list = MyUtils.depCopy(orderCouponResponse.data);
        new XPopup.Builder(this).asCustom(new SelectCouponPop(this, list).setListener(new SelectCouponPop.Listener() {
            @Override
            public void onSelect(List<OrderCoupon> selectedItems) {
                // The popup's list replaces the whole selection; nothing is merged with the server
                // defaults.
                selectedCoupons = selectedItems;
                updateFinalPrice();
                // 不再显示默认最优选择提示
                tv_coupon_best_tip.setVisibility(View.INVISIBLE);
            }
        })).show();
    }

    /**
     * With no default on the server the add button is shown. Otherwise an AddressInfo is built
     * field by field, and optString yields an empty string for a missing key, so a missing tag
     * hides the tag view.
     */
    private void getDefaultAddress() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_default_address");

        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {
                        JSONObject jsonObjectRoot = new JSONObject(response);
                        JSONObject jsonObjectInfo = jsonObjectRoot.optJSONObject("info");
                        ViseLog.e(jsonObjectInfo);
                        if (jsonObjectInfo == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_add_address.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            AddressInfo info = new AddressInfo();
                            info.id = jsonObjectInfo.optString("id");
                            info.name = jsonObjectInfo.optString("name");
                            info.mobile = jsonObjectInfo.optString("mobile");
                            info.merger_name = jsonObjectInfo.optString("merger_name");
                            info.address = jsonObjectInfo.optString("address");
                            info.tag = jsonObjectInfo.optString("tag");
                            // Set on the UI thread only when no address was chosen yet, so a
                            // user's selection is kept.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (addressInfo == null) {
                                        addressInfo = info;
                                        updateAddressUI();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * Both pay buttons share the same address guard; the only difference between them is the flag
     * they set.
     */
    private void wxPay() {
        if (addressInfo == null) {
            ToastUtils.showShort("请先选择收货地址");
            return;
        }
        // Must be set before createOrder, because the order callback reads it later to pick the
        // channel.
        wxPay = true;
        createOrder();
    }

    private void aliPay() {
        if (addressInfo == null) {
            ToastUtils.showShort("请先选择收货地址");
            return;
        }
        wxPay = false;
        createOrder();
    }


    /**
     * Builds the order from the current screen state. Coupons are sent as a JSON array of ids, for
     * example [{"id":"12"},{"id":"15"}]. A null selection omits the parameter, while an empty
     * selection sends "[]". Quantity and spec are sent only for a single goods line.
     */
    private void createOrder() {
        // The loading state is cleared in onComplete below.
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Recomputes member eligibility with the same coupon rule as updateFinalPrice instead of
        // storing it, so the two must be changed together.
        boolean allowMemberDiscount = hasVip();
        if (order.orderGoods.size() == 1) {
            params.put("number", "" + order.orderGoods.get(0).num);
            params.put("spec_id", order.orderGoods.get(0).goodsColor.id);
        }
        if (selectedCoupons != null) {
            JSONArray arrParam = new JSONArray();
            for (OrderCoupon coupon : selectedCoupons) {
                if (coupon.is_allow_discount == 0) {
                    allowMemberDiscount = false;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", coupon.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrParam.put(jsonObject);
            }
            params.put("coupons", arrParam.toString());
        }
        params.put("is_use_member", allowMemberDiscount ? "1" : "0");
        params.put("express_price", "" + deliver_price);
        if (pointDiscountInfo != null) {
            // Sends the chosen point count, or 0 when no point discount was picked.
            params.put("use_integral", "" + pointDiscountInfo.points);
        } else {
            params.put("use_integral", "0");
        }
        params.put("address_id", addressInfo.id);
        // The request type goes in the query string and the order fields in the POST body.
        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=create_order_buy_now", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showShort("下单失败，请稍后重试");
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObjectRoot = new JSONObject(response);
                        int rcode = jsonObjectRoot.optInt("rcode");
                        // A non-1 rcode or an empty order number only ends the loading state; the
                        // user sees no message.
                        if (rcode == 1) {
                            JSONObject jsonObjectInfo = jsonObjectRoot.optJSONObject("info");
                            String orderNum = jsonObjectInfo.optString("orderno");
                            if (MyUtils.isValidString(orderNum)) {
                                // The decision uses finalPrice as last computed on screen, so a
                                // zero total goes straight to the completion page with no payment
                                // call.
                                if (finalPrice <= 0) {
                                    // 无需支付，直接跳转完成页
                                    Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
                                    intent.putExtra("Extra_OrderNum", orderNum);
                                    intent.putExtra("Extra_SpecialOrder", isSpecial);
                                    startActivityFinish(intent);
                                } else {
                                    if (wxPay) {
                                        wxPayAction(orderNum);
                                    } else {
                                        aliPayAction(orderNum);
                                    }
                                }

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void noNetwork() {
                ToastUtils.showShort("下单失败，请稍后重试");
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * Fetches the six WeChat signing fields for an existing order number and passes them unchanged
     * to JPay on the UI thread. Success, error and cancel all open PayCompleteActivity with the
     * same two extras, and cancel also shows a toast.
     */
    private void wxPayAction(final String orderno) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderno);
        params.put("type", "get_wechat_info");
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObjectRoot = new JSONObject(response);
                        int rcode = jsonObjectRoot.optInt("rcode");
                        // Only rcode 1 starts the payment; any other code ends with loading
                        // cleared and the user left on this screen.
                        if (rcode == 1) {
                            JSONObject jsonObjectInfo = jsonObjectRoot.optJSONObject("info");
                            String appid = jsonObjectInfo.optString("appid");
                            String partnerid = jsonObjectInfo.optString("partnerid");
                            String prepayid = jsonObjectInfo.optString("prepayid");
                            String noncestr = jsonObjectInfo.optString("noncestr");
                            String timestamp = jsonObjectInfo.optString("timestamp");
                            String sign = jsonObjectInfo.optString("sign");
                            if (jsonObjectInfo != null) {
                                ViseLog.e("wechat param:" + jsonObjectInfo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getIntance is the library's own spelling. The listener
                                        // callbacks are where the screen is replaced by the
                                        // completion page.
                                        JPay.getIntance(getActivity()).toWxPay(appid, partnerid, prepayid, noncestr, timestamp, sign, new JPay.WxPayListener() {
                                            @Override
                                            public void onPaySuccess() {
                                                // 跳转完成页
                                                Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
                                                intent.putExtra("Extra_OrderNum", orderno);
                                                intent.putExtra("Extra_SpecialOrder", isSpecial);
                                                startActivityFinish(intent);
                                            }

                                            @Override
                                            public void onPayError(int errorCode, String message) {
                                                ViseLog.e("微信支付错误：" + errorCode + " " + message);
                                                Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
                                                intent.putExtra("Extra_OrderNum", orderno);
                                                intent.putExtra("Extra_SpecialOrder", isSpecial);
                                                startActivityFinish(intent);
                                            }

                                            @Override
                                            public void onPayCancel() {
                                                ToastUtils.showShort("您已取消支付");
                                                Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
                                                intent.putExtra("Extra_OrderNum", orderno);
                                                intent.putExtra("Extra_SpecialOrder", isSpecial);
                                                startActivityFinish(intent);
                                            }
                                        });
                                    }
                                });

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * Asks the shop for a ready-made Alipay order string, taken from info.text, and passes it
     * unchanged to the Alipay JPay client. An empty string starts no payment, and every payment
     * outcome opens the completion page as in the WeChat path.
     */
    private void aliPayAction(final String orderNum) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderNum);
        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=get_alipay_info", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObjectRoot = new JSONObject(response);
                        int rcode = jsonObjectRoot.optInt("rcode");
                        // Non-1 codes end with loading cleared and no payment started.
                        if (rcode == 1) {
                            JSONObject jsonObjectInfo = jsonObjectRoot.optJSONObject("info");
                            String alipayParam = jsonObjectInfo.optString("text");
                            if (MyUtils.isValidString(alipayParam)) {
                                ViseLog.e("ali param:" + alipayParam);
                                String finalAliparam = alipayParam;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        com.jpay.alipay.JPay.getIntance(getActivity()).toAliPay(finalAliparam, new com.jpay.alipay.JPay.AliPayListener() {
                                            @Override
                                            public void onPaySuccess() {
                                                // 跳转完成页
                                                Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
                                                intent.putExtra("Extra_OrderNum", orderNum);
                                                intent.putExtra("Extra_SpecialOrder", isSpecial);
                                                startActivityFinish(intent);
                                            }

                                            @Override
                                            public void onPayError(int errorCode, String message) {
                                                ViseLog.e("支付失败>" + errorCode + " " + message);
                                                Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
                                                intent.putExtra("Extra_SpecialOrder", isSpecial);
                                                intent.putExtra("Extra_OrderNum", orderNum);
                                                startActivityFinish(intent);
                                            }

                                            @Override
                                            public void onPayCancel() {
                                                ToastUtils.showShort("您已取消支付");
                                                Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
                                                intent.putExtra("Extra_OrderNum", orderNum);
                                                intent.putExtra("Extra_SpecialOrder", isSpecial);
                                                startActivityFinish(intent);
                                            }
                                        });
                                    }
                                });

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    /**
     * Unlike the coupon and fee requests, this sends every goods line. Each line becomes an entry
     * such as {"number":"2","spec_id":"7"}, with the quantity sent as a string.
     */
    private void getPoints() {
        Map<String, String> params = new HashMap<>();
        JSONArray arrParam = new JSONArray();
        for (OrderGoods orderGoods : order.orderGoods) {
            JSONObject jsonObje = new JSONObject();
            try {
                jsonObje.put("number", "" + orderGoods.num);
                jsonObje.put("spec_id", orderGoods.goodsColor.id);
                arrParam.put(jsonObje);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("data", arrParam.toString());

        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=get_can_use_integral", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseObjJson<CanUseIntegralInfo> obj = GsonUtils.fromJson(response, new TypeToken<BaseObjJson<CanUseIntegralInfo>>() {
                    }.getType());
                    // The result is only stored, with no UI refresh. On failure it stays null, so
                    // the point row keeps ignoring taps.
                    if (obj != null && obj.info != null) {
                        canUseIntegralInfo = obj.info;
                    }
                }
            }

            @Override
            public void noNetwork() {

            }
        });


    }

    /**
     * Loads the user's membership info and recomputes the total, which can switch item prices from
     * sell_price to member_price.
     */
    private void getVipInfo() {
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_user_info");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseObjJson<VipInfo> obj = GsonUtils.fromJson(response, new TypeToken<BaseObjJson<VipInfo>>() {
                    }.getType());
                    if (obj != null && obj.info != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Assigned on the UI thread right before the recompute, so hasVip
                                // sees the new value in the same pass.
                                vipInfo = obj.info;
                                updateFinalPrice();
                            }
                        });

                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {

            }
        });
    }


}
