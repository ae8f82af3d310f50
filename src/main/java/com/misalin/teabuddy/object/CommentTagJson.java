/*
 * Adds a data list of CommentTag entries to the BaseJson result code and messages.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 点评标签
 */
public class CommentTagJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CommentTag> data;

}
