/*
 * Holds one banner imageUrl, set through the constructor.
 */
package com.misalin.teabuddy.object.store;

public class StoreHomeBannerItem {
    public StoreHomeBannerItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String imageUrl;
}
