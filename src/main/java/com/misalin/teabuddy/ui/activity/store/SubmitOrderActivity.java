/*
 * Order confirmation screen that shows the good title and count from a StoreOrder passed in the
 * intent. It lets the user pick an address through AddressListActivity and a coupon through a
 * SelectCouponPop. A returned address fills name, phone, address and an optional tag. A chosen
 * coupon fills the coupon label, or shows "无" (none) when null.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.AddressObj;
import com.misalin.teabuddy.object.store.ShoppingCoupon;
import com.misalin.teabuddy.object.store.StoreOrder;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SubmitOrderActivity extends MyActivity {

    TextView tv_title;
    TextView tv_num;
    TextView tv_name;
    TextView tv_phone;
    TextView tv_address;
    TextView tv_tag;
    TextView tv_coupon;
    StoreOrder storeOrder;

    /**
     * Created on the first coupon tap and reused afterwards.
     */
    BasePopupView popupView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sumit_order;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initTitleBar();
        // The extra key is the class's simple name. A missing extra leaves the title and count at
        // their layout values.
        storeOrder = (StoreOrder) getIntent().getSerializableExtra(StoreOrder.class.getSimpleName());
        if(storeOrder != null) {
            tv_title.setText(storeOrder.good.title);
            // Concatenating with "" passes a String, because setText with a bare int would be read
            // as a resource id.
            tv_num.setText("" + storeOrder.goodNum);

        }
        ViseLog.e(storeOrder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_address:
                Intent intent = new Intent(getContext(),AddressListActivity.class);
                // The result code is not checked. Only a non-null data intent carrying an
                // AddressObj updates the views.
                startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int result, Intent data) {
                        if(data != null){
                            AddressObj obj = (AddressObj) data.getSerializableExtra(AddressObj.class.getSimpleName());
                            if(obj != null){
                                tv_name.setText(obj.getConsignee());
                                tv_phone.setText(obj.getPhoneNum());
                                tv_address.setText(obj.getAddress());
                                // An empty or null tag hides the tag view entirely instead of
                                // showing an empty label.
                                if(TextUtils.isEmpty(obj.getTag())){
                                    tv_tag.setVisibility(View.GONE);
                                }else{
                                    tv_tag.setVisibility(View.VISIBLE);
                                    tv_tag.setText(obj.getTag());
                                }
                            }

                        }
                    }
                });
                break;
            case R.id.ll_coupon:
                // The sample coupons are rebuilt on every tap, but only the first tap's list
                // reaches the popup, since that popup is then reused.
                List<ShoppingCoupon> coupons = new ArrayList<>();
                coupons.add(new ShoppingCoupon("现金打折券9折"));
                coupons.add(new ShoppingCoupon("满2000送100"));
                coupons.add(new ShoppingCoupon("现金打折券8折"));
                coupons.add(new ShoppingCoupon("满1000减50"));
                // Later taps re-show the existing popup only when it is not already visible, so it
                // is never shown twice.
                if(popupView == null){
                    XPopup.Builder builder = new XPopup.Builder(SubmitOrderActivity.this);

                    BasePopupView pop = new SelectCouponPop(this,coupons).setOnSelectListener(new SelectCouponPop.OnSelectListener() {
                        @Override
                        public void onSelect(ShoppingCoupon coupon) {
                            ViseLog.e(coupon);
                            if(coupon != null) {
                                tv_coupon.setText(coupon.title);
                            }else{
                                tv_coupon.setText("无");
                            }
                        }
                    });
                    builder.asCustom(pop);
                    // The builder is configured with the custom popup, and the shown view is kept
                    // for reuse.
                    popupView = pop.show();
                }else {
                    if(!popupView.isShow()){
                        popupView.show();
                    }
                }
                break;
        }
    }
}
