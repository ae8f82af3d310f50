/*
 * Shows one store order fetched from the shop endpoint by its order number and lets the user act
 * on it. The number arrives as an intent extra, and each onResume reloads the order over HTTP.
 * updateUI then fills the price, address and status views and hands the goods list to
 * OrderDetailItemAdapter. For orders that have shipped or completed, it also fetches the latest
 * tracking entry. Clicks on the page and on each goods row open tracking, after-sales, goods or
 * customer-service screens, or start payment. After payment it waits briefly and reloads the
 * order, so the page reflects the new status.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.ExpressData;
import com.misalin.teabuddy.object.store.GoodsData;
import com.misalin.teabuddy.object.store.OrderDetailInfo;
import com.misalin.teabuddy.ui.activity.KefuActivity;
import com.misalin.teabuddy.ui.activity.store.SelectPayTypePop;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailActivity;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailItem;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverListOfOrderActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.SelectServiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.changegoods.ExchangeGoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.repair.RepairDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.ReturnGoodsDetailActivity;
import com.misalin.teabuddy.ui.adapter.store.OrderDetailItemAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.PayHelper;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both whole-row clicks (open the goods page) and child-button clicks (after-sales, buy
 * again) from the goods list, and view clicks bound through ButterKnife.
 */
public class OrderDetailActivity extends MyActivity implements OnItemChildClickListener, OnItemClickListener {
    @BindView(R.id.tv_orderno)
    TextView tv_orderno;

    @BindView(R.id.tv_create_time)
    TextView tv_create_time;

    @BindView(R.id.tv_pay_time)
    TextView tv_pay_time;

    @BindView(R.id.tv_pay_price)
    TextView tv_pay_price;

    @BindView(R.id.tv_total_price)
    TextView tv_total_price;

    @BindView(R.id.tv_deliver_price)
    TextView tv_deliver_price;

    @BindView(R.id.tv_coupon_discount)
    TextView tv_coupon_discount;

    @BindView(R.id.tv_point_discount)
    TextView tv_point_discount;

    @BindView(R.id.tv_get_point)
    TextView tv_get_point;

    @BindView(R.id.tv_need_pay_price)
    TextView tv_need_pay_price;

    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;

    @BindView(R.id.tv_phone)
    TextView tv_phone;

    @BindView(R.id.tv_address)
    TextView tv_address;

    @BindView(R.id.tv_deliver_status)
    TextView tv_deliver_status;

    @BindView(R.id.tv_deliver_time)
    TextView tv_deliver_time;

    @BindView(R.id.tv_deliver_info)
    TextView tv_deliver_info;

    @BindView(R.id.tv_left_time)
    TextView tv_left_time;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    @BindView(R.id.layout_deliver)
    View layout_deliver;
    @BindView(R.id.layout_pay)
    View layout_pay;
    @BindView(R.id.layout_pay_time)
    View layout_pay_time;
    @BindView(R.id.layout_complete_time)
    View layout_complete_time;
    @BindView(R.id.layout_get_point)
    View layout_get_point;

    @BindView(R.id.tv_tag)
    TextView tv_tag;

    @BindView(R.id.tv_complete_time)
    TextView tv_complete_time;

    /**
     * Goods rows for this order; it receives the order status with each load so rows can depend on
     * it.
     */
    OrderDetailItemAdapter adapter;

    /**
     * Order number read from the launching intent. getOrderDetail sends no request while it is
     * null.
     */
    String orderno;

    /**
     * Last order loaded successfully, null until the first response arrives. The tracking click
     * reads its express_data.
     */
    OrderDetailInfo orderDetailInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderDetailItemAdapter();
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Kept invisible, not gone, until the first updateUI, so an empty page is never shown
        // while the request is in flight.
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from payment, after-sales or tracking
        // screens shows the current server state.
        getOrderDetail();
    }

    @Override
    protected void initData() {
        // Same extra key that this screen passes on to DeliverListOfOrderActivity and
        // SelectServiceActivity.
        orderno = getIntent().getStringExtra("Extra_OrderNum");
    }


    /**
     * Maps order_info onto the views. text_status picks the branch: any positive value is paid, 0
     * awaits payment, -1 is cancelled. Other negative values get only the shared price, address
     * and goods updates.
     */
    private void updateUI(OrderDetailInfo info) {
        orderDetailInfo = info;
        scrollView.setVisibility(View.VISIBLE);
        tv_orderno.setText(orderno);
        tv_create_time.setText(info.order_info.create_time);
        // All money fields use two decimals, so a true_price of 12.5 shows as "12.50".
        tv_pay_price.setText(String.format("%.2f", info.order_info.true_price));

        tv_total_price.setText(String.format("%.2f", info.order_info.total_price));
        tv_deliver_price.setText(String.format("%.2f", info.order_info.express_price));
        tv_coupon_discount.setText(String.format("%.2f", info.order_info.coupon_discount));
        tv_point_discount.setText(String.format("%.2f", info.order_info.integral_discount));

        // Every paid state shares a white title bar, the tracking row, the pay time and the points
        // row. The nested checks then choose the status text.
        if (info.order_info.text_status > 0) {//已支付
            setStatusBarWhite();
            setTitle("订单详情");
            setTitleBarBgColor(getResources().getColor(R.color.white));

            layout_pay.setVisibility(View.GONE);
            layout_deliver.setVisibility(View.VISIBLE);
            layout_pay_time.setVisibility(View.VISIBLE);
            // Hidden here because only status 3 has a completion time; that branch turns it back
            // on.
            layout_complete_time.setVisibility(View.GONE);
            layout_get_point.setVisibility(View.VISIBLE);

            tv_pay_time.setText(info.order_info.pay_time);
            tv_get_point.setText("获得" + info.order_info.get_integral + "点积分");

            if (info.order_info.text_status == 3) {//已完成
                layout_complete_time.setVisibility(View.VISIBLE);
                tv_complete_time.setText(info.order_info.over_time);

                tv_deliver_status.setText("交易完成");
                tv_deliver_status.setVisibility(View.VISIBLE);

                // Only the first shipment is queried for the inline tracking line. Multiple
                // shipments are reached through the tracking-row click.
                if (info.express_data != null && !info.express_data.isEmpty()) {
                    //查询物流
                    getDeliverInfo(info.express_data.get(0));
                }

            } else if (info.order_info.text_status == 1) {//未发货
                // Not shipped yet, so there is nothing to track and no tracking query is made.
                tv_deliver_status.setText("等待发货");
                tv_deliver_status.setVisibility(View.VISIBLE);
            } else if (info.order_info.text_status == 2) {//已发货
                tv_deliver_status.setText("已发货");


                tv_deliver_status.setVisibility(View.VISIBLE);

                // Shipped orders query tracking the same way as completed ones. A successful reply
                // replaces the status text with the latest tracking entry.
                if (info.express_data != null && !info.express_data.isEmpty()) {
                    //查询物流
                    getDeliverInfo(info.express_data.get(0));
                }
            } else if (info.order_info.text_status == 4) {//已退款
                // Refunded orders show the status text but query no tracking.
                tv_deliver_status.setText("已完成退款");
                tv_deliver_status.setVisibility(View.VISIBLE);
            }

        } else if (info.order_info.text_status == 0) {//未支付

            setTitle("等待付款");
            setStatusBarColor(R.color.green_store_light, true);
            setTitleBarBgColor(getResources().getColor(R.color.green_store_light));
            // The amount due repeats true_price, which is also shown in the pay-price row above.
            tv_need_pay_price.setText(String.format("%.2f", info.order_info.true_price));

            layout_pay.setVisibility(View.VISIBLE);
            layout_deliver.setVisibility(View.GONE);
            layout_pay_time.setVisibility(View.GONE);
            layout_complete_time.setVisibility(View.GONE);
            layout_get_point.setVisibility(View.GONE);

            // Seconds left to pay, split into whole hours and minutes with the seconds dropped.
            // For example, 3725 gives hour 1 and minute (3725 % 3600) / 60 = 2, shown as
            // "剩余：01时02分".
            int left_time = info.order_info.rest_second;
            // At zero or below, tv_left_time keeps whatever visibility the layout or an earlier
            // load gave it.
            if (left_time > 0) {
                int hour = left_time / (60 * 60);
                int minute = (left_time % (60 * 60)) / 60;

                tv_left_time.setVisibility(View.VISIBLE);
                tv_left_time.setText(String.format("剩余：%02d时%02d分", hour, minute));
            }

        } else if (info.order_info.text_status == -1) {//已取消

            // Cancelled orders hide the pay-time, completion-time and pay rows. The tracking and
            // points rows keep their previous visibility.
            layout_pay_time.setVisibility(View.GONE);
            layout_complete_time.setVisibility(View.GONE);

            tv_deliver_status.setText("订单已取消");
            tv_deliver_status.setVisibility(View.VISIBLE);
            layout_pay.setVisibility(View.GONE);
        }


        tv_receiver_name.setText(info.order_info.address_name);
        tv_address.setText(info.order_info.address_address);
        tv_phone.setText(info.order_info.address_mobile);

        // The address tag label is shown only when the server sends a non-empty tag.
        if (TextUtils.isEmpty(info.order_info.address_tag)) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(info.order_info.address_tag);
        }

        // The state must be set before setList so rows are bound with the current status.
        adapter.setOrderState(info.order_info.text_status);
        adapter.setList(info.goods_data);
    }

    @Override
    @OnClick({R.id.layout_deliver, R.id.layout_orderno, R.id.btn_kefu, R.id.btn_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_deliver:
                // With more than one shipment, this opens the per-order shipment list by order
                // number. With exactly one, it opens its tracking detail, but only if the tracking
                // number passes MyUtils.isValidString. No express data means the click does
                // nothing.
                if (orderDetailInfo.express_data != null) {
                    if (orderDetailInfo.express_data.size() > 1) {//跳转列表
                        Intent intent = new Intent(getActivity(), DeliverListOfOrderActivity.class);
                        intent.putExtra("Extra_OrderNum", orderno);
                        startActivity(intent);
                    } else if (!orderDetailInfo.express_data.isEmpty()) {//跳转物流详情
                        if (MyUtils.isValidString(orderDetailInfo.express_data.get(0).express_number)) {
                            Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                            intent.putExtra("express_company_name", orderDetailInfo.express_data.get(0).express_company_name);
                            intent.putExtra("express_number", orderDetailInfo.express_data.get(0).express_number);
                            startActivity(intent);
                        }


                    }

                }

                break;
            case R.id.btn_pay:
                retryPay();
                break;
            case R.id.layout_orderno:
                // Copies the order number as currently displayed, which is the same orderno value
                // set in updateUI.
                ClipboardManager cmb = (ClipboardManager) getSystemService(getActivity().CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", tv_orderno.getText().toString()));
                ToastUtils.showShort("已复制");
                break;
            case R.id.btn_kefu:
                // Opens KefuActivity directly; the chat-login path below is not used by this
                // click.
                startActivity(KefuActivity.class);

                break;
        }
    }

    private void loginHuanXin(String userName, String Password) {
        ChatClient.getInstance().login(userName, Password, new Callback() {
            @Override
            public void onSuccess() {
                ViseLog.e("环信帐号登陆成功");


                VisitorInfo info = new VisitorInfo()
                        .phone(MySharedPreferences.getInstance(getActivity()).getUserPhonenum())
                        .nickName(MySharedPreferences.getInstance(getActivity()).getuserName());
                //启动会话界面
                Intent intent = new IntentBuilder(getActivity())
                        .setVisitorInfo(info).setTitleName("客服").setServiceIMNumber("chami")// 设置客服 IM 服务号
                        .build();
                startActivity(intent);
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Payment retries reuse the same order number, so the server charges the existing order rather
     * than creating a new one.
     */
    private void retryPay() {
        showPayPop(orderno);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Reads the row from this activity's own adapter field rather than the adapter parameter;
        // both are the same list.
        GoodsData data = this.adapter.getItem(position);
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("Extra_GoodsId", data.goods_id);
        startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            // Routes the after-sales button. An aftermarket_type of 0 means no request exists yet,
            // so it opens the apply screen. For any positive type, aftermarket_examine_status
            // decides what happens next. A negative type does nothing.
            case R.id.btn_sold_service://售后/售后详情
                GoodsData mData = this.adapter.getItem(position);

                if (mData.aftermarket_type == 0) {//去申请
                    Intent intent = new Intent(getActivity(), SelectServiceActivity.class);
                    intent.putExtra("Extra_OrderNum", orderno);
                    intent.putExtra(GoodsData.class.getSimpleName(), mData);
                    startActivity(intent);
                } else if (mData.aftermarket_type > 0) {

                    // Status 0 opens the detail screen of the existing request.
                    if (mData.aftermarket_examine_status == 0) {

                        serviceDetailAction(mData);

                    } else if (mData.aftermarket_examine_status == 1) {

                        // With examine status 1, only type 3 with speed status 6 lets the user
                        // apply again. Every other combination opens the request detail.
                        if (mData.aftermarket_type == 3 && mData.aftermarket_speed_status == 6) {//可以重新申请
                            Intent intent = new Intent(getActivity(), SelectServiceActivity.class);
                            intent.putExtra("Extra_OrderNum", orderno);
                            intent.putExtra(GoodsData.class.getSimpleName(), mData);
                            startActivity(intent);
                        } else {
                            serviceDetailAction(mData);
                        }

                    } else {

                        // Any examine status other than 0 or 1 also sends the user back to the
                        // apply screen for this item.
                        Intent intent = new Intent(getActivity(), SelectServiceActivity.class);
                        intent.putExtra("Extra_OrderNum", orderno);
                        intent.putExtra(GoodsData.class.getSimpleName(), mData);
                        startActivity(intent);
                    }
                }


                break;
            case R.id.btn_rebuy://加入购物车
                GoodsData goodsData = this.adapter.getItem(position);
                // Re-adds the same spec and quantity that were in this order.
                addToCart(goodsData);

                break;
        }
    }

    /**
     * Picks the detail screen by aftermarket_type and passes the request number. A type outside 1
     * to 4 opens nothing.
     */
    private void serviceDetailAction(GoodsData mData) {

        /**
         * aftermarket_type 1退款 2退货 3换货 4维修
         */
        if (mData.aftermarket_type == 1) {
            Intent intent = new Intent(getActivity(), RefundDetailActivity.class);
            intent.putExtra("Extra_ServiceNum", mData.aftermarket_orderno);
            startActivity(intent);
        } else if (mData.aftermarket_type == 2) {
            Intent intent = new Intent(getActivity(), ReturnGoodsDetailActivity.class);
            intent.putExtra("Extra_ServiceNum", mData.aftermarket_orderno);
            startActivity(intent);
        } else if (mData.aftermarket_type == 3) {
            Intent intent = new Intent(getActivity(), ExchangeGoodsDetailActivity.class);
            intent.putExtra("Extra_ServiceNum", mData.aftermarket_orderno);
            startActivity(intent);
        } else if (mData.aftermarket_type == 4) {
            Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
            intent.putExtra("Extra_ServiceNum", mData.aftermarket_orderno);
            startActivity(intent);
        }
    }

    private void addToCart(GoodsData goodsData) {
        // Derives the shop endpoint by replacing the script name. A server URL ending in
        // "server.php" or "server2.php" ends in "shop.php" after these calls.
        String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> pa = new HashMap<>();
        pa.put("number", "" + goodsData.goods_number);
        pa.put("spec_id", goodsData.spec_id);

        // The action goes in the query string as type=add_cart, and quantity and spec go in the
        // POST body.
        MyHttpUtil.doPost(server + "?type=add_cart", pa, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject jb = new JSONObject(response);
                        int rcode = jb.optInt("rcode");
                        // Only rcode 1 gives feedback. Other codes, parse errors, failures and no
                        // network all pass silently.
                        if (rcode == 1) {
                            // The toast is posted through runOnUiThread because it is raised from
                            // inside the HTTP callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort("加入购物车成功");
                                }
                            });
                        }
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }

    private void showPayPop(String orderno) {
        // SelectPayTypePop reports the chosen type. 1 starts startWXPay, 2 starts startAliPay, and
        // any other value does nothing.
        new XPopup.Builder(getActivity())
                .asCustom(new SelectPayTypePop(getActivity()).setOnSelectPayTypeCallback(new SelectPayTypePop.OnSelectPayTypeCallback() {
                    @Override
                    public void onSelected(int type) {
                        if (type == 1) {
                            startWXPay(orderno);
                        } else if (type == 2) {
                            startAliPay(orderno);
                        }
                    }
                })).show();

    }

    private void startWXPay(String orderNo) {
        PayHelper helper = new PayHelper(getActivity());
        // Success and error both go to payComplete, because the page reloads the order from the
        // server and shows whatever status the server has. Cancel leaves the page as it is.
        helper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderNo);
            }

            @Override
            public void onPayError(String msg) {
                payComplete(orderNo);
            }

            @Override
            public void onPayCancel() {

            }
        });
        helper.startWXPay(orderNo);
    }

    private void startAliPay(String orderNo) {
        PayHelper helper = new PayHelper(getActivity());
        // Same listener wiring as startWXPay; only the PayHelper entry point differs.
        helper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderNo);
            }

            @Override
            public void onPayError(String msg) {
                payComplete(orderNo);
            }

            @Override
            public void onPayCancel() {

            }
        });
        helper.startAliPay(orderNo);
    }

    /**
     * Shows loading, then after 1 * 1000 ms hides it and reloads the order. The delay gives the
     * server time to record the payment before the status is read. getOrderDetail shows loading
     * again for its own request.
     */
    private void payComplete(String orderNo) {
        showLoading();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showComplete();
                getOrderDetail();
            }
        }, 1 * 1000);

    }

    private void getOrderDetail() {
        if (orderno == null) {
            return;
        }
        // Hidden again in onComplete. That callback runs showComplete on the UI thread whatever
        // the outcome.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderno);
        params.put("type", "get_order_info");

        // Same shop-endpoint derivation as addToCart; here the action travels as the "type"
        // parameter of the GET.
        String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                try {
                    if (response != null) {
                        JSONObject jb = new JSONObject(response);
                        // optInt returns 0 when rcode is missing, so a reply without it counts as
                        // a failure and the page is left as it was.
                        int rcode = jb.optInt("rcode");
                        if (rcode == 1) {
                            // The whole response body is parsed as OrderDetailInfo, so order_info,
                            // express_data and goods_data are top-level keys of the reply.
                            OrderDetailInfo info = GsonUtils.fromJson(response, new TypeToken<OrderDetailInfo>() {
                            }.getType());

                            if (info != null) {
                                // updateUI touches views, so it is posted to the UI thread from
                                // the HTTP callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI(info);
                                    }
                                });
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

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

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * Queries tracking for one shipment by company name and number. Only the first entry of the
     * reply is shown.
     */
    private void getDeliverInfo(ExpressData data) {
        Map<String, String> params = new HashMap<>();
        params.put("express_company_name", data.express_company_name);
        params.put("express_number", data.express_number);
        params.put("type", "get_express_synquery");
        String server = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        MyHttpUtil.doGet(server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    // Unlike getOrderDetail, this parses without checking rcode. A reply with no
                    // data or an empty list changes nothing on screen.
                    BaseListJson<DeliverDetailItem> json = GsonUtils.fromJson(response, new TypeToken<BaseListJson<DeliverDetailItem>>() {
                    }.getType());
                    if (json != null) {
                        if (json.data != null) {

                            if (!json.data.isEmpty()) {
                                DeliverDetailItem item = json.data.get(0);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_deliver_info.setText(item.context);
                                        tv_deliver_time.setText(item.ftime);
                                        // INVISIBLE rather than GONE keeps the status view's space
                                        // in the layout while the tracking text takes over.
                                        tv_deliver_status.setVisibility(View.INVISIBLE);
                                    }
                                });


                            }

                        }
                    }
                }
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Also calls showComplete, so a tracking query that finishes after the
                        // order request ends hides the loading view again.
                        showComplete();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }
}
