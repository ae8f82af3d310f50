/*
 * Lists, in a two-column grid, the goods that a coupon applies to, with the coupon's id arriving
 * in the "Extra_CouponId" extra. Pages come from the shop endpoint: initData loads page 1,
 * loadMore advances pageNum and fetches again, and each reply is appended on the UI thread. A page
 * of fewer than 20 items ends loading, a failed later page rolls pageNum back, and an empty result
 * shows a text-only empty view. Tapping a product opens its detail screen, and the cart area opens
 * the shopping cart.
 */
package com.misalin.teabuddy.ui.activity.store.vip.coupon;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.BaseGoods;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.adapter.store.GoodAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class GoodsListOfCouponActivity extends MyActivity implements OnItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    GoodAdapter adapter;
    int pageNum = 1;

    String coupon_id;

    @Override
    @OnClick({R.id.layout_cart})
    public void onClick(View v) {
        if (v.getId() == R.id.layout_cart) {
            startActivity(ShoppingCartActivity.class);
        }
    }

    @Override
    protected void initView() {
        // Read before the first request, because getList sends it as the coupon_id parameter.
        coupon_id = getIntent().getStringExtra("Extra_CouponId");

        setStatusBarTransparent();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GoodAdapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // Load-more fires only once the first page fills the screen, so a short first page does
        // not trigger an extra request.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        // The common empty view is reused with its image hidden and a custom message at 14dp.
        View view = getLayoutInflater().inflate(R.layout.layout_emptyview_common, null);
        ImageView imageEmpty = view.findViewById(R.id.image_empty);
        imageEmpty.setVisibility(View.GONE);

        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText("暂无可使用商品，敬请耐心等待 :)");
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f);

        adapter.setEmptyView(view);
    }

    @Override
    protected void initData() {
        pageNum = 1;
        getList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_list_of_coupon;
    }

    private void loadMore() {
        // pageNum is advanced before the request, and onLoadFailed steps it back if the request
        // fails.
        pageNum++;
        getList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        BaseGoods baseGoods = this.adapter.getItem(position);

        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        // The detail screen receives the product id under "Extra_GoodsId".
        intent.putExtra("Extra_GoodsId", baseGoods.goods_id);
        startActivity(intent);
    }
    private void getList(){
        // The endpoint is derived the same way as in the coupon list: server.php or server2.php
        // becomes shop.php.
        String url = MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php") ;

        Map<String, String> params = new HashMap<>();
        params.put("type", "get_goods_list");
        params.put("page", pageNum+"");
        params.put("coupon_id",coupon_id);
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseListJson<BaseGoods> listJson = GsonUtils.fromJson(response,
                            new TypeToken<BaseListJson<BaseGoods>>(){}.getType());

                    if (listJson != null && listJson.data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.getLoadMoreModule().loadMoreComplete();
                                // Every page, the first included, is appended to what the adapter
                                // already holds.
                                adapter.addData(listJson.data);
                                // Fewer than 20 items marks the last page, and a full 20 keeps
                                // load-more open.
                                if (listJson.data.size() < 20) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                onLoadFailed();
            }

            @Override
            public void noNetwork() {
                onLoadFailed();
            }
        });
    }

    private void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a failed later page is rolled back and reported to the load-more footer; a
                // failed first page changes nothing.
                if (pageNum > 1) {
                    pageNum--;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }
}
