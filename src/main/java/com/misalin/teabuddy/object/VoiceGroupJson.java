/*
 * Response wrapper carrying a list of VoiceGroupObj groups in obj.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class VoiceGroupJson extends BaseJson implements Serializable
{
	private static final long serialVersionUID = 1L;
	public List<VoiceGroupObj> obj;
}
