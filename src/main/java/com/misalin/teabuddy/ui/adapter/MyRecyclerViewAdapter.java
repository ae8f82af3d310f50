/*
 * Generic base for RecyclerView adapters that hold a List of T. Each list-editing helper sends the
 * matching fine-grained change notification. It also keeps a page number starting at 1, a
 * last-page flag and a free tag that callers use for paged loading. Subclasses supply holders
 * derived from the inner ViewHolder, which binds ButterKnife fields on its item view.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;

import com.xiaogetun.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<MyRecyclerViewAdapter.ViewHolder> {
    private List<T> mDataSet;
    private int mPageNumber = 1;
    private boolean mLastPage;
    private Object mTag;

    public MyRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    /**
     * Keeps the caller's list object itself. The add and remove helpers later modify that same
     * list.
     */
    public void setData(List<T> data) {
        mDataSet = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDataSet;
    }

    public void addData(List<T> data) {
        if(data == null || data.size() == 0){
            return;
        }

        // When the current list is empty or null, the incoming list becomes the backing list
        // through setData. Otherwise it is appended and the range starts at the old size. For
        // example, 10 items plus 5 gives notifyItemRangeInserted(10, 5).
        if(mDataSet == null || mDataSet.size() == 0){
            setData(data);
        }else{
            mDataSet.addAll(data);
            notifyItemRangeInserted(mDataSet.size() - data.size(), data.size());
        }
    }

    public void clearData(){
        // Notifies only when something was actually removed.
        if(mDataSet != null && mDataSet.size() != 0){
            mDataSet.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position){
        return mDataSet.get(position);
    }

    public void setItem(int position, T t){
        if(mDataSet==null){
            mDataSet = new ArrayList<>();
        }
        mDataSet.set(position, t);
        notifyItemChanged(position);
    }

    public void addItem(T t){
        if(mDataSet == null){
            mDataSet = new ArrayList<>();

        }
        addItem(mDataSet.size(), t);
    }

    public void addItem(int position, T t){
        if(mDataSet == null){
            mDataSet = new ArrayList<>();
        }
        // A position at or past the end appends, and the notification uses the real index. For
        // example, with 3 items, addItem(7, t) inserts at index 3.
        if(position < mDataSet.size()){
            mDataSet.add(position, t);
        }else{
            mDataSet.add(t);
            position=mDataSet.size()-1;
        }
        notifyItemInserted(position);
    }

    public void removeItem(T t){
        // Matches by equals through indexOf. An item not in the list is ignored.
        int position = mDataSet.indexOf(t);
        if(position != -1){
            removeItem(position);
        }
    }

    public void removeItem(int position){
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public boolean isLastPage() {
        return mLastPage;
    }

    public void setLastPage(boolean lastPage) {
        mLastPage = lastPage;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Both constructors run ButterKnife.bind after the superclass has set itemView, so annotated
     * fields in subclasses are filled before any binding.
     */
    public abstract class ViewHolder extends BaseRecyclerViewAdapter.ViewHolder{

        public ViewHolder(int layoutId) {
            super(layoutId);
            ButterKnife.bind(this, itemView);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class SimpleHolder extends ViewHolder{
        public SimpleHolder(int layoutId) {
            super(layoutId);
        }

        public SimpleHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds nothing, for rows whose layout needs no data.
         */
        @Override
        public void onBindView(int position) {

        }
    }
}
