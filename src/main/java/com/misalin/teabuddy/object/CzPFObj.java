/*
 * Both fields stay strings; nothing in this class parses or sorts them.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest p_order为key，p_second为value
 */
public class CzPFObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String p_order;
    public String p_second;

}
