/*
 * Plain holder for one ad's pic_url and url strings.
 */
package com.misalin.teabuddy.object.store;

public class AdItem {
    public String pic_url;
    public String url;
}
