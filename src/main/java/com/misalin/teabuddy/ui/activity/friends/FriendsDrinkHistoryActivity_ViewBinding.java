/*
 * Binds the tab strip and pager of FriendsDrinkHistoryActivity to its fields by view id, and
 * clears them again on unbind.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class FriendsDrinkHistoryActivity_ViewBinding implements Unbinder {
	private FriendsDrinkHistoryActivity target;

	public FriendsDrinkHistoryActivity_ViewBinding(FriendsDrinkHistoryActivity target) {
		// Searches the activity's whole window, starting from its decor view.
		this(target, target.getWindow().getDecorView());
	}

	public FriendsDrinkHistoryActivity_ViewBinding(FriendsDrinkHistoryActivity target, View source) {
		this.target = target;

		// Each lookup is required: a missing view or one of another type ends binding with an
		// exception instead of leaving the field null.
		target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
		target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
	}

	@Override
	public void unbind() {
		FriendsDrinkHistoryActivity target = this.target;
		// unbind works only once; the target is dropped first, so a second call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tablayout = null;
		target.viewpager = null;
	}
}
