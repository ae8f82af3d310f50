package com.misalin.teabuddy.object.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds one image URL, which Gson fills from whichever of url, spec_pic_url or image_url the JSON
 * carries.
 */
public class GoodsImage implements Serializable {
    @SerializedName(value = "url", alternate = {"spec_pic_url", "image_url"})
    public String url;
}
