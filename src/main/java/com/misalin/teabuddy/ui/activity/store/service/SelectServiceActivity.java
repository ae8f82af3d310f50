/*
 * Shows one goods item of an order and lets the user pick an after-sales kind: refund, return,
 * exchange or repair. initData reads the order number and goods item from the intent, fills the
 * header and hides options. onClick then opens the chosen application screen with the order
 * number, the spec id, goods_number as Extra_MaxNumber, and either the sell price or the goods id.
 * The goods extra is required, because initData reads its fields directly.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.store.GoodsData;
import com.misalin.teabuddy.ui.activity.store.service.changegoods.ExchangeGoodsActivity;
import com.misalin.teabuddy.ui.activity.store.service.refund.RefundActivity;
import com.misalin.teabuddy.ui.activity.store.service.repair.RepairActivity;
import com.misalin.teabuddy.ui.activity.store.service.returngoods.ReturnGoodsActivity;

public class SelectServiceActivity extends MyActivity {
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.layout_normal)
    View layout_normal;
    GoodsData goodsData;
    String orderno;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_service;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
    }

    @Override
    protected void initData() {
        orderno = getIntent().getStringExtra("Extra_OrderNum");
        // The key is the simple class name, matching what SelectGoodsToServeActivity puts.
        goodsData = (GoodsData) getIntent().getSerializableExtra(GoodsData.class.getSimpleName());
        Glide.with(this).load(goodsData.pic_url).into(iv_head);
        tv_name.setText(goodsData.name);
        // When Extra_SpecialOrder is true, layout_normal is removed from the layout. Otherwise
        // only the repair option is hidden, unless is_repair is 1, and INVISIBLE keeps its space.
        if (getIntent().getBooleanExtra("Extra_SpecialOrder", false)) {
            layout_normal.setVisibility(View.GONE);
        } else {
            if (goodsData.is_repair != 1) {
                findViewById(R.id.layout_repair).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * ButterKnife wires these four ids to onClick through the binding class, so no other id
     * reaches the switch.
     */
    @OnClick({R.id.layout_refund, R.id.layout_return_goods, R.id.layout_exchange_goods, R.id.layout_repair})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_refund:
                Intent intent_refund = new Intent(getActivity(), RefundActivity.class);
                intent_refund.putExtra("Extra_OrderNum", orderno);
                intent_refund.putExtra("Extra_SpecId", goodsData.spec_id);
                intent_refund.putExtra("Extra_Price", goodsData.sell_price);
                intent_refund.putExtra("Extra_MaxNumber", goodsData.goods_number);
                startActivity(intent_refund);
                break;
            case R.id.layout_return_goods:
                Intent intent_returngoods = new Intent(getActivity(), ReturnGoodsActivity.class);
                intent_returngoods.putExtra("Extra_OrderNum", orderno);
                intent_returngoods.putExtra("Extra_SpecId", goodsData.spec_id);
                intent_returngoods.putExtra("Extra_Price", goodsData.sell_price);
                intent_returngoods.putExtra("Extra_MaxNumber", goodsData.goods_number);
                startActivity(intent_returngoods);
                break;
            case R.id.layout_exchange_goods:
                // Exchange passes goods_id where the other three pass sell_price, so the exchange
                // screen receives no price.
                Intent intent_exchangegoods = new Intent(getActivity(), ExchangeGoodsActivity.class);
                intent_exchangegoods.putExtra("Extra_OrderNum", orderno);
                intent_exchangegoods.putExtra("Extra_SpecId", goodsData.spec_id);
                intent_exchangegoods.putExtra("Extra_GoodsId", goodsData.goods_id);
                intent_exchangegoods.putExtra("Extra_MaxNumber", goodsData.goods_number);
                startActivity(intent_exchangegoods);
                break;
            case R.id.layout_repair:
                Intent intent_repair = new Intent(getActivity(), RepairActivity.class);
                intent_repair.putExtra("Extra_OrderNum", orderno);
                intent_repair.putExtra("Extra_SpecId", goodsData.spec_id);
                intent_repair.putExtra("Extra_Price", goodsData.sell_price);
                intent_repair.putExtra("Extra_MaxNumber", goodsData.goods_number);
                startActivity(intent_repair);
                break;
        }
    }
}
