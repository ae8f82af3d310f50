/*
 * Serializable child entry of ManagerTeaInfoObj with an id, names in two languages and a type, all
 * strings.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class ManagerPaofaInfo implements Serializable {
    public String pf_id;
    /**中文名称*/
    public String pf_name;
    /**英文名称*/
    public String pf_name_en;
    /** 泡法类型*/
    public String pf_type;
}
