/*
 * Fragment that shows one store home category as a two-column grid. initView sets a
 * GridLayoutManager with span count 2 and a ContentType3Adapter that reports item taps here.
 * initData fills the title and the grid from the StoreHomeCategory argument. A tapped cell opens
 * GoodsDetailActivity carrying its goods_id as Extra_GoodsId.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.store.StoreHomeCategory;
import com.misalin.teabuddy.object.store.StoreHomeContent;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;

public class StoreContentType3Fragment extends MyFragment<MainActivity> implements OnItemClickListener {


    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    ContentType3Adapter adapter;

    StoreHomeCategory category;

    /**
     * Passing null skips setArguments, but initData dereferences getArguments(), so the category
     * bundle is a precondition.
     */
    public static StoreContentType3Fragment newInstance(Bundle bundle) {
        StoreContentType3Fragment fragment = new StoreContentType3Fragment();

        if (null != bundle)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        // Span count 2 places goods side by side; for example, 5 goods fill three rows, with one
        // cell in the last row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        adapter = new ContentType3Adapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        category = (StoreHomeCategory) getArguments().getSerializable(StoreHomeCategory.class.getSimpleName());
        if (category != null){
            tv_title.setText(category.title);
            adapter.setList(category.goods_list);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The item comes from this.adapter, the only adapter this fragment listens to, so position
        // indexes the goods_list set in initData.
        StoreHomeContent content = this.adapter.getItem(position);
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("Extra_GoodsId",content.goods_id);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_content_type_3;
    }

    @Override
    public void onClick(View v) {

    }


}
