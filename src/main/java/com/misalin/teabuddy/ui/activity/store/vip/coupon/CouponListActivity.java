/*
 * Shows the user's coupons in two tabs, available and used, and loads them page by page from the
 * shop endpoint as the list scrolls. The step and pageNum fields together define the current
 * query: initData and tab selection reset the page to 1, onLoadMore advances it, and getList sends
 * both. Each request remembers the step and page it was sent with, and its result is applied on
 * the UI thread only if those still match, so a reply for an abandoned tab or page is dropped.
 * Tapping a coupon's use button opens the goods that coupon applies to.
 */
package com.misalin.teabuddy.ui.activity.store.vip.coupon;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class CouponListActivity extends MyActivity implements TabLayout.OnTabSelectedListener, OnLoadMoreListener, OnItemChildClickListener {
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    CouponListAdapter adapter;
    /**
     * 1-based index of the most recently requested page; onListFailed rolls it back when a later
     * page fails.
     */
    int pageNum = 1;

    int step=1;//优惠券状态(1可用,2已使用)

    @Override
    protected void initView() {

        setStatusBarTransparent();

        tablayout.addOnTabSelectedListener(this);

        adapter = new CouponListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration( CustomDividerItemDecoration.createVertical(this,0, MyUtils.dpToPx(this,13)));
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData() {
        step=1;
        pageNum = 1;
        getList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before fetching; onListFailed undoes this if the request fails.
        pageNum++;
        getList();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The use button is the only child view CouponListAdapter registers, so each call here
        // comes from a coupon's use button.
        Intent intent = new Intent(getActivity(), GoodsListOfCouponActivity.class);
        intent.putExtra("Extra_CouponId", this.adapter.getItem(position).coupon_id);
        startActivity(intent);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Tab 0 shows available coupons (step 1) and tab 1 used ones (step 2); both restart from
        // page 1, and reselecting the current tab does nothing.
        if (position==0){
            step=1;
            pageNum=1;
            getList();
        }else if (position==1){
            step=2;
            pageNum=1;
            getList();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void getList(){
        // The shop endpoint comes from the configured server URL by replacing the server.php or
        // server2.php file name with shop.php.
        String url = MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php") ;

        Map<String, String> params = new HashMap<>();
        params.put("type", "got_coupon_list");
        params.put("page", pageNum+"");
        params.put("step",step+"");
        final int requestStep = step;
        final int requestPage = pageNum;
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseListJson<CouponListItem> listJson = GsonUtils.fromJson(response,
                            new TypeToken<BaseListJson<CouponListItem>>(){}.getType());

                    if (listJson != null && listJson.data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops replies for a step or page that is no longer current, for
                                // example page 2 of the available tab arriving after the user
                                // switched to the used tab.
                                if (requestStep != step || requestPage != pageNum) {
                                    return;
                                }
                                // Page 1 replaces the list, and later pages are appended.
                                if(requestPage==1){
                                    adapter.setList(null);
                                }
                                adapter.getLoadMoreModule().loadMoreComplete();
                                adapter.addData(listJson.data);
                                // A page shorter than 20 items is taken as the last one: 20 items
                                // leave load-more open, and 7 end it.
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
                onListFailed(requestStep, requestPage);
            }

            @Override
            public void noNetwork() {
                onListFailed(requestStep, requestPage);
            }
        });
    }

    private void onListFailed(final int requestStep, final int requestPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestStep != step || requestPage != pageNum) {
                    return;
                }
                // A failed later page restores the previous page number, so the next load-more
                // retries it; a failed first page leaves the list and the page as they are.
                if (requestPage > 1) {
                    pageNum--;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }
}
