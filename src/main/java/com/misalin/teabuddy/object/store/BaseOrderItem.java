/*
 * Base for order list rows. getItemType maps isGood true to ViewType_Good and false, the default,
 * to ViewType_Footer.
 */
package com.misalin.teabuddy.object.store;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BaseOrderItem implements MultiItemEntity {
    public boolean isGood;

    public static final int ViewType_Good = 1;
    public static final int ViewType_Footer = 2;

    @Override
    public int getItemType() {
        return isGood ? ViewType_Good : ViewType_Footer;
    }
}
