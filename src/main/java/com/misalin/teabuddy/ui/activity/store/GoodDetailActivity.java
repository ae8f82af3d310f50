/*
 * Goods detail screen. initView shows the title from a BaseGood extra, loads three fixed image
 * URLs into a BGABanner through Glide, and sets up a horizontal colour list that initData fills
 * with three GoodColor entries. Tapping a banner image opens an XPopup image viewer over the same
 * URL list at that position. Both the buy-now and add-to-cart buttons open a ShoppingCartPop over
 * the colour data. Its onBuy callback wraps the good and the chosen count in a StoreOrder and
 * starts SubmitOrderActivity.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.BaseGood;
import com.misalin.teabuddy.object.store.GoodColor;
import com.misalin.teabuddy.object.store.StoreOrder;
import com.misalin.teabuddy.ui.adapter.store.GoodColorAdapter;
import com.misalin.teabuddy.ui.customViews.SpaceItemDecoration;
import com.misalin.teabuddy.utils.CommonUtils;
import com.misalin.teabuddy.utils.PopupImageLoader;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class GoodDetailActivity extends MyActivity {
    BGABanner banner;
    RecyclerView recyclerView_color;
    TextView tv_title;

    /**
     * Created in initView; initData and both cart popups read it, so they need initView to have
     * run first.
     */
    GoodColorAdapter colorAdapter;

    /**
     * Null when the Intent has no BaseGood extra; then the title keeps its layout text, and any
     * StoreOrder from onBuy carries a null good.
     */
    BaseGood good;

    @Override
    protected void initData() {
        List<GoodColor> goodColorList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GoodColor goodColor = new GoodColor();
            goodColorList.add(goodColor);
        }
        colorAdapter.setList(goodColorList);
    }

    @Override
    protected void initView() {
        setupToolbar();

        good = (BaseGood) getIntent().getSerializableExtra(BaseGood.class.getSimpleName());
        ViseLog.e(good);
        if (good != null) {
            tv_title.setText(good.title);
        }


        // Each banner item is an ImageView and each model a URL string; Glide.with(this activity)
        // ties the load to the activity's lifecycle.
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                Glide.with(GoodDetailActivity.this).load(model).into(itemView);
            }
        });

        // One list feeds both the banner and the viewer, so a tap at banner position n opens the
        // viewer on image n. The click delegate captures it, so it must stay effectively final.
        List<Object> imageUrls = new ArrayList<>();
        imageUrls.add("http://www.store.example/img/goods/index1.jpg");
        imageUrls.add("http://www.store.example/img/goods/index3.jpg");
        imageUrls.add("http://www.store.example/img/goods/index10.jpg");
        banner.setData(imageUrls, null);


        recyclerView_color.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new GoodColorAdapter(this);
        recyclerView_color.setAdapter(colorAdapter);
        colorAdapter.setRecyclerView(recyclerView_color);
        // The spacing is given as CommonUtils.dpToPx of 14 rather than raw pixels.
        recyclerView_color.addItemDecoration(SpaceItemDecoration.create(this, LinearLayoutManager.HORIZONTAL, CommonUtils.dpToPx(this, 14.0F)));

        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object item, int position) {
                // Opens at the tapped position with no source image view; PopupImageLoader loads
                // each URL.
                new XPopup.Builder(getContext())
                        .asImageViewer(null, position, imageUrls,
                                new OnSrcViewUpdateListener() {
                                    @Override
                                    public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                    }
                                }, new PopupImageLoader()).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons build the same popup and callbacks. Only onBuy acts, so buying from either
        // popup leads to SubmitOrderActivity, while onAddToCart is empty.
        switch (v.getId()) {
            case R.id.btn_buy_now:
                XPopup.Builder builder0 = new XPopup.Builder(this);
                // The popup receives the adapter's current colour list.
                BasePopupView popupView0 = new ShoppingCartPop(this, colorAdapter.getData()).setCartListener(new ShoppingCartPop.OnCartActionListener() {
                    @Override
                    public void onAddToCart(int goodNumber) {

                    }

                    @Override
                    public void onBuy(int goodNumber) {
                        Intent intent = new Intent(getContext(), SubmitOrderActivity.class);
                        StoreOrder storeOrder = new StoreOrder();
                        storeOrder.good = good;
                        storeOrder.goodNum = goodNumber;
                        // Sent under the simple class name, so SubmitOrderActivity must read it
                        // with that key.
                        intent.putExtra(StoreOrder.class.getSimpleName(), storeOrder);
                        startActivity(intent);
                    }
                });
                // asCustom applies the builder's settings to the popup, so it must come before
                // show.
                builder0.asCustom(popupView0);
                popupView0.show();
                break;

            case R.id.btn_add_to_cart:
                XPopup.Builder builder1 = new XPopup.Builder(this);
                BasePopupView popupView1 = new ShoppingCartPop(this, colorAdapter.getData()).setCartListener(new ShoppingCartPop.OnCartActionListener() {
                    @Override
                    public void onAddToCart(int goodNumber) {

                    }

                    @Override
                    public void onBuy(int goodNumber) {
                        Intent intent = new Intent(getContext(), SubmitOrderActivity.class);
                        StoreOrder storeOrder = new StoreOrder();
                        storeOrder.good = good;
                        storeOrder.goodNum = goodNumber;
                        intent.putExtra(StoreOrder.class.getSimpleName(), storeOrder);
                        startActivity(intent);
                    }
                });
                builder1.asCustom(popupView1);
                popupView1.show();


                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_good_detail;
    }
}
