/*
 * Adapter base that hands binding to its holders: onBindViewHolder only calls the holder's
 * onBindView with the position. The adapter records the RecyclerView it is attached to, and the
 * non-static inner holder class uses that view and the adapter's context to inflate item layouts.
 */
package com.xiaogetun.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 适配器基类: each holder binds itself in onBindView.
 */
public abstract class BaseRecyclerViewAdapter<VH extends BaseRecyclerViewAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    /**
     * Set on attach and cleared on detach, so a holder built from a layout id while the adapter is
     * detached inflates with a null parent.
     */
    private RecyclerView mRecyclerView;

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    /**
     * Inner, not static, so its constructors can reach mContext and mRecyclerView; each instance
     * therefore belongs to one adapter.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Inflates the item layout against the adapter's RecyclerView.
         */
        public ViewHolder(@LayoutRes int layoutId) {
            this(LayoutInflater.from(mContext).inflate(layoutId, mRecyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindView(int position);
    }
}
