/*
 * Serializable tea summary: an id, Chinese and English names, and two further strings named wd and
 * tcl.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 返回的茶叶数据
 */
public class GetTeaInfoObj implements Serializable {
    private static final long serialVersionUID = 1L;

    public String czid;
    public String czname;
    public String czname_en;
    public String wd;
    public String tcl;

}
