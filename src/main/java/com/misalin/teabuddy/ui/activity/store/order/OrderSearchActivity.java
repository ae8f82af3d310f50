/*
 * Shows a search box above an order list fragment created with type 0 and auto loading turned off.
 * The list stays as it is until the user presses the keyboard's search action, which reloads the
 * fragment with the typed keyword. The cart view opens the shopping cart screen.
 */
package com.misalin.teabuddy.ui.activity.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.ui.activity.store.shoppingcart.ShoppingCartActivity;
import com.misalin.teabuddy.utils.MyUtils;

public class OrderSearchActivity extends MyActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_search;
    }

    @Override
    @OnClick({R.id.layout_cart})
    public void onClick(View v) {
        if(v.getId()==R.id.layout_cart){
            startActivity(new Intent(getActivity(),ShoppingCartActivity.class));
        }
    }

    @Override
    protected void initView() {
        // Reuses a fragment the manager already holds in the container, for example one restored
        // after the activity is recreated, so a second copy is not added on top of it.
        fragment = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type",0);
            bundle.putBoolean("auto_load",false);// 禁用自动加载
            fragment= OrderListFragment.newInstance(bundle);
            // commitAllowingStateLoss lets the add go through even after state has been saved, but
            // the add can then be lost if the activity is restored.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container,fragment,fragment.simpleName()).commitAllowingStateLoss();
        }

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    String key = edit_search.getText().toString().trim();
                    // Only a trimmed key that passes isValidString reloads the list; otherwise the
                    // list stays as it was. The keyboard is hidden either way.
                    if(MyUtils.isValidString(key))
                      fragment.reload(key);
                    hideSoftKeyboard();
                }
                // Returning false does not consume the action, so the editor's default handling
                // still runs after this.
                return false;
            }
        });
    }
    @BindView(R.id.edit_search)
    EditText edit_search;
    OrderListFragment fragment;

    @Override
    protected void initData() {

    }
}
