/*
 * Holds one review as read from the server and reports its view type from how many pictures it
 * has. getPicCount computes the count once and caches it, and getItemType reads that cached count.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.misalin.teabuddy.object.store.GoodsImage;

import java.util.List;

public class GoodsCommentItem implements MultiItemEntity {
    public String content;
    public String create_date;
    public List<GoodsImage> image_list;
    public String nickname;
    public String headimgurl;
    public int grade;

    /**
     * A null image_list counts as zero. The result is cached on first call, so later changes to
     * image_list do not change the count.
     */
    public int getPicCount() {
        if (pic_count < 0) {
            pic_count = 0;
            if (image_list != null) {
                pic_count = image_list.size();
            }
        }
        return pic_count;
    }

    public static final int ViewType_Pic_0 = 1;
    public static final int ViewType_Pic_1 = 2;
    public static final int ViewType_Pic_3 = 3;
    public static final int ViewType_Pic_6 = 4;
    /**
     * A value of -1 marks the count as not yet computed.
     */
    private int pic_count = -1;

    @Override
    public int getItemType() {
        if (getPicCount() == 0) return ViewType_Pic_0;
        if (getPicCount() == 1) return ViewType_Pic_1;
        if (getPicCount() <= 3)
            return ViewType_Pic_3;
        return ViewType_Pic_6;
    }


}
