/*
 * Shows the goods of one order, identified by the Extra_OrderNum extra, and sends each item's
 * button either to the detail screen of its existing after-sales case or to SelectServiceActivity
 * to start one. onResume reloads the goods from the shop endpoint every time the screen comes back
 * to the front, so a status changed on a later screen shows on return. The fetched goods_data
 * replaces the whole adapter list on the UI thread.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.GoodsData;
import com.misalin.teabuddy.object.store.OrderDetailInfo;
import com.misalin.teabuddy.ui.activity.store.service.changegoods.ExchangeGoodsDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.repair.RepairDetailActivity;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.ReturnGoodsDetailActivity;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGoodsToServeActivity extends MyActivity implements OnItemChildClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    NeedServeGoodsAdapter adapter;
    String orderno;

    @Override
    protected void onResume() {
        super.onResume();
        getGoodsList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_goods_to_serve;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.green_store_light, true);
        // The order number is sent as the orderno query parameter and is also passed on to
        // SelectServiceActivity.
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NeedServeGoodsAdapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Adds a divider of width 1 in opaque grey 0xFFCCCCCC between rows.
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this, 0XFFCCCCCC, 1));
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        GoodsData data = this.adapter.getItem(position);
        // A positive type opens the matching detail screen with the case's aftermarket_orderno: 1
        // refund, 2 return goods, 3 exchange, 4 repair. A value above 4 does nothing.
        if (data.aftermarket_type > 0) {
            if (data.aftermarket_type == 1) {
                Intent intent = new Intent(getActivity(), RefundDetailActivity.class);
                intent.putExtra("Extra_ServiceNum", data.aftermarket_orderno);
                startActivity(intent);
            } else if (data.aftermarket_type == 2) {
                Intent intent = new Intent(getActivity(), ReturnGoodsDetailActivity.class);
                intent.putExtra("Extra_ServiceNum", data.aftermarket_orderno);
                startActivity(intent);
            } else if (data.aftermarket_type == 3) {
                Intent intent = new Intent(getActivity(), ExchangeGoodsDetailActivity.class);
                intent.putExtra("Extra_ServiceNum", data.aftermarket_orderno);
                startActivity(intent);
            } else if (data.aftermarket_type == 4) {
                Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
                intent.putExtra("Extra_ServiceNum", data.aftermarket_orderno);
                startActivity(intent);
            }
        } else {
            // With no case yet, the service picker gets the order number and the goods item under
            // the key GoodsData, the simple class name, which SelectServiceActivity reads back.
            Intent intent = new Intent(getActivity(), SelectServiceActivity.class);
            intent.putExtra("Extra_OrderNum", orderno);
            intent.putExtra(GoodsData.class.getSimpleName(), data);
            startActivity(intent);
        }
    }


    private void getGoodsList() {
        Map<String, String> params = new HashMap<>();
        params.put("orderno", orderno);
        params.put("type", "get_order_info");
        // Derives the shop endpoint from the configured server URL by swapping server.php or
        // server2.php for shop.php. A URL that contains neither is used unchanged.
        MyHttpUtil.doGet(MConfig.server.replace("server.php", "shop.php")
                .replace("server2.php", "shop.php"), params, new MyHttpUtil.MyHttpCallBack() {
            // The completion, no-network and failure callbacks do nothing, so the list keeps what
            // it showed before.
            @Override
            public void onComplete() {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = null;
                    if (response != null) {
                        jsonObject = new JSONObject(response);
                        // Only rcode 1 counts as success. optInt reads a missing rcode as 0, so
                        // that response is ignored, as is a null response.
                        if (jsonObject.optInt("rcode") == 1) {
                            // Gson parses the same response text a second time into the full order
                            // model, and only its goods_data list is used.
                            OrderDetailInfo orderDetailInfo = GsonUtils.fromJson(response, new TypeToken<OrderDetailInfo>() {
                            }.getType());
                            if (orderDetailInfo != null) {
                                // The adapter is changed on the UI thread: runOnUiThread runs the
                                // block at once if the call is already there and posts it
                                // otherwise.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setList(orderDetailInfo.goods_data);
                                    }
                                });

                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the list keeps its earlier contents.
                    e.printStackTrace();
                }
            }
        });
    }
}
