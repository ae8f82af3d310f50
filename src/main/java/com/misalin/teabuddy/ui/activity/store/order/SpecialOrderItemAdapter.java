/*
 * Fills one row per delivery of a special order with four parts: a sequence label counted from
 * one, the tea name, a status text with matching background and text colours, and a date. The
 * status code "1", "2" or "3" chooses the styling, and the delivery time or a recommended time
 * fills the date.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.ExpressData;

/**
 * 特制订单每次配送的 item Adapter
 */
public class SpecialOrderItemAdapter extends BaseQuickAdapter<ExpressData, BaseViewHolder> {

  /**
   * Every row inflates item_special_order_tea; the ids set in convert must exist in that layout.
   */
  public SpecialOrderItemAdapter() {
    super(R.layout.item_special_order_tea);
  }

  @Override
  protected void convert(BaseViewHolder holder, ExpressData data) {
    // The label comes from the adapter position rather than the data, so position 0 shows as the
    // first delivery and reordering the list renumbers the rows.
    holder.setText(R.id.tv_num,String.format("第%d次",holder.getAdapterPosition() + 1));
    holder.setText(R.id.tv_goods_name, data.cz_name);

    // Status "1" gets the gray background with white text, and "2" and "3" get dark text on
    // different backgrounds. Any other value sets no status text or colours, so a reused holder
    // keeps whatever the previous row set.
    if (data.status.equals("1")) {
      holder.setText(R.id.tv_status, "准备中");
      holder.setBackgroundResource(R.id.layout_content,R.drawable.bg_special_order_tea_gray);
      holder.setTextColor(R.id.tv_num, Color.WHITE);
      holder.setTextColor(R.id.tv_date, Color.WHITE);
      holder.setTextColor(R.id.tv_goods_name, Color.WHITE);
      holder.setTextColor(R.id.tv_status, Color.WHITE);
    }else if (data.status.equals("2")) {
      holder.setText(R.id.tv_status, "运送中");
      holder.setBackgroundResource(R.id.layout_content,R.drawable.bg_special_order_tea_selected);
      holder.setTextColor(R.id.tv_num, Color.parseColor("#666666"));
      holder.setTextColor(R.id.tv_date, Color.parseColor("#221613"));
      holder.setTextColor(R.id.tv_goods_name, Color.parseColor("#221613"));
      holder.setTextColor(R.id.tv_status, Color.parseColor("#666666"));
    }else if (data.status.equals("3")) {
      holder.setText(R.id.tv_status, "已签收");
      holder.setBackgroundResource(R.id.layout_content,R.drawable.bg_special_order_tea_normal);
      holder.setTextColor(R.id.tv_num, Color.parseColor("#666666"));
      holder.setTextColor(R.id.tv_date, Color.parseColor("#221613"));
      holder.setTextColor(R.id.tv_goods_name, Color.parseColor("#221613"));
      holder.setTextColor(R.id.tv_status, Color.parseColor("#666666"));
    }
    // A delivery time beginning with "0000" is treated as unset and falls back to the recommended
    // time. A real value keeps only the text before its first space, so a "date time" string shows
    // just the date.
    if (data.delivery_time != null && !data.delivery_time.startsWith("0000")) {
      holder.setText(R.id.tv_date, data.delivery_time.split(" ")[0]);
    } else holder.setText(R.id.tv_date, data.recommend_delivery_time);
  }
}
