/*
 * Response wrapper whose obj holds the list of PaofaTimeInfo steps.
 */
package com.misalin.teabuddy.object;

import java.util.List;

public class PaofaTimeInfoJson extends BaseJson
{
	public List<PaofaTimeInfo> obj;
}
