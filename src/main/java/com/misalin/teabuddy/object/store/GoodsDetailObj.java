/*
 * Groups a product's info with its image list and its spec options.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;
import java.util.List;

public class GoodsDetailObj implements Serializable {
    public GoodsInfo goods_info;
    public List<GoodsImage> images;
    public List<GoodsColor> specs;

}
