/*
 * Binds the repair-detail screen's widgets onto fields of RepairDetailActivity using ButterKnife,
 * and sends taps on ten views to its one onClick(View) method. Views are looked up in the given
 * source view, which defaults to the window's decor view. Every lookup is required, so the layout
 * must contain all the listed ids with matching widget types before the binding is created. Seven
 * of the clickable views are also stored as fields, and three are clickable only. unbind() nulls
 * every field, detaches all ten listeners and rejects a second call.
 */
package com.misalin.teabuddy.ui.activity.store.service.repair;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class RepairDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private RepairDetailActivity target;

  /**
   * Each view7f… field keeps one clickable view so unbind can remove its listener; they follow the
   * binding order btn_cancel, btn_cancel2, btn_submit_deliver, btn_back_cancel, btn_pay,
   * btn_retry, tv_back_address, btn_deliver_detail, btn_deliver_detail2,
   * layout_select_deliver_company.
   */
  private View view7f0900c4;

  private View view7f0900c5;

  private View view7f09012c;

  private View view7f0900bf;

  private View view7f090109;

  private View view7f090117;

  private View view7f090624;

  private View view7f0900da;

  private View view7f0900db;

  private View view7f09038c;

  /**
   * Uses the whole window as source, so this form only works once the activity has set its content
   * view.
   */
  public RepairDetailActivity_ViewBinding(RepairDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below capture it and call its onClick.
   */
  public RepairDetailActivity_ViewBinding(final RepairDetailActivity target, View source) {
    this.target = target;

    View view;
    // The progress views come in parallel sets: five text views and five progress dots, but only
    // four progress_line views.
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
    // One lookup serves both the field and the listener: findRequiredView fails if the id is
    // missing, then castView fails if the view is not a Button, so the field and the listener
    // always refer to the same view instance.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'onClick'");
    target.btn_cancel = Utils.castView(view, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    view7f0900c4 = view;
    // All ten listeners call the same target.onClick, so the activity must branch on the clicked
    // view's id; the debouncing base class drops a tap that comes while an earlier one is still
    // pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel2, "field 'btn_cancel2' and method 'onClick'");
    target.btn_cancel2 = Utils.castView(view, R.id.btn_cancel2, "field 'btn_cancel2'", Button.class);
    view7f0900c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_deliver, "field 'btn_submit_deliver' and method 'onClick'");
    target.btn_submit_deliver = Utils.castView(view, R.id.btn_submit_deliver, "field 'btn_submit_deliver'", Button.class);
    view7f09012c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back_cancel, "field 'btn_back_cancel' and method 'onClick'");
    target.btn_back_cancel = Utils.castView(view, R.id.btn_back_cancel, "field 'btn_back_cancel'", Button.class);
    view7f0900bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btn_pay' and method 'onClick'");
    target.btn_pay = Utils.castView(view, R.id.btn_pay, "field 'btn_pay'", Button.class);
    view7f090109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btn_retry' and method 'onClick'");
    target.btn_retry = Utils.castView(view, R.id.btn_retry, "field 'btn_retry'", Button.class);
    view7f090117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These display fields are typed lookups, so an ImageView, TextView or EditText mismatch fails
    // here at bind time rather than later at first use.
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
    // layout_status and layout_deliver bind as plain View, so any container type is accepted.
    target.layout_status = Utils.findRequiredView(source, R.id.layout_status, "field 'layout_status'");
    target.layout_deliver = Utils.findRequiredView(source, R.id.layout_deliver, "field 'layout_deliver'");
    target.tv_deliver_name = Utils.findRequiredViewAsType(source, R.id.tv_deliver_name, "field 'tv_deliver_name'", TextView.class);
    target.edit_deliver_num = Utils.findRequiredViewAsType(source, R.id.edit_deliver_num, "field 'edit_deliver_num'", EditText.class);
    // tv_back_address is the only TextView that is both stored on the activity and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_back_address, "field 'tv_back_address' and method 'onClick'");
    target.tv_back_address = Utils.castView(view, R.id.tv_back_address, "field 'tv_back_address'", TextView.class);
    view7f090624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These section containers bind as plain View, so their widget type is not checked.
    target.layout_receive_goods = Utils.findRequiredView(source, R.id.layout_receive_goods, "field 'layout_receive_goods'");
    target.layout_received_goods = Utils.findRequiredView(source, R.id.layout_received_goods, "field 'layout_received_goods'");
    target.layout_need_pay = Utils.findRequiredView(source, R.id.layout_need_pay, "field 'layout_need_pay'");
    target.layout_repair_item_layout = Utils.findRequiredView(source, R.id.layout_repair_item_layout, "field 'layout_repair_item_layout'");
    target.tv_repair_price = Utils.findRequiredViewAsType(source, R.id.tv_repair_price, "field 'tv_repair_price'", TextView.class);
    target.tv_repair_content = Utils.findRequiredViewAsType(source, R.id.tv_repair_content, "field 'tv_repair_content'", TextView.class);
    target.recyclerView_repair_item = Utils.findRequiredViewAsType(source, R.id.recyclerView_repair_item, "field 'recyclerView_repair_item'", RecyclerView.class);
    // btn_deliver_detail, btn_deliver_detail2 and layout_select_deliver_company are clickable but
    // never stored on the activity, so their only reference lives in this binding.
    view = Utils.findRequiredView(source, R.id.btn_deliver_detail, "method 'onClick'");
    view7f0900da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_deliver_detail2, "method 'onClick'");
    view7f0900db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_select_deliver_company, "method 'onClick'");
    view7f09038c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RepairDetailActivity target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared through the local copy, since this.target is already null.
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
    // Button fields are cleared like any other; their listeners are removed below through the
    // view7f… fields, which point to the same views.
    target.btn_cancel = null;
    target.btn_cancel2 = null;
    target.btn_submit_deliver = null;
    target.btn_back_cancel = null;
    target.btn_pay = null;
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
    target.layout_need_pay = null;
    target.layout_repair_item_layout = null;
    target.tv_repair_price = null;
    target.tv_repair_content = null;
    target.recyclerView_repair_item = null;

    // Removing each listener breaks the reference from the view back to the activity held by the
    // captured target.
    view7f0900c4.setOnClickListener(null);
    view7f0900c4 = null;
    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
    view7f09012c.setOnClickListener(null);
    view7f09012c = null;
    view7f0900bf.setOnClickListener(null);
    view7f0900bf = null;
    view7f090109.setOnClickListener(null);
    view7f090109 = null;
    view7f090117.setOnClickListener(null);
    view7f090117 = null;
    view7f090624.setOnClickListener(null);
    view7f090624 = null;
    view7f0900da.setOnClickListener(null);
    view7f0900da = null;
    view7f0900db.setOnClickListener(null);
    view7f0900db = null;
    view7f09038c.setOnClickListener(null);
    view7f09038c = null;
  }
}
