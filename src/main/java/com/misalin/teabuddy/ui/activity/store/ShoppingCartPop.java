/*
 * Bottom popup where a shopper picks a colour from a horizontal list and sets a quantity with
 * minus and plus or by typing. The colour list is only handed to the adapter once onCreate builds
 * the views. Every quantity action reads the text field and treats empty text as 1. Minus clamps
 * at 1, and plus has no upper bound. Buy and add-to-cart hand the parsed quantity to the listener
 * set through the chainable setter.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodColor;
import com.misalin.teabuddy.ui.adapter.store.GoodColorAdapter2;
import com.misalin.teabuddy.ui.customViews.SpaceItemDecoration;
import com.misalin.teabuddy.utils.CommonUtils;

import java.util.List;

/**
 * Bottom popup for choosing a colour and a quantity. On buy or add-to-cart it reports the quantity
 * to the listener, then calls dismiss().
 */
public class ShoppingCartPop extends BottomPopupView {

    /**
     * Optional. When it is null, buy and add-to-cart only dismiss.
     */
    private OnCartActionListener cartListener;

    RecyclerView colorRecycler;
    EditText quantityInput;
    /**
     * Stays null with the one-argument constructor and is passed to the adapter as is.
     */
    List<GoodColor> colors;
    GoodColorAdapter2 colorAdapter;

    public ShoppingCartPop(Context context) {
        super(context);
    }

    /**
     * The colour list is held and passed to the adapter when the views are set up in onCreate().
     */
    public ShoppingCartPop(Context context, List<GoodColor> colors) {
        super(context);
        this.colors = colors;
    }

    /**
     * Returns this so the setter can be chained during construction.
     */
    public ShoppingCartPop setCartListener(OnCartActionListener listener) {
        cartListener = listener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView closeImage = findViewById(R.id.close_imageView);
        colorRecycler = findViewById(R.id.colorRecycler);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        colorAdapter = new GoodColorAdapter2(getContext());
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setRecyclerView(colorRecycler);
        // Items in the colour row are spaced 18dp apart.
        colorRecycler.addItemDecoration(SpaceItemDecoration.createHorizontal(getContext(),LinearLayoutManager.HORIZONTAL, CommonUtils.dp2px(getContext(),18)));

        colorAdapter.setList(colors);

        quantityInput = findViewById(R.id.quantityInput);
        // Puts the cursor after any preset text.
        quantityInput.setSelection(quantityInput.getText().length());
        findViewById(R.id.subButton).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "3" becomes 2, and "1" becomes 0, which is clamped back to 1. Empty
                // text behaves like "1", so it also stays at 1.
                String quantityStr = quantityInput.getText().toString();
                if(TextUtils.isEmpty(quantityStr)){
                    quantityStr = "1";
                }
                int quantity = Integer.valueOf(quantityStr);
                quantity--;
                if(quantity<1){ quantity = 1;}
                quantityInput.setText(""+quantity);
                quantityInput.setSelection(quantityInput.getText().length());
            }
        });
        findViewById(R.id.addButton).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantityStr = quantityInput.getText().toString();
                if(TextUtils.isEmpty(quantityStr)){
                    quantityStr = "1";
                }
                // Empty text counts as 1, so the first plus shows 2.
                int quantity = Integer.valueOf(quantityStr);
                quantity++;
                quantityInput.setText(""+quantity);
                quantityInput.setSelection(quantityInput.getText().length());
            }
        });
        // Closes without calling the listener.
        findViewById(2131296427).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.buyButton).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cartListener != null){
                    // The quantity is parsed only when a listener will receive it.
                    String quantityStr = quantityInput.getText().toString();
                    if(TextUtils.isEmpty(quantityStr)){
                        quantityStr = "1";
                    }
                    int quantity = Integer.valueOf(quantityStr);
                    cartListener.onBuy(quantity);
                }
                // dismiss() runs whether or not a listener is set.
                dismiss();
            }
        });
        findViewById(R.id.addToCartButton).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cartListener != null){
                    String quantityStr = quantityInput.getText().toString();
                    if(TextUtils.isEmpty(quantityStr)){
                        quantityStr = "1";
                    }
                    int quantity = Integer.valueOf(quantityStr);
                    // Same parsing as buy, but reported through onAddToCart.
                    cartListener.onAddToCart(quantity);
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_shopping_cart;
    }

    /**
     * Receives the chosen quantity, which is at least 1 when it comes from the buttons.
     */
    public interface OnCartActionListener{
        void onAddToCart(int quantity);
        void onBuy(int quantity);
    }


}
