/*
 * Shows a bottom popup with six fixed refund reasons as single-choice rows and passes the chosen
 * text back through a callback. onCreate builds the list and wires the adapter to this class as
 * its item-click listener. onItemClick keeps at most one row checked. The confirm button then
 * dismisses the popup and hands the checked row's text, if any, to the callback set through
 * setSelectStateCallback.
 */
package com.misalin.teabuddy.ui.activity.store.service.refund;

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

public class SelectRefundReasonPop extends BottomPopupView implements OnItemClickListener {

    /**
     * Read only when confirm is pressed; if it is still null then, the selection is dropped.
     */
    private SelectReasonCallback selectReasonCallback;
    RecyclerView recyclerView;
    CommonTextCheckAdapter adapter;
    public SelectRefundReasonPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView  = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommonTextCheckAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        // Row taps come back to onItemClick below.
        adapter.setOnItemClickListener(this);

        List<CommonTextCheckItem> formats = new ArrayList<>();
        String[] strArr = new String[]{"不喜欢/不想要", "空包裹", "未按约定时间发货", "快递/物流一直未送到", "快递/物流无跟踪记录", "货物破损已拒签"};
        for (int i = 0; i < strArr.length; i++) {
            String value = strArr[i];
            CommonTextCheckItem item = new CommonTextCheckItem();
            item.text = value;
            formats.add(item);
        }

        adapter.setList(formats);

        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the callback runs, so it closes even when no row
                // is checked.
                dismiss();
                if (selectReasonCallback != null) {
                    CommonTextCheckItem item = null;
                    // The loop keeps the last checked row. Because onItemClick leaves at most one
                    // row checked, that is the tapped row. With none checked, item stays null and
                    // the callback is skipped.
                    for (CommonTextCheckItem _item : adapter.getData()) {
                        if (_item.checked) {
                            item = _item;
                        }

                    }
                    if (item != null)
                        selectReasonCallback.onSelect(item.text);
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
        CommonTextCheckItem item = adapter.getItem(position);
        // The comparison is by reference, so rows with equal text stay distinct. For example,
        // tapping row 2 sets row 2 true and rows 0, 1, 3, 4 and 5 false.
        for(CommonTextCheckItem _item : adapter.getData()){
            if(_item ==item){
                _item.checked = true;
            }else{
                _item.checked = false;
            }
        }
        // A full refresh is needed because the previously checked row can be anywhere in the list.
        adapter.notifyDataSetChanged();

    }

    public SelectRefundReasonPop setSelectStateCallback(SelectReasonCallback callback) {
        this.selectReasonCallback = callback;
        // Returning this lets the setter be chained where the popup is built.
        return this;

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_refund_reason;
    }

    public interface SelectReasonCallback {
        void onSelect(String item);
    }

}
