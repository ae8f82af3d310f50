/*
 * Shows picked images or videos as upload thumbnails, each centre-cropped into iv_head. Each
 * thumbnail has a video marker and an upload cover whose visibility follows the item's state.
 */
package com.misalin.teabuddy.ui.adapter.store;

import android.widget.ImageView;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.store.UploadImageInfo;

import java.io.File;

public class UploadImgAdapter extends BaseQuickAdapter<UploadImageInfo, BaseViewHolder> {

    public UploadImgAdapter() {
        super(R.layout.item_upload_pic);
    }

    @Override
    protected void convert(BaseViewHolder helper, UploadImageInfo item) {
        ImageView imageView = helper.getView(R.id.iv_head);

        // A non-null videoPath wins over filePath. The path is converted to a Uri with UriUtils
        // before Glide loads it, and iv_video is shown only in this case.
        if (item.videoPath != null) {
            Glide.with(getContext())
                    .load(UriUtils.file2Uri(new File(item.videoPath)))
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);
            helper.setVisible(R.id.iv_video, true);
        } else {
            Glide.with(getContext())
                    .load(item.filePath)
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);
            helper.setVisible(R.id.iv_video, false);
        }

        // The cover stays visible on any item not marked uploadSuccess and is hidden once it is
        // true.
        if (item.uploadSuccess) {
            helper.setVisible(R.id.layout_upload_cover, false);
        } else {
            helper.setVisible(R.id.layout_upload_cover, true);
        }
    }
}
