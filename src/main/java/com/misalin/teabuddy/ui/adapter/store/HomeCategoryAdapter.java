/*
 * Shows StoreHomeCategory entries as item_store_home_category rows with a title and an icon. The
 * icon switches between selected_icon and default_icon according to each item's selected flag.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.StoreHomeCategory;

public class HomeCategoryAdapter extends BaseQuickAdapter<StoreHomeCategory, BaseViewHolder> {

    public HomeCategoryAdapter() {
        super(R.layout.item_store_home_category);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreHomeCategory item) {
        helper.setText(R.id.tv_title, item.title);
        // findView returns null rather than throwing when the id is absent, unlike getView.
        ImageView imageView=helper.findView(R.id.iv_head);
        // The icon follows the item's own selected flag, so the host must update the flags and
        // rebind to move the selection.
        if(item.selected==true){
            //选中
            Glide.with(getContext()).load(item.selected_icon).into(imageView);
        }else{
            Glide.with(getContext()).load(item.default_icon).into(imageView);
        }
    }
}
