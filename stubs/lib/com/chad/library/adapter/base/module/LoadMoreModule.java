// Replacement for BaseRecyclerViewAdapterHelper 3.x (code's version not served): an adapter that implements
// this marker gets a load-more footer through getLoadMoreModule().
package com.chad.library.adapter.base.module;

public interface LoadMoreModule {
}
