/*
 * Serializable detail record for one tea, with most descriptive fields held twice: a base string
 * and an English variant ending in _en. Every field is a public String, including the count in
 * totaltimes and the flag in fav_flag, so callers must parse these values themselves.
 * CzDetailInfoJson carries one instance next to a PaofaInfo.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * @Description: 茶叶的冲泡详情
 */
public class CzDetailInfo implements Serializable {
    public String czsharecode;
    public String id;
    public String cz_sys_detail_id;
    /**头像地址*/
    public String headimgurl;
    /**共享他人多少次*/
    public String totaltimes;
    /**茶叶编码*/
    public String cz_code;
    /**中文茶名*/
    public String cz_name;
    /**英文茶名*/
    public String cz_name_en;
    /**中文茶介绍*/
    public String cz_summary;
    /**
     * 英文茶介绍
     */
    public String cz_summary_en;
    /**
     * Base brand name; brand_en holds the English form.
     */
    public String brand;
    /**
     * 英文品牌
     */
    public String brand_en;

    /**
     * 类型
     */
    public String cz_type;
    /**
     * English counterpart of cz_type.
     */
    public String cz_type_en;

    /**
     * 功效
     */
    public String cz_gongxiao;
    /**
     * 英文功效
     */
    public String cz_gongxiao_en;
    /**
     *口感
     */
    public String cz_kougan;
    /**
     * 英文口感
     */
    public String cz_kougan_en;

    /**
     *禁忌
     */
    public String cz_jinji;
    /**
     * 英文禁忌
     */
    public String cz_jinji_en;

    /**购买地址*/
    public String cz_buyurl;
    /**是否已经添加进入我的茶品*/
    public String fav_flag;
}
