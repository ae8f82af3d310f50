/*
 * Shows friend requests as a sectioned list. Header entries use item_friend_header and show the
 * nickname as the section title. Normal entries use item_new_friend_child, with a circle-cropped
 * avatar loaded by Glide from headimgurl, the nickname and a request-status line.
 */
package com.misalin.teabuddy.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.friend.FriendRequestInfo;

public class NewFriendsAdapter extends BaseSectionQuickAdapter<FriendRequestInfo, BaseViewHolder> {

  public NewFriendsAdapter() {
    super(R.layout.item_friend_header, null);
    setNormalLayout(R.layout.item_new_friend_child);
  }

  @Override
  protected void convertHeader(BaseViewHolder helper, FriendRequestInfo item) {
    helper.setText(R.id.tv_title, item.nickname);
  }

  @Override
  protected void convert(BaseViewHolder helper, FriendRequestInfo item) {
    ImageView headView = helper.getView(R.id.iv_head);
    Glide.with(getRecyclerView())
        .load(item.headimgurl)
        .apply(RequestOptions.circleCropTransform())
        .into(headView);
    helper.setText(R.id.tv_name, item.nickname);

    // Both branches set the colour and the text, so a recycled row never keeps the other status's
    // styling: grey for approved, dark for waiting.
    if(item.isApproved()){
      helper.setTextColorRes(R.id.tv_status, R.color.color_9e9e9f);
      helper.setText(R.id.tv_status, R.string.request_state_approved);
    }else{
      helper.setTextColorRes(R.id.tv_status, R.color.color_221613);
      helper.setText(R.id.tv_status, R.string.request_state_waiting);
    }
  }
}
