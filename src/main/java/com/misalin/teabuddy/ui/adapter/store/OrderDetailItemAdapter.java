/*
 * Binds the GoodsData lines of one order as item_orderdetail_good rows with picture, name,
 * quantity, spec, prices and an after-sales button. The button is hidden for order states -1 and
 * 0. Otherwise its label comes from the item's after-sales type, examine status and progress
 * status. Taps on the after-sales and rebuy buttons reach the host as child clicks.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsData;

public class OrderDetailItemAdapter extends BaseQuickAdapter<GoodsData, BaseViewHolder> {
    /**
     * Order state shared by every row; it defaults to 0, which hides the after-sales button until
     * a different state is set.
     */
    int orderState;

    /**
     * Does not notify the adapter, so call it before the data is set or rebind afterwards for rows
     * already shown.
     */
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public OrderDetailItemAdapter() {
        super(R.layout.item_orderdetail_good);
        // Both buttons report through the item-child click listener; the host tells them apart by
        // view id.
        addChildClickViewIds(R.id.btn_sold_service,R.id.btn_rebuy);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsData item) {
        ImageView imageView = helper.getView(R.id.iv_head);
        Glide.with(getContext()).load(item.pic_url).into(imageView);
        helper.setText(R.id.tv_title, item.name);
        helper.setText(R.id.tv_num, "" + item.goods_number);
        helper.setText(R.id.tv_color, item.spec_name);
        helper.setText(R.id.tv_price, String.format("%.2f", item.sell_price));
        // The member-price block is hidden when the two prices are exactly equal.
        if (item.member_price == item.sell_price) {
            helper.setGone(R.id.layout_vip_price, true);
        } else {
            helper.setGone(R.id.layout_vip_price, false);
            helper.setText(R.id.tv_vip_price, String.format("%.2f", item.member_price));
        }
        // For state -1 or 0 the button is gone; every other state shows it and picks a label
        // below.
        if(orderState==-1||orderState==0) {
            helper.setGone(R.id.btn_sold_service, true);
        }else{
            helper.setGone(R.id.btn_sold_service, false);
            // Type 0 means no after-sales case yet; a negative type leaves the label as last
            // bound.
            if(item.aftermarket_type==0){
                helper.setText(R.id.btn_sold_service, "申请售后");
            }else if(item.aftermarket_type>0){
                // Examine status 0 shows "售后中". Status 1 starts from the same label and refines it
                // by progress. Status 2 shows "申请售后" again. Other statuses leave the label
                // unchanged.
                if(item.aftermarket_examine_status==0) {
                    helper.setText(R.id.btn_sold_service, "售后中");
                }else if(item.aftermarket_examine_status==1) {
                    helper.setText(R.id.btn_sold_service, "售后中");
                    // Only progress status 6 changes the label. Types 1 and 2 then show the
                    // refund-detail label and type 3 allows a new application. For example, type
                    // 2, status 1, progress 6 gives "退款明细", while type 4 stays "售后中".
                    if(item.aftermarket_type==1){
                        if(item.aftermarket_speed_status==6){
                            helper.setText(R.id.btn_sold_service, "退款明细");
                        }

                    }else if(item.aftermarket_type==2){
                        if(item.aftermarket_speed_status==6){
                            helper.setText(R.id.btn_sold_service, "退款明细");
                        }
                    }else if(item.aftermarket_type==3){
                        if(item.aftermarket_speed_status==6){
                            helper.setText(R.id.btn_sold_service, "申请售后");
                        }
                    }
                }else if(item.aftermarket_examine_status==2) {
                   helper.setText(R.id.btn_sold_service, "申请售后");
                }
            }
        }
    }
}
