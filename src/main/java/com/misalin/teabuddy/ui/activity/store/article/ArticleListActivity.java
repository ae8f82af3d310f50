/*
 * Shows a paged list of articles and opens ArticleDetailActivity for a tapped item. initData
 * resets pageNum to 1 and fetches; each load-more request raises pageNum and fetches the next
 * page, and every response is appended to the adapter. A page shorter than 20 items ends
 * load-more. A failed later page rolls pageNum back, so the next attempt asks for the same page.
 */
package com.misalin.teabuddy.ui.activity.store.article;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章列表
 */
public class ArticleListActivity extends MyActivity implements OnLoadMoreListener, OnItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    ArticleListAdapter adapter;
    /**
     * Page of the latest request, starting at 1; onLoadMore raises it before fetching and
     * onLoadFailed lowers it on failure.
     */
    int pageNum = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_list;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArticleListAdapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        pageNum = 1;
        getList();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore() {
        pageNum++;
        getList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ArticleInfo item = this.adapter.getItem(position);
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        // The item travels as a Serializable extra under ArticleInfo's simple class name, the key
        // ArticleDetailActivity reads.
        intent.putExtra(ArticleInfo.class.getSimpleName(), item);
        startActivity(intent);
    }

    private void getList() {
        // Asks the shop.php endpoint derived from MConfig.server for 20 items per page; the same
        // 20 decides below when the list has ended.
        String url = MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<>();
        params.put("type", "get_article_list");
        params.put("limit", 20 + "");
        params.put("page", pageNum + "");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseListJson<ArticleInfo> listJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<ArticleInfo>>() {
                    }.getType());
                    if (listJson != null && listJson.data != null) {
                        runOnUiThread(new Runnable() {@Override public void run() {
                            adapter.getLoadMoreModule().loadMoreComplete();
                            adapter.addData(listJson.data);
                            // A short page means there is no more data: with 45 articles, pages 1
                            // and 2 return 20 each and page 3 returns 5, which calls loadMoreEnd.
                            if (listJson.data.size() < 20) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            }
                        }});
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
        runOnUiThread(new Runnable() {@Override public void run() {
            // Only later pages roll back: a failure on page 3 sets pageNum back to 2, so the retry
            // asks for page 3 again; a failed first page changes nothing.
            if (pageNum > 1) {
                pageNum--;
                adapter.getLoadMoreModule().loadMoreFail();
            }
        }});
    }
}
