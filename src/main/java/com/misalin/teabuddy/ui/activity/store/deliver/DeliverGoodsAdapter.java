/*
 * Draws one card per package of an order. Each card shows the shipped state, the order number and
 * payment time that all cards share, the item count, the first item's image, and a detail button
 * shown only when a tracking number exists. The host sets orderno and paytime before setList so
 * that every card prints them.
 */
package com.misalin.teabuddy.ui.activity.store.deliver;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.DeliverGoodsInfo;
import com.misalin.teabuddy.utils.MyUtils;

public class DeliverGoodsAdapter extends BaseQuickAdapter<DeliverGoodsInfo, BaseViewHolder> {


    private String orderno;
    private String paytime;
    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public DeliverGoodsAdapter() {
        super(R.layout.item_deliver_goods);
        // Registers btn_detail so taps on it reach the item-child click listener rather than the
        // row click.
        addChildClickViewIds(R.id.btn_detail);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeliverGoodsInfo item) {
        // Status 0 or 1 reads as not yet shipped and anything above 1 as shipped. The same
        // threshold drives the shipped count in DeliverListOfOrderActivity.
        if (item.status <= 1) {
            holder.setText(R.id.tv_status,"包裹未发出");
        }else {
            holder.setText(R.id.tv_status,"包裹已发出");
        }
        holder.setText(R.id.tv_orderno,"订单编号:" + orderno);
        holder.setText(R.id.tv_pay_time,"付款时间:" + paytime);
        holder.setText(R.id.tv_num,String.format("共%d件商品",item.goods_list.size()));
        ImageView iv_head = holder.findView(R.id.iv_head);
        // Only the first goods entry supplies the thumbnail, so each package is expected to carry
        // at least one entry.
        Glide.with(getContext()).load(item.goods_list.get(0).url).into(iv_head);

        if (MyUtils.isValidString(item.express_number)) {
            holder.setVisible(R.id.btn_detail,true);
        }else {
            holder.setVisible(R.id.btn_detail,false);
        }
    }
}
