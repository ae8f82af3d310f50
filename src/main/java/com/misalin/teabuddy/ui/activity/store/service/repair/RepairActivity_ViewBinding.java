/*
 * Binds the repair-request screen's views to fields of RepairActivity using ButterKnife, and
 * routes taps on four views to its single onClick(View) method. The constructor must run after the
 * activity's content view is set. Every lookup is required and throws when a view is missing.
 * unbind() reverses the work: it clears each view field and detaches each listener, and it may be
 * called only once per binding.
 */
package com.misalin.teabuddy.ui.activity.store.service.repair;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class RepairActivity_ViewBinding implements Unbinder {
  private RepairActivity target;

  /**
   * Holds the layout_reason view only so unbind can remove its click listener; the other three
   * view fields below do the same for layout_select_pic, btn_post and layout_address.
   */
  private View view7f090376;

  private View view7f09038d;

  private View view7f09010c;

  private View view7f0902f3;

  /**
   * Binds against the window's decor view, so lookups cover the whole activity layout rather than
   * one subtree.
   */
  public RepairActivity_ViewBinding(RepairActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RepairActivity_ViewBinding(final RepairActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has the wrong class;
    // the quoted text names the field in that error.
    target.recyclerView_pics = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView_pics'", RecyclerView.class);
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.edit_remark = Utils.findRequiredViewAsType(source, R.id.edit_remark, "field 'edit_remark'", EditText.class);
    target.tv_progress_0 = Utils.findRequiredViewAsType(source, R.id.tv_progress_0, "field 'tv_progress_0'", TextView.class);
    target.tv_progress_1 = Utils.findRequiredViewAsType(source, R.id.tv_progress_1, "field 'tv_progress_1'", TextView.class);
    target.tv_progress_2 = Utils.findRequiredViewAsType(source, R.id.tv_progress_2, "field 'tv_progress_2'", TextView.class);
    target.tv_progress_3 = Utils.findRequiredViewAsType(source, R.id.tv_progress_3, "field 'tv_progress_3'", TextView.class);
    target.tv_progress_4 = Utils.findRequiredViewAsType(source, R.id.tv_progress_4, "field 'tv_progress_4'", TextView.class);
    // The progress and progress_line views are bound as plain View, so any widget type in the
    // layout is accepted for them.
    target.progress_0 = Utils.findRequiredView(source, R.id.progress_0, "field 'progress_0'");
    target.progress_1 = Utils.findRequiredView(source, R.id.progress_1, "field 'progress_1'");
    target.progress_2 = Utils.findRequiredView(source, R.id.progress_2, "field 'progress_2'");
    target.progress_3 = Utils.findRequiredView(source, R.id.progress_3, "field 'progress_3'");
    target.progress_4 = Utils.findRequiredView(source, R.id.progress_4, "field 'progress_4'");
    target.progress_line_0 = Utils.findRequiredView(source, R.id.progress_line_0, "field 'progress_line_0'");
    target.progress_line_1 = Utils.findRequiredView(source, R.id.progress_line_1, "field 'progress_line_1'");
    target.progress_line_2 = Utils.findRequiredView(source, R.id.progress_line_2, "field 'progress_line_2'");
    target.progress_line_3 = Utils.findRequiredView(source, R.id.progress_line_3, "field 'progress_line_3'");
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    // These four views are not kept on the activity; only their listeners matter, and each
    // forwards to target.onClick, which must tell them apart by the view passed in.
    view = Utils.findRequiredView(source, R.id.layout_reason, "method 'onClick'");
    view7f090376 = view;
    // DebouncingOnClickListener drops a tap that arrives while an earlier debounced tap is still
    // pending, so a quick double tap calls onClick once.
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
    view = Utils.findRequiredView(source, R.id.layout_address, "method 'onClick'");
    view7f0902f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RepairActivity target = this.target;
    // A second unbind finds target already null and throws, which exposes a double teardown
    // instead of silently ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_pics = null;
    target.tv_reason = null;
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
    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_address = null;
    target.tv_tag = null;

    // The anonymous listeners capture target, so removing them keeps the detached views from still
    // reaching the activity.
    view7f090376.setOnClickListener(null);
    view7f090376 = null;
    view7f09038d.setOnClickListener(null);
    view7f09038d = null;
    view7f09010c.setOnClickListener(null);
    view7f09010c = null;
    view7f0902f3.setOnClickListener(null);
    view7f0902f3 = null;
  }
}
