/*
 * Bottom popup that lists six fixed repair reasons as a single-choice list and reports the chosen
 * text through SelectReasonCallback when the confirm button is pressed. onItemClick keeps at most
 * one item checked in the adapter's data, and the btn_sure handler reads that flag back. The
 * caller sets the callback with setSelectStateCallback any time before confirm is pressed; without
 * one, confirming only closes the popup.
 */
package com.misalin.teabuddy.ui.activity.store.service.repair;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.activity.store.service.CommonTextCheckAdapter;
import com.misalin.teabuddy.ui.activity.store.service.CommonTextCheckItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectRepairReasonPop extends BottomPopupView implements OnItemClickListener {
    CommonTextCheckAdapter adapter;
    RecyclerView recyclerView;

    private SelectReasonCallback selectReasonCallback;

    public SelectRepairReasonPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("问题描述");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CommonTextCheckAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        List<CommonTextCheckItem> list = new ArrayList<>();
        for (String text: Arrays.asList("设备充不进电","设备没有任何反应","设备没有声音","手机无法连接设备","设备没有灯光","其他(如选此项请在备注里详细描述)")) {
            CommonTextCheckItem item = new CommonTextCheckItem();
            item.text = text;
            list.add(item);
        }
        adapter.setList(list);

        // The popup closes before the callback runs, and if no item is checked the callback is
        // skipped, so the caller gets no reason at all rather than an empty one.
        findViewById(R.id.btn_sure).setOnClickListener(v -> {
            dismiss();
            if (null != selectReasonCallback) {
                CommonTextCheckItem checkItem = null;
                // The loop keeps the last checked item; onItemClick leaves at most one checked, so
                // that item is the user's selection.
                for (CommonTextCheckItem item : adapter.getData()) {
                    if (item.checked) {
                        checkItem = item;
                    }
                }
                if (checkItem != null) {
                    selectReasonCallback.onSelect(checkItem.text);
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Matches by identity against the tapped item, so even duplicate reason texts stay
        // distinct; e.g. tapping position 2 unchecks positions 0, 1, 3, 4 and 5 and checks 2.
        CommonTextCheckItem clickItem = this.adapter.getItem(position);
        List<CommonTextCheckItem> datas = this.adapter.getData();
        for (CommonTextCheckItem item: datas) {
            if (item == clickItem) {
                item.checked = true;
            } else  {
                item.checked = false;
            }
        }
        // A full refresh is needed because the previously checked row elsewhere in the list must
        // redraw as well.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Returns this so the call can chain onto construction.
     */
    public SelectRepairReasonPop setSelectStateCallback(SelectReasonCallback selectReasonCallback) {
        this.selectReasonCallback = selectReasonCallback;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_refund_reason;
    }

    public interface SelectReasonCallback{
        public void onSelect(String reason);
    }
}
