/*
 * Data for one purchased item that may await a review, as bound by NeedCommentGoodsAdapter.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

public class NeedCommentGoodsItem {
    public String goods_name;
    public String spec_id;
    public String spec_pic_url;
    public int comment_status;//1已评
}
