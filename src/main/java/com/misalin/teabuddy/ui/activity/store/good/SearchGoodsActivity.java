/*
 * The screen shows goods from the shop endpoint, one page at a time, optionally filtered by the
 * keyword typed into the search box. reload resets to page 1 and clears the list; a load-more
 * event advances pageNum and requests the next page. Each request remembers the keyword and page
 * it was sent with, and on the UI thread a reply or failure is used only while both still match
 * the current state. A page shorter than 20 items ends loading more, and a failure moves pageNum
 * back and marks the load as failed.
 */
package com.misalin.teabuddy.ui.activity.store.good;

import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.BaseGoods;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.ui.adapter.store.GoodAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 全部商品 / 搜索: the goods list, two per row and 20 per page, narrowed to the typed keyword when
 * one is searched. A tap opens the goods page.
 */
public class SearchGoodsActivity extends MyActivity implements OnItemClickListener {

    EditText edit_search;
    RecyclerView recyclerView;
    GoodAdapter adapter;
    /**
     * Counts from 1 and is sent unchanged as "page".
     */
    int pageNum = 1;
    /**
     * Sent as is, so an empty string asks for goods without a filter.
     */
    String keyword = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_goods;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        findViewById(R.id.layout_search_back).setOnClickListener(this);
        findViewById(R.id.layout_cart).setOnClickListener(this);
        edit_search = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GoodAdapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // The first page does not trigger loading more when it does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advanced before the request; onListFailed moves it back if the request fails.
                pageNum++;
                getList();
            }
        });
        // The empty view hides its image and shows only the 14dp text.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_emptyview_common, null);
        ImageView imageEmpty = emptyView.findViewById(R.id.image_empty);
        imageEmpty.setVisibility(View.GONE);
        TextView tvContent = emptyView.findViewById(R.id.tv_content);
        tvContent.setText("没有找到相关商品");
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        adapter.setEmptyView(emptyView);

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty keyword lists all goods again
                    keyword = edit_search.getText().toString().trim();
                    reload();
                    hideSoftKeyboard();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        reload();
    }

    private void reload() {
        pageNum = 1;
        // Clearing the list before the request keeps items of the previous search from mixing with
        // the new one.
        adapter.setList(null);
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search_back:
                finish();
                break;
            case R.id.layout_cart:
                startActivity(ShoppingCartActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The tapped item's goods_id goes to the detail screen under "Extra_GoodsId".
        BaseGoods baseGoods = this.adapter.getItem(position);
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("Extra_GoodsId", baseGoods.goods_id);
        startActivity(intent);
    }

    private void getList() {
        // Both script names map to the shop script, so ".../server.php" or ".../server2.php"
        // becomes ".../shop.php".
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        // Captured at send time and compared with the current values when the answer comes back.
        final String requestKeyword = keyword;
        final int requestPage = pageNum;
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_goods_list");
        params.put("page", requestPage + "");
        params.put("keyword", requestKeyword);
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                // The reply is parsed before switching to the UI thread.
                final BaseListJson<BaseGoods> listJson = GsonUtils.fromJson(response,
                        new TypeToken<BaseListJson<BaseGoods>>() {
                        }.getType());
                if (listJson == null || listJson.data == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply to an older search is dropped
                        if (!requestKeyword.equals(keyword) || requestPage != pageNum) {
                            return;
                        }
                        // The load-more state is completed before the items are added, so the
                        // footer ends its loading state.
                        adapter.getLoadMoreModule().loadMoreComplete();
                        adapter.addData(listJson.data);
                        // The number matches the server's page size. For example, 12 items end
                        // loading more, while exactly 20 keep it on and the next page, if empty,
                        // ends it.
                        if (listJson.data.size() < 20) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                onListFailed(requestKeyword, requestPage);
            }

            @Override
            public void noNetwork() {
                onListFailed(requestKeyword, requestPage);
            }
        });
    }

    private void onListFailed(final String requestKeyword, final int requestPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the same check as for replies, so a failure of an old search does not
                // move the current page.
                if (!requestKeyword.equals(keyword) || requestPage != pageNum) {
                    return;
                }
                // For example, a failure on page 3 puts pageNum back to 2, so the next load more
                // asks for page 3 again; page 1 stays at 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }
}
