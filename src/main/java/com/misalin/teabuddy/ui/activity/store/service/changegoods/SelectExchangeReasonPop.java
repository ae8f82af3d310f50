/*
 * Shows a bottom sheet with six fixed exchange reasons as a single-choice list and reports the
 * chosen text to the caller. onCreate builds the list, and tapping a row checks that row and
 * unchecks all others. The confirm button closes the sheet and, if a callback was set with
 * setSelectStateCallback, passes it the checked reason's text. No callback fires when no row is
 * checked. The callback is read at click time, so it only has to be set before the user confirms.
 */
package com.misalin.teabuddy.ui.activity.store.service.changegoods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.activity.store.service.CommonTextCheckAdapter;
import com.misalin.teabuddy.ui.activity.store.service.CommonTextCheckItem;

import java.util.ArrayList;
import java.util.List;

public class SelectExchangeReasonPop extends BottomPopupView implements OnItemClickListener {
    RecyclerView recyclerView;
    CommonTextCheckAdapter adapter;

    public SelectExchangeReasonPop(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_refund_reason;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Views exist only once the popup library calls onCreate, so recyclerView and adapter stay
        // null until then.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommonTextCheckAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        // The reason items are rebuilt from the fixed array each time onCreate runs, in array
        // order.
        List<CommonTextCheckItem> list = new ArrayList<CommonTextCheckItem>();
        String[] reasons = {"质量问题", "做工问题", "发错货", "外观、型号、参数等与描述不符", "商品少件/破损/污渍等", "包装损坏"};
        for (String reason : reasons) {
            CommonTextCheckItem checkItem = new CommonTextCheckItem();
            checkItem.text = reason;
            list.add(checkItem);
        }
        adapter.setList(list);
        // The sheet is dismissed first; the loop then takes the last checked item, and because
        // onItemClick keeps at most one checked, that is the user's choice.
        findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (selectReasonCallback != null) {
                    CommonTextCheckItem item = null;
                    for (CommonTextCheckItem reason : adapter.getData()) {
                        if (reason.checked) {
                            item = reason;
                        }
                    }
                    if (item != null) {
                        selectReasonCallback.onSelect(item.text);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The tapped item is matched by reference rather than by text, so exactly one object is
        // checked even if two reasons had equal text.
        CommonTextCheckItem checkItem = this.adapter.getItem(position);
        for (CommonTextCheckItem reason : this.adapter.getData()) {
            if (reason == checkItem) {
                reason.checked = true;
            } else {
                reason.checked = false;
            }
        }
        // Every row is redrawn because any row may have just lost its check mark.
        this.adapter.notifyDataSetChanged();
    }

    private SelectReasonCallback selectReasonCallback;

    /**
     * Returns this so the call can be chained onto the popup's creation.
     */
    public SelectExchangeReasonPop setSelectStateCallback(SelectReasonCallback reasonTextCallback) {
        this.selectReasonCallback = reasonTextCallback;
        return this;
    }

    public interface SelectReasonCallback {
        void onSelect(String state);
    }
}
