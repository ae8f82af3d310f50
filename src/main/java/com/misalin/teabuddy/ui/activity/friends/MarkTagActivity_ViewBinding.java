/*
 * Binds the remark field of MarkTagActivity and routes clicks on the tag row to its onClick,
 * undoing both on unbind.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class MarkTagActivity_ViewBinding implements Unbinder {
	private MarkTagActivity target;

	/**
	 * Kept so that unbind can remove the click listener from the tag row.
	 */
	private View layoutTagView;

	public MarkTagActivity_ViewBinding(MarkTagActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public MarkTagActivity_ViewBinding(final MarkTagActivity target, View source) {
		this.target = target;

		target.edit_remark = Utils.findRequiredViewAsType(source, R.id.edit_remark, "field 'edit_remark'", EditText.class);
		View view;
		view = Utils.findRequiredView(source, R.id.layout_tag, "method 'onClick'");
		layoutTagView = view;
		// The debouncing listener ignores further clicks until the current one has been handled on
		// the main thread, so a quick double tap opens the tag screen once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void unbind() {
		MarkTagActivity target = this.target;
		// unbind works only once; the target is cleared first, so a second call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.edit_remark = null;

		// Removing the listener stops clicks from reaching an activity whose bindings are gone.
		layoutTagView.setOnClickListener(null);
		layoutTagView = null;
	}
}
