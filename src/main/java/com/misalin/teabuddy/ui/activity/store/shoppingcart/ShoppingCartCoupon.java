/*
 * Data model for a cart coupon: threshold, reduction, stacking and check flags, and a lazily built
 * title text.
 */
package com.misalin.teabuddy.ui.activity.store.shoppingcart;

import com.misalin.teabuddy.object.store.GoodsData;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车优惠券模型
 */
public class ShoppingCartCoupon  implements Cloneable, Serializable {

        public String coupon_id;//优惠券ID
        public String coupon_list_id;//优惠券列表ID
        public float full_money;//满
        public float reduce_money;//减
        public int use_type;
        public int is_superposition;//是否可叠加
        public List<GoodsData> goods_data;//固定商品，可能是多个
        public int is_allow_discount;
        public int is_check;//是否选中

        private String desc;
        /**
         * Built on the first call and cached. The amounts are truncated to integers, e.g.
         * full_money 99.9 and reduce_money 10.5 give "满99减10", and later changes to either amount
         * do not update the cached text.
         */
        public String getDesc(){
                if (desc==null){
                        desc=String.format("满%d减%d",(int)full_money,(int)reduce_money);
                }
                return desc;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
                ShoppingCartCoupon o = null;
                try {
                        o = (ShoppingCartCoupon) super.clone();
                } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                }
                return o;
        }
}
