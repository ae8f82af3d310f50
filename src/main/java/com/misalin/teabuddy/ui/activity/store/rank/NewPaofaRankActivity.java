/*
 * Shows the "泡法" ranking in two tabs, loading each from the shop endpoint. monthAction and
 * totalAction set the shared isMonth flag and then call getList, which builds its request from
 * that flag. initData starts with the month request, and selecting tab 0 or tab 1 sends the
 * matching request again. The reply is parsed off the UI thread. On the UI thread it is checked
 * against the flag, so only the reply for the tab still chosen replaces the adapter's rows.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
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

/**
 * Registers itself as the tab listener in initView; only onTabSelected does anything.
 */
public class NewPaofaRankActivity extends MyActivity implements TabLayout.OnTabSelectedListener {


    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * True asks for the month ranking and false for the count ranking; it is read again when each
     * reply lands.
     */
    boolean isMonth;
    /**
     * Every reply calls setList on this, so it must exist before any reply arrives.
     */
    PaofaRankAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_rank_drink;
    }

    @Override
    protected void initData() {
        // Loads the month ranking first, the same request tab 0 sends.
        monthAction();
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.green_store_light, true);
        setTitleBarBgColor(getResources().getColor(R.color.green_store_light));
        setTitle("泡法排行榜");
        tablayout.addOnTabSelectedListener(this);
        adapter=new PaofaRankAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Draws a one-pixel light gray divider between rows.
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this,Color.LTGRAY,1));
        adapter.setRecyclerView(recyclerView);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions other than 0 and 1 send nothing, and tapping the selected tab again reloads
        // nothing because onTabReselected is empty.
        int pos=tab.getPosition();
        if(pos==0){
            monthAction();
        }else if(pos==1){
            totalAction();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {

    }
    private void monthAction(){
        isMonth=true;
        getList();
    }
    private void totalAction(){
        isMonth=false;
        getList();
    }
    private void getList(){
        // Both replaces run in turn, so a configured URL ending ".../server2.php" becomes
        // ".../shop.php", and a URL with neither name is used unchanged.
        String url= MConfig.server;
        url=url.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map<String,String> params=new HashMap<>();
        params.put("type",isMonth?"get_brewing_month_ranking":"get_brewing_count_ranking");
        // Example: the month request is sent, the user picks tab 1 so isMonth turns false, then
        // the month reply arrives; true differs from false, so run returns without touching the
        // list.
        final boolean reqMonth = isMonth;
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                // A reply for the tab no longer shown is dropped. A null body, null parse result,
                // null data, no network or a failure all leave the current rows in place.
                if(json!=null) {
                    // The anonymous TypeToken keeps the generic item type, so data holds
                    // PaofaRankItem objects and not plain maps.
                    final BaseListJson<PaofaRankItem> res = GsonUtils.fromJson(json, new TypeToken<BaseListJson<PaofaRankItem>>() {}.getType());
                    if (res != null && res.data != null) {
                        // The flag check runs here, on the UI thread where the tabs change it, so
                        // it sees the latest tab.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (reqMonth != isMonth) {
                                    return;
                                }
                                // Replaces every row at once; nothing from the other tab's list is
                                // kept.
                                adapter.setList(res.data);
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
        });
    }
}
