/*
 * Response pairing a CzDetailObj under sharecodeinfo with a CzPFObj list under sharepf.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class ShareTeaResponseJson extends BaseJson implements Serializable
{
	private static final long serialVersionUID = 1L;
	public CzDetailObj sharecodeinfo;
	public List<CzPFObj> sharepf;
}
