/*
 * Search result for one tea, with its brewing methods nested as SearchTeaPaofa children.
 */
package com.misalin.teabuddy.object;

import java.util.List;

public class SearchTeaInfo
{
	public String cz_id;
	public String cz_type;
	public String cz_type_en;
	public String cz_name;
	public String cz_name_en;
	public String cz_headimgurl;
	public String cz_company;
	public String cz_company_en;
	public int zktype;
	public List<SearchTeaPaofa> children;

}
