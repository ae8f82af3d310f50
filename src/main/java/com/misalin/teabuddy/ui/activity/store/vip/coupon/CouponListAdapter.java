/*
 * Renders one coupon row: amounts with two decimals, a three-line description of stacking, product
 * scope and end date, and a use button whose label, background and enabled state follow
 * use_status. The use button is registered as a child click view, so its taps reach the activity's
 * OnItemChildClickListener.
 */
package com.misalin.teabuddy.ui.activity.store.vip.coupon;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

public class CouponListAdapter extends BaseQuickAdapter<CouponListItem, BaseViewHolder> implements LoadMoreModule {
    public CouponListAdapter() {
        super(R.layout.item_coupon_list);
        addChildClickViewIds(R.id.btn_use);
    }



    @Override
    protected void convert(BaseViewHolder baseViewHolder, CouponListItem couponListItem) {
        // With reduce_money 5 and full_money 100, the row shows "5.00" and "满100.00可用".
        baseViewHolder.setText(R.id.tv_discount, String.format("%.2f",couponListItem.reduce_money));
        baseViewHolder.setText(R.id.tv_title,String.format("满%.2f可用",couponListItem.full_money));

        String prefix = "";
        if (couponListItem.is_superposition==1){
            //可与其他优惠券叠加
            prefix="可与其他优惠券叠加\n";

        }else {
            prefix="不可与其他优惠券叠加\n";

        }
        if (couponListItem.use_type==1){
            //适用全平台商品
            prefix+="全平台商品可用\n";
        }else {
            //适用部分商品
            prefix+="部分商品可用\n";
        }



        // Both prefix lines end in a newline, so the end date lands on the third line.
        String s = prefix+"有效期至" +couponListItem.use_end_time;

        baseViewHolder.setText(R.id.tv_desc,s);

        // Only status 0 counts as unused; any other value shows the disabled used label, and a
        // disabled button sends no child click.
        if (couponListItem.use_status==0){
            baseViewHolder.setText(R.id.btn_use,"去使用");
            baseViewHolder.setBackgroundResource(R.id.btn_use, R.drawable.bg_round_solid_green_friend_15dp);
            baseViewHolder.setEnabled(R.id.btn_use,true);
        }else {
            baseViewHolder.setText(R.id.btn_use,"已使用");
            baseViewHolder.setBackgroundResource(R.id.btn_use, R.drawable.bg_round_solid_green_store_light_15dp);
            baseViewHolder.setEnabled(R.id.btn_use,false);
        }
    }
}
