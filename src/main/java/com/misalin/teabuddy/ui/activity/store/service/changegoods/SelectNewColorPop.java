/*
 * Bottom sheet that loads the specs of one goods item from the shop endpoint and lets the user
 * pick exactly one, reporting it as a GoodsColor. The goods id comes from the constructor.
 * onCreate sets up the list and the confirm button and then starts getSpecs, whose response fills
 * the adapter on the UI thread. Taps move the single check mark, and confirm closes the sheet and
 * passes the checked item to the callback from setSelectCallback. If the request fails or returns
 * no usable data, the list stays empty and confirm reports nothing.
 */
package com.misalin.teabuddy.ui.activity.store.service.changegoods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BottomPopupView;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.GoodsColor;
import com.misalin.teabuddy.object.store.GoodsDetailObj;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectNewColorPop extends BottomPopupView implements OnItemClickListener {
    RecyclerView recyclerView;
    ExchangeColorAdapter adapter;

    /**
     * goods_id has to be stored here because getSpecs, started from onCreate, reads it to build
     * the request.
     */
    public SelectNewColorPop(Context context, String goods_id) {
        super(context);
        this.goods_id = goods_id;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_select_new_spec;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ExchangeColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        // Dismisses first, then hands over the checked spec; the loop keeps the last checked one,
        // which onItemClick limits to a single item.
        findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (selectCallback != null) {
                    GoodsColor color = null;
                    for (GoodsColor reason : adapter.getData()) {
                        if (reason.checked) {
                            color = reason;
                        }
                    }
                    if (color != null) {
                        selectCallback.onSelect(color);
                    }
                }
            }
        });
        // The request starts only after the adapter exists, so the response always has somewhere
        // to go.
        getSpecs();
    }

    String goods_id;

    /**
     * The shop URL is derived from MConfig.server by swapping the script name: a base ending
     * "server.php" or "server2.php" becomes "shop.php" (the first replace leaves "server2.php"
     * untouched, so the second one catches it), and any other base passes through unchanged.
     */
    private void getSpecs() {
        String url = MConfig.server;
        url = url.replace("server.php", "shop.php");
        url = url.replace("server2.php", "shop.php");
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "get_goods_info");
        params.put("goods_id", goods_id);
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String respond) {
                try {
                    if (respond != null) {
                        JSONObject resultJsonObject = new JSONObject(respond);
                        // rcode 1 marks success; a missing rcode reads as 0 through optInt, and
                        // that, like any other value or a null response, leaves the list as it
                        // was.
                        int rcode = resultJsonObject.optInt("rcode");
                        if (rcode == 1) {
                            // The whole response body is mapped onto GoodsDetailObj, but only its
                            // specs list is used.
                            final GoodsDetailObj detailObj = GsonUtils.fromJson(respond, new TypeToken<GoodsDetailObj>() {
                            }.getType());
                            if (detailObj != null) {
                                // The adapter is updated on the UI thread, because RecyclerView
                                // adapters must only be changed there.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setList(detailObj.specs);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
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

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Single choice by reference: only the tapped GoodsColor stays checked, and all rows are
        // redrawn so the old check mark disappears.
        GoodsColor color = this.adapter.getItem(position);
        for (GoodsColor reason : this.adapter.getData()) {
            if (reason == color) {
                reason.checked = true;
            } else {
                reason.checked = false;
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    private SelectColorCallback selectCallback;

    /**
     * Returns this so the callback can be set in the same chain that builds and shows the popup.
     */
    public SelectNewColorPop setSelectCallback(SelectColorCallback selectCallback) {
        this.selectCallback = selectCallback;
        return this;
    }

    public interface SelectColorCallback {
        void onSelect(GoodsColor colorItem);
    }
}
