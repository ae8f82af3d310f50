/*
 * Shows the "茶叶" ranking in two tabs, reusing the drink ranking layout. The flow is the same as
 * the "泡法" screen: initData asks for the month list first, tab 0 or tab 1 sets isMonth, and
 * getList sends the type that flag selects. On the UI thread the reply is compared with the flag
 * before it replaces the adapter's rows. A reply for the tab left behind is dropped.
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
 * Listens to its own tab bar; selecting a tab is the only event that reloads the list.
 */
public class NewTeaRankActivity extends MyActivity implements TabLayout.OnTabSelectedListener {


    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * True means the month ranking and false the count ranking; getList reads it and so does each
     * reply.
     */
    boolean isMonth;
    /**
     * Replies call setList on this, so it must exist before any reply arrives.
     */
    TeaRankAdapter adapter;

    @Override
    protected int getLayoutId() {
        // Shares the drink ranking layout, which supplies the tablayout and recyclerView ids bound
        // above.
        return R.layout.activity_new_rank_drink;
    }

    @Override
    protected void initData() {
        // The first load is the month list, as sent for tab 0.
        monthAction();
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.green_store_light, true);
        setTitleBarBgColor(getResources().getColor(R.color.green_store_light));
        setTitle("茶叶排行榜");
        tablayout.addOnTabSelectedListener(this);
        adapter=new TeaRankAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this,Color.LTGRAY,1));
        adapter.setRecyclerView(recyclerView);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only positions 0 and 1 trigger a request, and reselecting the current tab sends nothing.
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
        String url= MConfig.server;
        // Swaps either script name for "shop.php", for example ".../server.php" becomes
        // ".../shop.php"; a URL with neither name passes through unchanged.
        url=url.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map<String,String> params=new HashMap<>();
        params.put("type",isMonth?"get_tea_month_ranking":"get_tea_count_ranking");
        // Example: the count request is in flight when tab 0 sets isMonth true; the count reply
        // carries false, which differs from true, so it is ignored.
        final boolean reqMonth = isMonth;
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                // A reply for the tab no longer shown is dropped. An empty result, no network or a
                // failure keeps the current rows.
                if(json!=null) {
                    // The TypeToken subclass keeps the item type, so data is parsed into
                    // TeaRankItem objects.
                    final BaseListJson<TeaRankItem> res = GsonUtils.fromJson(json, new TypeToken<BaseListJson<TeaRankItem>>() {}.getType());
                    if (res != null && res.data != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This check runs on the UI thread, where tab changes write the
                                // flag, so it compares against the current tab.
                                if (reqMonth != isMonth) {
                                    return;
                                }
                                // Replaces the whole list with the new rows.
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
