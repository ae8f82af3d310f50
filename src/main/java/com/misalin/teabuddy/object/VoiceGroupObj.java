/*
 * One voice file group with base and _en titles; flags such as is_default and fav are strings.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class VoiceGroupObj implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String voicefile_index;
	public String is_default;
	public String fav;
	public String unionid;
	public String sys_headurl;
	public String voicefile_title;
	public String voicefile_title_en;
	public String gougou;
}
