/*
 * Serializable tea record carried by DiyTeaResponseJson, holding an id, a share code, names in two
 * languages and three more strings named wd, xc and tcl.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 分享Obj
 */
public class CzDetailObj implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分享茶藏码*/
    public String czsharecode;

    public String id;

    public String cz;
    public String cz_en;

    public String wd;

    public String xc;

    public String tcl;

}
