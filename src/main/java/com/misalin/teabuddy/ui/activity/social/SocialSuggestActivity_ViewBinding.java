/*
 * Connects the activity's layout to its fields and click handler. The constructor finds four views
 * by id, stores them in the target's fields, and gives the two clickable layouts debouncing
 * listeners that forward to target.onClick. unbind reverses this, clearing fields and listeners; a
 * second call throws IllegalStateException.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class SocialSuggestActivity_ViewBinding implements Unbinder {
  private SocialSuggestActivity target;

  /**
   * Kept so unbind can detach the click listener from this view.
   */
  private View view7f090357;

  private View view7f090387;

  public SocialSuggestActivity_ViewBinding(SocialSuggestActivity target) {
    // Uses the window's decor view as the lookup root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SocialSuggestActivity_ViewBinding(final SocialSuggestActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView_suggest = Utils.findRequiredViewAsType(source, R.id.recyclerView_suggest, "field 'recyclerView_suggest'", RecyclerView.class);
    target.recyclerView_may = Utils.findRequiredViewAsType(source, R.id.recyclerView_may, "field 'recyclerView_may'", RecyclerView.class);
    target.layout_suggest = Utils.findRequiredView(source, R.id.layout_suggest, "field 'layout_suggest'");
    target.layout_may = Utils.findRequiredView(source, R.id.layout_may, "field 'layout_may'");
    view = Utils.findRequiredView(source, R.id.layout_mobile_contact, "method 'onClick'");
    view7f090357 = view;
    // The debouncing listener ignores rapid repeat taps before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    view7f090387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SocialSuggestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_suggest = null;
    target.recyclerView_may = null;
    target.layout_suggest = null;
    target.layout_may = null;

    view7f090357.setOnClickListener(null);
    view7f090357 = null;
    view7f090387.setOnClickListener(null);
    view7f090387 = null;
  }
}
