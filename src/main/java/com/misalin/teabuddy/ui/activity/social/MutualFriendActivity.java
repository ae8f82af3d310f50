/*
 * Shows one recommended user passed as "Extra_FriendDetail", with their head image, name, follow
 * button and a four-column grid of mutual users, plus their count. updateFollowStatus styles the
 * button from the user's followStatus. A tap on the button follows directly or asks before
 * unfollowing, then updates the shared object and posts FollowStatusChangedEvent for other
 * screens; this activity does not subscribe itself. Tapping the user header or a grid cell opens
 * SocialUserActivity for that userid.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.FollowStatusChangedEvent;
import com.misalin.teabuddy.object.social.RecommendUser;
import com.misalin.teabuddy.object.social.SocialUser;
import com.misalin.teabuddy.ui.adapter.social.MutualUserAdapter;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.xiaogetun.base.BaseDialog;

import org.greenrobot.eventbus.EventBus;

public class MutualFriendActivity extends MyActivity implements OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.btn_status)
    TextView btn_status;
    @BindView(R.id.tv_mutual_count)
    TextView tv_mutual_count;
    MutualUserAdapter mutualUserAdapter;
    /**
     * Read from the intent in initView and passed to methods taking SocialUser. Follow changes
     * mutate this object directly.
     */
    RecommendUser recommendUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mutual_friend;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        // Four columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);
        recyclerView.setLayoutManager(gridLayoutManager);
        mutualUserAdapter = new MutualUserAdapter();
        mutualUserAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(mutualUserAdapter);
        mutualUserAdapter.setOnItemClickListener(this);

        Intent intent = getIntent();
        recommendUser = (RecommendUser) intent.getSerializableExtra("Extra_FriendDetail");
        if (recommendUser != null) {
            tv_name.setText(recommendUser.name);
            Glide.with(this).load(recommendUser.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);
            mutualUserAdapter.setList(recommendUser.headimgurl_list);
            // The ""+ turns the size into a String. Passing an int to setText would be read as a
            // resource id.
            tv_mutual_count.setText(""+recommendUser.headimgurl_list.size());
        }

        updateFollowStatus(recommendUser);
    }

    /**
     * Statuses 0 and 1 get bg_follow_status_947755 with white text, and statuses 2 and 3 get the
     * gray background with green_friend text. Each of the four values has its own label, and any
     * other value leaves the button unchanged.
     */
    private void updateFollowStatus(SocialUser socialUser) {
        if (socialUser.followStatus == 2) {
            btn_status.setText("已关注");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_gray);
            btn_status.setTextColor(getResources().getColor(R.color.green_friend));
        } else if (socialUser.followStatus == 1) {
            btn_status.setText("回关");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_947755);
            btn_status.setTextColor(Color.WHITE);
        } else if (socialUser.followStatus == 3) {
            btn_status.setText("互相关注");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_gray);
            btn_status.setTextColor(getResources().getColor(R.color.green_friend));
        } else if (socialUser.followStatus == 0) {
            btn_status.setText("关注");
            btn_status.setBackgroundResource(R.drawable.bg_follow_status_947755);
            btn_status.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * The button and the user header both route clicks here through the view binding.
     */
    @OnClick({R.id.btn_status,R.id.layout_user})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_status) {
            statusClickAction(recommendUser);
        } else if (id == R.id.layout_user) {
            // Guards against a missing "Extra_FriendDetail" before reading the userid.
            if (recommendUser != null) {
                Intent intent = new Intent(getActivity(), SocialUserActivity.class);
                intent.putExtra("Extra_FriendID", recommendUser.userid);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Grid cells are SocialUser items, and only their userid is passed on.
        SocialUser socialUser = mutualUserAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SocialUserActivity.class);
        intent.putExtra("Extra_FriendID", socialUser.userid);
        startActivity(intent);
    }

    /**
     * Same rule as in the contact list: 0 and 1 follow, 2 and 3 confirm before unfollowing, and
     * other values do nothing.
     */
    private void statusClickAction(SocialUser socialUser) {
        if (socialUser.followStatus == 0) {
            followAction(socialUser);
        } else if (socialUser.followStatus == 2) {
            showUnfollowDialog(socialUser);
        } else if (socialUser.followStatus == 1) {
            followAction(socialUser);
        } else if (socialUser.followStatus == 3) {
            showUnfollowDialog(socialUser);
        }
    }

    /**
     * On success it moves status 0 to 2 or 1 to 3. The loader is closed in onComplete.
     */
    private void followAction(SocialUser socialUser) {
        showLoading();
        FollowHelper followHelper = new FollowHelper(socialUser.userid);
        followHelper.start(new FollowHelper.Callback() {
            @Override
            public void onSuccess() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (socialUser.followStatus == 0) {
                            socialUser.followStatus = 2;
                        } else if (socialUser.followStatus == 1) {
                            socialUser.followStatus = 3;
                        }
                        // Restyles the button first, then posts the event so other screens showing
                        // this user can update. The event is posted even when the status value did
                        // not change.
                        updateFollowStatus(socialUser);
                        EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid, socialUser.followStatus));
                    }
                });
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });

    }

    /**
     * Reverse of followAction: it moves 2 to 0 or 3 to 1, then restyles the button and posts the
     * event.
     */
    private void unfollowAction(SocialUser socialUser) {
        showLoading();
        UnFollowHelper followHelper = new UnFollowHelper(socialUser.userid);
        followHelper.start(new UnFollowHelper.Callback() {
            @Override
            public void onSuccess() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (socialUser.followStatus == 2) {
                            socialUser.followStatus = 0;
                        } else if (socialUser.followStatus == 3) {
                            socialUser.followStatus = 1;
                        }
                        updateFollowStatus(socialUser);
                        EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid, socialUser.followStatus));
                    }
                });
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });

    }

    /**
     * Confirming runs unfollowAction, and cancelling does nothing.
     */
    private void showUnfollowDialog(SocialUser socialUser) {
        new MessageDialog.Builder(getActivity())
                .setTitle(null)
                .setCancel(R.string.cancel)
                .setMessage("是否取消关注？")
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        unfollowAction(socialUser);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .show();
    }
}
