/*
 * Shows the paged review list for one product, whose id comes from the "Extra_GoodsId" intent
 * extra. initData requests page 1, and each load-more callback advances pageNum and requests the
 * next page through getComment. The network callbacks switch to the UI thread before touching the
 * adapter that initView built. A page shorter than the requested 20 ends loading, and a failure
 * rolls pageNum back so a retry asks for the same page again.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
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

public class GoodsCommentsActivity extends MyActivity implements OnLoadMoreListener {
    GoodsCommentAdapter adapter;
    String goods_id;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Holds the 1-based page of the latest request. onLoadMore raises it before requesting, and
     * onCommentFailed lowers it again.
     */
    int pageNum = 1;

    @Override
    protected void initView() {
        setStatusBarTransparent();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this, Color.TRANSPARENT, MyUtils.dpToPx(this, 15)));
        adapter = new GoodsCommentAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        // Registers this activity so that reaching the end of the list calls onLoadMore.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        goods_id = getIntent().getStringExtra("Extra_GoodsId");
        pageNum = 1;
        getComment();
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        getComment();
    }

    private void getComment() {
        // Builds the shop endpoint by swapping the script name in the configured server URL. For
        // example, a URL ending in server.php or in server2.php ends in shop.php afterwards.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> map = new HashMap<>();
        map.put("type", "get_comment_list");
        map.put("goods_id", goods_id);
        // The page size here must match the 20 in the end-of-list check below.
        map.put("limit", "20");
        map.put("page", pageNum + "");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {
                onCommentFailed();
            }

            @Override
            public void onResponse(String result) {
                if (result != null) {
                    BaseListJson<GoodsCommentItem> listJson = GsonUtils.fromJson(result,
                            new TypeToken<BaseListJson<GoodsCommentItem>>() {
                            }.getType());
                    if (listJson != null && listJson.data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Completes the current load before appending the rows. A page of
                                // 12 rows then calls loadMoreEnd, so no further page is requested.
                                // A full page of 20 allows another request, and if that page comes
                                // back empty it ends loading.
                                adapter.getLoadMoreModule().loadMoreComplete();
                                adapter.addData(listJson.data);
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
                onCommentFailed();
            }
        });
    }

    private void onCommentFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The guard keeps pageNum at 1 or above, so a failed first page is retried as page
                // 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                // Puts the load-more footer into its failed state so the user can retry the same
                // page.
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_good_comments;
    }

    @Override
    public void onClick(View v) {

    }
}
