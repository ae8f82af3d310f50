/*
 * Order row for one goods line, whose constructor marks it as a good.
 */
package com.misalin.teabuddy.object.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class OrderGoods extends BaseOrderItem implements Serializable {
    public String goods_id;
    public String title;
    public String points;
    public int num;

    // 颜色信息
    public GoodsColor goodsColor;

    public OrderGoods() {
        isGood = true;
    }

    /**
     * BaseOrderItem is not Serializable, so deserializing runs its no-arg constructor and isGood
     * comes back false. Setting it to true here keeps the row on ViewType_Good.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        isGood = true;
    }

}
