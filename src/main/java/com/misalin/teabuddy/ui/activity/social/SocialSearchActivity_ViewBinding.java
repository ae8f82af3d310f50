/*
 * Binds SocialSearchActivity's search box and result list, and wires btn_cancel to the activity's
 * onClick through a DebouncingOnClickListener, which ignores rapid repeated clicks. unbind clears
 * both fields, removes the click listener and drops the stored button view. A second unbind throws
 * IllegalStateException because the first one clears target.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.xiaogetun.widget.view.ClearEditText;

public class SocialSearchActivity_ViewBinding implements Unbinder {
    private SocialSearchActivity target;

    private View view7f0900c4;

    /**
     * When no root view is given, the views are looked up in the activity window's decor view.
     */
    public SocialSearchActivity_ViewBinding(SocialSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SocialSearchActivity_ViewBinding(final SocialSearchActivity target, View source) {
        this.target = target;

        target.edit_search = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'edit_search'", ClearEditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        // view7f0900c4 keeps a reference to the cancel button so that unbind can remove its click
        // listener later.
        view7f0900c4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        SocialSearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edit_search = null;
        target.recyclerView = null;

        view7f0900c4.setOnClickListener(null);
        view7f0900c4 = null;
    }
}
