/*
 * Shows one paged list of shop orders, filtered by the order status given in its arguments, and
 * runs the actions offered on each order row. getOrderList fetches pages from the shop endpoint.
 * pageNum is shared by the first load, the visibility refresh, reload and load-more, and responses
 * for pages that are no longer current are dropped. Row buttons are matched by their label text
 * and either open another screen or send a short request, with the host activity's loading state
 * shown until the request completes. isSpecial is set before the async service lookup and before
 * payment, so their later callbacks pass the right order kind.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.DeliverGoodsInfo;
import com.misalin.teabuddy.object.store.GoodsData;
import com.misalin.teabuddy.object.store.OrderDetailInfo;
import com.misalin.teabuddy.object.store.OrderItem;
import com.misalin.teabuddy.object.store.OrderItemGoods;
import com.misalin.teabuddy.ui.activity.store.SelectPayTypePop;
import com.misalin.teabuddy.ui.activity.store.comment.PostCommentActivity;
import com.misalin.teabuddy.ui.activity.store.comment.SelectGoodsToCommentActivity;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverDetailActivity;
import com.misalin.teabuddy.ui.activity.store.deliver.DeliverListOfOrderActivity;
import com.misalin.teabuddy.ui.activity.store.invoice.RequestInvoiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.SelectGoodsToServeActivity;
import com.misalin.teabuddy.ui.activity.store.service.SelectServiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.ServiceListOfOrderActivity;
import com.misalin.teabuddy.ui.activity.store.service.changegoods.ExchangeGoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.repair.RepairDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.ReturnGoodsDetailActivity;
import com.misalin.teabuddy.ui.adapter.store.OrderItemAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.PayHelper;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host type parameter lets getAttachActivity provide showLoading and showComplete, which
 * bracket every single-order network action below.
 */
public class OrderListFragment extends MyFragment<OrderManageActivity> implements OnItemChildClickListener, OnItemClickListener, OnLoadMoreListener {


    /**
     * Arguments are attached only when bundle is non-null, but initView reads "type" and
     * "auto_load" straight from getArguments, so callers pass a bundle.
     */
    public static OrderListFragment newInstance(Bundle bundle) {
        OrderListFragment instance = new OrderListFragment();
        if (null != bundle) {
            instance.setArguments(bundle);
        }
        return instance;
    }

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    OrderItemAdapter adapter;
    /**
     * Order status filter, sent to the server as order_type; it is read from the "type" argument
     * in initView.
     */
    int type = 0;
    /**
     * When false, initData skips the first fetch, and the list stays empty until reload or a later
     * onVisible.
     */
    boolean auto_load = true;
    /**
     * Expected full page size: a page with fewer entries than this ends load-more. It is not sent
     * to the server.
     */
    int limit = 20;

    /**
     * Page currently being requested. onLoadMore increments it before fetching, and
     * orderListFailed steps it back when that page fails.
     */
    int pageNum;

    /**
     * Search term set by reload. It is sent only when MyUtils.isValidString accepts it, and it
     * stays in effect for later pages and refreshes until the next reload.
     */
    String keyword;

    /**
     * True when the order last acted on has order_type 2. btnAction sets it before the async
     * service lookup or the pay popup, and payComplete and the lookup callback read it later, so
     * it follows the most recently pressed button.
     */
    boolean isSpecial;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_orderlist;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (! firstVisible) {
            pageNum = 1;
            getOrderList();
        }
        firstVisible = false;
    }

    /**
     * Stays true only until the first onVisible call.
     */
    boolean firstVisible = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Bundle.getInt returns 0 when "type" is absent, which is the all-orders filter used by
        // the first tab.
        type = getArguments().getInt("type");
        auto_load = getArguments().getBoolean("auto_load", true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(getContext(), Color.LTGRAY, MyUtils.dpToPx(getContext(), 1)));
        adapter = new OrderItemAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        // Scrolling to the end of the list calls onLoadMore on this fragment.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        // Page 1 is set even when auto_load is false, so a later onLoadMore still starts from page
        // 2.
        pageNum = 1;
        if (auto_load)
            getOrderList();
    }

    /**
     * Replaces the keyword and refetches page 1. A null key, or one the validity check rejects,
     * removes the keyword filter from later requests.
     */
    public void reload(String key) {
        keyword = key;
        pageNum = 1;
        getOrderList();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        OrderItem orderItem = this.adapter.getItem(position);
        switch (view.getId()) {
            case R.id.btn_0:
            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
                btnAction(orderItem, ((Button)view).getText().toString());
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        OrderItem orderItem = this.adapter.getItem(position);
        if(orderItem.order_type == 1){
            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
            intent.putExtra("Extra_OrderNum", orderItem.orderno);
            startActivity(intent);
        }else if(orderItem.order_type == 2){
            Intent intent = new Intent(getContext(), SpecialOrderDetailActivity.class);
            intent.putExtra("title", orderItem.goods_list.get(0).name);
            intent.putExtra("Extra_OrderNum", orderItem.orderno);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the fetch. If this page fails, orderListFailed restores the old value
        // so the next attempt asks for the same page again.
        pageNum ++;
        getOrderList();
    }

    /**
     * Compares the label with exact string literals. A label that matches none of them does
     * nothing. Several branches split on goods count: one goods is handled directly, and several
     * goods open a picker page.
     */
    private void btnAction(OrderItem orderItem, String btnText){
        if(btnText.equals("取消订单")){
            cancelOrder(orderItem);
        }else if(btnText.equals("评论晒图")){
            // With one goods, the comment page opens with that goods already chosen. Otherwise the
            // user picks which goods to comment on.
            if(orderItem.getGoods_size() == 1){
                Intent intent = new Intent(getActivity(), PostCommentActivity.class);
                intent.putExtra("Extra_OrderNum", orderItem.orderno);
                intent.putExtra(OrderItemGoods.class.getSimpleName(), orderItem.goods_list.get(0));
                startActivity(intent);
            }else{
                Intent intent = new Intent(getActivity(), SelectGoodsToCommentActivity.class);
                intent.putExtra("Extra_OrderNum", orderItem.orderno);
                startActivity(intent);
            }
        }else if(btnText.equals("申请开票")){
            Intent intent = new Intent(getContext(), RequestInvoiceActivity.class);
            intent.putExtra(OrderItem.class.getSimpleName(), orderItem);
            startActivity(intent);
        }else if(btnText.equals("退换/售后")){
            // With one goods, a server lookup decides between the after-sales request page and an
            // existing service's detail page. With several goods, the user picks one first.
            if(orderItem.getGoods_size() == 1){
                isSpecial = orderItem.order_type == 2;
                getGoodsServiceStatus(orderItem.orderno);
            }else{
                Intent intent = new Intent(getActivity(), SelectGoodsToServeActivity.class);
                intent.putExtra("Extra_OrderNum", orderItem.orderno);
                startActivity(intent);
            }
        }else if(btnText.equals("查看物流")){
            deliverDetailAction(orderItem.orderno);
        }else if(btnText.equals("确认收货")){
            confirmOrder(orderItem);
        }else if(btnText.equals("去支付")){
            // Set before the popup because payComplete reads it only after the payment result
            // comes back.
            isSpecial = orderItem.order_type == 2;
            showPayPop(orderItem.orderno);
        }else if(btnText.equals("再来一单")){
            addToCart(orderItem);
        }else if(btnText.equals("退款明细")){
            // Uses the same single-goods lookup as after-sales, so an existing service opens its
            // detail page. With several goods, the order's list of services opens instead.
            if(orderItem.getGoods_size() == 1){
                isSpecial = orderItem.order_type == 2;
                getGoodsServiceStatus(orderItem.orderno);
            }else{
                Intent intent = new Intent(getActivity(), ServiceListOfOrderActivity.class);
                intent.putExtra("Extra_OrderNum", orderItem.orderno);
                startActivity(intent);
            }
        }
    }

    /**
     * Re-adds every goods line of the order to the cart in one batch request. A toast is shown
     * only on success, and any other outcome is silent.
     */
    private void addToCart(OrderItem orderItem){
        getAttachActivity().showLoading();
        JSONArray array = new JSONArray();
        // Each goods line becomes {"id": spec_id, "number": goods_number}. For example, two goods
        // give a two-element array, sent as one string in the spec_ids parameter.
        for(OrderItemGoods goods : orderItem.goods_list){
            JSONObject object = new JSONObject();
            try {
                object.put("id", goods.spec_id);
                object.put("number", goods.goods_number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }

        Map<String, String> params = new HashMap<>();
        params.put("spec_ids", array.toString());
        // The shop endpoint comes from the configured server URL, with either server.php or
        // server2.php replaced by shop.php. Here the action is appended as the query
        // ?type=add_cart_batch.
        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=add_cart_batch", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response != null){
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        // Only rcode 1 counts as success. A missing rcode reads as 0 through
                        // optInt.
                        if(rcode == 1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort("加入购物车成功");
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                // Hides the loading indicator started at the top of the method. It is posted to
                // the UI thread because the callback may run elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }

    /**
     * Fetches the order detail and chooses the after-sales page from the first goods'
     * aftermarket_type. btnAction calls this only for single-goods orders, so the first goods is
     * the only one.
     */
    private void getGoodsServiceStatus(String orderNum){
        getAttachActivity().showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderNum);
        params.put("type", "get_order_info");
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response != null){
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        if(rcode == 1){
                            // The full response is parsed into OrderDetailInfo only after rcode is
                            // confirmed to be 1.
                            OrderDetailInfo orderDetailInfo = GsonUtils.fromJson(response, new TypeToken<OrderDetailInfo>(){}.getType());
                            if(orderDetailInfo != null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GoodsData goodsData = orderDetailInfo.goods_data.get(0);
                                        if(goodsData.aftermarket_type == 0){  //没有申请售后，那么进入售后申请页面
                                            Intent intent = new Intent(getActivity(), SelectServiceActivity.class);
                                            intent.putExtra("Extra_OrderNum", orderNum);
                                            intent.putExtra(GoodsData.class.getSimpleName(), goodsData);
                                            intent.putExtra("Extra_SpecialOrder", isSpecial);
                                            startActivity(intent);
                                        }else{
                                            if(goodsData.aftermarket_type == 1){   //退款
                                                Intent intent = new Intent(getActivity(), RefundDetailActivity.class);
                                                intent.putExtra("Extra_ServiceNum", goodsData.aftermarket_orderno);
                                                startActivity(intent);
                                            }else if(goodsData.aftermarket_type == 2){   //退货
                                                Intent intent = new Intent(getActivity(), ReturnGoodsDetailActivity.class);
                                                intent.putExtra("Extra_ServiceNum", goodsData.aftermarket_orderno);
                                                startActivity(intent);
                                            }else if(goodsData.aftermarket_type == 3){   //换货
                                                Intent intent = new Intent(getActivity(), ExchangeGoodsDetailActivity.class);
                                                intent.putExtra("Extra_ServiceNum", goodsData.aftermarket_orderno);
                                                startActivity(intent);
                                            }else if(goodsData.aftermarket_type == 4){   //维修
                                                Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
                                                intent.putExtra("Extra_ServiceNum", goodsData.aftermarket_orderno);
                                                startActivity(intent);
                                            }
                                        }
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
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }

    private void showPayPop(String orderNum){
        // The popup's choice 1 starts startWXPay and choice 2 starts startAliPay. Any other choice
        // does nothing. The callback's type parameter hides the fragment's type field.
        new XPopup.Builder(getContext())
                .asCustom(new SelectPayTypePop(getContext()).setOnSelectPayTypeCallback(new SelectPayTypePop.OnSelectPayTypeCallback() {
                    @Override
                    public void onSelected(int type) {
                        if(type == 1){
                            startWXPay(orderNum);
                        }else if(type == 2){
                            startAliPay(orderNum);
                        }
                    }
                }))
                .show();
    }

    private void startWXPay(String orderNum){
        PayHelper payHelper = new PayHelper(getActivity());
        // Success and error both open the pay-complete page for this order. Cancel leaves the user
        // on the list.
        payHelper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderNum);
            }

            @Override
            public void onPayError(String err) {
                payComplete(orderNum);
            }

            @Override
            public void onPayCancel() {

            }
        });
        payHelper.startWXPay(orderNum);
    }

    private void startAliPay(String orderNum){
        PayHelper payHelper = new PayHelper(getActivity());
        // Same outcome handling as startWXPay: success and error both open the pay-complete page,
        // and cancel does nothing.
        payHelper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderNum);
            }

            @Override
            public void onPayError(String err) {
                payComplete(orderNum);
            }

            @Override
            public void onPayCancel() {

            }
        });
        payHelper.startAliPay(orderNum);
    }

    private void payComplete(String orderNum){
        // The page receives the order number and isSpecial as it was set when the pay button was
        // pressed.
        Intent intent = new Intent(getActivity(), PayCompleteActivity.class);
        intent.putExtra("Extra_OrderNum", orderNum);
        intent.putExtra("Extra_SpecialOrder", isSpecial);
        startActivity(intent);
    }

    /**
     * Requests one page of orders for this fragment's status filter and optional keyword. The page
     * is captured in a local so the callbacks can tell whether their response is still current.
     */
    private void getOrderList(){
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_order_list");
        params.put("page", "" + pageNum);
        params.put("order_type", "" + type);
        if(MyUtils.isValidString(keyword))
            params.put("keyword", keyword);
        final int page = pageNum;
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if(response != null){
                    BaseListJson<OrderItem> orderItemBaseListJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<OrderItem>>(){}.getType());
                    if(orderItemBaseListJson != null && orderItemBaseListJson.data != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops responses that are no longer current. For example, if a
                                // page-2 load is in flight and reload sets pageNum back to 1, the
                                // page-2 result is ignored.
                                if(page != pageNum){
                                    return;
                                }
                                adapter.getLoadMoreModule().loadMoreComplete();
                                // Page 1 replaces the list, and later pages append to it.
                                if(page == 1){
                                    adapter.setList(null);
                                }
                                adapter.addData(orderItemBaseListJson.data);
                                // With limit 20, a page of 20 entries keeps load-more open, while
                                // a page of 7 marks the end.
                                if(orderItemBaseListJson.data.size() < limit){
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        });
                        // Returns so that a successful parse never reaches the failure path.
                        return;
                    }
                }
                // A null response, an unparsable body or a missing data field are all handled as a
                // failed page.
                orderListFailed(page);
            }

            @Override
            public void noNetwork() {
                orderListFailed(page);
            }

            @Override
            public void onFailure(Exception e) {
                orderListFailed(page);
            }
        });
    }

    /**
     * Only a failed page above 1 that is still current rolls back. For example, if page 3 fails,
     * pageNum goes back to 2 and the load-more footer shows failure, so the next attempt requests
     * page 3 again. A page-1 failure leaves both the list and pageNum unchanged.
     */
    private void orderListFailed(int page){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(page > 1 && page == pageNum){
                    pageNum --;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    /**
     * On rcode 1, marks the row cancelled locally (text_status -1) and redraws the list instead of
     * refetching it. Any other reply leaves the row as it was.
     */
    private void cancelOrder(OrderItem orderItem){
        getAttachActivity().showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderItem.orderno);
        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=cancel_order", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response != null){
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        if(rcode == 1){
                            orderItem.text_status = -1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }

    /**
     * On rcode 1, sets the row's text_status to 3 locally and redraws the list. Any other reply
     * leaves the row unchanged.
     */
    private void confirmOrder(OrderItem orderItem){
        getAttachActivity().showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderItem.orderno);
        MyHttpUtil.doPost(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=confirm_receipt", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response != null){
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        if(rcode == 1){
                            orderItem.text_status = 3;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }

    /**
     * Fetches the order's shipments. One shipment opens its tracking detail by company name and
     * number. Several shipments open the order's shipment list. An empty list opens nothing.
     */
    private void deliverDetailAction(String orderNum) {
        getAttachActivity().showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderNum);
        params.put("type", "get_order_express_list");
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseListJson<DeliverGoodsInfo> baseListJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<DeliverGoodsInfo>>() {
                    }.getType());
                    if (baseListJson != null && baseListJson.data != null) {
                        if (baseListJson.data.size() == 1) {
                            Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                            intent.putExtra("express_company_name", baseListJson.data.get(0).express_company_name);
                            intent.putExtra("express_number", baseListJson.data.get(0).express_number);
                            startActivity(intent);
                        } else if (baseListJson.data.size() > 1) {
                            Intent intent = new Intent(getActivity(), DeliverListOfOrderActivity.class);
                            intent.putExtra("Extra_OrderNum", orderNum);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }
}
