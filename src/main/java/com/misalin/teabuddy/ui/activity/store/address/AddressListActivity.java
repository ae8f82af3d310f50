/*
 * Lists the user's saved shipping addresses and reloads them on every onResume. When the ForResult
 * extra is true, tapping a row returns that AddressInfo through setResult and closes the screen.
 * The edit button opens EditAddressActivity with the item. The header's right button opens
 * AddAddressActivity. Each load sends the load-more module's preload number as the page value and
 * replaces the adapter data on refresh.
 */
package com.misalin.teabuddy.ui.activity.store.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.store.AddressInfo;
import com.misalin.teabuddy.ui.adapter.store.AddressAdapter;
import com.misalin.teabuddy.ui.customViews.CustomDividerItemDecoration;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class AddressListActivity extends MyActivity implements OnItemClickListener, OnItemChildClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    AddressAdapter addressAdapter;

    /**
     * This is false unless the caller passes ForResult as true. In that case row taps do nothing
     * and only editing and adding work.
     */
    boolean forResult;

    @Override
    public void onRightClick(View view) {
        startActivity(AddAddressActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAddressList(true);
    }

    @Override
    public void initView() {
        setStatusBarTransparent();
        forResult = getIntent().getBooleanExtra("ForResult", false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(getActivity(), Color.LTGRAY,1));
        addressAdapter = new AddressAdapter();
        addressAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(this);
        addressAdapter.setOnItemChildClickListener(this);
    }

    /**
     * The empty view is set again after each successful load. The adapter shows it only when the
     * list is empty.
     */
    private void setEmptyView(){
        View view = getLayoutInflater().inflate(R.layout.layout_emptyview_common,null);
        ImageView image = view.findViewById(R.id.image_empty);
        image.setVisibility(View.GONE);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText("暂无收货地址");

        addressAdapter.setEmptyView(view);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Outside pick mode, a tap on a row body is ignored.
        if(forResult){
            AddressInfo item = addressAdapter.getItem(position);
            Intent intent = new Intent();
            // The extra key is the class's simple name, and callers must read the result with that
            // same key.
            intent.putExtra(AddressInfo.class.getSimpleName(),item);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int position) {
        // Only the btn_edit child view is handled. Other child clicks are ignored.
        if(view.getId() == R.id.btn_edit){
            AddressInfo item = addressAdapter.getItem(position);
            Intent intent = new Intent(getActivity(),EditAddressActivity.class);
            intent.putExtra(AddressInfo.class.getSimpleName(),item);
            startActivity(intent);
        }
    }

    private void getAddressList(boolean _refresh){
        if(_refresh){
            // A refresh resets the preload number to 1, and the line below sends that same number
            // as the page, so a refresh requests page 1.
            addressAdapter.getLoadMoreModule().setPreLoadNumber(1);
        }
        String server =MConfig.server;
        server = server.replace("server.php","shop.php");
        server = server.replace("server2.php","shop.php");
        Map<String,String> args = new HashMap<>();
        args.put("type","get_address_list");
        args.put("page",addressAdapter.getLoadMoreModule().getPreLoadNumber()+"");
        // Failures and no network are ignored, so the list keeps whatever it showed before.
        MyHttpUtil.doGet(server, args, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String response) {
                if(response!= null){
                    // A response that parses to null, or has null data, changes nothing on screen.
                    BaseListJson<AddressInfo> baseListJson = GsonUtils.fromJson(response,new TypeToken<BaseListJson<AddressInfo>>(){}.getType());
                    if(baseListJson != null && baseListJson.data != null){
                        // Adapter updates are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setEmptyView();
                                addressAdapter.getLoadMoreModule().loadMoreComplete();
                                // A refresh replaces the whole list, while a non-refresh load
                                // appends to it.
                                if(_refresh){
                                    addressAdapter.setNewInstance(baseListJson.data);
                                }else{
                                    addressAdapter.addData(baseListJson.data);
                                }
                                // Fewer than 20 rows is treated as the last page. For example, 7
                                // addresses end load-more, while exactly 20 leave it open.
                                if(baseListJson.data.size()< 20){
                                    addressAdapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addresslist;
    }

    /**
     * Nothing is loaded here. Loading starts in onResume.
     */
    @Override
    protected void initData() {

    }
}
