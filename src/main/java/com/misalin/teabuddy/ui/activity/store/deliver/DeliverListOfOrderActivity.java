/*
 * Lists the packages an order was split into and opens tracking details for one of them. initData
 * takes the order number from the Intent, and getList requests the package list from the shop
 * endpoint, showing a loading state until the request completes. The reply is parsed twice: Gson
 * reads the package array, and org.json reads the payment time from the info object. On the UI
 * thread the adapter receives the order number, payment time and packages, and the two header
 * texts show how many packages have shipped and how many exist. Tapping a card's detail button
 * starts DeliverDetailActivity for that package.
 */
package com.misalin.teabuddy.ui.activity.store.deliver;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.DeliverGoodsInfo;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverListOfOrderActivity extends MyActivity implements OnItemChildClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_sent_count)
    TextView tv_sent_count;
    @BindView(R.id.tv_deliver_count)
    TextView tv_deliver_count;


    /**
     * Created in initView and filled by getList's callback. It is also the source that
     * onItemChildClick reads the tapped package from.
     */
    DeliverGoodsAdapter adapter;
    String orderno;
    @Override
    protected void initView() {
        setStatusBarTransparent();
        adapter = new DeliverGoodsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration(
            CustomDividerItemDecoration.createVertical(this, Color.LTGRAY, MyUtils.dpToPx(this,1f))
        );
        // Combined with the child-click id registered in the adapter, taps on btn_detail arrive at
        // onItemChildClick.
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData() {
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        getList();
    }

    private void getList(){
        // Paired with showComplete in onComplete.
        showLoading();
        Map<String,String> map = new HashMap<>();
        map.put("orderno",orderno);
        map.put("type","get_order_express_list");
        MyHttpUtil.doGet(
                MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"),
                map,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String res) {
                        if (res != null) {
                            BaseListJson<DeliverGoodsInfo> json = GsonUtils.fromJson(res,new TypeToken<BaseListJson<DeliverGoodsInfo>>() { }.getType());
                            // Starts empty, so a missing info object, a missing pay_time key or
                            // malformed JSON all print an empty payment time.
                            String paytime = "";
                            try {
                                JSONObject info = new JSONObject(res).optJSONObject("info");
                                if (info != null) {
                                    paytime = info.optString("pay_time");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json != null && json.data != null) {
                                // Copied into a final local because the Runnable below captures
                                // it.
                                String finalPaytime = paytime;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setOrderno(orderno);
                                        adapter.setPaytime(finalPaytime);
                                        adapter.setList(json.data);
                                        // Counts packages whose status is above 1. For example,
                                        // statuses 0, 2 and 3 give 2 shipped packages out of 3.
                                        int sent = 0;
                                        for (DeliverGoodsInfo info:adapter.getData()) {
                                            if (info.status > 1) {sent++;}
                                        }
                                        tv_sent_count.setText(sent + "个包裹已发出");
                                        // With that example, the header says the goods were split
                                        // into 3 packages, and the line above says 2 have shipped.
                                        tv_deliver_count.setText(String.format("以下商品被拆成%d个包裹",json.data.size()));
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onComplete() {
                        // Ends the loading state begun in getList; the call is posted to the UI
                        // thread because it changes views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        DeliverGoodsInfo info = this.adapter.getItem(position);
        // Checks the tracking number again even though the button is hidden without one. Only the
        // carrier code and number are passed on, so the detail screen never gets a carrier name
        // from here.
        if (MyUtils.isValidString(info.express_number)) {
            Intent intent = new Intent(getActivity(),DeliverDetailActivity.class);
            intent.putExtra("express_company_code",info.express_company_code);
            intent.putExtra("express_number",info.express_number);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deliver_list;
    }
}
