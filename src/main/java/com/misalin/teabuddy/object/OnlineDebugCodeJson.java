/*
 * Response wrapper whose payload is a single string in obj.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class OnlineDebugCodeJson extends BaseJson implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String obj;
}
