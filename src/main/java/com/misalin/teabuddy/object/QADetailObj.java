/*
 * Question-and-answer entry whose _en getters fall back to the base text.
 */
package com.misalin.teabuddy.object;

import com.misalin.teabuddy.utils.MyUtils;

import java.io.Serializable;

public class QADetailObj extends BaseJson implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String q_desc;
	public String a_desc;
	public String q_desc_en;
	public String a_desc_en;
	public String qatype;
	public String qatypedesc;
	public boolean selected;

	public String getA_desc_en()
	{
		// When a_desc_en fails the check, a_desc is returned instead, so the getter still yields
		// the entry's answer text.
		if (MyUtils.isValidString(a_desc_en))
		{
			return a_desc_en;
		}
		else
		{
			return a_desc;
		}
	}

	public String getQ_desc_en()
	{
		if (MyUtils.isValidString(q_desc_en))
		{
			return q_desc_en;
		}
		else
		{
			return q_desc;
		}
	}
}
