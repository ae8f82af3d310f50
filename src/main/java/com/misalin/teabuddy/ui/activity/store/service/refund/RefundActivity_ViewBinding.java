/*
 * Connects RefundActivity to its inflated layout. The constructor looks up every required view
 * under source and stores it in the matching activity field. It also attaches debouncing click
 * listeners to six controls, and each listener forwards the clicked view to
 * RefundActivity.onClick. unbind reverses all of this: it nulls the fields and detaches the
 * listeners, and it may run only once.
 */
package com.misalin.teabuddy.ui.activity.store.service.refund;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

/**
 * Keeps the activity in target until unbind, which uses it to clear the activity's view fields.
 */
public class RefundActivity_ViewBinding implements Unbinder {
  private RefundActivity target;

  /**
   * Each of these six fields keeps the clickable view assigned right after its lookup in the
   * constructor, only so unbind can remove its listener later.
   */
  private View view7f0900f8;

  private View view7f09010b;

  private View view7f09033d;

  private View view7f090376;

  private View view7f09038d;

  private View view7f09010c;

  /**
   * Searches from the window's decor view, so the layout must already be set on the window or the
   * required lookups fail.
   */
  public RefundActivity_ViewBinding(RefundActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RefundActivity_ViewBinding(final RefundActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent under source or the view is not of the
    // given class; the quoted name describes the field in the error.
    target.recyclerView_pics = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView_pics'", RecyclerView.class);
    target.tv_good_state = Utils.findRequiredViewAsType(source, R.id.tv_good_state, "field 'tv_good_state'", TextView.class);
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.edit_remark = Utils.findRequiredViewAsType(source, R.id.edit_remark, "field 'edit_remark'", EditText.class);
    target.tv_progress_0 = Utils.findRequiredViewAsType(source, R.id.tv_progress_0, "field 'tv_progress_0'", TextView.class);
    target.tv_progress_1 = Utils.findRequiredViewAsType(source, R.id.tv_progress_1, "field 'tv_progress_1'", TextView.class);
    target.tv_progress_2 = Utils.findRequiredViewAsType(source, R.id.tv_progress_2, "field 'tv_progress_2'", TextView.class);
    target.tv_progress_3 = Utils.findRequiredViewAsType(source, R.id.tv_progress_3, "field 'tv_progress_3'", TextView.class);
    target.tv_progress_4 = Utils.findRequiredViewAsType(source, R.id.tv_progress_4, "field 'tv_progress_4'", TextView.class);
    target.progress_0 = Utils.findRequiredView(source, R.id.progress_0, "field 'progress_0'");
    target.progress_1 = Utils.findRequiredView(source, R.id.progress_1, "field 'progress_1'");
    target.progress_2 = Utils.findRequiredView(source, R.id.progress_2, "field 'progress_2'");
    target.progress_3 = Utils.findRequiredView(source, R.id.progress_3, "field 'progress_3'");
    target.progress_4 = Utils.findRequiredView(source, R.id.progress_4, "field 'progress_4'");
    target.progress_line_0 = Utils.findRequiredView(source, R.id.progress_line_0, "field 'progress_line_0'");
    target.progress_line_1 = Utils.findRequiredView(source, R.id.progress_line_1, "field 'progress_line_1'");
    target.progress_line_2 = Utils.findRequiredView(source, R.id.progress_line_2, "field 'progress_line_2'");
    target.progress_line_3 = Utils.findRequiredView(source, R.id.progress_line_3, "field 'progress_line_3'");
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_minus, "method 'onClick'");
    view7f0900f8 = view;
    // The debouncing listener ignores rapid repeat clicks, then passes the view to onClick, whose
    // switch on the id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_plus, "method 'onClick'");
    view7f09010b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_good_state, "method 'onClick'");
    view7f09033d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_reason, "method 'onClick'");
    view7f090376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_select_pic, "method 'onClick'");
    view7f09038d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_post, "method 'onClick'");
    view7f09010c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RefundActivity target = this.target;
    // target is cleared before the fields, so a second call throws instead of nulling views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views so the view tree is not held through these
    // fields.
    target.recyclerView_pics = null;
    target.tv_good_state = null;
    target.tv_reason = null;
    target.tv_num = null;
    target.edit_remark = null;
    target.tv_progress_0 = null;
    target.tv_progress_1 = null;
    target.tv_progress_2 = null;
    target.tv_progress_3 = null;
    target.tv_progress_4 = null;
    target.progress_0 = null;
    target.progress_1 = null;
    target.progress_2 = null;
    target.progress_3 = null;
    target.progress_4 = null;
    target.progress_line_0 = null;
    target.progress_line_1 = null;
    target.progress_line_2 = null;
    target.progress_line_3 = null;
    target.tv_price = null;

    // Each listener is removed before its reference is dropped, since every anonymous listener
    // captures the activity through target.
    view7f0900f8.setOnClickListener(null);
    view7f0900f8 = null;
    view7f09010b.setOnClickListener(null);
    view7f09010b = null;
    view7f09033d.setOnClickListener(null);
    view7f09033d = null;
    view7f090376.setOnClickListener(null);
    view7f090376 = null;
    view7f09038d.setOnClickListener(null);
    view7f09038d = null;
    view7f09010c.setOnClickListener(null);
    view7f09010c = null;
  }
}
