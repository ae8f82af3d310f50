/*
 * Shows the followers of the user passed in through the intent and lets the viewer follow or
 * unfollow each listed user from its status button. initView registers for follow-status events,
 * wires the adapter and starts getFriends, which fetches the list over HTTP and hands it to the
 * adapter on the UI thread. Tapping a row opens that user's profile, while the status button
 * either follows at once or asks for confirmation before unfollowing. After a successful change
 * the row is redrawn and a FollowStatusChangedEvent is posted; the same subscriber applies such
 * events to the matching row, so the adapter's list is the state every path reads and writes.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.FollowStatusChangedEvent;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.social.SocialUser;
import com.misalin.teabuddy.object.social.SocialUserDetail;
import com.misalin.teabuddy.ui.adapter.social.FollowerListAdapter;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.xiaogetun.base.BaseDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowerListActivity extends MyActivity implements OnItemClickListener, OnItemChildClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    FollowerListAdapter followerListAdapter;

    /**
     * Set once in initView from the intent extra; getFriends reads its userid, so it must be
     * non-null before that call.
     */
    private SocialUserDetail socialUserDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follower_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; the isRegistered check lets this run even when
        // registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        // EventBus rejects registering the same subscriber twice, so the check guards against a
        // repeated initView while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        followerListAdapter = new FollowerListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(followerListAdapter);
        followerListAdapter.setRecyclerView(recyclerView);
        followerListAdapter.setOnItemClickListener(this);
        followerListAdapter.setOnItemChildClickListener(this);

        // Without this extra the title is left unchanged and no request is made, so the list stays
        // empty.
        socialUserDetail = (SocialUserDetail) getIntent().getSerializableExtra("Extra_FriendDetail");
        if (socialUserDetail != null) {
            // The title is the user's nickname followed by a fixed suffix.
            setTitle(socialUserDetail.nickname + "的粉丝");
            getFriends();
        }
    }

    /**
     * Runs on the main thread, so it can touch the adapter directly. It scans for the first user
     * whose userid matches the event and copies the new status onto it; the break leaves any later
     * duplicate of that userid unchanged. Events posted by this activity itself also arrive here,
     * after the row already holds the new status, so that second write changes nothing visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChangedEvent(FollowStatusChangedEvent event) {

        if (followerListAdapter.getData() != null) {
            int size = followerListAdapter.getData().size();
            for (int i = 0; i < size; i++) {
                SocialUser item = followerListAdapter.getItem(i);
                if (item.userid.equals(event.getUserId())) {
                    item.followStatus = event.getFollowStatus();
                    followerListAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The profile screen receives only the userid, not the whole user object.
        SocialUser item = followerListAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SocialUserActivity.class);
        intent.putExtra("Extra_FriendID", item.userid);
        startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.btn_status) {
            SocialUser item = followerListAdapter.getItem(position);
            statusClickAction(item);
        }
    }

    /**
     * Chooses the action from the current status: 0 and 1 follow straight away, 2 and 3 ask for
     * confirmation first, and any other value is ignored.
     */
    private void statusClickAction(SocialUser user) {
        if (user.followStatus == 0) {
            followAction(user);
        } else if (user.followStatus == 2) {
            showUnfollowDialog(user);
        } else if (user.followStatus == 1) {
            followAction(user);
        } else if (user.followStatus == 3) {
            showUnfollowDialog(user);
        }
    }

    /**
     * Shows a loading indicator and starts a follow request through FollowHelper; onComplete hides
     * the indicator again.
     */
    private void followAction(SocialUser socialUser) {
        showLoading();
        FollowHelper followHelper = new FollowHelper(socialUser.userid);
        followHelper.start(new FollowHelper.Callback() {
            @Override
            public void onSuccess() {
                // Once the activity is closing, the adapter is no longer touched.
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Follow moves 0 to 2 and 1 to 3, and any other value is kept; for example
                        // a user at 1 becomes 3, and the button then leads to the unfollow dialog.
                        if (socialUser.followStatus == 0) {
                            socialUser.followStatus = 2;
                        } else if (socialUser.followStatus == 1) {
                            socialUser.followStatus = 3;
                        }

                        // Looks the object up again because the list may have been replaced while
                        // the request ran; when it is gone (-1), neither the row refresh nor the
                        // event happens.
                        int position = followerListAdapter.getData().indexOf(socialUser);
                        if (position >= 0) {
                            followerListAdapter.notifyItemChanged(position);
                            // Lets other subscribers that list the same user update their rows.
                            EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid, socialUser.followStatus));
                        }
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
     * Mirrors followAction with UnFollowHelper, and is reached only after the confirmation dialog.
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
                        // Unfollow reverses the follow mapping, 2 back to 0 and 3 back to 1, so
                        // following and then unfollowing returns a row to its original status.
                        if (socialUser.followStatus == 2) {
                            socialUser.followStatus = 0;
                        } else if (socialUser.followStatus == 3) {
                            socialUser.followStatus = 1;
                        }

                        int position = followerListAdapter.getData().indexOf(socialUser);
                        if (position >= 0) {
                            followerListAdapter.notifyItemChanged(position);
                            EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid, socialUser.followStatus));
                        }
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
     * Unfollows only when the user confirms; cancelling does nothing.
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

    /**
     * Requests the followers of socialUserDetail's user, passing the request type and userid as
     * query parameters. The address comes from MConfig: the test address when TEST_Server is set,
     * otherwise the production address with server2.php swapped for server.php.
     */
    private void getFriends() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_others_fans");
        map.put("userid", socialUserDetail.userid);

        String url;
        if (MConfig.TEST_Server) {
            url = MConfig.test_server_2;
        } else {
            url = MConfig.server.replace("server2.php", "server.php");
        }

        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                try {
                    Type type = new TypeToken<BaseListJson<SocialUser>>() {
                    }.getType();
                    // Parses the body as a list wrapper; a null result or null data leaves the
                    // current list as it was.
                    BaseListJson<SocialUser> baseListJson = GsonUtils.fromJson(json, type);
                    if (baseListJson != null && baseListJson.data != null) {
                        long curTime = System.currentTimeMillis();

                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setList replaces the adapter's whole list, so earlier rows and
                                // their status changes are dropped.
                                followerListAdapter.setList(baseListJson.data);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void noNetwork() {
            }

            // Hides the loading indicator shown at the start of getFriends, unless the activity is
            // already finishing.
            @Override
            public void onComplete() {
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }
}
