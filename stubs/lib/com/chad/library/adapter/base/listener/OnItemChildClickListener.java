// Replacement for BaseRecyclerViewAdapterHelper 3.x (code's version not served): a child view registered with
// addChildClickViewIds was tapped.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {

    void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
