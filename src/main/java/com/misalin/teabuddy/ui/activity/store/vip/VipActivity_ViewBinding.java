/*
 * Binds VipActivity's annotated fields to views found under a root view, and sends clicks on four
 * of them to target.onClick through DebouncingOnClickListener; unbind undoes both. The
 * one-argument constructor uses the window's decor view as the root. The layout must therefore
 * already be set when it runs, because each required lookup fails when its view is missing. unbind
 * may run only once per binding.
 */
package com.misalin.teabuddy.ui.activity.store.vip;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class VipActivity_ViewBinding implements Unbinder {
    private VipActivity target;

    /**
     * Kept so that unbind can remove the click listeners from these four views.
     */
    private View view7f090645;
    private View view7f0906cc;
    private View view7f090306;
    private View view7f0900c1;

    public VipActivity_ViewBinding(VipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public VipActivity_ViewBinding(final VipActivity target, View source) {
        this.target = target;

        View view;
        target.recyclerView_sign = Utils.findRequiredViewAsType(source, R.id.recyclerView_sign, "field 'recyclerView_sign'", RecyclerView.class);
        target.recyclerView_mission = Utils.findRequiredViewAsType(source, R.id.recyclerView_mission, "field 'recyclerView_mission'", RecyclerView.class);
        // One lookup serves as both the field and the click target, and castView checks that the
        // view is a TextView.
        view = Utils.findRequiredView(source, R.id.tv_coupon_count, "field 'tv_coupon_count' and method 'onClick'");
        target.tv_coupon_count = Utils.castView(view, R.id.tv_coupon_count, "field 'tv_coupon_count'", TextView.class);
        view7f090645 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_points, "field 'tv_points' and method 'onClick'");
        target.tv_points = Utils.castView(view, R.id.tv_points, "field 'tv_points'", TextView.class);
        view7f0906cc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_vip_type = Utils.findRequiredViewAsType(source, R.id.tv_vip_type, "field 'tv_vip_type'", TextView.class);
        target.tv_vip_end_time = Utils.findRequiredViewAsType(source, R.id.tv_vip_end_time, "field 'tv_vip_end_time'", TextView.class);
        target.tv_lose_points = Utils.findRequiredViewAsType(source, R.id.tv_lose_points, "field 'tv_lose_points'", TextView.class);
        target.view_cover = Utils.findRequiredView(source, R.id.view_cover, "field 'view_cover'");
        // layout_cart and btn_buy_vip get only a click listener and no field on the target.
        view = Utils.findRequiredView(source, R.id.layout_cart, "method 'onClick'");
        view7f090306 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_buy_vip, "method 'onClick'");
        view7f0900c1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        VipActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView_sign = null;
        target.recyclerView_mission = null;
        target.tv_coupon_count = null;
        target.tv_nickname = null;
        target.tv_points = null;
        target.tv_vip_type = null;
        target.tv_vip_end_time = null;
        target.tv_lose_points = null;
        target.view_cover = null;

        // Removing the listeners drops their reference to the target activity before the view
        // fields are cleared.
        view7f090645.setOnClickListener(null);
        view7f090645 = null;
        view7f0906cc.setOnClickListener(null);
        view7f0906cc = null;
        view7f090306.setOnClickListener(null);
        view7f090306 = null;
        view7f0900c1.setOnClickListener(null);
        view7f0900c1 = null;
    }
}
