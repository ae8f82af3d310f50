/*
 * Serializable tea record used by TeaListJson and TeaDetailJson, with every field held as a
 * string.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class TeaInfoObj implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String xc;
	public String wd;
	public String cz;
	public String cz_en;
	public String czsharecode;
	public String cz_id;
	public String cz_type;
	public String id;
	public String tcl;
	public String tj;
	public String countnums;
	public String openid;
}
