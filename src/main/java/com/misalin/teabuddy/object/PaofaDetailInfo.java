/*
 * Plain data holder for a brewing method's detail, with base and _en variants of tea, method and
 * brand names.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class PaofaDetailInfo implements Serializable
{
	public String brand;
	public String cz_id;
	public String cz_name;
	public String pf_id;
	public String pf_name;
	public String cz_name_en;
	public String pf_name_en;
	public String brand_en;
	public String type;
	public String wd;
	public String xc;
	public String tcl;
	public String headimgurl;
	public String recomm_status;
	public String status;
	public String userid;
	public String author;
	/**
	 * Defaults to "0" when the source leaves it unset.
	 */
	public String big_type = "0";
	public String hc_remind;
	public String brcode;//品牌代码
}
