// Replacement for BaseRecyclerViewAdapterHelper 3.x (code's version not served): a list of section headers and
// normal rows; headers use the section layout and convertHeader(), the rest the normal layout and convert().
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.JSectionEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends JSectionEntity, VH extends BaseViewHolder>
        extends BaseMultiItemQuickAdapter<T, VH> {

    public BaseSectionQuickAdapter(int sectionHeadResId, List<T> data) {
        super(data);
        addItemType(JSectionEntity.HEADER_TYPE, sectionHeadResId);
    }

    protected void setNormalLayout(int layoutResId) {
        addItemType(JSectionEntity.NORMAL_TYPE, layoutResId);
    }

    protected abstract void convertHeader(VH helper, T item);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder.getItemViewType() == JSectionEntity.HEADER_TYPE) {
            convertHeader(holder, getItem(position - getHeaderLayoutCount()));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected boolean isFixedViewType(int type) {
        return super.isFixedViewType(type) || type == JSectionEntity.HEADER_TYPE;
    }
}
