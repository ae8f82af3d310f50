// Replacement for BaseRecyclerViewAdapterHelper 3.x (code's version not served): a list item that is either a
// section header or a normal row; its view type follows isHeader().
package com.chad.library.adapter.base.entity;

public abstract class JSectionEntity implements MultiItemEntity {

    public static final int HEADER_TYPE = -99;
    public static final int NORMAL_TYPE = -100;

    public abstract boolean isHeader();

    @Override
    public int getItemType() {
        return isHeader() ? HEADER_TYPE : NORMAL_TYPE;
    }
}
