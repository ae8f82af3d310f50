/*
 * Looks up tv_title and banner by id in the fragment's root view and assigns them to the
 * fragment's fields. unbind clears both fields and the stored target, so it works once and throws
 * IllegalStateException on any later call.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.youth.banner.Banner;

public class StoreContentType1Fragment_ViewBinding implements Unbinder {
  private StoreContentType1Fragment target;

  public StoreContentType1Fragment_ViewBinding(StoreContentType1Fragment target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
  }

  @Override
  public void unbind() {
    StoreContentType1Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.banner = null;
  }
}
