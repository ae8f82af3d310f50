/*
 * Address form that fills its fields from an AddressObj extra, keyed by simple class name, when
 * the launching Intent carries one. The delete button is visible only in that case. Otherwise it
 * is INVISIBLE, which still keeps its layout space.
 */
package com.misalin.teabuddy.ui.activity.store;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.AddressObj;

public class EditAddressActivity extends MyActivity {
    Button btn_delete;
    EditText edit_name;
    EditText edit_phone;
    EditText edit_address;
    AddressObj address;
    boolean hasAddress;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setupToolbar();

        address = (AddressObj) getIntent().getSerializableExtra(AddressObj.class.getSimpleName());
        if (address != null) {
            // hasAddress keeps its default false when no extra arrives, as when opened from the
            // list's toolbar button.
            hasAddress = true;
            edit_name.setText(address.getConsignee());
            edit_phone.setText(address.getPhoneNum());
            edit_address.setText(address.getAddress());
        }

        if(hasAddress){
            btn_delete.setVisibility(View.VISIBLE);
        }else{
            btn_delete.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_address;
    }
}
