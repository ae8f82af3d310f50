/*
 * Fragment that lists one store home category vertically. initView sets up a LinearLayoutManager
 * and a ContentType2Adapter, with this fragment as the item-click listener. initData reads the
 * StoreHomeCategory argument and hands its title and goods_list to the views. A tap on a row opens
 * GoodsDetailActivity with that item's goods_id.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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

public class StoreContentType2Fragment extends MyFragment<MainActivity> implements OnItemClickListener {


    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    ContentType2Adapter adapter;

    StoreHomeCategory category;

    /**
     * Without a bundle no arguments are set, yet initData calls getArguments() directly, so a
     * bundle carrying the category is required.
     */
    public static StoreContentType2Fragment newInstance(Bundle bundle) {
        StoreContentType2Fragment fragment = new StoreContentType2Fragment();

        if (null != bundle)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContentType2Adapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Uses the adapter built in initView, so initView must already have run. A missing
        // category leaves the list empty and the title unchanged.
        category = (StoreHomeCategory) getArguments().getSerializable(StoreHomeCategory.class.getSimpleName());
        if (category != null){
            tv_title.setText(category.title);
            adapter.setList(category.goods_list);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Reads from the field rather than the parameter. Both hold the same ContentType2Adapter,
        // because this fragment registered itself only on that adapter.
        StoreHomeContent content = this.adapter.getItem(position);
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("Extra_GoodsId",content.goods_id);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_content_type_2;
    }

    @Override
    public void onClick(View v) {

    }


}
