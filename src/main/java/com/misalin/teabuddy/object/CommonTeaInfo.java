/*
 * Plain holder of a tea's names in two languages and several related id and code strings.
 */
package com.misalin.teabuddy.object;

public class CommonTeaInfo {
    public String czname;
    public String czname_en;
    /** 茶叶编码*/
    public String cz_code;
    public String pf_id;
    public String cz_sys_detail_id;
    public String cz_sys_id;
}
