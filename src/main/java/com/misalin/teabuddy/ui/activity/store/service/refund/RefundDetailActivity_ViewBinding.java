/*
 * Assigns each view field of RefundDetailActivity from its layout by id, routes clicks on both
 * buttons to its onClick, and clears all of this again in unbind. The two button views are kept in
 * their own fields because unbind still needs them to detach the listeners after the activity's
 * fields are nulled.
 */
package com.misalin.teabuddy.ui.activity.store.service.refund;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class RefundDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind; a null value marks the bindings as
   * cleared.
   */
  private RefundDetailActivity target;

  /**
   * Button views kept separately so unbind can remove their listeners.
   */
  private View btnCancelView;

  private View btnRetryView;

  /**
   * Searches the whole window starting from its decor view, so the activity's content view must
   * already be set when this is built.
   */
  public RefundDetailActivity_ViewBinding(RefundDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired call throws an exception naming the field when its id is absent, so the
   * layout must contain every listed view. The AsType variants also check that the found view has
   * the expected class.
   */
  public RefundDetailActivity_ViewBinding(final RefundDetailActivity target, View source) {
    this.target = target;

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
    // Each button is looked up once and then cast, so the same view object gets both the field and
    // the click listener.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'onClick'");
    target.btn_cancel = Utils.castView(view, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    btnCancelView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so one tap
    // leads to one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btn_retry' and method 'onClick'");
    target.btn_retry = Utils.castView(view, R.id.btn_retry, "field 'btn_retry'", Button.class);
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_spec = Utils.findRequiredViewAsType(source, R.id.tv_spec, "field 'tv_spec'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_vip_price = Utils.findRequiredViewAsType(source, R.id.tv_vip_price, "field 'tv_vip_price'", TextView.class);
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.tv_service_id = Utils.findRequiredViewAsType(source, R.id.tv_service_id, "field 'tv_service_id'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_reason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tv_reason'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.layout_status = Utils.findRequiredView(source, R.id.layout_status, "field 'layout_status'");
  }

  /**
   * A second call throws IllegalStateException because the first call set target to null. Every
   * field is nulled so the activity keeps no view references after unbinding.
   */
  @Override
  public void unbind() {
    RefundDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
    target.btn_cancel = null;
    target.btn_retry = null;
    target.iv_head = null;
    target.tv_name = null;
    target.tv_spec = null;
    target.tv_price = null;
    target.tv_vip_price = null;
    target.tv_num = null;
    target.tv_service_id = null;
    target.tv_time = null;
    target.tv_reason = null;
    target.tv_status = null;
    target.layout_status = null;

    // Clearing the listeners drops the anonymous classes that capture target, so the buttons no
    // longer reference the activity.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
  }
}
