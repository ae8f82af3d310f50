/*
 * Bottom sheet that lists coupons in a vertical list. Tapping the get button of a coupon not yet
 * received posts a claim request to the shop endpoint. On success, the coupon is marked received
 * on the UI thread and the list is redrawn, so its button state updates.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.ShoppingCoupon;
import com.misalin.teabuddy.ui.adapter.store.CouponAdapter2;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListPop extends BottomPopupView implements OnItemChildClickListener {
    RecyclerView recyclerView;
    CouponAdapter2 adapter;
    List<ShoppingCoupon> couponList;
    public CouponListPop(Context context) {
        super(context);
    }
    /**
     * The context-only constructor leaves couponList null; onCreate passes whichever value is set
     * to the adapter.
     */
    public CouponListPop(Context context,List<ShoppingCoupon>couponList) {
        super(context);
        this.couponList=couponList;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new CouponAdapter2();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        adapter.setList(couponList);
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the get button reacts, and coupons already received are skipped, so a second tap
        // sends no further claim.
        if(view.getId()==R.id.btn_get){
            ShoppingCoupon coupon =this.adapter.getItem(position);
            if(!coupon.isReceived()){
                receiveCoupon(coupon);
            }
        }
    }

    private void receiveCoupon(ShoppingCoupon coupon){
        // The shop endpoint is derived from the configured server URL by swapping either server
        // script name for shop.php; for example, a URL ending in server2.php becomes one ending in
        // shop.php.
        String url= MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
        Map maps=new HashMap<>();
        maps.put("id",coupon.id);
        MyHttpUtil.doPost(url + "?type=get_coupon", maps, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // The adapter is touched only inside runOnUiThread, because this callback is not
                // assumed to run on the main thread.
                try{
                    if(result!=null){
                        JSONObject jo=new JSONObject(result);
                        int rcode=jo.optInt("rcode");
                        // Only rcode 1 counts as success. Any other code, a null result,
                        // unparsable JSON, a failure or no network all leave the coupon unchanged
                        // and show the user nothing.
                        if(rcode==1){

                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    coupon.setReceived(true);
                                    // notifyDataSetChanged rebinds every row, which refreshes the
                                    // one whose received flag just changed.
                                    CouponListPop.this.adapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_coupon_list;
    }
}
