/*
 * One timed step of a brewing method as mapped from JSON, with all values kept as strings.
 */
package com.misalin.teabuddy.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaofaTimeInfo implements Serializable
{
	public String name;
	public String name_en;
	public String p_second;
	public String start_second;
	public String end_second;
	public String p_wd;
	public String p_order;
	public String p_hms;
	public String two_ago_wd;
	public String one_ago_wd;
	public String three_ago_wd;
	public String second_type;
	public String fisrt_remind;
	public String second_remind;
	/**
	 * The JSON key is tag_id; the field stays "0" when that key is absent.
	 */
	@SerializedName("tag_id")
	public String paoFaTagId = "0";

}
