/*
 * Finds NewRankActivity's three entry layouts and sends their clicks to its onClick. It sets no
 * field in the activity. Instead it keeps each view itself, so that unbind can detach the
 * listeners.
 */
package com.misalin.teabuddy.ui.activity.store.rank;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class NewRankActivity_ViewBinding implements Unbinder {
  private NewRankActivity target;

  /**
   * These are held only so that unbind can remove the listener from each view.
   */
  private View layout0View;
  private View layout1View;
  private View layout2View;

  @UiThread
  public NewRankActivity_ViewBinding(NewRankActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewRankActivity_ViewBinding(final NewRankActivity target, View source) {
    this.target = target;

    View view;
    // The same three steps repeat for each id: require the view, remember it and attach a
    // listener.
    view = Utils.findRequiredView(source, R.id.layout_0, "method 'onClick'");
    layout0View = view;
    // The debouncing listener passes the clicked view to onClick, so the activity's switch can
    // tell which layout fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_1, "method 'onClick'");
    layout1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_2, "method 'onClick'");
    layout2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated call fail at the check above.
    target = null;

    // Removing the listeners drops the anonymous classes that still refer to the activity.
    layout0View.setOnClickListener(null);
    layout0View = null;
    layout1View.setOnClickListener(null);
    layout1View = null;
    layout2View.setOnClickListener(null);
    layout2View = null;
  }
}
