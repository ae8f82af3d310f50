/*
 * Serializable holder for a label name, a float progress and a string value.
 */
package com.misalin.teabuddy.ui.activity.comment_pf;

import java.io.Serializable;

public class CommentLabelInfo implements Serializable{
    public String name;
    public float progress;
    public String value;
}
