/*
 * Video entry whose title, URL and summary each have an _en variant; only durationSecond is
 * numeric.
 */
package com.misalin.teabuddy.object;

public class VideoInfo
{
	public String title;
	public String videoURL;
	public String videosummary;
	public String videotime;
	public String imageURL;
	public int durationSecond;

	public String title_en;
	public String videoURL_en;
	public String videosummary_en;
}
