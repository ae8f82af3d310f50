/*
 * Binds each after-sales record into an item_sold_service row, showing the service number, the
 * spec image loaded through Glide, the goods name, the quantity and a label for the service type.
 * Implementing LoadMoreModule gives owners the paging helper they reach through
 * getLoadMoreModule().
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;

/**
 * 功能：售后记录列表adapter
 */
public class ServiceListAdapter extends BaseQuickAdapter<ServiceItem,BaseViewHolder> implements LoadMoreModule {

    public ServiceListAdapter() {
        super(R.layout.item_sold_service);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ServiceItem bean) {
        baseViewHolder.setText(R.id.tv_service_id,"服务单号:"+bean.service_id);
        ImageView iv_head = baseViewHolder.findView(R.id.iv_head);
        Glide.with(getContext()).load(bean.spec_pic).into(iv_head);
        baseViewHolder.setText(R.id.tv_name,bean.goods_name);
        baseViewHolder.setText(R.id.tv_num,"数量:"+bean.number);
        // Only types 1 to 4 set a label here; any other value leaves tv_service_type untouched for
        // that row.
        switch (bean.type){
            case 1:
                baseViewHolder.setText(R.id.tv_service_type,"退款(无需退货)");
                break;
            case 2:
                baseViewHolder.setText(R.id.tv_service_type,"退货退款");
                break;
            case 3:
                baseViewHolder.setText(R.id.tv_service_type,"换货");
                break;
            case 4:
                baseViewHolder.setText(R.id.tv_service_type,"维修");
                // Repair rows replace the quantity written above, so they show 1 whatever
                // bean.number holds.
                baseViewHolder.setText(R.id.tv_num,"数量:1");
                break;
        }

    }
}
