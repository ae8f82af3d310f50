/*
 * One user row keyed by userid; every value, totalcups and orderNo included, is a string.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class SortInfoObj implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String userid;
	public String nickname;
	public String headimgurl;
	public String totalcups;
	public String fav;
	public String orderNo;
	public String isclicked;
}
