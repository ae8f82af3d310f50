/*
 * Voice recording entry that sorts numerically by voicefile_no.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class RecordInfoObj implements Serializable, Comparable<RecordInfoObj>
{
	private static final long serialVersionUID = 1L;
	public String voicefile_no;
	public String voicefile_title;
	public String voicefile_url;
	public String sys_headurl;

	@Override
	public int compareTo(RecordInfoObj other)
	{
		// Parses both numbers, so "2" sorts before "10"; a non-numeric or null value throws
		// NumberFormatException.
		return Integer.valueOf(voicefile_no).compareTo(Integer.valueOf(other.voicefile_no));
	}
}
