/*
 * Bottom sheet that shows an order's price breakdown: the total, the coupon discount, the member
 * discount and their sum. Each amount is fixed at construction and formatted to two decimals.
 */
package com.misalin.teabuddy.ui.activity.store.shoppingcart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;

public class DiscountDetailPop  extends BottomPopupView {
    TextView tv_total_price,tv_discount_coupon,tv_discount_vip,tv_discount_total;
    float totalPrice=0;
    float discount_coupon=0;
    float discount_vip=0;
    /**
     * The amounts have no setters and are only read in onCreate, so the sheet shows the values
     * passed here.
     */
    public DiscountDetailPop(Context context,float totalPrice,float discount_coupon,float discount_vip) {
        super(context);
        this.totalPrice=totalPrice;
        this.discount_coupon=discount_coupon;
        this.discount_vip=discount_vip;
    }

    protected void onCreate() {
        super.onCreate();
        tv_total_price  = findViewById(R.id.tv_total_price);
        tv_discount_coupon  = findViewById(R.id.tv_discount_coupon);
        tv_discount_vip  = findViewById(R.id.tv_discount_vip);
        tv_discount_total  = findViewById(R.id.tv_discount_total);
        tv_total_price.setText( String.format("¥%.2f", totalPrice));
        tv_discount_coupon.setText( String.format("-¥%.2f", discount_coupon));
        tv_discount_vip.setText( String.format("-¥%.2f", discount_vip));
        // The total line is computed here rather than passed in; for example, coupon 10 and member
        // 5.5 give "-¥15.50". The minus sign is literal text, so discounts are passed as positive
        // numbers.
        tv_discount_total.setText( String.format("-¥%.2f", discount_vip+discount_coupon));
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_discount_detail;
    }
}
