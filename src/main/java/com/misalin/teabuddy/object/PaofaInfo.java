/*
 * Serializable summary of one brewing method, tied to a tea by cz_id; every field is a string, so
 * callers parse any numbers themselves.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class PaofaInfo implements Serializable
{
	public String cz_id;
	public String pf;
	public String pf_en;
	public String id;
	public String num;
	public String type;
	public String wd;
	public String xc;
	public String recomm_status;
	public String tcl;
	public String headimgurl;
	public String status;
	public String renshu;
	public String userid;
	public String pfsharecode;

}
