/*
 * Shows a paged points history filtered by a three-tab TabLayout. initData and every tab selection
 * reset to page 1 and call getList, while scrolling to the end calls onLoadMore, which moves to
 * the next page. getList captures the page and filter it sent. Both callbacks compare those
 * captured values with the current pageNum and type on the UI thread and drop replies that no
 * longer match. pageNum and type are the only shared state, and only the UI-thread code changes
 * them.
 */
package com.misalin.teabuddy.ui.activity.store.vip.points;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class PointsListActivity extends MyActivity implements TabLayout.OnTabSelectedListener, OnLoadMoreListener {

    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    PointsAdapter adapter;
    /**
     * Page number of the latest request, counted from 1; a failed later page steps it back and a
     * tab selection resets it.
     */
    int pageNum = 1;
    /**
     * Filter sent as integral_type, set by onTabSelected: 0 for the first tab, 1 for the second,
     * -1 for the third.
     */
    int type = 0;

    @Override
    protected void initView() {
        setStatusBarTransparent();
        tablayout.addOnTabSelectedListener(this);
        adapter = new PointsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this, Color.LTGRAY, 1));
        // Reaching the bottom of the list calls onLoadMore through this listener.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        pageNum = 1;
        type = 0;
        getList();
    }

    @Override
    public void onLoadMore() {
        // Advance before the request so getList asks for the next page; the failure path steps it
        // back.
        pageNum++;
        getList();
    }

    private void getList() {
        // Points requests go to the shop script: whichever of the two server script names the base
        // URL contains is replaced with shop.php.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "get_integral_list");
        map.put("page", pageNum + "");
        map.put("integral_type", type + "");
        // Keep what this request asked for. If the user switches tab or pages on before a reply
        // arrives, the reply no longer matches and is ignored instead of being mixed into the
        // current list.
        final int requestPage = pageNum;
        final int requestType = type;
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestType != type || requestPage != pageNum) {
                            return;
                        }
                        // Only a failed later page is undone: for example, pageNum goes from 3
                        // back to 2, so the next load-more asks for page 3 again, and the module
                        // shows its failed state. A failed first page changes nothing on screen.
                        if (requestPage > 1) {
                            pageNum--;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // The body is parsed on the callback's thread. Only a non-null body whose parsed
                // result has a non-null data list reaches the UI; in every other case nothing is
                // updated.
                if (response != null) {
                    BaseListJson<PointsItem> listJson = GsonUtils.fromJson(response,
                            new TypeToken<BaseListJson<PointsItem>>() {
                            }.getType());
                    if (listJson != null && listJson.data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestType != type || requestPage != pageNum) {
                                    return;
                                }
                                // A first page replaces the list (setList(null) empties it)
                                // instead of appending, so each tab switch starts from an empty
                                // list.
                                if (pageNum == 1) {
                                    adapter.setList(null);
                                }
                                adapter.getLoadMoreModule().loadMoreComplete();
                                adapter.addData(listJson.data);
                                // Fewer than 20 rows marks the last page: 7 rows ends load-more,
                                // while 20 rows keeps it on. If the last page holds exactly 20
                                // rows, one more request is needed to reach the end.
                                if (listJson.data.size() < 20) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void noNetwork() {
                // Having no network takes the same path as a failed request, with a null
                // exception.
                onFailure(null);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any position other than 0 to 2 is ignored. Each branch starts again from page 1, so the
        // first reply clears the list.
        int index = tab.getPosition();
        if (index == 0) {
            type = 0;
            pageNum = 1;
            getList();
        } else if (index == 1) {
            type = 1;
            pageNum = 1;
            getList();
        } else if (index == 2) {
            type = -1;
            pageNum = 1;
            getList();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does not reload it.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
