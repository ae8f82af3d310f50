/*
 * Connects RequestInvoiceActivity's view fields and click handling to a layout, and later releases
 * them. The constructor finds each required view by id and assigns it to the matching activity
 * field. Five views also get a debouncing click listener that forwards to the activity's onClick.
 * Those five views are kept in private fields so unbind can detach their listeners, and unbind
 * clears every activity field it assigned.
 */
package com.misalin.teabuddy.ui.activity.store.invoice;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class RequestInvoiceActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as already released.
   */
  private RequestInvoiceActivity target;

  /**
   * Each of the five view fields is kept only so unbind can remove its click listener.
   */
  private View layoutAddressView;

  private View btnSubmitView;

  private View layoutTypeView;

  private View btnContentTipView;

  private View btnPriceTipView;

  /**
   * Uses the activity window's decor view as the search root, so every id below must be somewhere
   * in the activity's content.
   */
  public RequestInvoiceActivity_ViewBinding(RequestInvoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RequestInvoiceActivity_ViewBinding(final RequestInvoiceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // string names the field in that error.
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_orderno = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'tv_orderno'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.radiogroup_head_type = Utils.findRequiredViewAsType(source, R.id.radiogroup_head_type, "field 'radiogroup_head_type'", RadioGroup.class);
    target.radio_head_type_1 = Utils.findRequiredViewAsType(source, R.id.radio_type_1, "field 'radio_head_type_1'", RadioButton.class);
    target.radio_head_type_2 = Utils.findRequiredViewAsType(source, R.id.radio_type_2, "field 'radio_head_type_2'", RadioButton.class);
    target.layout_option = Utils.findRequiredView(source, R.id.layout_option, "field 'layout_option'");
    // layout_address is both stored on the activity and wired to onClick, so the activity can
    // toggle its visibility and also receive taps on it.
    view = Utils.findRequiredView(source, R.id.layout_address, "field 'layout_address' and method 'onClick'");
    target.layout_address = view;
    layoutAddressView = view;
    // DebouncingOnClickListener ignores taps that follow one another too quickly, so a fast double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The found view is cast to Button for the field, while the listener and the stored reference
    // use the uncast view.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onClick'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.et_head = Utils.findRequiredViewAsType(source, R.id.et_head, "field 'et_head'", EditText.class);
    target.et_shuihao = Utils.findRequiredViewAsType(source, R.id.et_shuihao, "field 'et_shuihao'", EditText.class);
    target.et_bank = Utils.findRequiredViewAsType(source, R.id.et_bank, "field 'et_bank'", EditText.class);
    target.et_bank_account = Utils.findRequiredViewAsType(source, R.id.et_bank_account, "field 'et_bank_account'", EditText.class);
    target.et_company_address = Utils.findRequiredViewAsType(source, R.id.et_company_address, "field 'et_company_address'", EditText.class);
    target.et_company_phone = Utils.findRequiredViewAsType(source, R.id.et_company_phone, "field 'et_company_phone'", EditText.class);
    target.tv_receiver_name = Utils.findRequiredViewAsType(source, R.id.tv_receiver_name, "field 'tv_receiver_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_tag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tv_tag'", TextView.class);
    // layout_type and the two tip buttons have no activity field; they are looked up only to
    // attach the click forwarder.
    view = Utils.findRequiredView(source, R.id.layout_type, "method 'onClick'");
    layoutTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_content_tip, "method 'onClick'");
    btnContentTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_price_tip, "method 'onClick'");
    btnPriceTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RequestInvoiceActivity target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views, so any later dereference of
    // them in the activity throws NullPointerException.
    target.iv_head = null;
    target.tv_orderno = null;
    target.tv_price = null;
    target.tv_type = null;
    target.radiogroup_head_type = null;
    target.radio_head_type_1 = null;
    target.radio_head_type_2 = null;
    target.layout_option = null;
    target.layout_address = null;
    target.btn_submit = null;
    target.et_head = null;
    target.et_shuihao = null;
    target.et_bank = null;
    target.et_bank_account = null;
    target.et_company_address = null;
    target.et_company_phone = null;
    target.tv_receiver_name = null;
    target.tv_phone = null;
    target.tv_address = null;
    target.tv_tag = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    layoutAddressView.setOnClickListener(null);
    layoutAddressView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    layoutTypeView.setOnClickListener(null);
    layoutTypeView = null;
    btnContentTipView.setOnClickListener(null);
    btnContentTipView = null;
    btnPriceTipView.setOnClickListener(null);
    btnPriceTipView = null;
  }
}
