/*
 * Shows each ad group as an image banner, inflating item_ad_type_1 or item_ad_type_2 by the
 * group's type. On each bind, convert hands ad_list to a banner adapter that loads each pic_url
 * with Glide, centre-cropped, and adds a circle indicator. It also registers the banner once with
 * the LifecycleOwner given to the constructor and turns banner clicks into OnAdItemClickListener
 * calls that carry the clicked AdItem.
 */
package com.misalin.teabuddy.ui.adapter.store;

import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.AdGroup;
import com.misalin.teabuddy.object.store.AdItem;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

/**
 * 广告
 */
public class StoreAdAdapter extends BaseMultiItemQuickAdapter<AdGroup, BaseViewHolder> {

    /**
     * Lifecycle owner handed to each banner's lifecycle observer; it is also stored as the
     * banner's tag to mark that banner as registered.
     */
    private LifecycleOwner context;
    private OnAdItemClickListener onAdItemClickListener;

    public StoreAdAdapter(LifecycleOwner context) {
        this.context = context;
        addItemType(1, R.layout.item_ad_type_1);
        addItemType(2, R.layout.item_ad_type_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, AdGroup item) {
        Banner banner = helper.getView(R.id.banner);
        if (item.getItemType() == 1) {

        } else if (item.getItemType() == 2) {
            // Type-2 groups with three or more ads start at position 1; with fewer ads the banner
            // keeps its default start.
            if (item.ad_list.size() >= 3) {
                banner.setStartPosition(1);
            }
            banner.setBannerGalleryEffect(30, 0, 0.9f);
        }
        // A new banner adapter, indicator and click listener are attached on every bind. They
        // replace whatever a recycled view held before. The lifecycle observer is added once per banner.
        banner.setAdapter(new BannerImageAdapter<AdItem>(item.ad_list) {
            @Override
            public void onBindView(BannerImageHolder holder, AdItem data, int position, int size) {
                Glide.with(holder.itemView)
                        .load(data.pic_url)
                        .apply(RequestOptions.centerCropTransform())
                        .into(holder.imageView);
            }
        }).setIndicator(new CircleIndicator(getContext()));
        // A null tag under R.id.banner means this banner view has not been registered yet. Storing
        // the owner there marks it, so later binds of the same view skip this step.
        if (banner.getTag(R.id.banner) == null) {
            banner.addBannerLifecycleObserver(context);
            banner.setTag(R.id.banner, context);
        }
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // position indexes the ad_list captured for this bind. The listener field is read
                // at click time, so a listener set after binding still receives clicks; with none
                // set, clicks are ignored.
                if (onAdItemClickListener != null)
                    onAdItemClickListener.onClick(item.ad_list.get(position));
            }
        });
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    /**
     * Callback for banner clicks, given the AdItem at the clicked position.
     */
    public interface OnAdItemClickListener {
        void onClick(AdItem adItem);
    }
}
