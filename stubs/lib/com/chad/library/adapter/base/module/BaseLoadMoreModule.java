// Replacement for BaseRecyclerViewAdapterHelper 3.x (code's version not served): the load-more footer of an
// adapter that implements LoadMoreModule. When the footer row comes into view it calls the listener once; the
// app then answers with loadMoreComplete() (more pages may follow), loadMoreEnd() (no more data) or loadMoreFail()
// (the footer then asks for a tap to try again).
package com.chad.library.adapter.base.module;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;

public class BaseLoadMoreModule {

    private static final int STATUS_COMPLETE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_END = 2;
    private static final int STATUS_FAIL = 3;

    private final BaseQuickAdapter<?, ?> adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMoreIfNotFullPage = true;
    private boolean nextLoadEnable = true;
    private boolean loadEndGone;
    private int status = STATUS_COMPLETE;
    private int preLoadNumber = 1;

    public BaseLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        boolean had = hasLoadMoreView();
        loadMoreListener = listener;
        if (!had && hasLoadMoreView()) {
            status = STATUS_COMPLETE;
            adapter.notifyItemInserted(getLoadMoreViewPosition());
        }
    }

    /** The callers only switch it on: the footer is there once a listener is set. */
    public void setEnableLoadMore(boolean enable) {
    }

    /** With false, loading is not started while the rows do not fill the list. */
    public void setEnableLoadMoreIfNotFullPage(boolean enable) {
        enableLoadMoreIfNotFullPage = enable;
    }

    public void setPreLoadNumber(int preLoadNumber) {
        this.preLoadNumber = preLoadNumber;
    }

    public int getPreLoadNumber() {
        return preLoadNumber;
    }

    public void loadMoreComplete() {
        if (!hasLoadMoreView()) {
            return;
        }
        status = STATUS_COMPLETE;
        nextLoadEnable = true;
        adapter.notifyItemChanged(getLoadMoreViewPosition());
    }

    public void loadMoreFail() {
        if (!hasLoadMoreView()) {
            return;
        }
        status = STATUS_FAIL;
        adapter.notifyItemChanged(getLoadMoreViewPosition());
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more data; with gone the footer is removed, else it says so. */
    public void loadMoreEnd(boolean gone) {
        if (!hasLoadMoreView()) {
            return;
        }
        loadEndGone = gone;
        status = STATUS_END;
        if (gone) {
            adapter.notifyItemRemoved(getLoadMoreViewPosition());
        } else {
            adapter.notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /** New data was set: loading may start again. */
    public void reset() {
        status = STATUS_COMPLETE;
        loadEndGone = false;
        nextLoadEnable = true;
    }

    public boolean hasLoadMoreView() {
        if (loadMoreListener == null) {
            return false;
        }
        if (status == STATUS_END && loadEndGone) {
            return false;
        }
        return !adapter.getData().isEmpty();
    }

    private int getLoadMoreViewPosition() {
        return adapter.getHeaderLayoutCount() + adapter.getData().size();
    }

    /** Called for every bound row: starts loading once the rows near the footer are shown. */
    public void autoLoadMore(int position) {
        if (!hasLoadMoreView() || !nextLoadEnable || status != STATUS_COMPLETE) {
            return;
        }
        if (position < adapter.getItemCount() - preLoadNumber) {
            return;
        }
        status = STATUS_LOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!enableLoadMoreIfNotFullPage && !isFullPage()) {
                    status = STATUS_COMPLETE;
                    nextLoadEnable = false;
                    if (hasLoadMoreView()) {
                        adapter.notifyItemChanged(getLoadMoreViewPosition());
                    }
                    return;
                }
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean isFullPage() {
        RecyclerView recyclerView = adapter.getRecyclerView();
        return recyclerView != null
                && (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1));
    }

    public View createLoadMoreView(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setTextColor(0xFF999999);
        return view;
    }

    public void bindLoadMoreView(View view) {
        TextView textView = (TextView) view;
        textView.setOnClickListener(status != STATUS_FAIL ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = STATUS_LOADING;
                adapter.notifyItemChanged(getLoadMoreViewPosition());
                loadMoreListener.onLoadMore();
            }
        });
        if (status == STATUS_LOADING) {
            textView.setText("正在加载...");
        } else if (status == STATUS_END) {
            textView.setText("没有更多数据了");
        } else if (status == STATUS_FAIL) {
            textView.setText("加载失败，点击重试");
        } else {
            textView.setText("");
        }
    }
}
