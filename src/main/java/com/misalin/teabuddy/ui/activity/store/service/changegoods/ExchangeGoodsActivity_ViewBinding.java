/*
 * Connects ExchangeGoodsActivity to its layout: the constructor finds each view in source,
 * defaulting to the window's decor view, and assigns it to the matching field. It attaches a
 * DebouncingOnClickListener to six views, and every one of them forwards to the activity's single
 * onClick. Those six views are kept in fields so that unbind can detach their listeners and clear
 * every reference. unbind may be called once, after the constructor.
 */
package com.misalin.teabuddy.ui.activity.store.service.changegoods;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ExchangeGoodsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are active; unbind clears it, and a second unbind then throws.
   */
  private ExchangeGoodsActivity target;

  /**
   * Each of the six view fields keeps one clickable view so unbind can remove its listener; the
   * names are used as they stand.
   */
  private View view7f0900f8;

  private View view7f09010c;

  private View view7f09010b;

  private View view7f09038d;

  private View view7f090376;

  private View view7f0906b0;

  public ExchangeGoodsActivity_ViewBinding(ExchangeGoodsActivity target) {
    // Defaults the lookup root to the decor view, so the activity's content must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ExchangeGoodsActivity_ViewBinding(final ExchangeGoodsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.recyclerView_pics = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView_pics'", RecyclerView.class);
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
    // tv_new_spec is both a bound field and a click source, so it is found once and castView types
    // that same view.
    view = Utils.findRequiredView(source, R.id.tv_new_spec, "field 'tv_new_spec' and method 'onClick'");
    target.tv_new_spec = Utils.castView(view, R.id.tv_new_spec, "field 'tv_new_spec'", TextView.class);
    view7f0906b0 = view;
    // The debouncing listener drops clicks that arrive in quick succession before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining five views only forward clicks and are not assigned to activity fields;
    // onClick tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.btn_minus, "method 'onClick'");
    view7f0900f8 = view;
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
    ExchangeGoodsActivity target = this.target;
    // Guards against a second unbind, which would otherwise hit the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbind.
    target.recyclerView_pics = null;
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
    target.tv_new_spec = null;

    // Removing each listener drops the anonymous listener's reference to the activity before the
    // stored view is cleared.
    view7f0906b0.setOnClickListener(null);
    view7f0906b0 = null;
    view7f0900f8.setOnClickListener(null);
    view7f0900f8 = null;
    view7f09010b.setOnClickListener(null);
    view7f09010b = null;
    view7f090376.setOnClickListener(null);
    view7f090376 = null;
    view7f09038d.setOnClickListener(null);
    view7f09038d = null;
    view7f09010c.setOnClickListener(null);
    view7f09010c = null;
  }
}
