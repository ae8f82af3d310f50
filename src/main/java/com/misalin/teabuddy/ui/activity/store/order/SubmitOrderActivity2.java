/*
 * Drives the checkout screen for a list of order goods received through the intent: it loads
 * prices, coupons, points, member status and a default address from the shop endpoint, then
 * creates the order and hands off to one of two payment libraries. initData starts four
 * independent requests, and each response updates shared fields (vipInfo, perfectStrategy,
 * canUseIntegralInfo, addressInfo, deliver_price) that updateFinalPrice combines into the
 * displayed total. Choosing an address triggers a delivery-price request, and the point and coupon
 * popups replace the discount fields before the total is recomputed. Paying always creates the
 * order first; only the returned order number and the computed finalPrice decide whether a payment
 * call is made.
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
import com.lxj.xpopup.core.BasePopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.object.store.CouponStrategy;
import com.misalin.teabuddy.object.store.GoodsData;
import com.misalin.teabuddy.object.store.OrderGoods;
import com.misalin.teabuddy.object.store.PointDiscountInfo;
import com.misalin.teabuddy.object.store.StoreOrder;
import com.misalin.teabuddy.ui.activity.store.SelectPointPop;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartCoupon;
import com.misalin.teabuddy.ui.activity.store.vip.VipInfo;
import com.misalin.teabuddy.ui.adapter.store.OrderGoodsAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout activity whose price state is spread across fields filled by asynchronous callbacks, so
 * every change funnels through updateFinalPrice to keep the shown total consistent with the latest
 * data.
 */
public class SubmitOrderActivity2 extends MyActivity {

    @BindView(R.id.tv_deliver_price)
    TextView tv_deliver_price;
    @BindView(R.id.tv_discount_coupon)
    TextView tv_discount_coupon;
    @BindView(R.id.tv_discount_point)
    TextView tv_discount_point;
    @BindView(R.id.tv_cash)
    TextView tv_cash;
    @BindView(R.id.tv_total)
    TextView tv_total;
    @BindView(R.id.tv_coupon_best_tip)
    TextView tv_coupon_best_tip;

    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
    @BindView(R.id.btn_add_address)
    TextView btn_add_address;

    @BindView(R.id.recyclerView_goods)
    RecyclerView recyclerView_goods;
    /**
     * Shows the order goods; it is bound to the RecyclerView in initView and filled in initData.
     */
    OrderGoodsAdapter goodsAdapter;

    /**
     * Last total computed by updateFinalPrice, clamped at zero; createOrder reads it to decide
     * whether a payment call is needed at all.
     */
    float finalPrice;

    /**
     * Read from the intent extra keyed by the StoreOrder simple class name; every request and
     * price loop iterates its orderGoods, so the later methods assume it is non-null.
     */
    StoreOrder order;

    /**
     * Either the server default address or the user's pick; its id is sent with the delivery-price
     * and create-order requests, and both pay buttons refuse to continue while it is null.
     */
    AddressInfo addressInfo;

    /**
     * Delivery fee as an integer from the delivery-price response; stays 0 until an address is set
     * and the request succeeds, and is sent back unchanged as express_price.
     */
    int deliver_price;
    /**
     * Set only by the point popup; null means no points are used, which shows a 0.00 discount and
     * sends use_integral as "0".
     */
    PointDiscountInfo pointDiscountInfo;
    /**
     * Member status from getVipInfo; until it arrives hasVip returns false, so prices fall back to
     * sell_price.
     */
    VipInfo vipInfo;
    /**
     * Filled by getPoints; the point popup cannot open until both this and vipInfo are set.
     */
    CanUseIntegralInfo canUseIntegralInfo;
    /**
     * Coupon combination currently applied: chosen automatically in getCoupons, replaced when the
     * user picks one in the coupon popup, and read by both the total and the create-order request.
     */
    CouponStrategy perfectStrategy = null;
    /**
     * Coupons left after the member filter in getCoupons; the coupon popup is built from this
     * list.
     */
    List<ShoppingCartCoupon> allCanUseCoupons;

    /**
     * Recomputed from zero on every getCoupons call as unit price times quantity over all goods;
     * for example 2 × 25 plus 1 × 15 gives 65.
     */
    float totalPrice=0;
    /**
     * Recomputed in getCoupons only for members as (sell_price − member_price) × num per line;
     * sell 30, member 25, num 2 adds 10.
     */
    float vipDiscount=0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_order;
    }

    @Override
    protected void initView() {


        setStatusBarTransparent();

        // Any code that touches order runs only when this extra was present, because initData
        // skips every request when it is null.
        order = (StoreOrder) getIntent().getSerializableExtra(StoreOrder.class.getSimpleName());

        goodsAdapter = new OrderGoodsAdapter();
        recyclerView_goods.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_goods.setAdapter(goodsAdapter);
        // Gives the adapter a reference to the same RecyclerView it is attached to.
        goodsAdapter.setRecyclerView(recyclerView_goods);

    }

    @Override
    protected void initData() {

        // Without an order none of the requests start, so the screen keeps its layout defaults and
        // the price fields stay unset.
        if(order!=null){
            goodsAdapter.setList(order.orderGoods);
            // This first coupon request runs before vipInfo exists, so it uses non-member prices;
            // getVipInfo repeats it for members once the status arrives.
            getCoupons();
            getVipInfo();
            getPoints();
            // The four requests run in parallel and their responses can arrive in any order; each
            // one recomputes or stores only its own part of the state.
            getDefaultAddress();
        }


    }

    @OnClick({R.id.btn_add_address, R.id.btn_wx_pay, R.id.btn_alipay,R.id.layout_point,R.id.layout_coupon,R.id.layout_address})
    @Override
    public void onClick(View view) {
        // Debounces repeated taps so a double tap cannot, for example, start two createOrder
        // requests.
        if (MyUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {

            // Both the add-address button and the address block open the same address picker.
            case R.id.btn_add_address:
                //地址
                selectAddress();
                break;

            case R.id.layout_address:
                //地址
                selectAddress();

                break;

            case R.id.layout_point:
                //积分
                showPointPop();

                break;

            case R.id.layout_coupon:
                //优惠券
                showCouponPop();

                break;


            // Each pay button first checks for an address, then records which payment path
            // createOrder should take.
            case R.id.btn_wx_pay:
                //微信支付
                wxPay();
                break;
            case R.id.btn_alipay:
                //支付宝支付
                aliPay();
                break;

        }
    }

    private void selectAddress() {
        // The ForResult extra tells the address list to return a selection rather than act as a
        // plain list.
        Intent intent = new Intent(getActivity(), AddressListActivity.class);
        intent.putExtra("ForResult", true);
        startActivityForResult(intent, new BaseActivity.ActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The result code is ignored; a selection counts only when the returned intent
                // carries an AddressInfo under its simple class name, so backing out leaves the
                // current address in place.
                if (data != null) {
                    AddressInfo addressInfo1 = (AddressInfo) data.getSerializableExtra(AddressInfo.class.getSimpleName());
                    if (addressInfo1 != null) {
                        // Hidden rather than gone, so the layout keeps its space after an address
                        // exists.
                        btn_add_address.setVisibility(View.INVISIBLE);
                        addressInfo = addressInfo1;
                        updateAddressUI();
                    }
                }
            }
        });
    }

    private void updateAddressUI() {

        // Guards the default-address path, which can call this before any address is known.
        if(addressInfo==null){
            return;
        }

        tv_receiver_name.setText(addressInfo.name);
        tv_phone.setText(addressInfo.mobile);
        // The displayed address is merger_name followed directly by the street address, with no
        // separator added.
        tv_address.setText(addressInfo.merger_name+addressInfo.address);

        // An empty or null tag hides the tag label instead of showing a blank badge.
        if (TextUtils.isEmpty(addressInfo.tag)) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(addressInfo.tag);
        }

        // The delivery fee depends on the address, so every address change triggers a new
        // delivery-price request and, through it, a new total.
        updateDeliverPrice();
    }

    /**
     * Member pricing applies when either membership type reports is_have == 1; it returns false
     * while vipInfo has not loaded.
     */
    private boolean hasVip(){
        if(vipInfo==null){
            return false;
        }

        boolean hasIt=false;
        if(vipInfo.type_member_1.is_have==1){
            hasIt=true;
        }else if(vipInfo.type_member_2.is_have==1){
            hasIt=true;
        }
        return hasIt;
    }


    /**
     * Builds every price label from the current fields and stores the result in finalPrice; it is
     * safe to call repeatedly, since it reads state and writes only views and finalPrice.
     */
    private void updateFinalPrice() {
        tv_deliver_price.setText("" + deliver_price);


        float discountByCoupons = 0;
        if (perfectStrategy!=null){
            // The coupon discount comes from whichever strategy is current, so switching
            // strategies in the popup changes only this term.
            discountByCoupons = perfectStrategy.getDiscount();
        }
        tv_discount_coupon.setText(String.format("%.2f", discountByCoupons));
        float discountByPoint = 0;
        if (pointDiscountInfo != null) {
            discountByPoint = pointDiscountInfo.discount;
        }
        tv_discount_point.setText(String.format("%.2f", discountByPoint));
        //括号内的价钱
        float cash = 0;
        float deliverFee = 0;
        // Goods subtotal is recomputed from unit prices each time rather than cached, so a change
        // in member status is reflected on the next call.
        for (OrderGoods goods : order.orderGoods) {

            float linePrice = 0;
            // Member status is checked per line, so all lines use member_price or all use
            // sell_price, never a mix.
            if (hasVip()) {
                linePrice = Float.valueOf(goods.goodsColor.member_price);
            } else {
                linePrice = Float.valueOf(goods.goodsColor.sell_price);
            }
            // Example: a member buying 2 at member_price 20 and 1 at 15 gives cash 55.
            linePrice = linePrice * goods.num;
            cash += linePrice;

        }
        // deliverFee holds only the delivery fee. It is kept out of tv_cash, which shows goods alone.
        deliverFee += deliver_price;
        tv_cash.setText(String.format("%.2f", cash));


        //最终价钱
        float total = cash + deliverFee - discountByCoupons - discountByPoint;
        // Discounts larger than goods plus delivery would give a negative total; it is clamped to
        // 0, which later makes createOrder skip the payment call.
        if (total < 0) {
            total = 0;
        }
        tv_total.setText(String.format("%.2f", total));

        finalPrice = total;

    }

    /**
     * Requires addressInfo to be non-null; it is only called from updateAddressUI after that
     * check.
     */
    private void updateDeliverPrice() {

        Map<String, String> params = new HashMap<>();
        params.put("type", "get_deliver_price_cart");
        params.put("address_id", addressInfo.id);
        // Sends each line's quantity as a string together with its spec id, for example
        // [{"number":"2","spec_id":"..."}] for one line.
        JSONArray array = new JSONArray();

        for (OrderGoods orderGoods : order.orderGoods) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("number", "" + orderGoods.num);
                obj.put("spec_id", orderGoods.goodsColor.id);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("data", array.toString());

        // Derives the shop endpoint from the configured server URL; a URL ending in server2.php is
        // untouched by the first replace and becomes shop.php through the second.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject root = new JSONObject(result);
                        int jsonCode = root.optInt("rcode");
                        // Only rcode 1 updates the fee; any other code, a parse error, no network
                        // or a failure all keep the previous deliver_price silently.
                        if (jsonCode == 1) {
                            JSONObject data = root.optJSONObject("info");
                            // optInt yields 0 when the key is missing, which makes delivery appear
                            // free.
                            deliver_price = data.optInt("deliver_price");

                            // View updates are posted with runOnUiThread because the views may
                            // only be touched on the main thread.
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

            @Override
            public void onFailure(Exception error) {

            }
        });
    }


    BasePopupView popupView_point;

    private void showPointPop() {
        ViseLog.e("--- showPointPop");
        // The popup needs both member info and the usable-points info, so a tap does nothing until
        // both requests have answered.
        if(vipInfo==null){
            return;
        }

        if(canUseIntegralInfo==null){
            return;
        }

        new XPopup.Builder(this)
                .asCustom(new SelectPointPop(this,vipInfo,canUseIntegralInfo).setListener(new SelectPointPop.Listener() {
                    @Override
                    public void onSelect(PointDiscountInfo discountInfo) {


                        pointDiscountInfo = discountInfo;
                        updateFinalPrice();


                    }
                }))
                .show();
    }

    /**
     * Called once from initData and again from getVipInfo for members; each call resets the
     * running totals and replaces allCanUseCoupons and perfectStrategy with the new response.
     */
    private void getCoupons(){

        Map<String, String> params = new HashMap<>();
        JSONArray array = new JSONArray();
         totalPrice = 0;
         vipDiscount = 0;
        for (OrderGoods orderGoods : order.orderGoods) {

            float sell_price=0;
            // At the first call vipInfo is not yet set, so this branch runs only on the repeat
            // call made after member status arrives.
            if(hasVip()){
                sell_price = orderGoods.goodsColor.member_price;
                vipDiscount+=(orderGoods.goodsColor.sell_price - orderGoods.goodsColor.member_price)*orderGoods.num;
            }else{
                sell_price = orderGoods.goodsColor.sell_price;
            }

            totalPrice += sell_price * orderGoods.num;
            JSONObject obj = new JSONObject();
            try {
                obj.put("goods_id", orderGoods.goods_id);
                obj.put("number", "" + orderGoods.num);
                obj.put("spec_id", orderGoods.goodsColor.id);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The goods list goes as a JSON string in the POST body, while the request type is
        // appended to the URL query.
        params.put("goods", array.toString());

        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        url += "?type=get_cart_can_use_coupon";
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resultJson) {
                if (resultJson != null) {

                    // Gson parses the whole response into a list wrapper; an unparsable response
                    // leaves jsonObj null and skips straight to the total refresh.
                    BaseListJson<ShoppingCartCoupon> jsonObj = GsonUtils.fromJson(resultJson, new TypeToken<BaseListJson<ShoppingCartCoupon>>() {
                    }.getType());

                    if(jsonObj!=null&&jsonObj.data!=null){

                        //获取最优的优惠策略
                        if(hasVip()){
                            // Removals are collected first and applied after the loop, because
                            // removing from jsonObj.data while iterating it would throw a
                            // ConcurrentModificationException.
                            List<ShoppingCartCoupon> delItems=new ArrayList<>();
                            for(ShoppingCartCoupon couponItem : jsonObj.data){
                                // For members, a coupon without is_allow_discount == 1 is dropped
                                // outright.
                                if(couponItem.is_allow_discount==1){
                                    // For use_type 1 the threshold is checked against the whole
                                    // order at member prices; for example a total of 55 against
                                    // full_money 60 drops the coupon.
                                    if(couponItem.use_type==1){
                                        float useTotalPrice1=0;
                                        for (OrderGoods orderGoods : order.orderGoods) {
                                            useTotalPrice1 += orderGoods.goodsColor.member_price * orderGoods.num;
                                        }
                                        if(useTotalPrice1<couponItem.full_money){
                                            delItems.add(couponItem);
                                        }
                                    }else{
                                        // For other use types the coupon's goods_data is matched
                                        // to order lines by goods_id; when no line matches the
                                        // coupon is kept as is.
                                        List<OrderGoods> enabled=new ArrayList<>();
                                        for(GoodsData goodsData : couponItem.goods_data){
                                            for (OrderGoods orderGoods : order.orderGoods) {
                                                if(orderGoods.goods_id.equals(goodsData.goods_id)){
                                                    enabled.add(orderGoods);
                                                }
                                            }
                                        }

                                        // When at least one line matches, the comparison still
                                        // uses the member-price total of every line in the order,
                                        // not just the matched ones.
                                        if(!enabled.isEmpty()){
                                            float useTotalPrice1=0;
                                            for (OrderGoods orderGoods : order.orderGoods) {
                                                useTotalPrice1 += orderGoods.goodsColor.member_price * orderGoods.num;
                                            }
                                            if(useTotalPrice1<couponItem.full_money){
                                                delItems.add(couponItem);
                                            }
                                        }

                                    }

                                }else{
                                    delItems.add(couponItem);
                                }
                            }
                            jsonObj.data.removeAll(delItems);
                        }

                        allCanUseCoupons = jsonObj.data;
                        //获取最有的组合
                        perfectStrategy = null;
                        List<CouponStrategy> strategyList=new ArrayList<>();
                        CouponStrategy adds=null;
                        for(ShoppingCartCoupon couponItem : jsonObj.data){
                            // Each coupon that is not stackable (is_superposition other than 1)
                            // forms its own one-coupon strategy, while every stackable coupon
                            // joins a single shared strategy.
                            if(couponItem.is_superposition!=1){
                                CouponStrategy itemStrategy=new CouponStrategy();
                                itemStrategy.addCoupon(couponItem);
                                strategyList.add(itemStrategy);
                            }else{
                                if(adds==null){
                                    adds=new CouponStrategy();
                                }
                                adds.addCoupon(couponItem);
                            }
                        }

                        if(adds!=null){
                            // The shared stackable strategy is added last, so it competes as one
                            // candidate against each single coupon.
                            strategyList.add(adds);
                        }
                        if(!strategyList.isEmpty()){

                            //获取最大的
                            perfectStrategy = strategyList.get(0);
                            // The strict greater-than keeps the earlier strategy on a tie; for
                            // example if single coupon A and the stackable group both report 10, A
                            // stays chosen.
                            for(CouponStrategy strategy : strategyList){
                                if(strategy.getDiscount()>perfectStrategy.getDiscount()){
                                    perfectStrategy=strategy;
                                }
                            }

                            // The chosen coupons are flagged with is_check = 1 on the objects
                            // inside allCanUseCoupons, so the popup built from that list sees them
                            // as selected.
                            for(ShoppingCartCoupon item : perfectStrategy.getCouponList()){
                                item.is_check=1;
                            }

                        }

                    }

                    // The total refreshes even when parsing failed, so the labels always reflect
                    // the current perfectStrategy.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFinalPrice();
                        }
                    });

                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception error) {

            }
        });

    }

    /**
     * Opens only when a strategy was picked automatically; with no usable coupons the tap does
     * nothing.
     */
    private void showCouponPop(){
        if(perfectStrategy!=null){

            // The popup receives the list returned by MyUtils.depCopy of allCanUseCoupons rather
            // than allCanUseCoupons itself.
            List<ShoppingCartCoupon> useCoupons =  MyUtils.depCopy(allCanUseCoupons);
            new XPopup.Builder(this).asCustom(new SelectCartCouponPop(this, useCoupons).setListener(new SelectCartCouponPop.Listener() {
                @Override
                public void onSelect(CouponStrategy couponStrategy) {

                    // The user's choice overrides the automatic one until a later getCoupons
                    // response replaces it again.
                    perfectStrategy = couponStrategy;
                    updateFinalPrice();
                    // The best-choice hint is hidden once the user has made a manual selection.
                    tv_coupon_best_tip.setVisibility(View.INVISIBLE);
                }
            })).show();

        }
    }

    /**
     * Loads the account's default address; a null info object reveals the add-address button
     * instead.
     */
    private void getDefaultAddress() {

        Map<String, String> params = new HashMap<>();
        params.put("type", "get_default_address");
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resultJson) {
                if (resultJson != null) {

                    JSONObject root = null;
                    try {
                        root = new JSONObject(resultJson);
                        JSONObject addressObj = root.optJSONObject("info");
                        ViseLog.e(addressObj);
                        if (addressObj == null) {
                            //没有默认地址

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_add_address.setVisibility(View.VISIBLE);
                                }
                            });

                            return;
                        }

                        // Missing keys become empty strings through optString, so a partial
                        // address still displays.
                        AddressInfo addressInfo = new AddressInfo();
                        addressInfo.id = addressObj.optString("id");
                        addressInfo.name = addressObj.optString("name");
                        addressInfo.mobile = addressObj.optString("mobile");
                        addressInfo.merger_name = addressObj.optString("merger_name");
                        addressInfo.address = addressObj.optString("address");
                        addressInfo.tag = addressObj.optString("tag");


                        // Assigned on the UI thread only when no address was chosen yet, so a
                        // user's selection is kept.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs on the main thread at the moment of assignment,
                                // so a pick made while this request was in flight is not
                                // overwritten.
                                if (SubmitOrderActivity2.this.addressInfo == null) {
                                    SubmitOrderActivity2.this.addressInfo = addressInfo;
                                    // Showing the default address also starts the delivery-price
                                    // request through updateAddressUI.
                                    updateAddressUI();
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception error) {

            }
        });

    }

    /**
     * Records which pay button was tapped; createOrder's response reads it to choose the payment
     * path, so it must be set before createOrder runs.
     */
    boolean wxPay;

    private void wxPay() {
        // Without an address neither the delivery fee nor the order's address_id is available, so
        // payment stops with a toast.
        if (addressInfo == null) {
            ToastUtils.showShort("请先选择收货地址");
            return;
        }
        wxPay = true;
        //先创建订单
        createOrder();
    }

    private void aliPay() {

        if (addressInfo == null) {
            ToastUtils.showShort("请先选择收货地址");
            return;
        }
        wxPay = false;
        //先创建订单
        createOrder();

    }


    /**
     * Sends the order with the current member flag, coupons, delivery fee, points and address,
     * then either pays or, for a zero total, goes straight to the completion screen.
     */
    private void createOrder() {
        // The loading state is closed in onComplete on the main thread.
        showLoading();
        Map<String, String> params = new HashMap<>();

        // Sent as a string flag on every line, so the whole order is priced either at member or at
        // regular price.
        String is_use_member="0";
        if(hasVip()){
            is_use_member="1";
        }

        JSONArray array = new JSONArray();
        for (OrderGoods orderGoods : order.orderGoods) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("number", "" + orderGoods.num);
                obj.put("spec_id", orderGoods.goodsColor.id);
                obj.put("is_use_member", is_use_member);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        params.put("spec_data", array.toString());
        // With no strategy the coupons parameter is left out entirely instead of being sent as an
        // empty array.
        if(perfectStrategy!=null){
            JSONArray couponJsonArr=new JSONArray();
            for(ShoppingCartCoupon coupon : perfectStrategy.getCouponList()){
                int is_allow_discount=coupon.is_allow_discount;
                JSONObject dObj=new JSONObject();
                try {
                    // Only coupon_list_id is sent for each coupon in the current strategy.
                    dObj.put("coupon_list_id",coupon.coupon_list_id );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                couponJsonArr.put(dObj);
            }
            params.put("coupons",couponJsonArr.toString() );
        }
        params.put("express_price", "" + deliver_price);
        if (pointDiscountInfo != null) {
            // The points amount from the chosen PointDiscountInfo is sent, not its money discount.
            params.put("use_integral", "" + pointDiscountInfo.points);
        } else {
            params.put("use_integral", "0");
        }
        params.put("address_id", addressInfo.id);

        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        url += "?type=create_order_cart";
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject root = new JSONObject(result);
                        int jsonCode = root.optInt("rcode");
                        if (jsonCode == 1) {
                            JSONObject data = root.optJSONObject("info");

                            String orderNO = data.optString("orderno");
                            // The order number must pass MyUtils.isValidString before anything
                            // happens; otherwise the response is ignored.
                            if (MyUtils.isValidString(orderNO)) {
                                // A positive total goes to the payment path chosen by wxPay; a
                                // total clamped to 0 needs no payment and finishes this screen
                                // with the order number.
                                if (finalPrice > 0) {
                                    if (wxPay) {
                                        wxPayAction(orderNO);
                                    } else {
                                        aliPayAction(orderNO);
                                    }
                                } else {
                                    Intent mainPage = new Intent(getActivity(), PayCompleteActivity.class);
                                    mainPage.putExtra("Extra_OrderNum", orderNO);
                                    startActivityFinish(mainPage);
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
                // Network problems show a toast; a response with rcode other than 1 shows nothing
                // beyond closing the loading state.
                ToastUtils.showShort("下单失败，请稍后重试");
            }

            @Override
            public void onFailure(Exception error) {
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
     * Fetches the signed parameters for the given order number and passes them to the JPay wx
     * library on the main thread.
     */
    private void wxPayAction(String orderNO) {

        //调用微信支付信息
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderNO);
        params.put("type", "get_wechat_info");
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resultJson) {
                if (resultJson != null) {
                    try {
                        JSONObject root = new JSONObject(resultJson);

                        int jsonCode = root.optInt("rcode");
                        if (jsonCode == 1) {
                            JSONObject data = root.optJSONObject("info");

                            // optString turns missing fields into empty strings, and all six are
                            // passed unchanged to toWxPay.
                            String appid = data.optString("appid");
                            String partnerid = data.optString("partnerid");
                            String prepayid = data.optString("prepayid");
                            String noncestr = data.optString("noncestr");
                            String timestamp = data.optString("timestamp");
                            String sign = data.optString("sign");

                            if (data != null) {
                                ViseLog.e("wechat param:" + data);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //微信支付
                                        JPay.getIntance(getActivity()).toWxPay(appid, partnerid, prepayid, noncestr, timestamp, sign, new JPay.WxPayListener() {

                                            @Override
                                            public void onPaySuccess() {

                                                Intent mainPage = new Intent(getActivity(), PayCompleteActivity.class);
                                                mainPage.putExtra("Extra_OrderNum", orderNO);
                                                startActivityFinish(mainPage);
                                            }

                                            @Override
                                            public void onPayError(int error_code, String message) {
                                                ViseLog.e("微信支付错误：" + error_code + " " + message);

                                                Intent mainPage = new Intent(getActivity(), PayCompleteActivity.class);
                                                mainPage.putExtra("Extra_OrderNum", orderNO);
                                                startActivityFinish(mainPage);
                                            }

                                            @Override
                                            public void onPayCancel() {
                                                // Only the cancel case adds a toast before leaving.
                                                ToastUtils.showShort("您已取消支付");

                                                Intent mainPage = new Intent(getActivity(), PayCompleteActivity.class);
                                                mainPage.putExtra("Extra_OrderNum", orderNO);
                                                startActivityFinish(mainPage);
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
            public void onFailure(Exception error) {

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
     * Same flow as the wx path, but the request is a POST with the type in the URL query and the
     * response carries a single text field.
     */
    private void aliPayAction(String orderNO) {
        //支付宝支付
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderNO);
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        url += "?type=get_alipay_info";
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resultJson) {
                if (resultJson != null) {
                    try {
                        JSONObject root = new JSONObject(resultJson);

                        int jsonCode = root.optInt("rcode");
                        if (jsonCode == 1) {
                            JSONObject data = root.optJSONObject("info");
                            String aliparam = data.optString("text");

                            // A missing or invalid text value stops here, leaving the order
                            // created but unpaid without a message.
                            if (MyUtils.isValidString(aliparam)) {

                                ViseLog.e("ali param:" + aliparam);

                                final String finalAliparam = aliparam;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //支付宝支付

                                        com.jpay.alipay.JPay.getIntance(getActivity()).toAliPay(finalAliparam, new com.jpay.alipay.JPay.AliPayListener() {
                                            @Override
                                            public void onPaySuccess() {
                                                Intent mainPage = new Intent(getActivity(), PayCompleteActivity.class);
                                                mainPage.putExtra("Extra_OrderNum", orderNO);
                                                startActivityFinish(mainPage);
                                            }

                                            @Override
                                            public void onPayError(int code, String message) {
                                                Intent mainPage = new Intent(getActivity(), PayCompleteActivity.class);
                                                mainPage.putExtra("Extra_OrderNum", orderNO);
                                                startActivityFinish(mainPage);
                                            }

                                            @Override
                                            public void onPayCancel() {
                                                Intent mainPage = new Intent(getActivity(), PayCompleteActivity.class);
                                                mainPage.putExtra("Extra_OrderNum", orderNO);
                                                startActivityFinish(mainPage);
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
            public void onFailure(Exception error) {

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
     * Asks how many points these goods allow, using the same line format as the delivery-price
     * request.
     */
    private void getPoints() {

        Map<String, String> params = new HashMap<>();
        JSONArray array = new JSONArray();
        for (OrderGoods orderGoods : order.orderGoods) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("number", "" + orderGoods.num);
                obj.put("spec_id", orderGoods.goodsColor.id);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("data", array.toString());

        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        url += "?type=get_can_use_integral";
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String resultJson) {
                if (resultJson != null) {

                    BaseObjJson<CanUseIntegralInfo> jsonObj = GsonUtils.fromJson(resultJson, new TypeToken<BaseObjJson<CanUseIntegralInfo>>() {
                    }.getType());

                    // The info is stored only when present, so a failed or empty response keeps
                    // the point popup disabled.
                    if(jsonObj!=null&&jsonObj.info!=null){
                        canUseIntegralInfo = jsonObj.info;
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception error) {

            }
        });

    }


    /**
     * Loads member status; its arrival changes which unit price every later calculation uses.
     */
    private void getVipInfo() {

        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_user_info");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    BaseObjJson<VipInfo> jsonObj = GsonUtils.fromJson(result, new TypeToken<BaseObjJson<VipInfo>>() {
                    }.getType());

                    if (jsonObj != null) {
                        if (jsonObj.info != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the main thread before the price refresh, so
                                    // updateFinalPrice and hasVip see the new status.
                                    vipInfo = jsonObj.info;
                                    // Recomputing here switches the subtotal to member prices as
                                    // soon as membership is known.
                                    updateFinalPrice();
                                    // Coupons are fetched again for members because the first
                                    // request ran without member status and member-only filtering
                                    // must now apply.
                                    if (hasVip()) {
                                        getCoupons();
                                    }
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception error) {

            }
        });
    }


}
