/*
 * One brewing method inside a tea search result, with its usage count kept as a string.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class SearchTeaPaofa implements Serializable
{
	public String pf_id;
	public String pf_name;
	public String pf_name_en;
	public String pf_headimgurl;
	public String pf_type;
	public String used_count;
}
