/*
 * Serializable entry pairing a code with a country's names in two languages and a region code, all
 * strings left unvalidated.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @dest 区域码
 */
public class CountryCodeObj implements Serializable{
    private static final long serialVersionUID = 1L;

    /**国家代码*/
    public String code;
    /**国家名称*/
    public String countryname;
    /**英文国家名称*/
    public String countryname_en;
    /** 区域码*/
    public String countrycode;

}
