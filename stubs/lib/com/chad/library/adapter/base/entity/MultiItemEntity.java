// Replacement for BaseRecyclerViewAdapterHelper 3.x (code's version not served): an item that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
