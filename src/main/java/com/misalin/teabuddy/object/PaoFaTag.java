/*
 * Tag with a spendable usage counter that can be reset to its last set value; orders by descending
 * sort.
 */
package com.misalin.teabuddy.object;

public class PaoFaTag implements Comparable<PaoFaTag>
{
	public String id;
	public String name;
	public String name_en;
	public int sort;
	/**
	 * Only setCan_used_times updates this baseline.
	 */
	private int originalCanUsedTimes;
	private int can_used_times;

	public int getCan_used_times()
	{
		return can_used_times;
	}

	public void setCan_used_times(int can_used_times)
	{
		this.can_used_times = can_used_times;
		this.originalCanUsedTimes = can_used_times;
	}

	public void resetUsedTimes()
	{
		can_used_times = originalCanUsedTimes;
	}

	public void recoverOneTime()
	{
		can_used_times++;
	}

	public void useOneTime()
	{
		can_used_times--;
	}

	@Override
	public int compareTo(PaoFaTag another)
	{
		// Comparing sort 5 with sort 2 gives 2 - 5 = -3, so 5 comes first.
		return another.sort - sort;
	}

}
