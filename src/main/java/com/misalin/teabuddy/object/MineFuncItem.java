/*
 * Menu entry pairing a title with an icon resource id, both set by the constructor.
 */
package com.misalin.teabuddy.object;

public class MineFuncItem {

    public String title;
    public int icon_resid;

    public MineFuncItem(String title, int icon_resid) {
        this.title = title;
        this.icon_resid = icon_resid;
    }
}
