/*
 * Shows one special order, fetched by its order number, with a four-column grid of its delivery
 * entries and a list of its goods, and lets the user pay, change the address or start an
 * after-sale request. initData reads the order number from the intent. initView sets up both lists
 * and hides the content. onResume then calls getOrderDetail, which sends a GET to the shop
 * endpoint and hands the parsed OrderDetailInfo to updateUI on the UI thread. updateUI reveals the
 * content and switches sections by the order's text_status. Paying runs through a popup, then
 * payComplete re-fetches after one second, and changeAddress posts the new address and patches the
 * labels in place. The handlers share orderno, the last loaded orderDetailInfo and the expanded
 * flag.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.object.store.ExpressData;
import com.misalin.teabuddy.object.store.GoodsData;
import com.misalin.teabuddy.object.store.OrderDetailInfo;
import com.misalin.teabuddy.ui.activity.KefuActivity;
import com.misalin.teabuddy.ui.activity.store.SelectPayTypePop;
import com.misalin.teabuddy.ui.activity.store.address.AddressListActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.SelectServiceActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundDetailActivity;
import com.misalin.teabuddy.ui.adapter.store.OrderDetailItemAdapter;
import com.misalin.teabuddy.ui.customViews.CanScrollGridLayoutManager;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.PayHelper;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for both adapters and the child-click listener for the goods
 * adapter. onItemClick tells the two adapters apart by comparing references.
 */
public class SpecialOrderDetailActivity extends MyActivity implements OnItemChildClickListener, OnItemClickListener {
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.tv_orderno)
    TextView tv_orderno;
    @BindView(R.id.tv_create_time)
    TextView tv_create_time;
    @BindView(R.id.tv_stages)
    TextView tv_stages;

    @BindView(R.id.layout_pay)
    View layout_pay;
    @BindView(R.id.tv_need_pay_price)
    TextView tv_need_pay_price;
    @BindView(R.id.tv_left_time)
    TextView tv_left_time;

    @BindView(R.id.tv_order_status) TextView tv_order_status;
    @BindView(R.id.layout_pay_time) View layout_pay_time;
    @BindView(R.id.tv_pay_time)
    TextView tv_pay_time;
    @BindView(R.id.layout_get_point) View layout_get_point;
    @BindView(R.id.tv_get_point)
    TextView tv_get_point;

    @BindView(R.id.layout_complete_time) View layout_complete_time;
    @BindView(R.id.tv_complete_time)
    TextView tv_complete_time;

    @BindView(R.id.tv_receiver_name)
    TextView tv_receiver_name;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.tv_tag)
    TextView tv_tag;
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

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.recyclerView_tealeaf)
    RecyclerView recyclerView_tealeaf;
    @BindView(R.id.btn_expand)
    ImageView btn_expand;

    /**
     * Goods list below the delivery grid, bound to goods_data. Its child buttons drive rebuy and
     * after-sale.
     */
    OrderDetailItemAdapter adapter;
    /**
     * Delivery entries from express_data, laid out four per row.
     */
    SpecialOrderItemAdapter teaAdapter;
    /**
     * Last order loaded by getOrderDetail. It is set only in updateUI, so it is null until the
     * first successful response arrives.
     */
    OrderDetailInfo orderDetailInfo;
    /**
     * Whether the delivery grid currently shows every row. It starts false, so the first expand
     * tap grows the grid to its full height.
     */
    boolean expanded;
    /**
     * Order number from the "Extra_OrderNum" extra. It keys every request, and getOrderDetail
     * sends nothing while it is null.
     */
    String orderno;
    String goods_title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail_special;
    }

    @Override
    @OnClick({R.id.btn_pay,R.id.layout_orderno, R.id.layout_address,R.id.btn_kefu, R.id.btn_expand})
    public void onClick(View view) {
        // Each case maps to one view id listed in the OnClick annotation.
        switch (view.getId()){
            case R.id.btn_pay:
                retryPay();
                break;
            case R.id.layout_orderno:
                // Copies the displayed order number, not the field, to the system clipboard as
                // plain text.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", tv_orderno.getText().toString());
                cm.setPrimaryClip(mClipData);
                ToastUtils.showShort("已复制");
                break;
            case R.id.layout_address:
                changeAddress();
                break;
            case R.id.btn_kefu:
                startActivity(KefuActivity.class);
                break;
            case R.id.btn_expand:
                // The grid height is set by hand because its layout manager cannot scroll.
                // Example: with 10 entries, ceil(10/4f) = 3 rows, so the height is 3 × 82dp. With
                // no entries the expanded height is 0.
                int recordCount = teaAdapter.getData().size();
                // Converts 82dp to pixels for the current screen density. It is treated as the
                // height of one grid row.
                final int PER_ITEM_HEIGHT = MyUtils.dpToPx(getActivity(),82);
                if (expanded){
                    // Collapses the grid to a single row of height and turns the arrow back to its
                    // resting angle.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView_tealeaf.getLayoutParams();
                    layoutParams.height = PER_ITEM_HEIGHT;
                    recyclerView_tealeaf.setLayoutParams(layoutParams);
                    btn_expand.setRotation(0);
                }
                else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView_tealeaf.getLayoutParams();
                    // The float cast is needed: integer 10/4 would give 2 and hide the third row.
                    layoutParams.height = (int) (PER_ITEM_HEIGHT*Math.ceil((float)recordCount/4));
                    recyclerView_tealeaf.setLayoutParams(layoutParams);
                    // A 180-degree turn flips the arrow to signal that the grid can be collapsed.
                    btn_expand.setRotation(180);
                }
                // Toggled after the resize, so the next tap takes the opposite branch.
                expanded = !expanded;
                break;
        }
    }

    /**
     * Logs into ChatClient with the given credentials. Only on success does it build a visitor
     * from the stored phone number and user name and open the chat screen from IntentBuilder.
     * Errors and progress are ignored, so a failed login shows nothing.
     */
    private void loginHuanXin(String phonenum,String password){
        ChatClient.getInstance().login(phonenum, password, new Callback() {
            @Override
            public void onSuccess() {
                ViseLog.e("环信帐号登陆成功");
                // Visitor phone and nickname come from MySharedPreferences, not from the login
                // arguments.
                VisitorInfo visitorInfo = new VisitorInfo().phone(MySharedPreferences.getInstance(getActivity()).getUserPhonenum()).nickName(MySharedPreferences.getInstance(getActivity()).getuserName());
                Intent intent = new IntentBuilder(getActivity())
                        .setVisitorInfo(visitorInfo)
                        .setTitleName("客服")
                        .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                        .build();
                startActivity(intent);
            }
            @Override
            public void onError(int code, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    @Override
    protected void initView() {
        // Status bar and title bar share one colour so the header reads as a single band.
        setStatusBarColor(R.color.green_store_light,true);
        String title = getIntent().getStringExtra("title");
        // A caller may pass a "title" extra, otherwise a default title is used. updateUI later
        // replaces it in either case.
        if (MyUtils.isValidString(title))
            setTitle(title);
        else
            setTitle("订单详情");
        setTitleBarBgColor(getResources().getColor(R.color.green_store_light));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderDetailItemAdapter();
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Scrolling is turned off in both directions so the grid never scrolls inside the
        // NestedScrollView. Its visible height comes only from the expand button handler.
        CanScrollGridLayoutManager canScrollGridLayoutManager = new CanScrollGridLayoutManager(this, 4);
        canScrollGridLayoutManager.setCanScrollHorizontally(false);
        canScrollGridLayoutManager.setCanScrollVertically(false);
        recyclerView_tealeaf.setLayoutManager(canScrollGridLayoutManager);
        teaAdapter = new SpecialOrderItemAdapter();
        teaAdapter.setOnItemClickListener(this);
        recyclerView_tealeaf.setAdapter(teaAdapter);
        // Content stays invisible until updateUI has real data, which avoids a flash of empty
        // labels.
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching on every resume means the screen shows fresh status after returning from
        // payment, refund or address screens.
        getOrderDetail();

    }

    @Override
    protected void initData() {
        orderno = getIntent().getStringExtra("Extra_OrderNum");
    }



    /**
     * Stores the order for changeAddress, then fills every label. Visibility of the pay, time,
     * points and status sections depends on text_status.
     */
    private void updateUI(OrderDetailInfo orderDetailInfo){
        this.orderDetailInfo = orderDetailInfo;
        // Title becomes the first goods item's name. In the pending branch below it is replaced
        // again.
        setTitle(orderDetailInfo.goods_data.get(0).name);
        scrollView.setVisibility(View.VISIBLE);
        // Shows the number this screen was opened with, not a value from the response.
        tv_orderno.setText(orderno);
        tv_create_time.setText(orderDetailInfo.order_info.create_time);
        tv_stages.setText("共配送"+orderDetailInfo.order_info.stages+"次");
        teaAdapter.setList(orderDetailInfo.express_data);
        // Prices arrive as strings. They are parsed with Float.valueOf and shown with two
        // decimals, so "12.5" becomes "12.50".
        tv_pay_price.setText(String.format("%.2f", Float.valueOf(orderDetailInfo.order_info.true_price)));
        tv_total_price.setText(String.format("%.2f", Float.valueOf(orderDetailInfo.order_info.total_price)));
        tv_deliver_price.setText(String.format("%.2f", Float.valueOf(orderDetailInfo.order_info.express_price)));
        tv_coupon_discount.setText(String.format("%.2f", Float.valueOf(orderDetailInfo.order_info.coupon_discount)));
        tv_point_discount.setText(String.format("%.2f", Float.valueOf(orderDetailInfo.order_info.integral_discount)));

        // Any status above 0 counts as paid: the pay section is hidden and pay time and points are
        // shown. Status 3 also shows the completion time, and status 4 shows the refund label.
        if (orderDetailInfo.order_info.text_status>0){//已支付
            layout_pay.setVisibility(View.GONE);
            tv_order_status.setVisibility(View.GONE);
            layout_pay_time.setVisibility(View.VISIBLE);
            layout_complete_time.setVisibility(View.GONE);
            layout_get_point.setVisibility(View.VISIBLE);
            tv_pay_time.setText(orderDetailInfo.order_info.pay_time);

            tv_get_point.setText("获得"+orderDetailInfo.order_info.get_integral+"点积分");

            if (orderDetailInfo.order_info.text_status==3){//已完成
                layout_complete_time.setVisibility(View.VISIBLE);
                tv_complete_time.setText(orderDetailInfo.order_info.over_time);
            }
            else if (orderDetailInfo.order_info.text_status ==4){//已完成退款
                tv_order_status.setText("已完成退款");
                tv_order_status.setVisibility(View.VISIBLE);
            }
        }
        else if (orderDetailInfo.order_info.text_status ==0){//待付款
            setTitle("等待付款");
            tv_need_pay_price.setText(String.format("%.2f", Float.valueOf(orderDetailInfo.order_info.true_price)));
            layout_pay.setVisibility(View.VISIBLE);
            tv_order_status.setVisibility(View.GONE);
            layout_pay_time.setVisibility(View.GONE);
            layout_complete_time.setVisibility(View.GONE);
            layout_get_point.setVisibility(View.GONE);

            int rest_second = orderDetailInfo.order_info.rest_second;
            // Example: 5400 seconds gives hour 1 and minute 30, shown as 01 hours 30 minutes.
            // Leftover seconds are dropped. At 0 or below the label keeps whatever visibility the
            // layout gives it.
            if (rest_second>0){
                int hour = rest_second / 3600;
                int minute = (rest_second % 3600) / 60;
                tv_left_time.setVisibility(View.VISIBLE);
                tv_left_time.setText(String.format("剩余：%02d时%02d分",hour,minute));
            }


        } else if (orderDetailInfo.order_info.text_status ==-1){//已取消
            layout_pay_time.setVisibility(View.GONE);
            layout_complete_time.setVisibility(View.GONE);

            tv_order_status.setText("订单已取消");
            tv_order_status.setVisibility(View.VISIBLE);
            layout_pay.setVisibility(View.GONE);
        }
        tv_receiver_name.setText(orderDetailInfo.order_info.address_name);
        tv_address.setText(orderDetailInfo.order_info.address_address);
        tv_phone.setText(orderDetailInfo.order_info.address_mobile);
        // An empty or null tag hides the tag chip entirely.
        if (TextUtils.isEmpty(orderDetailInfo.order_info.address_tag)){
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(orderDetailInfo.order_info.address_tag);
        }

        // The state is passed before the list so that items bind with the current order status.
        adapter.setOrderState(orderDetailInfo.order_info.text_status);
        adapter.setList(orderDetailInfo.goods_data);
    }

    private void retryPay(){
        // Pays the same order again. No new order is created.
        showPayPop(orderno);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Goods rows open the product page by goods_id.
        if (adapter==this.adapter){
            GoodsData item = this.adapter.getItem(position);
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("Extra_GoodsId", item.goods_id);
            startActivity(intent);
        }else if (adapter== teaAdapter){
            ExpressData item = teaAdapter.getItem(position);
            // Only delivery entries with status "1" or "2" and a non-empty cz_id open their
            // detail. Other taps do nothing.
            boolean canClick = item.status.equals("1") || item.status.equals("2");
            if (canClick){
                if(MyUtils.isValidString(item.cz_id)){
                    Intent intent =new Intent(getActivity(), SpecialTeaDetailVC.class);
                    // The whole entry is passed under its simple class name as the extra key.
                    intent.putExtra(ExpressData.class.getSimpleName(),item);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Always reads from the goods adapter, since only that adapter has this listener. The
        // position therefore indexes goods_data.
        switch (view.getId()){
            case R.id.btn_rebuy:
                // Rebuy simply opens the product page. Nothing is added to a cart here.
                GoodsData item = this.adapter.getItem(position);
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("Extra_GoodsId", item.goods_id);
                startActivity(intent);
                break;
            case R.id.btn_sold_service:
                GoodsData goodsData = this.adapter.getItem(position);
                // aftermarket_type above 0 means an after-sale record exists. Examine status 0 or
                // 1 opens its detail by service number, and other statuses start a new request.
                if (goodsData.aftermarket_type>0){
                    if (goodsData.aftermarket_examine_status==0){
                        Intent intent1 = new Intent(getActivity(), RefundDetailActivity.class);
                        intent1.putExtra("Extra_ServiceNum",goodsData.aftermarket_orderno);
                        startActivity(intent1);
                    }else if (goodsData.aftermarket_examine_status==1){
                        Intent intent2 = new Intent(getActivity(), RefundDetailActivity.class);
                        intent2.putExtra("Extra_ServiceNum",goodsData.aftermarket_orderno);
                        startActivity(intent2);
                    }else {
                        // A new after-sale request gets the order number, a flag marking it as a
                        // special order, and the goods item.
                        Intent intent1 = new Intent(getActivity(), SelectServiceActivity.class);
                        intent1.putExtra("Extra_OrderNum",orderno);
                        boolean isSpecialOrder = true;
                        intent1.putExtra("Extra_SpecialOrder",isSpecialOrder);
                        intent1.putExtra(GoodsData.class.getSimpleName(),goodsData);
                        startActivity(intent1);
                    }
                }
                else {
                    Intent intent1 = new Intent(getActivity(), SelectServiceActivity.class);
                    intent1.putExtra("Extra_OrderNum",orderno);
                    boolean isSpecialOrder = true;
                    intent1.putExtra("Extra_SpecialOrder",isSpecialOrder);
                    intent1.putExtra(GoodsData.class.getSimpleName(),goodsData);
                    startActivity(intent1);
                }
                break;
        }
    }

    private void showPayPop(final String orderno){
        // Pay type 1 starts WeChat Pay and 2 starts Alipay. Any other value closes the popup with
        // no action.
        new XPopup.Builder(getActivity())
                .asCustom(new SelectPayTypePop(getActivity())
                        .setOnSelectPayTypeCallback(new SelectPayTypePop.OnSelectPayTypeCallback() {
                            @Override
                            public void onSelected(int payType) {
                                if (payType==1){
                                    startWXPay(orderno);
                                } else if (payType==2){
                                    startAliPay(orderno);
                                }
                            }
                        }))
                .show();
    }

    /**
     * Both success and error go to payComplete, so in either case the order is re-fetched and the
     * server's status is shown. Cancelling leaves the screen unchanged.
     */
    private void startWXPay(final String orderno){
        PayHelper payHelper = new PayHelper(getActivity());
        payHelper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderno);
            }

            @Override
            public void onPayError(String s) {
                payComplete(orderno);
            }

            @Override
            public void onPayCancel() {

            }
        });
        // The order number is the only input. PayHelper builds and launches the payment from it.
        payHelper.startWXPay(orderno);
    }

    /**
     * Same flow as startWXPay, through the Alipay path of PayHelper.
     */
    private void startAliPay(final String orderno){
        PayHelper payHelper = new PayHelper(getActivity());
        payHelper.setPayListener(new PayHelper.PayListener() {
            @Override
            public void onPaySuccess() {
                payComplete(orderno);
            }

            @Override
            public void onPayError(String s) {
                payComplete(orderno);
            }

            @Override
            public void onPayCancel() {

            }
        });
        payHelper.startAliPay(orderno);
    }

    /**
     * Shows the loader, then after 1000 ms hides it and calls getOrderDetail, which shows its own
     * loader again. The orderNo argument is not read.
     */
    private void payComplete(String orderNo){
        showLoading();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showComplete();
                getOrderDetail();
            }
        },1000);

    }

    /**
     * Sends a GET with orderno and type=get_order_info. The loader is hidden in onComplete
     * whatever the response was.
     */
    private void getOrderDetail(){
        if (orderno!=null){
            showLoading();

            Map<String, String> params = new HashMap<>();
            params.put("orderno",orderno);
            params.put("type","get_order_info");
            // Points the request at shop.php by swapping either server file name in
            // MConfig.server. For example, ".../server2.php" becomes ".../shop.php".
            String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
            MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    try {
                        if (result!=null){
                            JSONObject response = new JSONObject(result);
                            // Only rcode 1 counts as success. Any other code leaves the screen as
                            // it was, and it stays invisible on first load.
                            if (response.optInt("rcode") == 1){
                                // The whole response body is parsed into OrderDetailInfo, so its
                                // fields must match the top-level JSON.
                                OrderDetailInfo orderDetailInfo = GsonUtils.fromJson(result, new TypeToken<OrderDetailInfo>() {
                                }.getType());
                                if (orderDetailInfo!=null){
                                    // View updates are posted to the UI thread because the
                                    // callback touches views directly.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUI(orderDetailInfo);
                                        }
                                    });

                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the user sees no message.
                        e.printStackTrace();
                    }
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

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }

    private void changeAddress(){
        // Address changes are allowed only for statuses 1 to 3. Pending, cancelled and refunded
        // orders ignore the tap.
        if (orderDetailInfo.order_info.text_status>0 && orderDetailInfo.order_info.text_status<4){
            Intent intent = new Intent(getActivity(), AddressListActivity.class);
            // The "ForResult" flag asks the address list to return a chosen address instead of
            // just listing them.
            intent.putExtra("ForResult",true);
            startActivityForResult(intent, new BaseActivity.ActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (data!=null){
                        // The chosen address comes back under its simple class name. A missing
                        // extra ends the flow with no request.
                        final AddressInfo item = (AddressInfo) data.getSerializableExtra(AddressInfo.class.getSimpleName());
                        if (item!=null){
                            showLoading();
                            Map params = new HashMap<>();
                            params.put("orderno", orderno);
                            params.put("address_id",item.id);
                            // The type travels in the query string, while orderno and address_id
                            // go in the POST body.
                            String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php") + "?type=update_order_address";
                            MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
                                @Override
                                public void onResponse(String result) {
                                    try {
                                        if (result != null) {
                                            JSONObject response = new JSONObject(result);
                                            // On success the labels are patched from the chosen
                                            // address, with no re-fetch. The address line here is
                                            // merger_name followed by address, while updateUI
                                            // shows address_address from the server.
                                            if (response.optInt("rcode") == 1){
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv_receiver_name.setText(item.name);
                                                        tv_address.setText(item.merger_name+item.address);
                                                        tv_phone.setText(item.mobile);
                                                        // Same tag rule as updateUI: an empty tag hides the
                                                        // chip.
                                                        if (TextUtils.isEmpty(item.tag)){
                                                            tv_tag.setVisibility(View.GONE);
                                                        } else{
                                                            tv_tag.setVisibility(View.VISIBLE);
                                                            tv_tag.setText(item.tag);
                                                        }

                                                    }
                                                });

                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply is only logged, and the old address
                                        // stays on screen.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hides the loader shown before the POST, whatever the
                                            // outcome.
                                            showComplete();
                                        }
                                    });
                                }

                                @Override
                                public void noNetwork() {

                                }

                                @Override
                                public void onFailure(Exception e) {

                                }
                            });
                        }
                    }
                }
            });
        }

    }

}
