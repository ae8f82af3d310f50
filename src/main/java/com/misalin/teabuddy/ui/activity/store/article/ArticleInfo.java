/*
 * Article row from the list response; Serializable so it can ride in an Intent.
 */
package com.misalin.teabuddy.ui.activity.store.article;

import java.io.Serializable;

public class ArticleInfo implements Serializable {
    String id;
    String title;
    String create_time;
    String pic_url;
    String url;
}
