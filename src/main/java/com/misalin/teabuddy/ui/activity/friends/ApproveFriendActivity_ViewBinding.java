/*
 * Links ApproveFriendActivity's view fields and its onClick handler to the views of its layout,
 * and removes those links again on unbind. The constructor looks up each required view by id,
 * casts it when a type is given, and stores it in the activity. Four clickable views get a
 * DebouncingOnClickListener that forwards to the activity's onClick. unbind clears the fields and
 * listeners and throws if it is called a second time.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;

public class ApproveFriendActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private ApproveFriendActivity target;

    /**
     * These four views are kept only so that unbind can remove their click listeners.
     */
    private View view2131297134;
    private View view2131297109;
    private View view2131296440;
    private View view2131297036;

    public ApproveFriendActivity_ViewBinding(ApproveFriendActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set on the
        // activity when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ApproveFriendActivity_ViewBinding(final ApproveFriendActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an exception naming the quoted field if the id is absent or the
        // view has a different type.
        target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        target.tv_request = Utils.findRequiredViewAsType(source, R.id.tv_request, "field 'tv_request'", TextView.class);
        target.tv_from = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tv_from'", TextView.class);
        target.tv_drinking_state = Utils.findRequiredViewAsType(source, R.id.tv_drinking_state, "field 'tv_drinking_state'", TextView.class);
        target.tv_art_grade = Utils.findRequiredViewAsType(source, R.id.tv_art_grade, "field 'tv_art_grade'", TextView.class);
        target.tv_vip_level = Utils.findRequiredViewAsType(source, R.id.tv_vip_level, "field 'tv_vip_level'", TextView.class);
        target.image_grade = Utils.findRequiredViewAsType(source, R.id.image_grade, "field 'image_grade'", ImageView.class);
        target.tv_signature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'tv_signature'", TextView.class);
        target.tv_nickname2 = Utils.findRequiredViewAsType(source, R.id.tv_nickname2, "field 'tv_nickname2'", TextView.class);
        // No cast is needed because the field is a plain View.
        target.layout_nickname2 = Utils.findRequiredView(source, R.id.layout_nickname2, "field 'layout_nickname2'");
        target.tv_cups_today = Utils.findRequiredViewAsType(source, R.id.tv_cups_today, "field 'tv_cups_today'", TextView.class);
        target.tv_cups_week = Utils.findRequiredViewAsType(source, R.id.tv_cups_week, "field 'tv_cups_week'", TextView.class);
        target.tv_cups_total = Utils.findRequiredViewAsType(source, R.id.tv_cups_total, "field 'tv_cups_total'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_permission, "method 'onClick'");
        view2131297134 = view;
        // The debouncing listener drops rapid repeated taps before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_mark_tag, "method 'onClick'");
        view2131297109 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_approve, "method 'onClick'");
        view2131296440 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_comment_history, "method 'onClick'");
        view2131297036 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ApproveFriendActivity target = this.target;
        // A second unbind throws instead of clearing things twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_head = null;
        target.tv_nickname = null;
        target.tv_request = null;
        target.tv_from = null;
        target.tv_drinking_state = null;
        target.tv_art_grade = null;
        target.tv_vip_level = null;
        target.image_grade = null;
        target.tv_signature = null;
        target.tv_nickname2 = null;
        target.layout_nickname2 = null;
        target.tv_cups_today = null;
        target.tv_cups_week = null;
        target.tv_cups_total = null;

        // Removing the listeners means the views no longer hold a reference back to the activity.
        view2131297134.setOnClickListener(null);
        view2131297134 = null;
        view2131297109.setOnClickListener(null);
        view2131297109 = null;
        view2131296440.setOnClickListener(null);
        view2131296440 = null;
        view2131297036.setOnClickListener(null);
        view2131297036 = null;
    }
}
