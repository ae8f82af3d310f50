/*
 * Response pairing one TeaInfoObj in obj with its TeaDetailTimeObj entries in obj2.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class TeaDetailJson extends BaseJson implements Serializable
{
	private static final long serialVersionUID = 1L;
	public TeaInfoObj obj;
	public List<TeaDetailTimeObj> obj2;
}
