/*
 * Search screen for after-sales records. It hosts a ServiceListFragment with condition 0 and
 * auto_load false, so the list stays empty until the user submits a query. Pressing the keyboard's
 * search action sends the trimmed text to reload, which fetches page 1 for that keyword.
 */
package com.misalin.teabuddy.ui.activity.store.service;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.utils.MyUtils;

public class ServiceSearchActivity extends MyActivity {
    @Override
    public void onClick(View view){

    }

    @BindView(R.id.edit_search)
    EditText edit_search;

    ServiceListFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_search;
    }

    @Override
    protected void initView() {
        // Reuses a fragment already in the container, for example one restored after recreation,
        // so a second copy is not added.
        fragment = (ServiceListFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type",0);
            bundle.putBoolean("auto_load",false);
            fragment = ServiceListFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container,fragment,fragment.simpleName()).commitAllowingStateLoss();
        }
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if( actionId== EditorInfo.IME_ACTION_SEARCH){
                    String search = edit_search.getText().toString().trim();
                    // A blank query triggers no search, but the keyboard is still hidden.
                    if(MyUtils.isValidString(search)){
                        fragment.reload(search);
                    }
                    hideSoftKeyboard();
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });
    }

    @Override
    protected void initData() {

    }
}
