/*
 * Fragment that shows one store home category as a titled image carousel. The category arrives as
 * a Serializable argument keyed by the StoreHomeCategory simple class name. Its goods_list feeds a
 * Banner whose pages load each item's pic with Glide, center-cropped. Tapping a page opens
 * GoodsDetailActivity with the item's goods_id as Extra_GoodsId. initView and onClick do nothing,
 * so all setup happens in initData.
 */
package com.misalin.teabuddy.ui.activity.store.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.store.StoreHomeCategory;
import com.misalin.teabuddy.object.store.StoreHomeContent;
import com.misalin.teabuddy.ui.activity.MainActivity;
import com.misalin.teabuddy.ui.activity.store.good.GoodsDetailActivity;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

/**
 * 商品
 */
public class StoreContentType1Fragment extends MyFragment<MainActivity> {


    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.banner)
    Banner banner;

    StoreHomeCategory category;

    /**
     * A null bundle leaves the fragment without arguments, while initData reads getArguments()
     * directly, so callers are expected to pass the bundle holding the category.
     */
    public static StoreContentType1Fragment newInstance(Bundle bundle) {
        StoreContentType1Fragment fragment = new StoreContentType1Fragment();

        if (null != bundle)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        category = (StoreHomeCategory) getArguments().getSerializable(StoreHomeCategory.class.getSimpleName());
        if (category != null){
            tv_title.setText(category.title);
            // With three or more goods the carousel starts at position 1 instead of the library
            // default. With two or fewer goods the default start is kept.
            if (category.goods_list.size() >= 3)
                banner.setStartPosition(1);
            banner.setBannerGalleryEffect(30,0,0.9f);

            banner.setAdapter(new BannerImageAdapter<StoreHomeContent>(category.goods_list) {
                @Override
                public void onBindView(BannerImageHolder holder, StoreHomeContent data, int position, int size) {
                    Glide.with(holder.itemView)
                            .load(data.pic)
                            .apply(RequestOptions.centerCropTransform())
                            .into(holder.imageView);
                }
            }).addBannerLifecycleObserver(this)//添加生命周期观察者
                    .setIndicator(new CircleIndicator(getContext()));
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    // The click data is the StoreHomeContent for the tapped page, taken from the
                    // same goods_list handed to the adapter.
                    StoreHomeContent content = (StoreHomeContent) data;
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("Extra_GoodsId",content.goods_id);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_content_type_1;
    }

    @Override
    public void onClick(View v) {

    }



}
