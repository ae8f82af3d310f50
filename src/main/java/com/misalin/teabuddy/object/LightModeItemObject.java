/*
 * One light mode option: an int color and a display title.
 */
package com.misalin.teabuddy.object;

public class LightModeItemObject {
    public int color;
    public String title;
}
