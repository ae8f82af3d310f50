/*
 * Gson-mapped comment on one brewing step; only fields with plain @Expose travel when Gson is set
 * to honour @Expose.
 */
package com.misalin.teabuddy.object;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PaofaCommentInfo implements Serializable
{
	@Expose
	public String aroma;
	@Expose
	public String taste;
	/**
	 * Excluded both ways, so these display-only tag names never reach or come from JSON.
	 */
	@Expose(deserialize = false, serialize = false)
	public String tagName;
	@Expose(deserialize = false, serialize = false)
	public String tagName_en;
	@Expose
	public String note;
	@Expose
	public String p_second;
	@Expose
	public String p_hms;
	@Expose
	public String second_type;

	@Expose
	public String two_ago_wd;
	@Expose
	public String one_ago_wd;
	@Expose
	public String p_wd;
	@Expose
	public String three_ago_wd;
	@Expose
	public String p_order;
}
