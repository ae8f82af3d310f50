/*
 * A bottom popup lists cart coupons, and the user toggles each coupon's is_check flag by tapping
 * its row. Taps keep stacking rules: checking a coupon that cannot stack clears every other check.
 * Checking or unchecking a stackable coupon clears all checks on coupons that cannot stack. The
 * completion button gathers each row with is_check 1 into a CouponStrategy, gives it to the
 * listener if one is set, and closes the popup.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.CouponStrategy;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.CartOrderCouponAdapter;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartCoupon;
import com.vise.log.ViseLog;

import java.util.List;

public class SelectCartCouponPop extends BottomPopupView implements OnItemClickListener {
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_coupon;
    }

    RecyclerView recyclerView;
    CartOrderCouponAdapter adapter;
    List<ShoppingCartCoupon> couponList;
    public SelectCartCouponPop(Context context,List<ShoppingCartCoupon> couponList) {
        super(context);
        this.couponList = couponList;

    }
    /**
     * Leaves couponList null. setListener returns this, so it can be chained after either
     * constructor.
     */
    public SelectCartCouponPop(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CartOrderCouponAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        // The list is read only here in onCreate, so it must be passed to the constructor before
        // the popup is shown.
        adapter.setList(couponList);
        ViseLog.e(couponList);
        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener!=null){
                    CouponStrategy strategy = new CouponStrategy();
                    // Reads the adapter's data, which holds the flags as the taps left them.
                    for(ShoppingCartCoupon coupon:adapter.getData()){
                        if(coupon.is_check==1){
                            strategy.addCoupon(coupon);
                        }
                    }
                    listener.onSelect(strategy);
                }
                // Dismisses even when no listener is set; the selection is then dropped.
                dismiss();
            }
        });
        adapter.setOnItemClickListener(this);
    }

    @Override public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ShoppingCartCoupon coupon = this.adapter.getItem(position);
        // Example with row A stackable and checked, and row B not stackable: tapping B checks it
        // and clears A. Tapping A next checks A and clears B.
        if(coupon.is_check==0){
           coupon.is_check = 1;
        }else {
            coupon.is_check = 0;
        }
        if(coupon.is_superposition==0){//目前商品不可叠加
            if(coupon.is_check==1){//可能从1变为0，不用变其他的了
                for(ShoppingCartCoupon coupon1:this.adapter.getData()){
                    if(coupon1.is_check==1 && coupon1!=coupon){
                        coupon1.is_check = 0;
                    }
                }
            }
        }else {//新选中可叠加的使用优惠券会有影响
            // Runs whether the stackable coupon was just checked or just unchecked.
            for(ShoppingCartCoupon coupon1:this.adapter.getData()){
                if(coupon1.is_superposition==0){
                    coupon1.is_check = 0;
                }
            }
        }
        // Redraws every row, because a single tap may change several flags at once.
        this.adapter.notifyDataSetChanged();
    }

    public interface Listener{
        void onSelect(CouponStrategy strategy);
    }

    private Listener listener;

    public SelectCartCouponPop setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

}
