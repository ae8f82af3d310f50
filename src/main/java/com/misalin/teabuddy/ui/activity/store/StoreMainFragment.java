/*
 * Store home page with three lists: a horizontal row of zero-yuan exchange goods, a vertical
 * points-task list with 1dp light grey dividers, and a two-column grid of points-purchase goods.
 * initView sets layouts, spacing and adapters, then initData fills them with 10, 2 and 4 local
 * sample items. Tapping a good in either goods list opens GoodDetailActivity with that good as an
 * extra. The task list has no item listener.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.store.BaseGood;
import com.misalin.teabuddy.object.store.CashInGood;
import com.misalin.teabuddy.object.store.FreeExchangeGood;
import com.misalin.teabuddy.object.store.PointsTask;
import com.misalin.teabuddy.ui.adapter.store.CashInAdapter;
import com.misalin.teabuddy.ui.adapter.store.FreeExchangeAdapter;
import com.misalin.teabuddy.ui.adapter.store.PointsTaskAdapter;
import com.misalin.teabuddy.ui.customViews.SpaceItemDecoration;
import com.misalin.teabuddy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreMainFragment extends MyFragment<StoreMainActivity> implements  OnItemClickListener {

    /**
     * Assigned by StoreMainFragment_ViewBinding, and initView dereferences them, so binding must
     * have happened first.
     */
    RecyclerView recyclerView_task;
    RecyclerView recyclerView_free;
    RecyclerView recyclerView_cash_in;

    FreeExchangeAdapter freeExchangeAdapter;
    PointsTaskAdapter pointsTaskAdapter;
    CashInAdapter cashInAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_main;
    }

    @Override
    protected void initView() {
        setShowTitleBar(false);
        recyclerView_free.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        // Goods in the horizontal row are separated by 8.67dp.
        recyclerView_free.addItemDecoration(SpaceItemDecoration.createHorizontal( getContext(), LinearLayoutManager.HORIZONTAL, CommonUtils.dp2px(getContext(),8.67f)));
        freeExchangeAdapter = new FreeExchangeAdapter(getContext());
        freeExchangeAdapter.setRecyclerView(recyclerView_free);
        recyclerView_free.setAdapter(freeExchangeAdapter);
        freeExchangeAdapter.setOnItemClickListener(this);

        // The dividers are light grey and 1dp tall.
        recyclerView_task.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView_task.addItemDecoration(SpaceItemDecoration.createVertical( getContext(), Color.LTGRAY, CommonUtils.dp2px(getContext(),1)));
        pointsTaskAdapter = new PointsTaskAdapter(getContext());
        pointsTaskAdapter.setRecyclerView(recyclerView_task);
        recyclerView_task.setAdapter(pointsTaskAdapter);

        // Two columns, so the four sample goods fill two rows.
        recyclerView_cash_in.setLayoutManager(new GridLayoutManager(getContext(),2));
        cashInAdapter = new CashInAdapter(getContext());
        cashInAdapter.setRecyclerView(recyclerView_cash_in);
        recyclerView_cash_in.setAdapter(cashInAdapter);
        cashInAdapter.setOnItemClickListener(this);



    }
    @Override
    protected void initData() {
        loadData();
    }

    private void loadData(){
        List<FreeExchangeGood> freeExchangeGoods = new ArrayList<>();
        // Titles carry index suffixes 0 to 9 so each sample item is distinguishable.
        for(int i=0;i<10;i++){
            freeExchangeGoods.add( new FreeExchangeGood("0元购商品标题"+i));
        }
        freeExchangeAdapter.setList(freeExchangeGoods);
        List<PointsTask> tasks = new ArrayList<>();
        for(int i=0;i<2;i++){
            tasks.add(new PointsTask());
        }
        pointsTaskAdapter.setList(tasks);
        List<CashInGood> cashInGoods = new ArrayList<>();
        for(int i=0;i<4;i++){
            cashInGoods.add(new CashInGood("积分购商品标题"+i));
        }
        cashInAdapter.setList(cashInGoods);
    }



    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Both goods adapters share this listener, so a reference comparison decides which list
        // raised the click.
        if(adapter == cashInAdapter){
            CashInGood good =  cashInAdapter.getItem(position);
            Intent intent = new Intent(getContext(),GoodDetailActivity.class);
            // Both branches use the key "BaseGood", so the detail screen receives either subtype
            // under the same key.
            intent.putExtra( BaseGood.class.getSimpleName(),good);
            startActivity(intent);
        }else if(adapter == freeExchangeAdapter){
            FreeExchangeGood good = freeExchangeAdapter.getItem(position);
            Intent intent = new Intent(getContext(),GoodDetailActivity.class);
            intent.putExtra( BaseGood.class.getSimpleName(),good);
            startActivity(intent);
        }
    }
}
