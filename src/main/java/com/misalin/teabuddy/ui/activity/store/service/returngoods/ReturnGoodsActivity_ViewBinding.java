/*
 * Binds ReturnGoodsActivity's annotated fields and click handlers in ButterKnife's
 * generated-binding style. The constructor looks up each required view by id and writes it into
 * the activity's package-visible fields. It also wires the five clickable views to the activity's
 * single onClick through debouncing listeners. unbind reverses this by nulling the fields and
 * detaching the listeners, and a second unbind throws because target is cleared on the first.
 */
package com.misalin.teabuddy.ui.activity.store.service.returngoods;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ReturnGoodsActivity_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as already cleared, which unbind checks before doing
   * anything.
   */
  private ReturnGoodsActivity target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners later.
   */
  private View viewBtnMinus;

  private View viewBtnPlus;

  private View viewLayoutReason;

  private View viewLayoutSelectPic;

  private View viewBtnPost;

  public ReturnGoodsActivity_ViewBinding(ReturnGoodsActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ReturnGoodsActivity_ViewBinding(final ReturnGoodsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted string
    // names the field in that error message.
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
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    // All five clickable views forward to the same target.onClick, which tells them apart by view
    // id; the debouncing listener filters rapid repeat clicks before forwarding.
    view = Utils.findRequiredView(source, R.id.btn_minus, "method 'onClick'");
    viewBtnMinus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_plus, "method 'onClick'");
    viewBtnPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_reason, "method 'onClick'");
    viewLayoutReason = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_select_pic, "method 'onClick'");
    viewLayoutSelectPic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_post, "method 'onClick'");
    viewBtnPost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target and clears it first, so a repeated unbind fails fast instead of nulling
    // fields twice.
    ReturnGoodsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the activity must not touch these views after unbind.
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
    target.tv_price = null;

    // Removing the listeners drops the views' references to the anonymous listeners that capture
    // the activity.
    viewBtnMinus.setOnClickListener(null);
    viewBtnMinus = null;
    viewBtnPlus.setOnClickListener(null);
    viewBtnPlus = null;
    viewLayoutReason.setOnClickListener(null);
    viewLayoutReason = null;
    viewLayoutSelectPic.setOnClickListener(null);
    viewLayoutSelectPic = null;
    viewBtnPost.setOnClickListener(null);
    viewBtnPost = null;
  }
}
