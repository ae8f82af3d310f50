/*
 * Simple pair of a province code and its display name.
 */
package com.misalin.teabuddy.object;

public class ProvinceInfo {
	public String code;
	public String name;
}
