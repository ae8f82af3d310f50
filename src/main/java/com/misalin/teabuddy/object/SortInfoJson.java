/*
 * Response wrapper carrying a list of SortInfoObj rows in obj.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class SortInfoJson extends BaseJson implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<SortInfoObj> obj;
}
