/*
 * Shows a bottom sheet for choosing how many points to redeem on an order. onCreate takes the
 * smaller of the member's balance and the order's limit. It builds one option for each whole
 * multiple of min_unit that fits, placed after a fixed zero-point row. Taps keep exactly one row
 * checked, and the complete button reports the first checked row to the listener.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.PointDiscountInfo;
import com.misalin.teabuddy.ui.activity.store.order.CanUseIntegralInfo;
import com.misalin.teabuddy.ui.activity.store.vip.VipInfo;
import com.misalin.teabuddy.ui.adapter.store.PointAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectPointPop extends BottomPopupView implements OnItemClickListener {
    PointAdapter adapter;
    CanUseIntegralInfo canUseIntegralInfo;
    VipInfo vipInfo;
    RecyclerView recyclerView;
    TextView tv_total_point;
    TextView tv_cover;
    private Listener listener;

    /**
     * Both info objects are read unguarded in onCreate, so neither may be null.
     */
    public SelectPointPop(@NonNull Context context, VipInfo vipInfo, CanUseIntegralInfo canUseIntegralInfo) {
        super(context);
        this.vipInfo  =vipInfo;
        this.canUseIntegralInfo = canUseIntegralInfo;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        tv_cover = findViewById(R.id.tv_cover);
        tv_total_point = findViewById(R.id.tv_total_point);
        tv_total_point.setText("账户中有" + vipInfo.integral +"积分");
        // The cover is hidden up front, and the count check below then decides whether it is
        // shown.
        tv_cover.setVisibility(INVISIBLE);

        // total becomes min(balance, order limit). For example, a balance of 350 and a limit of
        // 250 give 250.
        int total = vipInfo.integral;
        if(total > canUseIntegralInfo.integral){
            total = canUseIntegralInfo.integral;
        }

        //总积分是否可以使用
        int count = total/ canUseIntegralInfo.min_unit;
        // The cover becomes visible when not even one min_unit fits. A min_unit of 0 makes the
        // division above throw ArithmeticException.
        if(count > 0){
            tv_cover.setVisibility(INVISIBLE);
        }else{
            tv_cover.setVisibility(VISIBLE);
        }

        List<PointDiscountInfo> list = new ArrayList<>();

        // The zero-point, zero-discount row is always first, so the user can decline points.
        PointDiscountInfo info0 = new PointDiscountInfo();
        info0.title = "不使用积分";
        info0.points = 0;
        info0.discount = 0;
        list.add(info0);

        // Options are added from largest to smallest. With total 250, min_unit 100 and
        // integral_rate 100, count is 2, giving rows of 200 points for 2 and 100 points for 1.
        // Integer division truncates the discount, so 150 points at rate 100 would give 1.
        while (count>0){
            PointDiscountInfo item = new PointDiscountInfo();
            item.points = canUseIntegralInfo.min_unit * count;
            item.discount = item.points/ canUseIntegralInfo.integral_rate;
            item.title = String.format("抵扣¥%d 使用%d积分",item.discount,  item.points);
            list.add(item);
            count--;
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter  = new PointAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);

        adapter.setList(list);

        findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Only the first checked row is sent. If no row has is_check true, the
                    // listener is not called and the sheet just closes.
                    for (PointDiscountInfo item : adapter.getData()) {
                        if(item.is_check == true){
                            listener.onSelect(item);
                            break;
                        }
                    }
                }
                dismiss();
            }
        });


        adapter.setOnItemClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_point;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // This is single choice: the tapped row is checked and every other row is cleared. Tapping
        // a checked row again leaves it checked.
        PointDiscountInfo item = this.adapter.getItem(position);
        item.is_check = true;
        for (PointDiscountInfo item2 : this.adapter.getData()) {
            if(item2 != item){
                item2.is_check = false;
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    public interface Listener{
        void onSelect(PointDiscountInfo pointDiscountInfo);
    }

    public SelectPointPop setListener(Listener listener) {
        this.listener = listener;
        return this;
    }
}
