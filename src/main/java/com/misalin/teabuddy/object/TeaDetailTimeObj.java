/*
 * One step row of a tea detail, linked to the tea through czid.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class TeaDetailTimeObj implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String id;
	public String p_second;
	public String p_order;
	public String czid;
}
