/*
 * Shows a paged list of after-sales records fetched from the shop endpoint with type
 * "aftermarket_log", filtered by the "condition" taken from the fragment arguments and by an
 * optional keyword. initView reads the arguments and wires the adapter. initData then loads page 1
 * unless auto_load is false. Page 1 is loaded again on every later onVisible, and whenever reload
 * passes a new keyword, while onLoadMore asks for the next page. Each request remembers its page
 * number. A response is applied only if it still matches pageNum, and a failed later page rolls
 * pageNum back so the next load-more asks for it again.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.content.Intent;
import android.os.Bundle;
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
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.ui.activity.store.order.OrderManageActivity;
import com.misalin.teabuddy.ui.activity.store.service.changegoods.ExchangeGoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.repair.RepairDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.ReturnGoodsDetailActivity;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceListFragment extends MyFragment<OrderManageActivity> implements OnItemClickListener, OnLoadMoreListener {

    /**
     * initView reads "type" and "auto_load" from these arguments without a null check, so callers
     * are expected to pass a bundle.
     */
    public static ServiceListFragment newInstance(Bundle bundle){
        ServiceListFragment fragment = new ServiceListFragment();
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onClick(View view) {

    }

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Page of the most recent request. It is reset to 1 by initData, onVisible and reload, and
     * raised by onLoadMore.
     */
    int pageNum;
    /**
     * Sent to the server as the "condition" parameter. getInt yields 0 when the argument is
     * absent.
     */
    int type = 0;
    /**
     * When false, initData fetches nothing and the list stays empty until reload is called.
     */
    boolean auto_load = true;
    /**
     * Page size threshold: a page with fewer than 20 items marks the end of the list.
     */
    int limit = 20;
    ServiceListAdapter adapter;
    /**
     * The first onVisible is skipped because initData has already requested page 1.
     */
    boolean firstVisible = true;
    /**
     * Null until reload is called. It is only sent when MyUtils.isValidString accepts it.
     */
    String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_orderlist;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Example: the first time the fragment becomes visible, nothing is fetched. On each later
        // return, pageNum becomes 1 and the list is replaced.
        if(!firstVisible){
            pageNum = 1;
            getList();
        }
        firstVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        type = getArguments().getInt("type");
        auto_load = getArguments().getBoolean("auto_load",true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        CustomDividerItemDecoration decor = CustomDividerItemDecoration.createVertical(getContext(),0xffcccccc, MyUtils.dpToPx(getContext(),1.0f));
        recyclerView.addItemDecoration(decor);
        adapter = new ServiceListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        pageNum = 1;
        if(auto_load){
            getList();
        }
    }

    public void reload(String keyword){
        this.keyword = keyword;
        pageNum = 1;
        getList();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Opens the detail screen matching the record type and passes service_id as
        // "Extra_ServiceNum". Other type values do nothing.
        ServiceItem bean = this.adapter.getItem(position);
        if(bean.type == 1) {
            Intent intent = new Intent(getActivity(), RefundDetailActivity.class);
            intent.putExtra("Extra_ServiceNum", bean.service_id);
            startActivity(intent);
        }else if(bean.type == 2) {
            Intent intent = new Intent(getActivity(), ReturnGoodsDetailActivity.class);
            intent.putExtra("Extra_ServiceNum", bean.service_id);
            startActivity(intent);
        }else if(bean.type == 3) {
            Intent intent = new Intent(getActivity(), ExchangeGoodsDetailActivity.class);
            intent.putExtra("Extra_ServiceNum", bean.service_id);
            startActivity(intent);
        }else if(bean.type == 4){
            Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
            intent.putExtra("Extra_ServiceNum",  bean.service_id);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // pageNum is raised before getList, because getList captures it as the page to request.
        pageNum += 1;
        getList();
    }

    private void onListFailed(final int requestPage){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rolls back only when the failed request was a later page and is still the
                // current one. Example: page 3 fails, so pageNum returns to 2 and the next
                // load-more asks for 3 again. A page 1 failure changes nothing.
                if(requestPage > 1 && pageNum == requestPage){
                    pageNum = requestPage - 1;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    private void getList(){
        // The shop URL is derived by swapping the script name in the configured server address.
        String url = MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map<String,String> params = new HashMap<>();
        params.put("type","aftermarket_log");
        // Captured so that the callbacks can tell whether a newer request has replaced this one.
        final int requestPage = pageNum;
        params.put("page",""+requestPage);
        params.put("condition",""+type);
        if(MyUtils.isValidString(keyword)) {
            params.put("keyword", keyword);
        }
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null response, or one that parses without a data list, leaves the list
                // unchanged.
                if(response != null) {
                    BaseListJson<ServiceItem> listJson = (BaseListJson<ServiceItem>) GsonUtils.fromJson(response,new TypeToken<BaseListJson<ServiceItem>>(){}.getType());
                    if(listJson != null && listJson.data != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops stale pages. Example: page 3 is still in flight when
                                // reload sets pageNum to 1, so the page 3 response is ignored when
                                // it arrives.
                                if (requestPage != pageNum) {
                                    return;
                                }
                                adapter.getLoadMoreModule().loadMoreComplete();
                                // A first page replaces the whole list; later pages are appended.
                                if(requestPage == 1)
                                    adapter.setList(null);
                                adapter.addData(listJson.data);
                                // Example: 20 items keep load-more active, while 13 items end
                                // paging.
                                if(listJson.data.size() < limit){
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                onListFailed(requestPage);
            }

            @Override
            public void noNetwork() {
                onListFailed(requestPage);
            }
        });
    }
}
