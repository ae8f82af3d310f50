/*
 * Binds order rows in a list with load-more support. Each row uses one of two layouts, picked by
 * item type, and gets a status line, four action buttons and a goods area from an OrderItem.
 * convert maps text_status (-1 to 4), refined by order_type for status 2 and by is_comment for
 * status 3, to a status label and colour plus a fixed label, style and visibility for each button.
 * It then writes the formatted total and either one product's picture, title and prices or a strip
 * of thumbnails.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.OrderItem;
import com.misalin.teabuddy.object.store.OrderItemGoods;
import com.vise.log.ViseLog;

/**
 * LoadMoreModule opts this adapter into the library's load-more feature, so the hosting list can
 * attach a load-more footer and listener.
 */
public class OrderItemAdapter extends BaseMultiItemQuickAdapter<OrderItem, BaseViewHolder>
        implements LoadMoreModule {

    public OrderItemAdapter() {
        // The layout is picked per row from the item's type, but the goods part of convert
        // branches on goods count. A count of 1 reads tv_title, tv_price and the member-price
        // views, and other counts read iv_0 to iv_9, so an item's type and its goods count have to
        // lead to the layout that holds those views.
        addItemType(1, R.layout.item_order_single);
        addItemType(2, R.layout.item_order_multi);
        // Clicks on these four ids reach the adapter's child-click listener with the id and
        // position. The action behind an id is not fixed, because the labels change with the
        // status, so a handler has to look at the clicked item's state.
        addChildClickViewIds(R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderItem item) {
        // The empty-string concatenation passes the count as text; a bare int would be taken by
        // the holder as a string resource id.
        helper.setText(R.id.tv_goods_size, "" + item.getGoods_size());
        // Each status branch sets the text and visibility of all four buttons, and the background
        // and text colour of each button it shows, because holders are reused and an earlier
        // order's buttons would otherwise show through. Hidden buttons use INVISIBLE, which keeps
        // their space in the layout.
        Button btn0 = helper.findView(R.id.btn_0);
        Button btn1 = helper.findView(R.id.btn_1);
        Button btn2 = helper.findView(R.id.btn_2);
        Button btn3 = helper.findView(R.id.btn_3);
        // Logs the order number and status at error level on every bind.
        ViseLog.e("订单号：" + item.orderno + " 状态：" + item.text_status);
        if (item.text_status == -1) {
            //已取消
            helper.setText(R.id.tv_status, "订单已取消" + item.orderno);
            // Status -1 shows only btn3, a new-order button in the same green style btn3 has in
            // most statuses.
            helper.setTextColor(R.id.tv_status, Color.parseColor("#328052"));
            btn0.setText("");
            btn1.setText(" ");
            btn2.setText("");
            btn3.setText("再来一单");
            btn3.setBackgroundResource(R.drawable.bg_green_btn_15dp);
            btn3.setTextColor(Color.WHITE);

            btn0.setVisibility(View.INVISIBLE);
            btn1.setVisibility(View.INVISIBLE);
            btn2.setVisibility(View.INVISIBLE);
            btn3.setVisibility(View.VISIBLE);
        } else if (item.text_status == 0) {
            //未支付
            helper.setText(R.id.tv_status, "待支付" + item.orderno);
            // Status 0 shows cancel on btn2 and pay on btn3. btn3 uses bg_btn_pay and red text
            // here instead of the green style it has in every other status.
            helper.setTextColor(R.id.tv_status, Color.parseColor("#EB664B"));
            btn0.setText("");
            btn1.setText(" ");
            btn2.setText("取消订单");
            btn3.setText("去支付");
            btn2.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
            btn3.setBackgroundResource(R.drawable.bg_btn_pay);
            btn2.setTextColor(Color.parseColor("#231815"));
            btn3.setTextColor(Color.RED);

            btn0.setVisibility(View.INVISIBLE);
            btn1.setVisibility(View.INVISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
        } else if (item.text_status == 1) {
            //待发货
            helper.setText(R.id.tv_status, "待发货" + item.orderno);
            // Status 1 shows three buttons: invoice request, returns/after-sales and a new order.
            helper.setTextColor(R.id.tv_status, Color.parseColor("#EB664B"));
            btn0.setText("");
            btn1.setText("申请开票");
            btn2.setText("退换/售后");
            btn3.setText("再来一单");
            btn1.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
            btn2.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
            btn3.setBackgroundResource(R.drawable.bg_green_btn_15dp);
            btn1.setTextColor(Color.parseColor("#231815"));
            btn2.setTextColor(Color.parseColor("#231815"));
            btn3.setTextColor(Color.WHITE);

            btn0.setVisibility(View.INVISIBLE);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
        } else if (item.text_status == 2) {
            //已发货待收货
            helper.setText(R.id.tv_status, "已发货" + item.orderno);
            helper.setTextColor(R.id.tv_status, Color.parseColor("#EB664B"));

            // For status 2, order_type 1 gets all four buttons, adding view-logistics and
            // confirm-receipt. Any other order_type keeps only invoice and new-order, on btn2 and
            // btn3.
            if (item.order_type == 1) {
                btn0.setText("申请开票");
                btn1.setText("查看物流");
                btn2.setText("确认收货");
                btn3.setText("再来一单");
                btn0.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn1.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn2.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn3.setBackgroundResource(R.drawable.bg_green_btn_15dp);
                btn0.setTextColor(Color.parseColor("#231815"));
                btn1.setTextColor(Color.parseColor("#231815"));
                btn2.setTextColor(Color.parseColor("#231815"));
                btn3.setTextColor(Color.WHITE);

                btn0.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
            } else {
                btn0.setText("");
                btn1.setText("");
                btn2.setText("申请开票");
                btn3.setText("再来一单");
                btn0.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn1.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn2.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn3.setBackgroundResource(R.drawable.bg_green_btn_15dp);
                btn0.setTextColor(Color.parseColor("#231815"));
                btn1.setTextColor(Color.parseColor("#231815"));
                btn2.setTextColor(Color.parseColor("#231815"));
                btn3.setTextColor(Color.WHITE);

                btn0.setVisibility(View.INVISIBLE);
                btn1.setVisibility(View.INVISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
            }
        } else if (item.text_status == 3) {
            //交易完成
            helper.setText(R.id.tv_status, "交易完成" + item.orderno);
            helper.setTextColor(R.id.tv_status, Color.parseColor("#328052"));
            // is_comment 1 drops the review button, hiding btn0 and moving the invoice request to
            // btn1. Any other value shows all four buttons, with invoice on btn0 and review on
            // btn1, so within status 3 the same id also means different actions.
            if (item.is_comment == 1) {
                //评论完成
                btn0.setText(" ");
                btn1.setText("申请开票");
                btn2.setText("退换/售后");
                btn3.setText("再来一单");
                btn1.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn2.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn3.setBackgroundResource(R.drawable.bg_green_btn_15dp);
                btn1.setTextColor(Color.parseColor("#231815"));
                btn2.setTextColor(Color.parseColor("#231815"));
                btn3.setTextColor(Color.WHITE);

                btn0.setVisibility(View.INVISIBLE);
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
            } else {
                //未评论
                btn0.setText("申请开票");
                btn1.setText("评论晒图");
                btn2.setText("退换/售后");
                btn3.setText("再来一单");
                btn0.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn1.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn2.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
                btn3.setBackgroundResource(R.drawable.bg_green_btn_15dp);
                btn0.setTextColor(Color.parseColor("#231815"));
                btn1.setTextColor(Color.parseColor("#231815"));
                btn2.setTextColor(Color.parseColor("#231815"));
                btn3.setTextColor(Color.WHITE);

                btn0.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
            }
        } else if (item.text_status == 4) {
            //已完成退款
            helper.setText(R.id.tv_status, "已完成退款");
            // Status 4 is the only label without the order number. It offers refund details on
            // btn2 and a new order on btn3.
            helper.setTextColor(R.id.tv_status, Color.parseColor("#328052"));

            btn0.setText(" ");
            btn1.setText(" ");
            btn2.setText("退款明细");
            btn3.setText("再来一单");
            btn2.setBackgroundResource(R.drawable.bg_round_stroke_231815_14dp);
            btn3.setBackgroundResource(R.drawable.bg_green_btn_15dp);
            btn2.setTextColor(Color.parseColor("#231815"));
            btn3.setTextColor(Color.WHITE);

            btn0.setVisibility(View.INVISIBLE);
            btn1.setVisibility(View.INVISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
        }
        // Runs for every status with two decimals, e.g. a true_price of 12.5 becomes "12.50".
        helper.setText(R.id.tv_true_price, String.format("%.2f", item.true_price));

        // Exactly one product shows its picture in iv_0 with its title, sell price and, when it
        // differs, its member price. Any other count goes to the thumbnail strip.
        if (item.getGoods_size() == 1) {
            OrderItemGoods goods = item.goods_list.get(0);
            ImageView imageView = (ImageView) helper.findView(R.id.iv_0);
            Glide.with(getContext()).load(goods.pic_url).into(imageView);
            helper.setText(R.id.tv_title, goods.name);
            helper.setText(R.id.tv_price, String.format("%.2f", goods.sell_price));
            //会员价格
            if (goods.member_price == goods.sell_price) {
                helper.setGone(R.id.layout_vip_price, true);
            } else {
                helper.setGone(R.id.layout_vip_price, false);
                helper.setText(R.id.tv_vip_price, String.format("%.2f", goods.member_price));
            }
        } else {
            int size = item.getGoods_size();
            int[] iv_ids = new int[]{
                    R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4,
                    R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8, R.id.iv_9
            };
            // All ten slots are hidden first, since a reused holder may still show an earlier
            // order's extra thumbnails. The next loop reveals only the first size slots: size 3
            // leaves iv_0 to iv_2 visible and iv_3 to iv_9 gone.
            for (int i = 0; i < 10; i++) {
                helper.setGone(iv_ids[i], true);
            }
            for (int i = 0; i < size; i++) {
                helper.setGone(iv_ids[i], false);
                ImageView imageView = (ImageView) helper.findView(iv_ids[i]);
                // Slot i shows goods_list entry i, so thumbnails follow list order.
                Glide.with(getContext()).load(item.goods_list.get(i).pic_url).into(imageView);
            }
        }
    }
}
