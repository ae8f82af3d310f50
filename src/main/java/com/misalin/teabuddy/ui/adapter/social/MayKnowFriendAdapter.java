/*
 * Binds RecommendUser records into item_friend_may_know rows for suggested friends. Each bind
 * styles the follow button by followStatus, loads the avatar, shows the remark or name and the
 * suggestion text. It then fills a strip of up to five round avatars of mutual users. The strip's
 * five image slots are reset to invisible first, and then as many slots as the mutual count
 * allows, capped at five, are shown and loaded from headimgurl_list in order. Taps on the follow
 * button and on the mutual strip are forwarded to the owner's child click listener.
 */
package com.misalin.teabuddy.ui.adapter.social;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.object.social.RecommendUser;

public class MayKnowFriendAdapter extends BaseQuickAdapter<RecommendUser, BaseViewHolder> {

    /**
     * Button text colour for states 2 and 3; states 0 and 1 use white.
     */
    int Color_Green = Color.parseColor("#317F54");

    public MayKnowFriendAdapter() {
        super(R.layout.item_friend_may_know);

        // Both the follow button and the mutual strip report taps, so the listener must tell them
        // apart by view id.
        addChildClickViewIds(R.id.btn_status, R.id.layout_mutual);

    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendUser item) {

        // Each of 0 to 3 sets text, background and colour. Other values leave the recycled row's
        // button as it was.
        if (item.followStatus == 2) {
            helper.setText(R.id.btn_status, "已关注");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_gray);
            helper.setTextColor(R.id.btn_status, Color_Green);
        } else if (item.followStatus == 1) {
            helper.setText(R.id.btn_status, "回关");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_947755);
            helper.setTextColor(R.id.btn_status, Color.WHITE);
        } else if (item.followStatus == 3) {
            helper.setText(R.id.btn_status, "互相关注");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_gray);
            helper.setTextColor(R.id.btn_status, Color_Green);
        } else if (item.followStatus == 0) {
            helper.setText(R.id.btn_status, "关注");
            helper.setBackgroundResource(R.id.btn_status, R.drawable.bg_follow_status_947755);
            helper.setTextColor(R.id.btn_status, Color.WHITE);
        }

        ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
        Glide.with(getRecyclerView()).load(item.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);
        // A non-empty remark replaces name in the title; otherwise name is shown.
        boolean isRemarked = item.remark != null && item.remark.length() > 0;
        if (isRemarked) {
            helper.setText(R.id.tv_name, item.remark);
        } else {
            helper.setText(R.id.tv_name, item.name);
        }
        // The subtitle comes entirely from getSuggestDesc on the record.
        helper.setText(R.id.tv_desc, item.getSuggestDesc());

        ImageView iv0 = helper.getView(R.id.iv_0);
        ImageView iv1 = helper.getView(R.id.iv_1);
        ImageView iv2 = helper.getView(R.id.iv_2);
        ImageView iv3 = helper.getView(R.id.iv_3);
        ImageView iv4 = helper.getView(R.id.iv_4);

        // Every slot is reset on each bind because rows are recycled, and an earlier user with
        // more mutual friends would otherwise leave extra avatars visible. INVISIBLE keeps the
        // slot's space, so the shown avatars stay in fixed places.
        iv0.setVisibility(View.INVISIBLE);
        iv1.setVisibility(View.INVISIBLE);
        iv2.setVisibility(View.INVISIBLE);
        iv3.setVisibility(View.INVISIBLE);
        iv4.setVisibility(View.INVISIBLE);


        // headimgurl_list must hold at least as many entries as the slots filled, min(count, 5). A
        // shorter list makes get throw IndexOutOfBoundsException during binding.
        int count = item.getMutualUserCount();
        // More than five mutual users still shows only the first five avatars. For example, a
        // count of 8 loads entries 0 to 4 and ignores the rest.
        if (count > 5) {
            helper.setGone(R.id.layout_mutual, false);
            iv0.setVisibility(View.VISIBLE);
            Glide.with(getRecyclerView()).load(item.headimgurl_list.get(0).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv0);
            iv1.setVisibility(View.VISIBLE);
            Glide.with(getRecyclerView()).load(item.headimgurl_list.get(1).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv1);
            iv2.setVisibility(View.VISIBLE);
            Glide.with(getRecyclerView()).load(item.headimgurl_list.get(2).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv2);
            iv3.setVisibility(View.VISIBLE);
            Glide.with(getRecyclerView()).load(item.headimgurl_list.get(3).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv3);
            iv4.setVisibility(View.VISIBLE);
            Glide.with(getRecyclerView()).load(item.headimgurl_list.get(4).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv4);

        } else {
            // For counts 1 to 5 the strip is shown and slots 0 to count-1 are loaded. For example,
            // count 3 loads entries 0, 1 and 2 into iv0 to iv2, while iv3 and iv4 stay invisible
            // from the reset.
            switch (count) {
                case 0: {
                    // No mutual users removes the whole strip with GONE, so it takes no space and
                    // cannot be tapped.
                    helper.setGone(R.id.layout_mutual, true);
                }
                break;
                case 1: {
                    helper.setGone(R.id.layout_mutual, false);
                    iv0.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(0).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv0);

                }
                break;
                case 2: {

                    helper.setGone(R.id.layout_mutual, false);
                    iv0.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(0).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv0);
                    iv1.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(1).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv1);


                }
                break;
                case 3:
                    helper.setGone(R.id.layout_mutual, false);
                    iv0.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(0).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv0);
                    iv1.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(1).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv1);
                    iv2.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(2).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv2);
                    break;
                case 4:
                    helper.setGone(R.id.layout_mutual, false);
                    iv0.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(0).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv0);
                    iv1.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(1).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv1);
                    iv2.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(2).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv2);
                    iv3.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(3).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv3);
                    break;

                // After loading all five slots this case runs on into the empty default, which
                // does nothing, so the result equals a break. A negative count matches no case,
                // leaving every slot invisible and the strip at its previous visibility.
                case 5:
                    helper.setGone(R.id.layout_mutual, false);
                    iv0.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(0).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv0);
                    iv1.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(1).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv1);
                    iv2.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(2).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv2);
                    iv3.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(3).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv3);
                    iv4.setVisibility(View.VISIBLE);
                    Glide.with(getRecyclerView()).load(item.headimgurl_list.get(4).headimgurl).apply(RequestOptions.circleCropTransform()).into(iv4);


                default: {
                }
            }
        }


    }

    ;

}
