/*
 * Holds nine step answers as strings.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class SuggestionTestInfo implements Serializable
{
	public String stepAnswerString_1;
	public String stepAnswerString_2;
	public String stepAnswerString_3;
	public String stepAnswerString_4;
	public String stepAnswerString_5;
	public String stepAnswerString_6;
	public String stepAnswerString_7;
	public String stepAnswerString_8;
	public String stepAnswerString_9;

	@Override
	public String toString()
	{
		// Labels steps 1 to 9 as goal, age, sex, region, spending, weight, time point, health and
		// taste; health is wrapped in underscores, so "ok" prints as _ok_, and unset steps print
		// null.
		return "小目标:" + stepAnswerString_1 + " 年龄:" + stepAnswerString_2 + " 性别:"
				+ stepAnswerString_3 + " 区域:" + stepAnswerString_4 + " 消费:"
				+ stepAnswerString_5 + " 体重:" + stepAnswerString_6 + " 时间点:"
				+ stepAnswerString_7 + " 身体状况:_" + stepAnswerString_8 + "_ 口味:"
				+ stepAnswerString_9;
	}
}
