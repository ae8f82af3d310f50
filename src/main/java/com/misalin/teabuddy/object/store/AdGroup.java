/*
 * Group of ad items whose JSON type is returned unchanged as the multi-item view type. So a type
 * of 2 gives the same layout key as ViewType_2.
 */
package com.misalin.teabuddy.object.store;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class AdGroup implements MultiItemEntity {
    public static final int ViewType_1 = 1;
    public static final int ViewType_2 = 2;

    public String name;
    public int type;
    public List<AdItem> ad_list;

    @Override
    public int getItemType() {
        return type;
    }
}
