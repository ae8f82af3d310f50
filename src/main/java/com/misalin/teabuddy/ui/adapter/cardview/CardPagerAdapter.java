/*
 * Pages through light-mode items, inflating one card per position that shows the item's colour as
 * a background and its title. setLightModeItems must run before the pager asks for the count,
 * because mData starts null and getCount calls size on it. Each page's key object is the inflated
 * view itself, which isViewFromObject compares by identity and destroyItem removes from the
 * container.
 */
package com.misalin.teabuddy.ui.adapter.cardview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.LightModeItemObject;

import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    private float mBaseElevation;

    private List<LightModeItemObject> mData;

    /**
     * Replacing the list and notifying makes the pager query getCount and rebuild its pages.
     */
    public void setLightModeItems(List<LightModeItemObject> items){
        mData = items;
        notifyDataSetChanged();
    }

    public float getBaseElevation() {
        return mBaseElevation;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_viewpager_lightmode, container, false);

        // The view is attached to the container before binding and returned as the page's key
        // object.
        container.addView(view);
        bind(mData.get(position), view);
        view.findViewById(R.id.cardView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void bind(LightModeItemObject item, View view) {
        ImageView colorImageView = view.findViewById(R.id.imageView_color);
        TextView titleTextView = view.findViewById(R.id.tv_title);

        // item.color is applied directly as a colour value, not as a resource id.
        colorImageView.setBackgroundColor(item.color);
        titleTextView.setText(item.title);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == o;
    }

    @Override
    public View getCardViewAt(int position) {
        return null;
    }
}
