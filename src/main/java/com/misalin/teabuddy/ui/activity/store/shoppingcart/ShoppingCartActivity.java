/*
 * Runs the shop's shopping cart screen. It loads the cart from the shop endpoint, lets the user
 * check items, change quantities or specs, delete items and open checkout, and keeps a running
 * total that applies member prices and the best coupon combination. On each resume, getVipInfo
 * loads the membership state and then calls getList, so member pricing is known before getList
 * rebuilds the list and calls updateSubmitUI and updateCouponInfo. Every later change to a check
 * mark, quantity or spec ends in those same two recalculations. The ShoppingCartItem objects held
 * by the adapter carry the checked state that every step reads.
 */
package com.misalin.teabuddy.ui.activity.store.shoppingcart;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.store.CouponStrategy;
import com.misalin.teabuddy.object.store.GoodsColor;
import com.misalin.teabuddy.object.store.GoodsData;
import com.misalin.teabuddy.object.store.GoodsDetailObj;
import com.misalin.teabuddy.object.store.OrderGoods;
import com.misalin.teabuddy.object.store.ShoppingCartItem;
import com.misalin.teabuddy.object.store.StoreOrder;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.order.SubmitOrderActivity2;
import com.misalin.teabuddy.ui.activity.store.vip.VipInfo;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the adapter's click and child-click listener and as the
 * pull-to-refresh listener, so all list and refresh events come back to the methods below.
 */
public class ShoppingCartActivity extends MyActivity implements OnItemChildClickListener, OnRefreshListener, OnItemClickListener {

    /**
     * Shows the item count from the server response, taken before any title row is inserted, so it
     * counts valid and invalid items alike.
     */
    @BindView(R.id.tv_item_num)
    TextView tv_item_num;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * After getList, its data holds the valid items first, then one title row if any item is
     * invalid, then the invalid items.
     */
    ShoppingCartAdapter adapter;

    RefreshLayout refreshLayout;

    /**
     * Select-all state that the layout_all_check button flips. getList resets it to false.
     * Checking items one by one does not change it.
     */
    boolean all_checked;
    @BindView(R.id.iv_all_check)
    ImageView iv_all_check;

    @BindView(R.id.tv_total_price)
    TextView tv_total_price;
    // 选中商品总价
    float totalPrice = 0;

    // 品牌会员优惠总额
    float vipDiscount = 0;
    // 券优惠总额
    float couponDiscount = 0;

    @BindView(R.id.btn_delete)
    Button btn_delete;

    @BindView(R.id.btn_submit)
    Button btn_submit;
    /**
     * True while manage mode is on. In that mode the delete button replaces the submit button,
     * pull-to-refresh is off, and check changes do not recalculate totals.
     */
    boolean inDeleteMode;

    @BindView(R.id.layout_coupon)
    View layout_coupon;
    @BindView(R.id.tv_coupon_discount)
    TextView tv_coupon_discount;

    @BindView(R.id.tv_coupon_detail)
    TextView tv_coupon_detail;

    /**
     * Sets up the list with 19dp transparent gaps between rows and routes taps on rows and row
     * buttons back to this activity.
     */
    @Override
    protected void initView() {
        setStatusBarWhite();
        adapter = new ShoppingCartAdapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this, Color.TRANSPARENT, MyUtils.dpToPx(this, 19)));
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // The whole cart comes back in one request, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // autoRefresh fires onRefresh, which calls getVipInfo. getVipInfo is also called directly,
        // so a resume can start two load chains.
        refreshLayout.autoRefresh();
        getVipInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    /**
     * INVISIBLE keeps the delete button's space in the layout. The coupon row stays hidden until
     * updateCouponInfo finds a discount above zero.
     */
    @Override
    protected void initData() {
        btn_delete.setVisibility(View.INVISIBLE);
        layout_coupon.setVisibility(View.GONE);
    }


    /**
     * Counts pieces rather than rows. With two checked valid items of quantity 2 and 3, the button
     * reads 去结算(5). Items with status other than 1 are skipped.
     */
    private void updateSubmitUI() {
        int totalNum = 0;
        for (ShoppingCartItem item : adapter.getData()) {
            if (item.isChecked && item.status == 1) {
                totalNum += item.number;
            }
        }

        btn_submit.setText("去结算(" + totalNum + ")");
    }


    /**
     * Switches manage mode. Both branches clear every check mark, so a selection never carries
     * from one mode into the other. Only leaving manage mode recalculates the count and price.
     */
    @Override
    public void onRightClick(View v) {
        if (inDeleteMode) {
            setRightTitle("管理");
            // 修改UI
            // 取消选中所有 更新界面
            for (ShoppingCartItem item : adapter.getData()) {
                item.isChecked = false;
            }
            adapter.notifyDataSetChanged();
            btn_delete.setVisibility(View.INVISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
            refreshLayout.setEnableRefresh(true);
            updateSubmitUI();
            updateCouponInfo();

        } else {
            setRightTitle("完成");
            // 取消选中所有 更新界面
            for (ShoppingCartItem item : adapter.getData()) {
                item.isChecked = false;
            }
            adapter.notifyDataSetChanged();
            btn_delete.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.INVISIBLE);

            refreshLayout.setEnableRefresh(false);

        }

        // The flag flips after the branch, so the if above tests the mode being left.
        inDeleteMode = !inDeleteMode;
    }

    @OnClick({R.id.btn_delete, R.id.layout_all_check, R.id.btn_submit, R.id.tv_coupon_detail})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Collects every checked row and passes the list on. If nothing is checked,
            // deleteCartItems sends no request.
            case R.id.btn_delete:
                List<ShoppingCartItem> list = new ArrayList<>();
                for (ShoppingCartItem item : adapter.getData()) {
                    if (item.isChecked) {
                        list.add(item);
                    }
                }

                // 删除这些
                deleteCartItems(list);

                break;

            // Select-all and deselect-all only touch items with status 1, so invalid items never
            // get a check mark. Totals are recalculated only outside manage mode.
            case R.id.layout_all_check:
                all_checked = !all_checked;
                if (all_checked) {
                    iv_all_check.setImageResource(R.drawable.bg_circle_friend_green);
                    // 改变选中状态，且更新界面
                    for (ShoppingCartItem item : adapter.getData()) {
                        if (item.status == 1) {
                            item.isChecked = true;
                        }
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    iv_all_check.setImageResource(R.drawable.bg_circle_white);
                    // 改变选中状态，且更新界面
                    for (ShoppingCartItem item : adapter.getData()) {
                        if (item.status == 1) {
                            item.isChecked = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                if (!inDeleteMode) {
                    updateSubmitUI();
                    updateCouponInfo();
                }

                break;
            case R.id.btn_submit:
                postOrder();
                break;
            case R.id.tv_coupon_detail:
                showDiscountDetail();
                break;
        }
    }


    /**
     * Loads the cart and moves invalid items (status 0) to the end behind a title row. For
     * example, server order A(1), B(0), C(1), D(0) becomes A, C, title with disableCount 2, B, D,
     * and the label reads 共4件商品.
     */
    private void getList() {
        String finalServer = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "get_cart_list");

        MyHttpUtil.doGet(finalServer, paramMap,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String jsonStr) {
                        if (jsonStr != null) {

                            // The response is read only when rcode is 1. Any other code leaves the
                            // current list on screen.
                            BaseListJson<ShoppingCartItem> listJson = GsonUtils.fromJson(jsonStr, new TypeToken<BaseListJson<ShoppingCartItem>>() {
                            }.getType());

                            if (listJson != null && listJson.rcode == 1) {
                                int gridDataSize = listJson.data.size();
                                List<ShoppingCartItem> disableList = new ArrayList<>();

                                // 先找出失效的宝贝
                                for (ShoppingCartItem item : listJson.data) {
                                    if (item.status == 0) {
                                        disableList.add(item);
                                    }
                                }
                                // removeAll takes the invalid items out. addAll below puts them
                                // back after the title row, so their order among themselves is
                                // kept.
                                listJson.data.removeAll(disableList);

                                // 如果有失效的宝贝 加上标题
                                if (!disableList.isEmpty()) {
                                    ShoppingCartItem titleItem = new ShoppingCartItem();
                                    titleItem.isTitle = true;
                                    titleItem.disableCount = disableList.size();
                                    listJson.data.add(titleItem);
                                }

                                // 再加上失效宝贝
                                listJson.data.addAll(disableList);


                                // The list and labels are updated on the main thread. The
                                // recalculation runs against the newly set list.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        adapter.setList(listJson.data);
                                        if (listJson.data != null) {
                                            tv_item_num.setText("共" + gridDataSize + "件商品");
                                            all_checked = false;
                                            iv_all_check.setImageResource(R.drawable.bg_circle_white);
                                        }

                                        updateSubmitUI();
                                        updateCouponInfo();
                                    }
                                });


                            }
                        }
                    }


                    // Stops the pull-to-refresh animation once the request ends. No message is
                    // shown for network errors in the handlers below.
                    @Override
                    public void onComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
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


    /**
     * Opens the goods detail screen, passing the row's goods_id under the Extra_GoodsId key.
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ShoppingCartItem item = this.adapter.getItem(position);
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("Extra_GoodsId", item.goods_id);
        startActivity(intent);
    }

    /**
     * Handles buttons inside a row. The check, minus and plus buttons ignore invalid items. The
     * spec button has no status check.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ShoppingCartItem item = this.adapter.getItem(position);
        switch (view.getId()) {
            case R.id.btn_check:
                if (item.status == 0) {
                    // 失效
                    return;
                }
                // Flips one check mark. Outside manage mode the count and price follow right away.
                item.isChecked = !item.isChecked;
                this.adapter.notifyDataSetChanged();
                if (!inDeleteMode) {
                    updateSubmitUI();
                    updateCouponInfo();
                }

                break;

            case R.id.layout_spec:
                showColorPop(item);

                break;

            case R.id.btn_minus:
                if (item.status == 0) {
                    // 失效
                    return;
                }
                minusNum(item);

                break;

            case R.id.btn_plus:
                if (item.status == 0) {
                    // 失效
                    return;
                }
                plusNum(item);

                break;

            // Collects every invalid item in the list and deletes them all in one request, which
            // reloads the list.
            case R.id.btn_clear_disable:
                ViseLog.e("清空失效宝贝");


                List<ShoppingCartItem> disableList = new ArrayList<>();
                for (ShoppingCartItem item1 : this.adapter.getData()) {
                    if (item1.status == 0) {
                        disableList.add(item1);
                    }
                }

                deleteCartItems(disableList);
                break;

        }
    }

    /**
     * Pull-to-refresh goes through getVipInfo instead of getList directly, so membership is
     * refreshed before the list and its prices are recalculated.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getVipInfo();
    }

    /**
     * Passes the values left by the last updateCouponInfo. couponDiscount is set only when the
     * coupon response arrives, so it can lag a fresh selection until then.
     */
    private void showDiscountDetail() {
        new XPopup.Builder(this)
                .asCustom(new DiscountDetailPop(this, totalPrice, couponDiscount, vipDiscount))
                .show();
    }

    /**
     * Fetches the goods details, finds the spec that matches the cart item's spec_id, and opens
     * the spec picker with it. currentColor stays null when no spec matches. A pick sends
     * update_cart_spec with the old and new spec ids.
     */
    private void showColorPop(ShoppingCartItem cartItem) {
        showLoading();
        String finalServer = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "get_goods_info");
        paramMap.put("goods_id", cartItem.goods_id);

        MyHttpUtil.doGet(finalServer, paramMap,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String jsonStr) {
                        if (jsonStr != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                int rcode = jsonObject.optInt("rcode");
                                if (rcode == 1) {

                                    // The whole response is parsed as GoodsDetailObj, and its
                                    // specs list is searched for the current spec.
                                    GoodsDetailObj gdo = GsonUtils.fromJson(jsonStr, new TypeToken<GoodsDetailObj>() {
                                    }.getType());
                                    if (gdo != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 查找对应的color
                                                GoodsColor currentColor = null;
                                                for (GoodsColor goodColor : gdo.specs) {
                                                    if (cartItem.spec_id.equals(goodColor.id)) {
                                                        currentColor = goodColor;
                                                        break;
                                                    }
                                                }

                                                new XPopup.Builder(getActivity())
                                                        .asCustom(new ChangeColorPop(getActivity(), gdo, currentColor).setListener(new ChangeColorPop.Listener() {
                                                            @Override
                                                            public void changedSelect(GoodsColor goodColor) {
                                                                // 替换下面的color 数据
                                                                showLoading();
                                                                Map<String, String> paramMap = new HashMap<>();
                                                                paramMap.put("from_spec_id", cartItem.spec_id);
                                                                paramMap.put("to_spec_id", goodColor.id);

                                                                // The request type goes in the query string, and the
                                                                // spec ids go in the POST body.
                                                                MyHttpUtil.doPost(finalServer + "?type=update_cart_spec", paramMap,
                                                                        new MyHttpUtil.MyHttpCallBack() {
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
                                                                            public void onResponse(String jsonStr) {
                                                                                try {
                                                                                    // A missing body, a non-JSON body or an rcode other
                                                                                    // than 1 leaves the cart item unchanged.
                                                                                    if (jsonStr == null || new JSONObject(jsonStr).optInt("rcode") != 1) {
                                                                                        return;
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    return;
                                                                                }
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // The local row takes the new spec name, id and
                                                                                        // stock as its maximum, so the list shows the change
                                                                                        // before the reload below replaces it.
                                                                                        cartItem.spec_name = goodColor.name;
                                                                                        cartItem.spec_id = goodColor.id;
                                                                                        cartItem.max_number = goodColor.stock;

                                                                                        adapter.notifyDataSetChanged();
                                                                                        // Reload so prices and totals match the server cart.
                                                                                        getList();

                                                                                    }
                                                                                });
                                                                            }

                                                                            @Override
                                                                            public void onFailure(Exception e) {

                                                                            }
                                                                        });

                                                            }
                                                        }))
                                                        .show();
                                            }
                                        });


                                    }


                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        }
                    }


                    // Hides the loading view from the start of showColorPop. The nested spec
                    // update shows and hides its own.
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

    /**
     * 加 1
     *
     * @param item
     */
    private void plusNum(ShoppingCartItem item) {
        // Stops at the row's max_number. For example, with number 3 and max_number 3, the target 4
        // shows a toast and sends no request.
        int targetNum = item.number + 1;

        if (targetNum > item.max_number) {
            ToastUtils.showShort("已超过最大购买数量");
            return;
        }

        changeNum(item, targetNum);
    }


    /**
     * 减1
     *
     * @param item
     */
    private void minusNum(ShoppingCartItem item) {
        // The quantity never goes below 1. Removing an item goes through deleteCartItems.
        int targetNum = item.number - 1;

        if (targetNum < 1) {
            return;
        }

        changeNum(item, targetNum);
    }

    /**
     * 改变num
     *
     * @param cartItem
     * @param targetNum
     */
    private void changeNum(ShoppingCartItem cartItem, final int targetNum) {
        String finalServer = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        // targetNum is sent as a string, and the row is identified by spec_id alone.
        Map paramMap = new HashMap();
        paramMap.put("number", "" + targetNum);
        paramMap.put("spec_id", cartItem.spec_id);

        MyHttpUtil.doPost(finalServer + "?type=update_cart_number", paramMap,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String jsonStr) {
                        if (jsonStr != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                int rcode = jsonObject.optInt("rcode");
                                if (rcode == 1) {

                                    if (jsonStr != null) {
                                        JSONObject jsonObject1 = jsonObject.optJSONObject("info");

                                        if (jsonObject1 != null) {
                                            int newMax_number = jsonObject1.optInt("max_number");
                                            cartItem.max_number = newMax_number;
                                            cartItem.number = targetNum;

                                            // A confirmed quantity change updates the row, the
                                            // piece count and the price.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.notifyDataSetChanged();
                                                    updateSubmitUI();
                                                    updateCouponInfo();
                                                }
                                            });
                                        }

                                    }
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }


                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }


    /**
     * 删除购物车 item
     *
     * @param list
     */
    private void deleteCartItems(List<ShoppingCartItem> list) {
        // 传递要删除的ids，请求结束后刷新界面
        String purchase_ids = "";
        for (ShoppingCartItem item : list) {
            purchase_ids += item.spec_id + ",";
        }
        if (purchase_ids.length() > 0) {
            purchase_ids = purchase_ids.substring(0, purchase_ids.length() - 1);
            showLoading();
            String finalServer = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
            Map paramMap = new HashMap();
            paramMap.put("spec_ids", purchase_ids);

            MyHttpUtil.doPost(finalServer + "?type=del_cart", paramMap,
                    new MyHttpUtil.MyHttpCallBack() {
                        @Override
                        public void onResponse(String jsonStr) {
                        }

                        // The list is reloaded once the request ends. The response body is never
                        // read, so a rejected delete still triggers the reload.
                        @Override
                        public void onComplete() {
                            // 重新请求列表
                            getList();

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
        } else {
            setRightTitle("管理");
        }


    }

    /**
     * Stays null until a get_user_info response carries info. A later response without info keeps
     * the previous value.
     */
    VipInfo vipInfo;


    /**
     * A user counts as a member when either membership type has is_have equal to 1. Member prices
     * and the coupon filter depend on this.
     */
    private boolean hasVip() {
        return vipInfo != null && (vipInfo.type_member_1.is_have == 1 || vipInfo.type_member_2.is_have == 1);
    }


    /**
     * 根据最新的选中状态，更新券信息
     */
    private void updateCouponInfo() {
        totalPrice = 0;
        couponDiscount = 0;
        vipDiscount = 0;

        boolean checkedSomething = false;
        for (ShoppingCartItem item : adapter.getData()) {
            if (item.isChecked && item.number > 0) {
                checkedSomething = true;
            }
        }

        // If nothing is checked, or every checked item has number 0, the price shows ¥0.00, the
        // coupon row is hidden and no request is sent.
        if (!checkedSomething) {
            tv_total_price.setText("¥0.00");
            layout_coupon.setVisibility(View.GONE);
            return;
        }

        showLoading();
        String finalServer = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map paramMap = new HashMap();

        JSONArray goodsArray = new JSONArray();
        for (ShoppingCartItem item : adapter.getData()) {
            if (item.isChecked && item.status == 1 && item.number > 0) {
                float welPrice = 0;
                if (hasVip()) {
                    welPrice = item.member_price;
                    vipDiscount += (item.sell_price - item.member_price) * item.number;
                } else {
                    welPrice = item.sell_price;
                }
                totalPrice += welPrice * item.number;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("goods_id", item.goods_id);
                    jsonObject.put("number", "" + item.number);
                    jsonObject.put("spec_id", item.spec_id);
                    goodsArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sends the checked valid items as a JSON array string of goods_id, number (as a string)
        // and spec_id.
        paramMap.put("goods", goodsArray.toString());

        // Copies the total into a local final variable so the anonymous callback can read it.
        float finalTotalPrice = totalPrice;
        MyHttpUtil.doPost(finalServer + "?type=get_cart_can_use_coupon", paramMap,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String jsonStr) {
                        if (jsonStr != null) {

                            BaseListJson<ShoppingCartCoupon> listJson = GsonUtils.fromJson(jsonStr, new TypeToken<BaseListJson<ShoppingCartCoupon>>() {
                            }.getType());

                            CouponStrategy couponStrategy = null;

                            // Without membership the server's coupon list is used as is. With
                            // membership, a coupon stays only if is_allow_discount is 1 and its
                            // full_money threshold is met at member prices. Coupons with use_type
                            // 1 are checked against all checked valid items. Any other use_type is
                            // checked against the cart items whose goods_id appears in goods_data.
                            // For example, full_money 100 against a checked member-price sum of 90
                            // drops the coupon.
                            if (listJson != null && listJson.data != null) {

                                // 如果有折扣 先把不能享受折扣的券去掉
                                if (hasVip()) {
                                    List<ShoppingCartCoupon> disallowList = new ArrayList<>();
                                    for (ShoppingCartCoupon coupon : listJson.data) {
                                        if (coupon.is_allow_discount == 1) {
                                            if (coupon.use_type == 1) {
                                                // 看是否满足条件
                                                float realPrice = 0;
                                                for (ShoppingCartItem item : adapter.getData()) {
                                                    if (item.isChecked && item.number > 0 && item.status == 1) {
                                                        realPrice += item.member_price * item.number;
                                                    }
                                                }
                                                if (realPrice < coupon.full_money) {
                                                    disallowList.add(coupon);
                                                }
                                            } else {
                                                // 找出优惠券适用的宝贝
                                                List<ShoppingCartItem> hitList = new ArrayList<>();
                                                for (GoodsData goodsData : coupon.goods_data) {
                                                    for (ShoppingCartItem item : adapter.getData()) {
                                                        if (item.goods_id.equals(goodsData.goods_id)) {
                                                            hitList.add(item);
                                                        }
                                                    }
                                                }
                                                // A goods-specific coupon whose goods match no cart
                                                // row is kept. If its rows are all unchecked, the
                                                // sum is 0, and it is dropped unless full_money is 0
                                                // or less.
                                                if (!hitList.isEmpty()) {
                                                    // 看是否满足条件
                                                    float realPrice = 0;
                                                    for (ShoppingCartItem item : hitList) {
                                                        if (item.isChecked && item.number > 0 && item.status == 1) {
                                                            realPrice += item.member_price * item.number;
                                                        }
                                                    }
                                                    if (realPrice < coupon.full_money) {
                                                        disallowList.add(coupon);
                                                    }
                                                }
                                            }

                                        } else {
                                            disallowList.add(coupon);
                                        }
                                    }

                                    listJson.data.removeAll(disallowList);
                                }


                                // Builds the candidate strategies. Each coupon whose
                                // is_superposition is not 1 becomes a strategy of its own. All
                                // stackable coupons share a single strategy.
                                List<CouponStrategy> strategyList = new ArrayList<>();

                                CouponStrategy superPositionStrategy = null;

                                for (ShoppingCartCoupon coupon : listJson.data) {
                                    if (coupon.is_superposition != 1) {
                                        CouponStrategy temp = new CouponStrategy();
                                        temp.addCoupon(coupon);
                                        strategyList.add(temp);
                                    } else {
                                        if (superPositionStrategy == null) {
                                            superPositionStrategy = new CouponStrategy();
                                        }
                                        superPositionStrategy.addCoupon(coupon);
                                    }
                                }

                                if (superPositionStrategy != null) {
                                    strategyList.add(superPositionStrategy);
                                }

                                // Keeps the strategy with the largest getDiscount. Because the
                                // comparison is strict, a tie keeps the earlier one, and
                                // non-stackable single coupons come first.
                                if (!strategyList.isEmpty()) {
                                    // find the one with the largest discount
                                    couponStrategy = strategyList.get(0);
                                    for (CouponStrategy strategy : strategyList) {
                                        if (strategy.getDiscount() > couponStrategy.getDiscount()) {
                                            couponStrategy = strategy;
                                        }
                                    }
                                }


                            }

                            float totalDiscount = 0f;

                            if (couponStrategy != null) {
                                totalDiscount += couponStrategy.getDiscount();
                            }

                            ViseLog.e(" finalTotalPrice：" + finalTotalPrice + " totalDiscount:" + totalDiscount);

                            // The discount is subtracted from the member-adjusted total and
                            // floored at zero. A total of 50 with a discount of 60 shows ¥0.00. A
                            // missing or unreadable response leaves the discount at 0.
                            float realPrice = finalTotalPrice - totalDiscount;

                            float truePrice = realPrice <= 0 ? 0 : realPrice;

                            couponDiscount = totalDiscount;


                            float finalTruePrice = truePrice;
                            float finalDiscount = totalDiscount;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_total_price.setText(String.format("¥%.2f", finalTruePrice));
                                    tv_coupon_discount.setText(String.format("¥%.2f", finalDiscount));

                                    // The coupon row appears only for a positive discount. Tapping
                                    // tv_coupon_detail shows the stored breakdown.
                                    if (finalDiscount > 0) {
                                        layout_coupon.setVisibility(View.VISIBLE);
                                    } else {
                                        layout_coupon.setVisibility(View.GONE);
                                    }

                                }
                            });


                        }
                    }

                    // Hides the loading view shown before the coupon request.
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


    /************************** 提交订单 ****************************/
    private void postOrder() {
        StoreOrder storeOrder = null;

        for (ShoppingCartItem item : adapter.getData()) {
            if (item.isChecked && item.status == 1) {

                if (storeOrder == null) {
                    storeOrder = new StoreOrder();
                    storeOrder.orderGoods = new ArrayList<>();
                }

                // 添加一个good 封装为 GoodsColor + OrderGoods
                GoodsColor goodsColor = new GoodsColor(item.spec_name);
                goodsColor.id = item.spec_id;
                goodsColor.member_price = item.member_price;
                goodsColor.sell_price = item.sell_price;
                goodsColor.big_pic = item.goods_image;


                OrderGoods orderGoods = new OrderGoods();
                orderGoods.goods_id = item.goods_id;
                orderGoods.goodsColor = goodsColor;
                orderGoods.num = item.number;
                orderGoods.title = item.goods_name;
                storeOrder.orderGoods.add(orderGoods);
            }
        }

        if (storeOrder == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), SubmitOrderActivity2.class);
        // The order is passed under the key StoreOrder. putExtra accepts it only because the type
        // is Serializable or Parcelable.
        intent.putExtra(StoreOrder.class.getSimpleName(), storeOrder);
        startActivity(intent);
    }


    /******************** vip **********************/
    private void getVipInfo() {
        String finalServer = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "get_user_info");

        MyHttpUtil.doGet(finalServer, paramMap,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String jsonStr) {
                        // A null body skips parsing and leaves vipInfo as it was.
                        final BaseObjJson<VipInfo> json = jsonStr == null ? null : GsonUtils.fromJson(jsonStr, new TypeToken<BaseObjJson<VipInfo>>() {
                        }.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (json != null && json.info != null) {
                                    vipInfo = json.info;
                                }
                                getList();
                            }
                        });
                    }



                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void noNetwork() {
                        // No network is treated like a failure, so the cart still loads with the
                        // membership state already known.
                        onFailure(null);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getList();
                            }
                        });
                    }
                });
    }

}
