/*
 * Response pairing one PaofaDetailInfo in obj with its PaofaTimeInfo steps in data.
 */
package com.misalin.teabuddy.object;

import java.util.List;

public class PaofaDetailInfoJson extends BaseJson
{
	public PaofaDetailInfo obj;
	public List<PaofaTimeInfo> data;
}
