/*
 * Bottom sheet that offers two goods-receipt states, lets the user mark one, and on confirm passes
 * the chosen label to a callback. onCreate builds the list and the confirm handler, and
 * onItemClick keeps the checked flags single-choice by rewriting all of them. The confirm handler
 * reads the callback field at tap time, so the callback can be set any time before confirm is
 * pressed.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGoodsStatePop extends BottomPopupView implements OnItemClickListener {
    RecyclerView recyclerView;
    CommonTextCheckAdapter adapter;
    public SelectStateCallback selectStateCallback;

    public SelectGoodsStatePop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommonTextCheckAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);
        // Items start unchecked, so confirming without a tap dismisses the sheet and calls no
        // callback.
        List<CommonTextCheckItem> dataList = new ArrayList<>();
        String[] titles = new String[]{"未收到货", "已收到货"};
        for (String s : titles) {
            CommonTextCheckItem item = new CommonTextCheckItem();
            item.text = s;
            dataList.add(item);
        }
        adapter.setList(dataList);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the callback runs, and it is dismissed even when
                // nothing is selected.
                dismiss();
                if (selectStateCallback != null) {
                    CommonTextCheckItem selectItem = null;
                    // The loop keeps the last checked item it finds, and onItemClick keeps at most
                    // one flag set.
                    for (CommonTextCheckItem item : adapter.getData()) {
                        if (item.checked) {
                            selectItem = item;
                        }
                    }
                    if (selectItem != null) {
                        selectStateCallback.onSelect(selectItem.text);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        CommonTextCheckItem selectItem = this.adapter.getItem(position);
        // Compares by reference with the tapped item and clears every other flag, so tapping the
        // row that is already checked leaves it checked.
        for (CommonTextCheckItem item : this.adapter.getData()) {
            if (item == selectItem) {
                item.checked = true;
            } else {
                item.checked = false;
            }
        }
        // Redraws all rows because up to two markers change on a tap.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_goods_state;
    }

    /**
     * Returns this so the call can be chained while the popup is built.
     */
    public SelectGoodsStatePop setSelectStateCallback(SelectStateCallback selectStateCallback) {
        this.selectStateCallback = selectStateCallback;
        return this;
    }

    public interface SelectStateCallback {
        void onSelect(String text);
    }
}
