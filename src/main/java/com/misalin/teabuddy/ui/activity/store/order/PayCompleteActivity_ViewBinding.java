/*
 * Binds a PayCompleteActivity's success layout and result text into its fields. Debounced clicks
 * on the order detail button are forwarded to the activity's onClick. unbind clears these
 * references and detaches the listener once, and a second call throws.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class PayCompleteActivity_ViewBinding implements Unbinder {
  private PayCompleteActivity target;

  private View btnOrderDetailView;

  public PayCompleteActivity_ViewBinding(PayCompleteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayCompleteActivity_ViewBinding(final PayCompleteActivity target, View source) {
    this.target = target;

    View view;
    // layout_success is looked up as a plain View, so no type check is made on it, unlike
    // tv_result.
    target.layout_success = Utils.findRequiredView(source, R.id.layout_success, "field 'layout_success'");
    target.tv_result = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tv_result'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_order_detail, "method 'onClick'");
    btnOrderDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PayCompleteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_success = null;
    target.tv_result = null;

    // Detaching the listener stops the button from calling into an activity whose bound fields are
    // already null.
    btnOrderDetailView.setOnClickListener(null);
    btnOrderDetailView = null;
  }
}
