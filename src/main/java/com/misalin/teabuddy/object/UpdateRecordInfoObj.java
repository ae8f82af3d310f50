package com.misalin.teabuddy.object;

import java.io.Serializable;

/**
 * One voice row of a voice set being edited. voicefile_property "1" marks a voice taken from the
 * download list.
 */
public class UpdateRecordInfoObj implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String voicefile_url;
	public String voicefile_property;
}
