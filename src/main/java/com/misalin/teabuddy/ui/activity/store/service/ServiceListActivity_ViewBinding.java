/*
 * ButterKnife binding for ServiceListActivity that assigns the pager and tab layout and sends
 * search button clicks to onClick. It keeps the button so unbind can detach its listener.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.misalin.teabuddy.R;

public class ServiceListActivity_ViewBinding implements Unbinder {
  private ServiceListActivity target;

  private View searchView;

  public ServiceListActivity_ViewBinding(ServiceListActivity target) {
    // Binds against the decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceListActivity_ViewBinding(final ServiceListActivity target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    searchView = view;
    // Debounced, so a fast double tap on search opens the search screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ServiceListActivity target = this.target;
    // unbind works once, and afterwards the activity's viewpager and tablayout are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.tablayout = null;

    searchView.setOnClickListener(null);
    searchView = null;
  }
}
