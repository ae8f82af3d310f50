/*
 * Store category with default and selected icons, a title that Gson reads from the name key, and
 * its goods. selected and startY are extra fields kept beside the JSON ones.
 */
package com.misalin.teabuddy.object.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StoreHomeCategory implements Serializable {

    public String default_icon;
    public String selected_icon;
    @SerializedName("name")
    public String title;
    public List<StoreHomeContent> goods_list;

    public boolean selected;
    public float startY;
}
