/*
 * Shows the tracking history of one shipment as a vertical list with dividers. initData reads the
 * tracking number and the carrier code or name from the launching Intent, then getDetail queries
 * the shop endpoint and hands the parsed entries to DeliverDetailAdapter. The response callback
 * writes into the adapter created in initView, so that adapter must exist before a reply arrives.
 * A reply with no data leaves the list empty, and no loading state is shown.
 */
package com.misalin.teabuddy.ui.activity.store.deliver;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DeliverDetailActivity extends MyActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private String express_number;
    private String express_company_name;
    private String express_company_code;
    DeliverDetailAdapter adapter;

    @Override
    protected void initView() {
        setStatusBarTransparent();
        adapter = new DeliverDetailAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                CustomDividerItemDecoration.createVertical(this, Color.LTGRAY, 1)
        );
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        express_number = getIntent().getStringExtra("express_number");
        express_company_name = getIntent().getStringExtra("express_company_name");
        express_company_code = getIntent().getStringExtra("express_company_code");
        getDetail();
    }

    private void getDetail(){

        Map<String ,String> map = new HashMap<>();
        // The carrier code wins over the name, so with both extras present only the code is sent.
        // With neither present, the request carries just the number and the type.
        if (express_company_code != null) {
            map.put("express_company_code",express_company_code);
        }else if (express_company_name != null) {
            map.put("express_company_name",express_company_name);
        }
        map.put("express_number",express_number);
        map.put("type","get_express_synquery");
        // The shop endpoint is derived from the configured server URL by swapping the script name,
        // so a URL ending in server.php or server2.php becomes one ending in shop.php. Any other
        // URL is used unchanged.
        MyHttpUtil.doGet(
                MConfig.server.replace("server.php", "shop.php").replace("server2.php", "shop.php"),
                map,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String res) {
                        // A null body, an unparsable body or a reply without a data array leaves
                        // the list as it was.
                        if (res != null) {
                            BaseListJson<DeliverDetailItem> json = GsonUtils.fromJson(res, new TypeToken<BaseListJson<DeliverDetailItem>>() { }.getType());
                            if (json != null && json.data != null) {
                                // setList replaces the adapter's items and redraws the rows, which
                                // touches views, so it is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setList(json.data);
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

                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_deliver_detail;
    }

    @Override
    public void onClick(View v) {

    }
}
