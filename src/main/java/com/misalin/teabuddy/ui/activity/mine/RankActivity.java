/*
 * The screen loads the ranking from the server one page at a time and shows it in a list that can
 * be pulled down to refresh and pulled up for more. afterInitView fetches the first page with a
 * progress dialog. A pull down resets pageNum to 0, and a pull up advances it unless the previous
 * page came back short. The response handler and onLoadMore share lastLoadCount to decide whether
 * more pages exist. A failed request moves pageNum back, and dataSuccess, set by the first
 * non-empty reply, decides whether a failure shows the full network error view.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.BaseAPPActivity;
import com.misalin.teabuddy.object.SortInfoJson;
import com.misalin.teabuddy.object.SortInfoObj;
import com.misalin.teabuddy.ui.adapter.AdapterMineSortListView2;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜: users ranked by cups drunk, the current user's own row first (it cannot be liked), then
 * the ranking in pages of 20; other users can be liked from their row. Opened from the home page
 * ("FromHome") it takes the device's colour, from the mine page the app's main colour.
 */
public class RankActivity extends BaseAPPActivity {

    ListView listview;
    RefreshLayout mRefreshLayout;
    AdapterMineSortListView2 adapter;
    List<SortInfoObj> sortInfoObjList = new ArrayList<>();
    /**
     * Page size: it is sent as pagequantity, and onLoadMore compares lastLoadCount with it.
     */
    int limit = 20;
    /**
     * Counts from 0 here but is sent as pageNum + 1, so page 0 is requested as server page "1".
     */
    int pageNum = 0;
    /**
     * Holds the number of ranking rows in the latest page. It stays 0 until a page arrives, so a
     * pull up before that reports no more data.
     */
    int lastLoadCount;
    boolean fromHome;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_mine_rank);
    }

    @Override
    public void beforeInitView() {
        // Defaults to false, so without the extra the main colour is used, both here and for the
        // status bar.
        fromHome = getIntent().getBooleanExtra("FromHome", false);
    }

    @Override
    public void initView() {
        setHeadVisibility(View.VISIBLE);
        setTitle(getString(R.string.ui_rank_title));
        mHeadLayout.setBackgroundResource(fromHome ? getColorResIdByDeviceId() : R.color.main_blue);
        layout_left.setOnClickListener(this);

        listview = findViewById(R.id.listview_rank);
        listview.setEmptyView(findViewById(R.id.emptyView));
        // The adapter gets the same list object that getDataFromServer clears and fills in place,
        // so the field must not be replaced by a new list.
        adapter = new AdapterMineSortListView2(this, sortInfoObjList, mySharedPreferences.getuserId());
        listview.setAdapter(adapter);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        ((ClassicsHeader) mRefreshLayout.getRefreshHeader()).setEnableLastTime(false);
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A page shorter than limit was the last one
                if (lastLoadCount < limit) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    // pageNum is advanced before the request, and showFailed moves it back if the
                    // request fails.
                    pageNum++;
                    getDataFromServer(false);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNum = 0;
                // This re-enables loading more after finishLoadMoreWithNoMoreData has switched it
                // off.
                mRefreshLayout.setNoMoreData(false);
                getDataFromServer(false);
            }
        });
    }

    @Override
    public void afterInitView() {
        setStatusBarColor(fromHome ? getColorResIdByDeviceId() : R.color.main_blue);
        updateNetworkViewWhiteStyle();
        getDataFromServer(true);
    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.layout_left) {
            finish();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Page 0 replaces the list (the user's own row comes first), later pages append.
     */
    public void getDataFromServer(boolean showProgress) {
        if (showProgress) {
            showProgressDialog(getString(R.string.loading), MConfig.DIALOG_DELAT_VISABLE_DURATION);
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "phb");
        params.put("step", "list");
        params.put("userid", mySharedPreferences.getuserId());
        params.put("page", "" + (pageNum + 1));
        params.put("pagequantity", "" + limit);
        MyHttpUtil.doGet(MConfig.server, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(final String resp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Both indicators are stopped because the same handler serves refresh and
                        // load more.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        // On an empty reply the indicators stop but the list and dataSuccess stay
                        // as they were.
                        if (resp == null || resp.equals("")) {
                            return;
                        }
                        // Once set, later failures only stop the indicators and no longer show the
                        // error view.
                        dataSuccess = true;
                        SortInfoJson sortInfoJson = new Gson().fromJson(resp, SortInfoJson.class);
                        if (sortInfoJson.rcode != null && Integer.valueOf(sortInfoJson.rcode) == 1) {
                            List<SortInfoObj> list = sortInfoJson.obj != null ? sortInfoJson.obj : new ArrayList<SortInfoObj>();
                            // Page 0 carries the user's own row besides the ranking. For example,
                            // 21 items give 20, which equals limit, so loading more stays
                            // possible; 15 items give 14, and the next pull up ends.
                            lastLoadCount = pageNum == 0 ? list.size() - 1 : list.size();
                            // Only the first page replaces the list, so a refresh starts over and
                            // later pages append.
                            if (pageNum == 0) {
                                sortInfoObjList.clear();
                            }
                            sortInfoObjList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void noNetwork() {
                showFailed();
            }

            @Override
            public void onFailure(Exception e) {
                showFailed();
            }
        });
    }

    private void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                // For example, a failure while fetching page 2 puts pageNum back to 1, so the next
                // pull up asks for page 2 again.
                if (pageNum > 0) {
                    pageNum--;
                }
                if (!dataSuccess) {
                    showNetworkErrorView();
                }
            }
        });
    }

    @Override
    public void reloadClick() {
        hideNetworkErrorView();
        // Retrying after the error view starts over from the first page, with the progress dialog.
        pageNum = 0;
        getDataFromServer(true);
    }
}
