/*
 * Connects EditUserTagActivity's annotated fields to views found in source, which is the window's
 * decor view by default, and routes btn_create and btn_exit clicks to the activity's onClick. The
 * two buttons are kept only in this binder so unbind can detach their listeners. unbind clears
 * everything and throws if called twice.
 */
package com.misalin.teabuddy.ui.activity.mine;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class EditUserTagActivity_ViewBinding implements Unbinder {
  private EditUserTagActivity target;

  private View btnCreateView;

  private View btnExitView;

  public EditUserTagActivity_ViewBinding(EditUserTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditUserTagActivity_ViewBinding(final EditUserTagActivity target, View source) {
    this.target = target;

    // layout_add is bound as a plain View with no cast, because the activity only toggles its
    // visibility.
    target.layout_add = Utils.findRequiredView(source, R.id.layout_add, "field 'layout_add'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.edit_tag = Utils.findRequiredViewAsType(source, R.id.edit_tag, "field 'edit_tag'", EditText.class);
    View view;
    // The description names only the method because btn_create has no matching field in the
    // activity.
    view = Utils.findRequiredView(source, R.id.btn_create, "method 'onClick'");
    btnCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClick(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_exit, "method 'onClick'");
    btnExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClick(clickView);
      }
    });
  }

  @Override
  public void unbind() {
    EditUserTagActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_add = null;
    target.recyclerView = null;
    target.edit_tag = null;

    // Listeners are removed from the kept button references, since the activity never held these
    // two views.
    btnCreateView.setOnClickListener(null);
    btnCreateView = null;
    btnExitView.setOnClickListener(null);
    btnExitView = null;
  }
}
