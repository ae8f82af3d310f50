/*
 * Bottom sheet that lets the user pick a goods spec from goodsDetailObj.specs and reports the
 * choice back. The constructor stores the detail and the current selection. onCreate fills a
 * horizontal list with the specs, marks the current one, and shows its picture, stock and prices,
 * or the goods' first image and base prices when nothing is selected. Each tap on a spec updates
 * targetGoodsColor and the preview. The confirm button passes targetGoodsColor to the Listener
 * only when it differs from the starting selection, then dismisses.
 */
package com.misalin.teabuddy.ui.activity.store.shoppingcart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsColor;
import com.misalin.teabuddy.object.store.GoodsDetailObj;
import com.misalin.teabuddy.ui.adapter.store.GoodColorAdapter2;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MyUtils;

import java.util.List;

public class ChangeColorPop extends BottomPopupView implements OnItemClickListener {
    RecyclerView recyclerView_color;
    TextView tv_color,tv_stock,tv_price,tv_vip_price,tv_spec_name;
    ImageView previewImageView;
    GoodsDetailObj goodsDetailObj;
    List<GoodsColor> goodColorList;
    GoodsColor selectedGoodsColor;//选中的颜色
    /**
     * Spec currently highlighted in the sheet. It starts equal to selectedGoodsColor in onCreate
     * and changes on every item tap, but it is only reported on confirm.
     */
    GoodsColor targetGoodsColor;
    GoodColorAdapter2 goodColorAdapter;
    View layout_vip_price;
    private Listener listener;
    public interface Listener{
        void changedSelect(GoodsColor goodsColor);
    }
    /**
     * Returns this so the listener can be attached in the same expression that builds the pop.
     */
    public ChangeColorPop setListener(Listener listener) {
        this.listener = listener;
        return this;
    }
    public ChangeColorPop(Context context) {
        super(context);
    }
    public ChangeColorPop(Context context,GoodsDetailObj goodsDetailObj,GoodsColor selectedGoodsColor) {
        super(context);
        this.goodsDetailObj=goodsDetailObj;
        this.goodColorList=goodsDetailObj.specs;
        this.selectedGoodsColor=selectedGoodsColor;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_color  = findViewById(R.id.tv_color);
        tv_stock  = findViewById(R.id.tv_stock);
        tv_spec_name  = findViewById(R.id.tv_spec_name);
        tv_spec_name.setText(goodsDetailObj.goods_info.spec_name);
        tv_price  = findViewById(R.id.tv_price);
        layout_vip_price=findViewById(R.id.layout_vip_price);
        tv_vip_price  = findViewById(R.id.tv_vip_price);
        previewImageView  = findViewById(R.id.previewImageView);
        recyclerView_color = findViewById(R.id.recyclerView_color);
        recyclerView_color.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        goodColorAdapter=new GoodColorAdapter2(getContext());
        recyclerView_color.setAdapter(goodColorAdapter);
        goodColorAdapter.setRecyclerView(recyclerView_color);
        recyclerView_color.addItemDecoration(CustomDividerItemDecoration.createHorizontal(getContext(), Color.TRANSPARENT,MyUtils.dpToPx(getContext(),18)));
        // The adapter gets the list and the initial selection before the click listener is
        // attached, so the first highlight comes from selectedGoodsColor rather than from a tap.
        goodColorAdapter.setList(goodColorList);
        goodColorAdapter.setSelectedGoodColor(selectedGoodsColor);
        goodColorAdapter.setOnItemClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择了不同的颜色
                if (selectedGoodsColor!=targetGoodsColor&&listener!=null){
                    listener.changedSelect(targetGoodsColor);
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Seeds the pending choice with the starting selection, so confirming without a tap counts
        // as unchanged.
        targetGoodsColor=selectedGoodsColor;
        if (targetGoodsColor!=null) {
            Glide.with(previewImageView).load(selectedGoodsColor.big_pic).into(previewImageView);
            tv_color.setText("已选 " + selectedGoodsColor.name);
            tv_stock.setText(String.format("库存%d套", selectedGoodsColor.stock));
            tv_price.setText(String.format("%.2f", selectedGoodsColor.sell_price));
            // Exact float comparison: the member price row is hidden only when both prices are
            // identical. For example, 128.0 and 128.0 hide it, while 128.0 and 118.0 show
            // "118.00".
            if (selectedGoodsColor.sell_price==selectedGoodsColor.member_price){
                layout_vip_price.setVisibility(View.GONE);
            }else{
                layout_vip_price.setVisibility(View.VISIBLE);
                tv_vip_price.setText(String.format("%.2f", selectedGoodsColor.member_price));
            }
        }else{// 跳转时是空数据
            // With no selection the preview uses images.get(0), so the goods needs at least one
            // image here, and the colour and stock labels keep their layout text.
            Glide.with(previewImageView).load(goodsDetailObj.images.get(0).url).into(previewImageView);
            tv_price.setText(String.format("%.2f", goodsDetailObj.goods_info.sell_price));
            if (goodsDetailObj.goods_info.sell_price==goodsDetailObj.goods_info.member_price){
                layout_vip_price.setVisibility(View.GONE);
            }else{
                layout_vip_price.setVisibility(View.VISIBLE);
                tv_vip_price.setText(String.format("%.2f", goodsDetailObj.goods_info.member_price));
            }
        }
    }
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
        // Reads the tapped spec from the adapter and moves the adapter's highlight to it. It then
        // repeats the preview, stock and price updates that onCreate does for the starting
        // selection.
        targetGoodsColor= goodColorAdapter.getItem(position);
        tv_color.setText("已选 " +targetGoodsColor.name);
        Glide.with(previewImageView).load(targetGoodsColor.big_pic).into(previewImageView);
        tv_stock.setText(String.format("库存%d套", targetGoodsColor.stock));
        goodColorAdapter.setSelectedGoodColor(targetGoodsColor);
        tv_price.setText(String.format("%.2f", targetGoodsColor.sell_price));
        if (targetGoodsColor.sell_price==targetGoodsColor.member_price){
            layout_vip_price.setVisibility(View.GONE);
        }else{
            layout_vip_price.setVisibility(View.VISIBLE);
            tv_vip_price.setText(String.format("%.2f", targetGoodsColor.member_price));
        }
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_change_goods_color;
    }
}
