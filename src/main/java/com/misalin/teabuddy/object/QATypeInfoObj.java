/*
 * One question category, with a code and descriptions in a base and an _en variant.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class QATypeInfoObj extends BaseJson implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String qatype;
	public String code;
	public String qatypedesc_en;
	public String qatypedesc;
}
