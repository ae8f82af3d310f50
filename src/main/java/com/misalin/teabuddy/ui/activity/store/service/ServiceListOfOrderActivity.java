/*
 * Shows the after-sales records of one order, whose number arrives as the "Extra_OrderNum" extra
 * and is sent as "orderno". initData loads page 1, and onLoadMore raises pageNum before fetching
 * the next page. Responses are parsed and then applied on the UI thread, with page 1 replacing the
 * list. Failures go through onPageFailed, which steps the page back. Tapping a row opens the
 * detail screen for its service type.
 */
package com.misalin.teabuddy.ui.activity.store.service;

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

public class ServiceListOfOrderActivity extends MyActivity implements OnItemClickListener, OnLoadMoreListener {

    @Override
    public void onClick(View view) {

    }

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Page of the most recent request; it starts at 1 in initData.
     */
    int pageNum;
    /**
     * A page shorter than this ends paging.
     */
    int limit = 20;
    ServiceListAdapter adapter;
    /**
     * Read once in initView and sent unchanged with every request.
     */
    String orderno;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_list_of_order;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.green_store_light,true);
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CustomDividerItemDecoration decor = CustomDividerItemDecoration.createVertical(getActivity(),0xffcccccc, MyUtils.dpToPx(getActivity(),1.0f));
        recyclerView.addItemDecoration(decor);
        adapter = new ServiceListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        // initView has already read orderno, so the first request carries it.
        pageNum = 1;
        getList();
    }


    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Types 1 to 4 open refund, return, exchange or repair detail with service_id as
        // "Extra_ServiceNum". Other types do nothing.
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
        // Raised before getList, which reads pageNum when building the request.
        pageNum += 1;
        getList();
    }

    private void getList(){
        String url = MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map<String,String> params = new HashMap<>();
        params.put("type","aftermarket_log");
        // The page number is read at call time and not kept for the callbacks.
        params.put("page",""+pageNum);
        params.put("orderno",orderno);
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                if(response != null) {
                    BaseListJson<ServiceItem> listJson = (BaseListJson<ServiceItem>) GsonUtils.fromJson(response,new TypeToken<BaseListJson<ServiceItem>>(){}.getType());
                    if(listJson != null && listJson.data != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // pageNum is read here when the response is handled, not when the
                                // request was made.
                                adapter.getLoadMoreModule().loadMoreComplete();
                                if(pageNum == 1)
                                    adapter.setList(null);
                                adapter.addData(listJson.data);
                                // Example: 20 items keep load-more active, while fewer end it.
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
                onPageFailed();
            }

            @Override
            public void noNetwork() {
                onPageFailed();
            }
        });
    }

    private void onPageFailed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: a failed page 3 sets pageNum to 2, so the next load-more retries page
                // 3. On page 1, pageNum stays 1 but loadMoreFail is still called.
                if(pageNum > 1)
                    pageNum -= 1;
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }

}
