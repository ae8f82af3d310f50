// Replacement for BaseRecyclerViewAdapterHelper 3.x (code's version not served): the load-more footer was reached.
package com.chad.library.adapter.base.listener;

public interface OnLoadMoreListener {

    void onLoadMore();
}
