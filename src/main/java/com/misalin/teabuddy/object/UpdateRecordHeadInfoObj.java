/*
 * Header of a voice record group, with base and _en titles; is_sys is a string, not a boolean.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class UpdateRecordHeadInfoObj implements Serializable
{	
	private static final long serialVersionUID = 1L;
	public String voicefile_index;
	public String voicefile_title;
	public String voicefile_title_en;
	public String is_sys;
	public String unionid;
	public String sys_headurl;
}
