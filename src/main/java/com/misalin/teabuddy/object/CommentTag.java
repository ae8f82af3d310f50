/*
 * Tag with an id, names in two languages, and a checked flag that is false by default.
 */
package com.misalin.teabuddy.object;

public class CommentTag {
    public String tag_id;
    public String name;
    public String name_en;
    public boolean checked;
}
