/*
 * Bottom sheet for choosing a product spec and a quantity before adding to cart or buying. It
 * shows the goods' specs in a horizontal list, and picking one updates the preview image, stock,
 * price and member price. The choice goes back through Listener: changedSelect on each pick, then
 * addCart or buyNow with the quantity on confirm. colorPopType decides which confirm buttons
 * appear. Both confirms need a selected spec and read the quantity from the text field, with empty
 * text counted as 1. setListener should be called before showing, or picks and confirms go
 * unreported.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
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

public class SelectColorPop extends BottomPopupView implements OnItemClickListener {
    ImageView previewImageView;
    RecyclerView recyclerView_color;
    private Listener listener;
    List<GoodsColor> goodColorList;
    /**
     * Current spec; it starts as the constructor's selectedColor and may be null, in which case
     * goods-level price and image are shown and confirming is refused.
     */
    GoodsColor selectedGoodColor;
    GoodColorAdapter2 goodColorAdapter;
    TextView tv_color,tv_stock,tv_spec_name,tv_price,tv_vip_price;
    EditText edit_num;
    View layout_vip_price;
    GoodsDetailObj goodsDetailObj;
    //colorPopType   1同时评判  2只按加购去 3只有建购买
    int colorPopType;

    public SelectColorPop(Context context) {
        super(context);
    }

    public SelectColorPop(Context context, GoodsDetailObj goodsDetailObj, GoodsColor selectedColor,int colorPopType) {
        super(context);
        this.goodsDetailObj=goodsDetailObj;
        // onCreate reads goodsDetailObj throughout, so only this constructor prepares the popup
        // for display.
        this.goodColorList =goodsDetailObj.specs;
        this.selectedGoodColor=selectedColor;
        this.colorPopType=colorPopType;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_color=(TextView)findViewById(R.id.tv_color);
        tv_stock=(TextView)findViewById(R.id.tv_stock);
        tv_spec_name=(TextView)findViewById(R.id.tv_spec_name);
        tv_spec_name.setText(goodsDetailObj.goods_info.spec_name);
        tv_price=(TextView)findViewById(R.id.tv_price);
        layout_vip_price=findViewById(R.id.layout_vip_price);
        tv_vip_price=(TextView)findViewById(R.id.tv_vip_price);
        TextView btn_add_cart=(TextView)findViewById(R.id.btn_add_cart);
        TextView btn_buy=(TextView)findViewById(R.id.btn_buy);
        // Type 2 keeps only add-cart, relabelled as a confirm button and recoloured green. Type 3
        // keeps only buy, relabelled the same way. Any other value leaves both buttons as the
        // layout defines them.
        if(colorPopType==1){
            btn_add_cart.setVisibility(View.VISIBLE);
            btn_buy.setVisibility(View.VISIBLE);
        }else if(colorPopType==2){
            btn_add_cart.setVisibility(View.VISIBLE);
            btn_buy.setVisibility(View.GONE);
            btn_add_cart.setText("确定");
            btn_add_cart.setBackgroundResource(R.drawable.bg_round_solid_green_friend_15dp);
        }else if(colorPopType==3){
            btn_add_cart.setVisibility(View.GONE);
            btn_buy.setVisibility(View.VISIBLE);
            btn_buy.setText("确定");
        }
        previewImageView = (ImageView) findViewById(R.id.previewImageView);

        recyclerView_color=(RecyclerView)findViewById(R.id.recyclerView_color);
        recyclerView_color.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        goodColorAdapter=new GoodColorAdapter2(getContext());
        recyclerView_color.setAdapter(goodColorAdapter);
        goodColorAdapter.setRecyclerView(recyclerView_color);
        // Spacing between spec chips is 18dp converted to pixels for the current screen density.
        recyclerView_color.addItemDecoration(CustomDividerItemDecoration.createHorizontal(getContext(),0,MyUtils.dpToPx(getContext(),18.0F)));
        goodColorAdapter.setList(goodColorList);
        goodColorAdapter.setSelectedGoodColor(selectedGoodColor);
        goodColorAdapter.setOnItemClickListener(this);
        edit_num=(EditText)findViewById(R.id.edit_num);
        // Puts the cursor after whatever quantity the layout preset.
        edit_num.setSelection(edit_num.getText().length());
        findViewById(R.id.btn_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr=edit_num.getText().toString();
                if(TextUtils.isEmpty(numStr)){
                    numStr="1";
                }
                // The quantity never drops below 1: 1 becomes 0 and is clamped back to 1, and
                // empty text counts as 1 and also ends at 1.
                int num=Integer.valueOf(numStr) -1;
                if(num<1){
                    num=1;
                }
                edit_num.setText(""+num);
                edit_num.setSelection(edit_num.getText().length());
            }
        });
        findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr=edit_num.getText().toString();
                if(TextUtils.isEmpty(numStr)){
                    numStr="1";
                }
                // No upper bound is applied here, and the displayed stock is not checked.
                int num=Integer.valueOf(numStr) +1;
                edit_num.setText(""+num);
                edit_num.setSelection(edit_num.getText().length());
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spec must be chosen first; the toast names the goods' own spec label. With no
                // listener set the popup still closes and the quantity is dropped.
                if(selectedGoodColor==null){
                    ToastUtils.showShort("请先选择"+goodsDetailObj.goods_info.spec_name);
                }else{
                    if(listener!=null){
                        String numStr=edit_num.getText().toString();
                        if(TextUtils.isEmpty(numStr)){
                            numStr="1";
                        }
                        // Empty text falls back to 1, as in the minus and plus handlers.
                        int num=Integer.valueOf(numStr);
                        listener.buyNow(num);
                    }
                    // The listener is notified before dismissing, so it receives the quantity
                    // while the popup is still open.
                    dismiss();
                }
            }
        });

        btn_add_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedGoodColor==null){
                    ToastUtils.showShort("请先选择"+goodsDetailObj.goods_info.spec_name);
                }else{
                    if(listener!=null){
                        String numStr=edit_num.getText().toString();
                        if(TextUtils.isEmpty(numStr)){
                            numStr="1";
                        }
                        int num=Integer.valueOf(numStr);
                        listener.addCart(num);
                    }
                    dismiss();
                }
            }
        });

        // With a preselected spec, its image, stock and prices are shown. Otherwise the first
        // goods image and goods-level prices are shown, which needs images to be non-empty.
        if(selectedGoodColor!=null){
            Glide.with(previewImageView).load(selectedGoodColor.big_pic).into(previewImageView);
            tv_color.setText("已选 "+selectedGoodColor.name);
            tv_stock.setText(String.format("库存%d套",selectedGoodColor.stock));
            tv_price.setText(String.format("%.2f",selectedGoodColor.sell_price));
            // The member-price row is hidden only when both doubles are exactly equal: sell 59.00
            // and member 59.00 hides it, while member 49.00 shows "49.00".
            if(selectedGoodColor.sell_price==selectedGoodColor.member_price){
                layout_vip_price.setVisibility(View.GONE);
            }else{
                layout_vip_price.setVisibility(View.VISIBLE);
                tv_vip_price.setText(String.format("%.2f",selectedGoodColor.member_price));
            }
        }else{
            Glide.with(previewImageView).load(goodsDetailObj.images.get(0).url).into(previewImageView);
            tv_price.setText(String.format("%.2f",goodsDetailObj.goods_info.sell_price));
            if(goodsDetailObj.goods_info.sell_price==goodsDetailObj.goods_info.member_price){
                layout_vip_price.setVisibility(View.GONE);
            }else{
                layout_vip_price.setVisibility(View.VISIBLE);
                tv_vip_price.setText(String.format("%.2f",goodsDetailObj.goods_info.member_price));
            }
        }
    }
    /**
     * Returns this so the call can be chained right after construction.
     */
    public SelectColorPop setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_goods_color;
    }


    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The clicked spec becomes the selection, but the adapter's highlight is updated only when
        // a listener is set, since setSelectedGoodColor sits inside that check.
        selectedGoodColor =goodColorAdapter.getItem(position);
        tv_color.setText("已选 "+selectedGoodColor.name);
        Glide.with(previewImageView).load(selectedGoodColor.big_pic).into(previewImageView);
        tv_stock.setText(String.format("库存%d套",selectedGoodColor.stock));
        if(listener!=null){
            listener.changedSelect(selectedGoodColor);
            goodColorAdapter.setSelectedGoodColor(selectedGoodColor);
        }
        tv_price.setText(String.format("%.2f",selectedGoodColor.sell_price));
        if(selectedGoodColor.sell_price==selectedGoodColor.member_price){
            layout_vip_price.setVisibility(View.GONE);
        }else{
            layout_vip_price.setVisibility(View.VISIBLE);
            tv_vip_price.setText(String.format("%.2f",selectedGoodColor.member_price));
        }
    }

    /**
     * Callbacks to the page that opened the popup: changedSelect on every spec tap, then addCart
     * or buyNow once with the chosen quantity on confirm.
     */
    public interface Listener {
        void changedSelect(GoodsColor goodsColor);
        void addCart(int num);
        void buyNow(int num);
    }
}
