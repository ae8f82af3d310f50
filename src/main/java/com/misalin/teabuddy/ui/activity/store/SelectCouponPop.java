/*
 * Shows a bottom sheet of order coupons in which the user can tick several. onCreate loads the
 * list given to the constructor into the adapter. A tap flips that coupon's is_check flag in place
 * on the OrderCoupon object and refreshes the list. The complete button collects every coupon with
 * is_check 1, passes them to the listener, and closes the sheet. The listener has to be set with
 * setListener before that button is pressed, or the choice is dropped.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.OrderCoupon;
import com.misalin.teabuddy.ui.adapter.store.OrderCouponAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponPop extends BottomPopupView implements OnItemClickListener {
    List<OrderCoupon> couponList;
    OrderCouponAdapter adapter;
    RecyclerView recyclerView;
    private Listener listener;

    /**
     * This constructor leaves couponList null, so onCreate hands null to adapter.setList.
     */
    public SelectCouponPop(@NonNull Context context) {
        super(context);
    }

    public SelectCouponPop(@NonNull Context context, List<OrderCoupon> couponList) {
        super(context);
        this.couponList = couponList;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter  = new OrderCouponAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);

        // The adapter rows are the caller's OrderCoupon objects, so ticking a row also changes
        // is_check on the objects the caller holds.
        adapter.setList(couponList);

        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the sheet only closes and reports nothing.
                if(listener != null){
                    List<OrderCoupon> list = new ArrayList<>();
                    for (OrderCoupon item : adapter.getData()) {
                        if(item.is_check == 1){
                            list.add(item);
                        }
                    }
                    // If nothing is ticked, the listener gets an empty list, not null.
                    listener.onSelect(list);
                }
                dismiss();
            }
        });


        adapter.setOnItemClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_coupon;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        OrderCoupon item = this.adapter.getItem(position);
        // A value of 0 becomes 1. Any other value, not only 1, becomes 0.
        if(item.is_check == 0){
            item.is_check = 1;
        }else{
            item.is_check = 0;
        }
        //选中不可叠加的之后把其他不能叠加的取消选择
        if(item.is_superposition== 0 && item.is_check == 1){
            // Stackable coupons (is_superposition other than 0) are left alone. Example: with
            // non-stackable A and stackable C ticked, tapping non-stackable B leaves B and C
            // ticked and A unticked.
            for (OrderCoupon item2 : this.adapter.getData()) {
                if(item2.is_superposition == 0 && item2.is_check == 1 && item2 != item){
                    item2.is_check = 0;
                }
            }
        }
        // The whole list is redrawn because other rows may have been unticked, not only the tapped
        // one.
        this.adapter.notifyDataSetChanged();
    }

    public interface Listener{
        void onSelect(List<OrderCoupon> listCoupinSeleted);
    }

    public SelectCouponPop setListener(Listener listener) {
        this.listener = listener;
        return this;
    }
}
