/*
 * Shows shipping addresses in a RecyclerView through AddressAdapter and hands the tapped one back
 * to the caller. initView fills the list with three sample AddressObj entries built in a loop, and
 * tags only the first. A plain item tap puts that address in the result Intent and finishes with
 * RESULT_OK. Tapping an item's edit view opens EditAddressActivity with that address, and the
 * toolbar's right button opens it with none.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.AddressObj;
import com.misalin.teabuddy.ui.adapter.store.AddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends MyActivity implements OnItemClickListener, OnItemChildClickListener {

    RecyclerView recyclerView;

    AddressAdapter adapter;


    @Override
    protected void initData() {

    }

    @Override
    public void initView() {
        setupToolbar();

        List<AddressObj> addressObjs = new ArrayList<>();
        // Index i is appended to each value, so entry 2 gets phone number 1390000002.
        for (int i = 0; i < 3; i++) {
            AddressObj addressObj = new AddressObj();
            addressObj.setConsignee("收货人" + i);
            addressObj.setPhoneNum("139000000" + i);
            addressObj.setAddress("示例市示例路1号");
            addressObjs.add(addressObj);
        }

        // Only entry 0 is tagged; the other two keep a null tag.
        addressObjs.get(0).setTag("公司");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter(this);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setList(addressObjs);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_edit) {
            // Reads through the field this.adapter, not the raw parameter, to get a typed
            // AddressObj.
            AddressObj addressObj = this.adapter.getItem(position);
            Intent intent = new Intent(getContext(), EditAddressActivity.class);
            intent.putExtra(AddressObj.class.getSimpleName(), addressObj);
            startActivity(intent);
        }
    }

    @Override
    public void onRightClick(View view) {
        openActivity(EditAddressActivity.class);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        AddressObj addressObj = this.adapter.getItem(position);

        Intent intent = new Intent();
        // The key is the simple class name, so the caller must read the result with that same key.
        intent.putExtra(AddressObj.class.getSimpleName(), addressObj);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
    }
}
