/*
 * Combines one CzDetailObj with a list of CzPFObj key-value pairs on top of the BaseJson result
 * fields.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

/**
 * @dest 返回 茶叶和泡法、主要用于分享
 */
public class DiyTeaResponseJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public CzDetailObj czdetail;
    public List<CzPFObj> czpf;

}
