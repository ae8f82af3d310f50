/*
 * Lists saved AddressInfo entries as item_address2 rows with default and tag badges, consignee,
 * phone and full address. The host handles taps on the edit button and can page more rows in
 * through the load-more module.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.AddressInfo;

public class AddressAdapter extends BaseQuickAdapter<AddressInfo, BaseViewHolder> implements LoadMoreModule {

    public AddressAdapter() {
        super(R.layout.item_address2);
        // Edit taps arrive as child clicks on btn_edit, apart from the row's own click.
        addChildClickViewIds(R.id.btn_edit);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressInfo item) {
        // The badge is shown only when is_default is exactly 1; setVisible(false) makes it
        // invisible but keeps its space in the layout.
        if (item.is_default == 1) {
            helper.setVisible(R.id.tv_default, true);
        } else {
            helper.setVisible(R.id.tv_default, false);
        }
        // The tag badge appears only for a non-null, non-empty tag, and its text is set only in
        // that case.
        if (!TextUtils.isEmpty(item.tag)) {
            helper.setVisible(R.id.tv_tag, true);
            helper.setText(R.id.tv_tag, item.tag);
        } else {
            helper.setVisible(R.id.tv_tag, false);
        }
        helper.setText(R.id.tv_consignee, item.name);
        helper.setText(R.id.tv_phoneNum, item.mobile);
        // The region text (merger_name) and the street address are joined with no separator.
        helper.setText(R.id.tv_address, item.merger_name + item.address);
    }


}
