/*
 * Entry in a sectioned goods list, either a header holding only title or a goods item. Gson reads
 * title from the name key.
 */
package com.misalin.teabuddy.object.store;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreHomeContent extends JSectionEntity implements Serializable {
    /**
     * This field is public and is also what isHeader() returns, so setting it directly changes how
     * the row is treated.
     */
    public boolean isHeader;
    @SerializedName("name")
    public String title;
    public String goods_id;

    public String home_pic;
    public String pic;

    public float sell_price;
    public float member_price;

    public StoreHomeContent(boolean isHeader, String title) {
        this.isHeader = isHeader;
        this.title = title;

    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }
}
