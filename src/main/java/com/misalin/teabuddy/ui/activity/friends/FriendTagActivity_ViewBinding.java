/*
 * Looks up the tag screen's views by id in a given view and stores them in the activity's fields,
 * failing if any is missing or of the wrong type, and routes clicks on btn_add to the activity's
 * onClick. The one-argument constructor searches the window's decor view. unbind may run once: it
 * nulls the fields and detaches the click listener.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.ui.customViews.SlideBar;

public class FriendTagActivity_ViewBinding implements Unbinder {
  private FriendTagActivity target;

  /**
   * Kept so unbind can remove the listener set on it.
   */
  private View btnAddView;

  public FriendTagActivity_ViewBinding(FriendTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FriendTagActivity_ViewBinding(final FriendTagActivity target, View source) {
    this.target = target;

    target.tv_now_header = Utils.findRequiredViewAsType(source, R.id.tv_now_header, "field 'tv_now_header'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.slidebar = Utils.findRequiredViewAsType(source, R.id.slidebar, "field 'slidebar'", SlideBar.class);
    target.edit_name = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'edit_name'", EditText.class);
    target.tv_member = Utils.findRequiredViewAsType(source, R.id.tv_member, "field 'tv_member'", TextView.class);
    btnAddView = Utils.findRequiredView(source, R.id.btn_add, "method 'onClick'");
    // The debouncing listener ignores a click that follows too closely on one it has just handled,
    // so a quick double tap opens the friend picker once.
    btnAddView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FriendTagActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_now_header = null;
    target.recyclerView = null;
    target.slidebar = null;
    target.edit_name = null;
    target.tv_member = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
