/*
 * Builds the store home screen: a coupon strip, an ad list, a horizontal category tab bar and a
 * two-column goods grid, all inside one NestedScrollView. initView creates the adapters and
 * listeners, and initData then fires three independent GET requests whose callbacks fill those
 * adapters on the UI thread, in whatever order they return. getCategoryList flattens categories
 * into header-plus-goods rows and stores an estimated pixel offset (startY) on each category. The
 * scroll listener compares the scroll position with those offsets to highlight a tab. Tapping a
 * tab scrolls the page to the matching header, and other taps open detail, search, VIP, rank, cart
 * or web screens, or claim a coupon.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.AdGroup;
import com.misalin.teabuddy.object.store.AdItem;
import com.misalin.teabuddy.object.store.ShoppingCoupon;
import com.misalin.teabuddy.object.store.StoreHomeCategory;
import com.misalin.teabuddy.object.store.StoreHomeContent;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.WebViewActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.good.SearchGoodsActivity;
import com.misalin.teabuddy.ui.activity.store.rank.NewRankActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipActivity;
import com.misalin.teabuddy.ui.activity.store.vip.VipQrCodeActivity;
import com.misalin.teabuddy.ui.adapter.store.HomeCategoryAdapter;
import com.misalin.teabuddy.ui.adapter.store.HomeCouponAdapter;
import com.misalin.teabuddy.ui.adapter.store.StoreAdAdapter;
import com.misalin.teabuddy.ui.adapter.store.StoreHomeContentAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item-click listener for the coupon, category and content adapters, while the ad
 * adapter has its own listener. CancelAdapt opts this fragment out of AutoSize screen adaptation.
 */
public class StoreMainFragment extends MyFragment<MainActivity> implements OnItemClickListener, CancelAdapt {

    @BindView(R.id.scrollView)
    NestedScrollView scrollView;

    @BindView(R.id.recyclerView_category)
    RecyclerView recyclerView_category;

    @BindView(R.id.recyclerView_ad)
    RecyclerView recyclerView_ad;

    @BindView(R.id.recyclerView_coupon)
    RecyclerView recyclerView_coupon;

    @BindView(R.id.recyclerView_content)
    RecyclerView recyclerView_content;

    HomeCouponAdapter couponAdapter;
    HomeCategoryAdapter categoryAdapter;
    StoreAdAdapter adAdapter;
    StoreHomeContentAdapter contentAdapter;
    /**
     * Pixels per dp, read once in initView. The scroll listener and the category height estimate
     * both scale dp constants with it, so at density 3 a 40 dp header counts as 120 px.
     */
    float density;
    /**
     * Category most recently highlighted by the scroll listener, null until the first match. It
     * lets the listener skip a refresh and tab scroll when the highlighted category has not
     * changed.
     */
    StoreHomeCategory lastSelectedCategory;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_main_new;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        setStatusBarTransparent(true);
        // Clears the app-wide homeVisible flag every time the store screen becomes visible, and
        // the log line prints the new value.
        App.getInstance().homeVisible = false;
        ViseLog.e("  application.homeVisible:" + App.getInstance().homeVisible);
    }

    @Override
    protected void initView() {
        setStatusBarTransparent(true);

        // Must be set before the scroll listener runs or getCategoryList computes offsets, because
        // both multiply by it. Otherwise they would see 0.
        density = this.getResources().getDisplayMetrics().density;

        //优惠券
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        // Horizontal coupon strip, with a transparent 10 dp gap between cards supplied by the item
        // decoration.
        recyclerView_coupon.setLayoutManager(manager);
        recyclerView_coupon.addItemDecoration(
                CustomDividerItemDecoration.createHorizontal(getContext(), Color.TRANSPARENT, MyUtils
                        .dpToPx(getContext(), 10)));
        couponAdapter = new HomeCouponAdapter();
        couponAdapter.setRecyclerView(recyclerView_coupon);
        recyclerView_coupon.setAdapter(couponAdapter);
        couponAdapter.setOnItemClickListener(this);

        //分类列表
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView_category.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new HomeCategoryAdapter();
        categoryAdapter.setRecyclerView(recyclerView_category);
        recyclerView_category.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(this);

        //广告
        LinearLayoutManager adLayoutManager = new LinearLayoutManager(getContext());
        recyclerView_ad.setLayoutManager(adLayoutManager);
        adAdapter = new StoreAdAdapter(this);
        adAdapter.setRecyclerView(recyclerView_ad);
        recyclerView_ad.setAdapter(adAdapter);

        // Each ad's url field holds a JSON object with "type" and "data". A "goods" type opens the
        // goods detail screen with data as the goods id, "buy_vip" opens VipActivity, and "web"
        // opens data as a page. Unknown types do nothing, and unparseable JSON is swallowed by the
        // empty catch.
        adAdapter.setOnAdItemClickListener(new StoreAdAdapter.OnAdItemClickListener() {
            @Override
            public void onClick(AdItem item) {
                try {
                    JSONObject object = new JSONObject(item.url);
                    // optString returns an empty string rather than null for a missing key, so the
                    // equals checks below cannot throw.
                    String type = object.optString("type");
                    String _data = object.optString("data");
                    if (type.equals("goods")) {
                        //商品
                        if (MyUtils.isValidString(_data)) {
                            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                            intent.putExtra("Extra_GoodsId", _data);
                            startActivity(intent);
                        }
                    } else if (type.equals("buy_vip")) {
                        //vip 购买
                        Intent intent = new Intent(getActivity(), VipActivity.class);
                        startActivity(intent);
                    } else if (type.equals("web")) {
                        //网页
                        if (MyUtils.isValidString(_data)) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", _data);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });

        //商品内容
        GridLayoutManager contentLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView_content.setLayoutManager(contentLayoutManager);
        contentAdapter = new StoreHomeContentAdapter();
        contentAdapter.setRecyclerView(recyclerView_content);
        recyclerView_content.setAdapter(contentAdapter);
        contentAdapter.setOnItemClickListener(this);

        // Coupon and ad lists start hidden. Their requests make them visible only when they return
        // at least one entry.
        recyclerView_coupon.setVisibility(View.GONE);
        recyclerView_ad.setVisibility(View.GONE);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int scrollY, int i2, int i3) {
                // Category offsets are measured from the top of the content list, so the ad list
                // height is subtracted from the page scroll. For example, with scrollY 1500 and an
                // ad list 600 px tall, scrollHeight is 900. At density 3 the 4 dp tolerance makes
                // the threshold 912.
                int scrollHeight = scrollY - recyclerView_ad.getHeight();
                StoreHomeCategory selectedCategory = null;
                // Clears every selected flag and keeps the last category whose startY is at or
                // below the threshold. That picks the correct one only because getCategoryList
                // assigns startY in ascending list order.
                for (StoreHomeCategory category : categoryAdapter.getData()) {
                    if ((scrollHeight + density * 4) >= category.startY) {
                        selectedCategory = category;
                    }
                    category.selected = false;
                }
                // Nothing matches only while scrollHeight + 4 dp is below the first offset of 0,
                // that is, while the ad area still fills the top. All flags are then cleared but
                // the adapter is not refreshed.
                if (selectedCategory != null) {
                    selectedCategory.selected = true;
                    // Returning here skips notifyDataSetChanged and the tab scroll. The flag loop
                    // above has already reset and re-set the same category, so the data stays
                    // consistent.
                    if (selectedCategory == lastSelectedCategory) {
                        return;
                    }
                    lastSelectedCategory = selectedCategory;
                    categoryAdapter.notifyDataSetChanged();
                    int position = categoryAdapter.getData().indexOf(selectedCategory);
                    // Keeps the highlighted tab on screen in the horizontal tab bar.
                    recyclerView_category.scrollToPosition(position);
                }
            }
        });
    }

    @Override
    protected void initData() {
        recyclerView_coupon.setVisibility(View.GONE);
        // Requires initView to have run first, because every callback writes into adapters created
        // there.
        getData();
    }

    private void getData() {
        // The three requests are independent and run concurrently. Each callback updates only its
        // own list, so their completion order does not matter.
        getCouponList();
        getADList();
        getCategoryList();
    }

    @OnClick(value = {R.id.layout_search, R.id.layout_cart, R.id.btn_qr_code, R.id.btn_vip, R.id.btn_rank, R.id.btn_all_goods,
            R.id.layout_live})
    @Override
    public void onClick(View view) {
        // Search and "all goods" both open SearchGoodsActivity with no extras, and the live entry
        // only shows a toast. The intent variable is declared in the btn_rank case and reused by
        // later cases, because a switch body shares one scope; each case assigns it before use.
        switch (view.getId()){
            case R.id.layout_live:{
                ToastUtils.showShort("开发中，敬请期待");
            }
            break;
            case R.id.btn_qr_code:{
                Intent intent = new Intent(getContext(), VipQrCodeActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_rank:
                Intent intent = new Intent(getContext(), NewRankActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_cart:
                intent = new Intent(getContext(), ShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_vip:
                intent = new Intent(getContext(), VipActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_search:
                intent = new Intent(getContext(), SearchGoodsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_all_goods:{
                intent = new Intent(getContext(), SearchGoodsActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (adapter == categoryAdapter) {
            StoreHomeCategory category = categoryAdapter.getItem(position);
            // Searches for the header row whose title equals the tapped category's title. If none
            // matches, index stays 0 and the page scrolls to the first row.
            int index = 0;
            for (int i = 0, len = contentAdapter.getData().size(); i < len; i++) {
                StoreHomeContent content = contentAdapter.getItem(i);
                if (content.isHeader && content.title.equals(category.title)) {
                    index = i;
                    break;
                }
            }
            // Reads the child view at the adapter index, which relies on recyclerView_content's
            // children matching adapter positions from 0. The target y is the header's position
            // inside the list plus the list's position inside the scroll content.
            View headerView = recyclerView_content.getChildAt(index);
            scrollView.scrollTo(0, (int) (headerView.getY() + recyclerView_content.getY()));
        } else if (adapter == couponAdapter) {
            ShoppingCoupon coupon = couponAdapter.getItem(position);
            // Only an unclaimed coupon sends a claim request, so tapping a claimed coupon does
            // nothing.
            if (!coupon.isReceived()) {
                receiveCoupon(coupon);
            }

        } else if (adapter == contentAdapter) {
            StoreHomeContent content = contentAdapter.getItem(position);
            if (!content.isHeader) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("Extra_GoodsId", content.goods_id);
                startActivity(intent);
            }
        }
    }

    //领取优惠券
    private void receiveCoupon(ShoppingCoupon coupon) {
        // Derives the shop endpoint by swapping either server script name for shop.php in the
        // configured server URL. A URL containing neither is used unchanged.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map params = new HashMap<>();
        params.put("id", coupon.id);
        // The coupon id goes in the POST body and the action name in the query string.
        MyHttpUtil.doPost(url + "?type=get_coupon", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        // Only rcode 1 marks the coupon claimed. Any other code, a parse error, a
                        // failure or no network leaves it unclaimed with no message, so the user
                        // can tap again.
                        if (rcode == 1) {
                            // Posts the state change and refresh to the main thread before the
                            // adapter is touched.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    coupon.setReceived(true);
                                    couponAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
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

    //获取优惠券列表
    private void getCouponList() {
        // Uses the same endpoint as the claim call. The action is chosen by the "type" entry
        // passed to doGet.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        Map<String, String> headers = new HashMap<>();
        headers.put("type", "get_coupon_list");
        MyHttpUtil.doGet(url, headers, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int rcode = jsonObject.optInt("rcode");
                        if (rcode == 1) {
                            // Unclaimed coupons come first, followed by claimed ones, each group
                            // in server order. The received flag is set from which array the item
                            // came from, not from the item's own JSON.
                            List<ShoppingCoupon> couponList = new ArrayList<>();
                            JSONArray not_receive_list = jsonObject.optJSONArray("not_receive_list");
                            Type type = new TypeToken<ShoppingCoupon>() {
                            }.getType();
                            for (int i = 0, len = not_receive_list.length(); i < len; i++) {
                                String json = not_receive_list.optString(i);
                                ShoppingCoupon coupon = GsonUtils.fromJson(json, type);
                                coupon.setReceived(false);
                                couponList.add(coupon);
                            }

                            JSONArray receive_list = jsonObject.optJSONArray("receive_list");
                            for (int i = 0, len = receive_list.length(); i < len; i++) {
                                String json = receive_list.optString(i);
                                ShoppingCoupon coupon = GsonUtils.fromJson(json, type);
                                coupon.setReceived(true);
                                couponList.add(coupon);
                            }
                            // Skips the UI update when the bound view field is null.
                            if (recyclerView_coupon != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty combined list hides the strip and leaves the
                                        // adapter's previous data in place.
                                        if (couponList.size() > 0) {
                                            recyclerView_coupon.setVisibility(View.VISIBLE);
                                            couponAdapter.setList(couponList);
                                        } else {
                                            recyclerView_coupon.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView_coupon.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView_coupon.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView_coupon.setVisibility(View.GONE);
                        }
                    });
                }

            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView_coupon.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView_coupon.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Requests ad groups and keeps only those whose ad_list is non-null and non-empty. The list is
     * shown only when at least one group survives. Otherwise, or on failure or no network, it
     * stays hidden as initView left it.
     */
    private void getADList() {
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        Map<String, String> headers = new HashMap<>();
        headers.put("type", "get_ad_list");
        MyHttpUtil.doGet(url, headers, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseListJson<AdGroup> json = GsonUtils.fromJson(response,
                            new TypeToken<BaseListJson<AdGroup>>() {
                            }.getType());
                    if (json != null && json.data != null) {
                        List<AdGroup> result = new ArrayList<>();
                        for (AdGroup adGroup : json.data) {
                            if (adGroup.ad_list != null && !adGroup.ad_list.isEmpty()) {
                                result.add(adGroup);
                            }
                        }
                        if (!result.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView_ad.setVisibility(View.VISIBLE);
                                    adAdapter.setList(result);
                                }
                            });
                        }
                    }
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

    //获取分类列表
    private void getCategoryList() {
        // Calls the same shop endpoint with the goods-group action.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");

        Map<String, String> headers = new HashMap<>();
        headers.put("type", "get_goods_group");
        MyHttpUtil.doGet(url, headers, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseListJson<StoreHomeCategory> listJson = GsonUtils.fromJson(response,
                            new TypeToken<BaseListJson<StoreHomeCategory>>() {
                            }.getType());
                    if (listJson != null && listJson.data != null) {
                        // Estimated heights in px: a header is 40 dp, and a goods cell is half of
                        // (screen width − 10 dp) plus 45 dp. At density 3 and a width of 1080 px,
                        // a header is 120 px and a cell is (1080 − 30) / 2 + 135 = 660 px.
                        float headerHeight = 40 * density;
                        float goodsHeight = ((ScreenUtils.getScreenSize(getContext())[0] - 10 * density) / 2) + 45 * density;
                        float startY = 0f;
                        List<StoreHomeContent> allList = new ArrayList<>();
                        for (StoreHomeCategory category : listJson.data) {
                            // The offset is assigned before it is advanced, so the first category
                            // starts at 0 and each later one at the sum of all earlier sections.
                            // These values drive the scroll listener's tab highlighting.
                            category.startY = startY;
                            // The flat content list holds one header row carrying the category
                            // title, followed by that category's goods. onItemClick later finds
                            // the header by this same title.
                            allList.add(new StoreHomeContent(true, category.title));
                            allList.addAll(category.goods_list);
                            // Rows are goods count / 2 rounded up. Continuing the example, 3 goods
                            // make 2 rows, so the section is 120 + 2 × 660 = 1440 and the next
                            // category starts at 1440.
                            startY += headerHeight + Math.ceil(category.goods_list.size() / 2f) * goodsHeight;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both adapters are filled in the same UI-thread task, so the tab
                                // list and the content headers change together.
                                categoryAdapter.setList(listJson.data);
                                contentAdapter.setList(allList);
                            }
                        });
                    }
                }
            }

            // On failure or no network the category bar and goods grid stay empty, and every
            // category keeps no offset because none were computed.
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }
}
