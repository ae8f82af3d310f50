/*
 * Binds the shopping cart list, where each ShoppingCartItem is either a header that counts invalid
 * items or a product row. Item type 1 uses the header layout and type 2 the product layout, while
 * convert branches on isTitle. Taps on the clear, check, minus, plus and spec views go to the
 * adapter's child-click listener rather than being handled here.
 */
package com.misalin.teabuddy.ui.activity.store.shoppingcart;

import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.ShoppingCartItem;

public class ShoppingCartAdapter extends BaseMultiItemQuickAdapter<ShoppingCartItem, BaseViewHolder> {
    public ShoppingCartAdapter() {
        addItemType(1, R.layout.item_shopping_cart_title);
        addItemType(2, R.layout.item_shopping_cart);
        addChildClickViewIds(R.id.btn_clear_disable,R.id.btn_check,R.id.btn_minus,R.id.btn_plus,R.id.layout_spec);
    }
    @Override
    protected void convert(BaseViewHolder holder, ShoppingCartItem data) {
        if (data.isTitle){
            holder.setText(R.id.tv_title, "失效宝贝"+data.disableCount+"件");
        }else{
            // 商品图
            ImageView iv_head = (ImageView)holder.findView(R.id.iv_head);
            Glide.with(getContext()).load(data.goods_image).into(iv_head);
            // 标题
            holder.setText(R.id.tv_title,data.goods_name);
            // 颜色
            holder.setText(R.id.tv_color,data.spec_name);
            // 数量
            holder.setText(R.id.tv_num,""+data.number);
            // 价格
            holder.setText(R.id.tv_price, String.format("%.2f",data.sell_price));
            // 减少数量按钮
            ImageButton btn_minus  = (ImageButton)holder.findView(R.id.btn_minus);
            // A quantity of 1 or less disables the minus button and dims it to 30% opacity, so the
            // row's button cannot take the count below one.
            if (data.number<=1){// 如果为1禁用
                btn_minus.setEnabled(false);
                btn_minus.setAlpha(0.3f);// 设置透明度
            }else{// 启用
                btn_minus.setEnabled(true);
                btn_minus.setAlpha(1.0f);// 设置透明度
            }
            // 处理选择状态
            if (data.isChecked){
                holder.setImageResource(R.id.btn_check, R.drawable.bg_circle_cart_checked);
            }else{
                holder.setImageResource(R.id.btn_check, R.drawable.bg_circle_cart_normal);
            }

            // 失效的处理
            if (data.status==0){// 失效
                holder.setTextColor(R.id.tv_title, Color.parseColor("#d5d5d5"));
                holder.setVisible(R.id.tv_disable,true);
                holder.setVisible(R.id.btn_check,false);
                holder.setVisible(R.id.tv_tip,false);
            }else if(data.status==1){// 可用
                holder.setTextColor(R.id.tv_title, Color.parseColor("#040000"));
                holder.setVisible(R.id.tv_disable,false);
                holder.setVisible(R.id.btn_check,true);
                // The low-stock tip shows when max_number is under 10: 9 shows it, 10 hides it.
                if (data.max_number<10){
                    holder.setVisible(R.id.tv_tip,true);
                    holder.setText(R.id.tv_tip,"库存不足");
                }else{
                    holder.setVisible(R.id.tv_tip,false);
                }
            }
        }
    }
}
