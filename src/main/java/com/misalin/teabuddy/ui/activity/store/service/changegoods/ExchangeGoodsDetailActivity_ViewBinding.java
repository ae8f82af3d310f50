/*
 * Binds the exchange-goods detail screen's views to fields of ExchangeGoodsDetailActivity and
 * sends clicks on eight of them to the activity's single onClick(View); unbind() undoes both. The
 * constructor looks up every view by resource id under one root view. Each lookup is required, so
 * a layout that lacks any of these ids fails at bind time instead of leaving a null field. Clicks
 * pass through DebouncingOnClickListener, which suppresses rapid repeated taps. unbind() may run
 * only once, and a second call throws.
 */
package com.misalin.teabuddy.ui.activity.store.service.changegoods;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ExchangeGoodsDetailActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind() sets it to null, which is how a repeated unbind
     * is detected.
     */
    private ExchangeGoodsDetailActivity target;

    /**
     * References to each view that gets a click listener, kept so unbind() can detach the
     * listener; three of these views (btn_deliver_detail, btn_deliver_detail2,
     * layout_select_deliver_company) have no activity field, so these fields are their only
     * handles.
     */
    private View view7f0900c4;
    private View view7f0900c5;
    private View view7f09012c;
    private View view7f090117;
    private View view7f090624;
    private View view7f0900da;
    private View view7f0900db;
    private View view7f09038c;

    /**
     * Uses the window's decor view as the lookup root, so it must run after the activity has set
     * its content view, otherwise every required lookup fails.
     */
    public ExchangeGoodsDetailActivity_ViewBinding(ExchangeGoodsDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root searched for each id; a missing id throws an exception whose message
     * includes the quoted field or method description.
     */
    public ExchangeGoodsDetailActivity_ViewBinding(final ExchangeGoodsDetailActivity target, View source) {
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
        // Temporary holder reused for each view that needs both a field and a listener: it is
        // found once, cast into the field, stored for unbind() and given its listener.
        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'onClick'");
        // castView checks that the found view really is a Button; a different layout type fails
        // here with the field name in the message.
        target.btn_cancel = Utils.castView(view, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
        view7f0900c4 = view;
        // Every listener forwards to the same target.onClick, so the activity has to tell the
        // buttons apart by the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel2, "field 'btn_cancel2' and method 'onClick'");
        target.btn_cancel2 = Utils.castView(view, R.id.btn_cancel2, "field 'btn_cancel2'", Button.class);
        view7f0900c5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit_deliver, "field 'btn_submit_deliver' and method 'onClick'");
        target.btn_submit_deliver = Utils.castView(view, R.id.btn_submit_deliver, "field 'btn_submit_deliver'", Button.class);
        view7f09012c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btn_retry' and method 'onClick'");
        target.btn_retry = Utils.castView(view, R.id.btn_retry, "field 'btn_retry'", Button.class);
        view7f090117 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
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
        // The tracking-number input is bound as EditText so the activity can read typed text from
        // it.
        target.edit_deliver_num = Utils.findRequiredViewAsType(source, R.id.edit_deliver_num, "field 'edit_deliver_num'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_back_address, "field 'tv_back_address' and method 'onClick'");
        // tv_back_address is both a field and a click target, so it is cast to TextView like the
        // buttons above.
        target.tv_back_address = Utils.castView(view, R.id.tv_back_address, "field 'tv_back_address'", TextView.class);
        view7f090624 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layout_receive_goods = Utils.findRequiredView(source, R.id.layout_receive_goods, "field 'layout_receive_goods'");
        target.layout_received_goods = Utils.findRequiredView(source, R.id.layout_received_goods, "field 'layout_received_goods'");
        // This view is bound only for its click, with no activity field; view7f0900da is the sole
        // reference to it.
        view = Utils.findRequiredView(source, R.id.btn_deliver_detail, "method 'onClick'");
        view7f0900da = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_deliver_detail2, "method 'onClick'");
        view7f0900db = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The courier-company row is only clickable, so it is kept solely in view7f09038c for
        // later detaching.
        view = Utils.findRequiredView(source, R.id.layout_select_deliver_company, "method 'onClick'");
        view7f09038c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and cleared before the fields are released, so a second
        // call meets null and throws instead of running again.
        ExchangeGoodsDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every bound field means the activity no longer refers to these views after
        // unbind.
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

        // Removing each listener drops the anonymous instances that capture target, so the views
        // stop referring back to the activity; the order matches the binding order.
        view7f0900c4.setOnClickListener(null);
        view7f0900c4 = null;
        view7f0900c5.setOnClickListener(null);
        view7f0900c5 = null;
        view7f09012c.setOnClickListener(null);
        view7f09012c = null;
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
