/*
 * Connects a ReturnGoodsDetailActivity to the views of its layout. The constructor looks up each
 * view by resource id, stores it in a field of the activity, and sends clicks on seven views to
 * the activity's single onClick method. The views that get click listeners are also kept in
 * private fields so that unbind can detach those listeners later. unbind clears every view field
 * on the activity and every listener, and it may run only once per binding.
 */
package com.misalin.teabuddy.ui.activity.store.service.returngoods;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ReturnGoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind. Its null value is what marks the binding as already
   * cleared.
   */
  private ReturnGoodsDetailActivity target;

  /**
   * These views received click listeners, so they are kept here for unbind to remove. Views that
   * only fill activity fields have nothing to detach and need no field of their own.
   */
  private View btnCancelView;
  private View btnCancel2View;
  private View btnSubmitDeliverView;
  private View btnRetryView;
  private View tvBackAddressView;
  private View btnDeliverDetailView;
  private View layoutSelectDeliverCompanyView;

  /**
   * Binds against the activity window's decor view. The activity's content view must therefore
   * already be set, or the required lookups below will fail.
   */
  public ReturnGoodsDetailActivity_ViewBinding(ReturnGoodsDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup uses ButterKnife's findRequired helpers, which throw if the id is absent from
   * source. findRequiredViewAsType and castView also throw if the view is not of the expected
   * class. The layout must therefore contain all these ids with matching widget types.
   */
  public ReturnGoodsDetailActivity_ViewBinding(final ReturnGoodsDetailActivity target, View source) {
    this.target = target;

    target.tv_progress_0 = Utils.findRequiredViewAsType(source, R.id.tv_progress_0, "field 'tv_progress_0'", TextView.class);
    target.tv_progress_1 = Utils.findRequiredViewAsType(source, R.id.tv_progress_1, "field 'tv_progress_1'", TextView.class);
    target.tv_progress_2 = Utils.findRequiredViewAsType(source, R.id.tv_progress_2, "field 'tv_progress_2'", TextView.class);
    target.tv_progress_3 = Utils.findRequiredViewAsType(source, R.id.tv_progress_3, "field 'tv_progress_3'", TextView.class);
    target.tv_progress_4 = Utils.findRequiredViewAsType(source, R.id.tv_progress_4, "field 'tv_progress_4'", TextView.class);
    // The progress markers and lines are bound as plain View with no cast, so any widget type is
    // accepted for these ids.
    target.progress_0 = Utils.findRequiredView(source, R.id.progress_0, "field 'progress_0'");
    target.progress_1 = Utils.findRequiredView(source, R.id.progress_1, "field 'progress_1'");
    target.progress_2 = Utils.findRequiredView(source, R.id.progress_2, "field 'progress_2'");
    target.progress_3 = Utils.findRequiredView(source, R.id.progress_3, "field 'progress_3'");
    target.progress_4 = Utils.findRequiredView(source, R.id.progress_4, "field 'progress_4'");
    target.progress_line_0 = Utils.findRequiredView(source, R.id.progress_line_0, "field 'progress_line_0'");
    target.progress_line_1 = Utils.findRequiredView(source, R.id.progress_line_1, "field 'progress_line_1'");
    target.progress_line_2 = Utils.findRequiredView(source, R.id.progress_line_2, "field 'progress_line_2'");
    target.progress_line_3 = Utils.findRequiredView(source, R.id.progress_line_3, "field 'progress_line_3'");
    // This one local is reused for each clickable view so that it can be both stored in a field
    // and given a listener.
    View view;
    // The description names both the field and the method. ButterKnife uses it only in the error
    // message when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'onClick'");
    target.btn_cancel = Utils.castView(view, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    btnCancelView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so a double
    // tap does not run onClick twice in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All clickable views share target.onClick, so the activity must tell them apart by the
        // clicked view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel2, "field 'btn_cancel2' and method 'onClick'");
    target.btn_cancel2 = Utils.castView(view, R.id.btn_cancel2, "field 'btn_cancel2'", Button.class);
    btnCancel2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_deliver, "field 'btn_submit_deliver' and method 'onClick'");
    target.btn_submit_deliver = Utils.castView(view, R.id.btn_submit_deliver, "field 'btn_submit_deliver'", Button.class);
    btnSubmitDeliverView = view;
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
    target.layout_deliver = Utils.findRequiredView(source, R.id.layout_deliver, "field 'layout_deliver'");
    target.tv_deliver_name = Utils.findRequiredViewAsType(source, R.id.tv_deliver_name, "field 'tv_deliver_name'", TextView.class);
    target.edit_deliver_num = Utils.findRequiredViewAsType(source, R.id.edit_deliver_num, "field 'edit_deliver_num'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_back_address, "field 'tv_back_address' and method 'onClick'");
    target.tv_back_address = Utils.castView(view, R.id.tv_back_address, "field 'tv_back_address'", TextView.class);
    tvBackAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layout_receive_goods = Utils.findRequiredView(source, R.id.layout_receive_goods, "field 'layout_receive_goods'");
    target.layout_received_goods = Utils.findRequiredView(source, R.id.layout_received_goods, "field 'layout_received_goods'");
    // btn_deliver_detail and layout_select_deliver_company get a listener but no activity field.
    // The activity can only reach them through the view passed to onClick.
    view = Utils.findRequiredView(source, R.id.btn_deliver_detail, "method 'onClick'");
    btnDeliverDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_select_deliver_company, "method 'onClick'");
    layoutSelectDeliverCompanyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before the fields are cleared. This
    // makes any later call see null and throw.
    ReturnGoodsDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the view fields stops the activity from holding references to views after unbind.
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
    target.btn_cancel2 = null;
    target.btn_submit_deliver = null;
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
    target.layout_deliver = null;
    target.tv_deliver_name = null;
    target.edit_deliver_num = null;
    target.tv_back_address = null;
    target.layout_receive_goods = null;
    target.layout_received_goods = null;

    // These listener fields are all non-null here, because the constructor either assigned each
    // one or threw before finishing.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnCancel2View.setOnClickListener(null);
    btnCancel2View = null;
    btnSubmitDeliverView.setOnClickListener(null);
    btnSubmitDeliverView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    tvBackAddressView.setOnClickListener(null);
    tvBackAddressView = null;
    btnDeliverDetailView.setOnClickListener(null);
    btnDeliverDetailView = null;
    layoutSelectDeliverCompanyView.setOnClickListener(null);
    layoutSelectDeliverCompanyView = null;
  }
}
