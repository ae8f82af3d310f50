/*
 * Binds FollowerSearchActivity's recyclerView and edit_search fields to their layout views and
 * sends clicks on the cancel button to its onClick, then undoes all of this on unbind. The view
 * carrying the listener is kept in view7f0900c4 so that unbind can detach it.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.misalin.teabuddy.R;
import com.xiaogetun.widget.view.ClearEditText;

public class FollowerSearchActivity_ViewBinding implements Unbinder {

    private FollowerSearchActivity target;

    private View view7f0900c4;

    public FollowerSearchActivity_ViewBinding(FollowerSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * findRequiredView and findRequiredViewAsType throw when the layout lacks the view, so a
     * missing id fails while binding rather than later.
     */
    public FollowerSearchActivity_ViewBinding(final FollowerSearchActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.edit_search = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'edit_search'", ClearEditText.class);

        view7f0900c4 = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // reaches onClick once.
        view7f0900c4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        FollowerSearchActivity target = this.target;
        // Calling unbind a second time throws, because the target is already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.edit_search = null;

        // Detaching the listener releases its reference to the activity.
        view7f0900c4.setOnClickListener(null);
        view7f0900c4 = null;
    }
}
