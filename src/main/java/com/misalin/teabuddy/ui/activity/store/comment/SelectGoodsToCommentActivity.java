/*
 * Shows the goods of one order together with their comment status, fetched from the shop endpoint.
 * Tapping a child view of an item whose comment_status is not 1 opens PostCommentActivity for that
 * item. The order number comes from the intent and is passed on, together with an OrderItemGoods
 * built from the tapped item. The list reloads on every onResume, so a status changed by a posted
 * comment shows up when the user returns to this screen.
 */
package com.misalin.teabuddy.ui.activity.store.comment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.OrderItemGoods;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class SelectGoodsToCommentActivity extends MyActivity implements OnItemChildClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    NeedCommentGoodsAdapter adapter;
    /**
     * Read from the Extra_OrderNum extra; when it is null, getList sends no request.
     */
    String orderno;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_goods_to_comment;
    }

    @Override
    protected void initView() {
        this.setStatusBarColor(R.color.green_store_light,true);
        orderno=getIntent().getStringExtra("Extra_OrderNum");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new NeedCommentGoodsAdapter();
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration( CustomDividerItemDecoration.createVertical(this, Color.LTGRAY, 1));
        adapter.setOnItemChildClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only once at start refreshes the statuses after
        // PostCommentActivity finishes.
        getList();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        NeedCommentGoodsItem needCommentGoodsItem=this.adapter.getItem(position);
        // A comment_status of 1 is the only value that blocks opening the comment screen.
        if(needCommentGoodsItem.comment_status!=1){
            //可以去评价商品
            OrderItemGoods goods=new OrderItemGoods();
            goods.name=needCommentGoodsItem.goods_name;
            goods.spec_id=needCommentGoodsItem.spec_id;
            goods.pic_url=needCommentGoodsItem.spec_pic_url;
            Intent intent=new Intent(getActivity(), PostCommentActivity.class);
            intent.putExtra("Extra_OrderNum",orderno);
            intent.putExtra(OrderItemGoods.class.getSimpleName(),goods);
            startActivity(intent);
        }
    }
    private void getList(){
        if(orderno!=null){
            // Unlike the other shop calls, type goes into the parameter map rather than being
            // appended to the URL.
            String url=MConfig.server.replace("server.php","shop.php").replace("server2.php","shop.php");
            Map<String,String> map=new HashMap<>();
            map.put("type","get_order_goods_comment");
            map.put("orderno",orderno);
            MyHttpUtil.doGet(url,map, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    if(result!=null){
                        final BaseListJson<NeedCommentGoodsItem> listJson = GsonUtils.fromJson(result, new TypeToken<BaseListJson<NeedCommentGoodsItem>>() {
                        }.getType());
                        // An unparsable result or a null data list leaves the current list as it
                        // is. Otherwise the list is replaced on the UI thread.
                        if (listJson != null && listJson.data != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setList(listJson.data);
                                }
                            });

                        }
                    }
                }

                @Override
                public void noNetwork() {

                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }
}
