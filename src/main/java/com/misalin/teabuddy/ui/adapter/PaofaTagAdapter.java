/*
 * Shows PaoFaTag items as tappable labels with single selection: the chosen id lives in
 * selectedPaoFaTagId, one shared click listener toggles it through setSelectedPaoFaTagId, and each
 * redraw paints the matching tag checked and the rest normal.
 */
package com.misalin.teabuddy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.PaoFaTag;
import com.vise.log.ViseLog;

public class PaofaTagAdapter extends BaseQuickAdapter<PaoFaTag, BaseViewHolder> {

    private boolean isChinese;


    public String getSelectedPaoFaTagId() {
        return selectedPaoFaTagId;
    }

    /**
     * Passing null clears the selection; every row is redrawn so both the old and the new tag
     * change background.
     */
    public void setSelectedPaoFaTagId(String selectedPaoFaTagId) {
        ViseLog.e(" setSelectedPaoFaTagId:"+selectedPaoFaTagId);
        this.selectedPaoFaTagId = selectedPaoFaTagId;
        notifyDataSetChanged();
    }

    private String selectedPaoFaTagId;

    public PaofaTagAdapter(Context context, boolean isChinese) {
        super(R.layout.item_pf_tag2);

        this.isChinese = isChinese;

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // convert stores the bound PaoFaTag on the label with setTag, so one listener serves
            // every row.
            PaoFaTag paoFaTag = (PaoFaTag) view.getTag();
            // tapping the selected tag again clears the selection
            if (paoFaTag.id != null && paoFaTag.id.equals(selectedPaoFaTagId)) {
                setSelectedPaoFaTagId(null);
            }else{
                setSelectedPaoFaTagId(paoFaTag.id);
            }
        }
    };

    @Override
    protected void convert(BaseViewHolder helper, PaoFaTag item) {
        TextView tv_tag =  (TextView) helper.getView(R.id.tv_tag);
        tv_tag.setTag(item);
        tv_tag.setText(isChinese ? item.name : item.name_en);
        // item.id is dereferenced whenever a selection exists, so tags in the list need non-null
        // ids.
        if (selectedPaoFaTagId != null && item.id.equals(selectedPaoFaTagId)) {
            tv_tag.setBackgroundResource(R.drawable.bg_tag_checked);
        }else{
            tv_tag.setBackgroundResource(R.drawable.bg_tag_normal);
        }

        tv_tag.setOnClickListener(onClickListener);

    }
}
