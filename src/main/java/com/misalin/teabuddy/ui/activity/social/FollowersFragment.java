/*
 * Shows the users returned by the friends_get_fans request in a RecyclerView and lets the user
 * follow or unfollow each one from their row. getFriends reloads the list each time the fragment
 * becomes visible and each time the drinking-status checkbox changes. It sends the checkbox state
 * as the status parameter and flags users whose last drink was under five minutes ago. A tap on a
 * row's status button goes through statusClickAction to followAction, or to unfollowAction after a
 * confirmation dialog. Both call a helper, change the item's followStatus on the UI thread and
 * refresh only that row, while the loading indicator is cleared from the request's onComplete.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.base.MyFragment;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.social.SocialUser;
import com.misalin.teabuddy.ui.adapter.social.FollowersAdapter;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.xiaogetun.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;

public class FollowersFragment extends MyFragment<MyActivity> implements OnItemChildClickListener, OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.checkbox_drinking_status)
    CheckBox checkbox_drinking_status;

    /**
     * Created in initView; the row callbacks and getFriends all read rows through this adapter, so
     * they rely on initView having run first.
     */
    FollowersAdapter followersAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_followers;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        // setRecyclerView links the adapter back to the list it fills; both item listeners route
        // to this fragment's onItemChildClick and onItemClick.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        followersAdapter = new FollowersAdapter();
        recyclerView.setAdapter(followersAdapter);
        followersAdapter.setRecyclerView(recyclerView);
        followersAdapter.setOnItemChildClickListener(this);
        followersAdapter.setOnItemClickListener(this);

        // Any toggle shows the loading indicator and refetches with the new status filter;
        // getFriends' onComplete calls showComplete to hide it again.
        checkbox_drinking_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getAttachActivity().showLoading();
                getFriends();
            }
        });

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Refetches on every visibility change; unlike the checkbox path, no loading indicator is
        // shown first, though onComplete still calls showComplete.
        getFriends();
    }

    @Override
    @OnClick({R.id.layout_search})
    public void onClick(View view) {
        if (view.getId() == R.id.layout_search) {
            startActivity(new Intent(getActivity(), FollowerSearchActivity.class));
        }
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        if (view.getId() == R.id.btn_status) {
            // Only the btn_status child reacts; other child clicks in the row are ignored.
            statusClickAction(followersAdapter.getItem(position));
        }
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        SocialUser socialUser = followersAdapter.getItem(position);
        Intent intent = new Intent(getAttachActivity(), SocialUserActivity.class);
        // SocialUserActivity receives the tapped user's id under the key Extra_FriendID, so that
        // key has to match what the activity reads from its intent.
        intent.putExtra("Extra_FriendID", socialUser.userid);
        startActivity(intent);
    }

    /**
     * Statuses 0 and 1 start a follow request at once, 2 and 3 open the unfollow confirmation, and
     * any other value does nothing.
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

    private void followAction(SocialUser socialUser) {
        getAttachActivity().showLoading();

        new FollowHelper(socialUser.userid).start(new FollowHelper.Callback() {
            @Override
            public void onSuccess() {
                // Skips the update when the fragment was destroyed before the server replied, so
                // neither the adapter nor the activity is touched afterwards.
                if (isDestroyed) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The status becomes 3 whichever of 0 or 1 it was before; the change runs
                        // on the UI thread so the adapter's data is only mutated there.
                        socialUser.followStatus = 3;
                        // If no equal item is in the current list, for example because getFriends
                        // replaced it while the request ran, indexOf returns -1 and no row is
                        // refreshed.
                        int index = followersAdapter.getData().indexOf(socialUser);
                        if (index >= 0) {
                            followersAdapter.notifyItemChanged(index);
                        }
                    }
                });

            }

            // A failed request leaves followStatus as it was; the loading indicator is cleared
            // only through onComplete.
            @Override
            public void onFailed() {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });

    }

    /**
     * Follows the same pattern as followAction but sets status 1 on success; it is reached only
     * through the confirmation dialog, never straight from a tap.
     */
    private void unfollowAction(SocialUser socialUser) {
        getAttachActivity().showLoading();


        new UnFollowHelper(socialUser.userid).start(new UnFollowHelper.Callback() {
            @Override
            public void onSuccess() {
                if (isDestroyed) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        socialUser.followStatus = 1;
                        int index = followersAdapter.getData().indexOf(socialUser);
                        if (index >= 0) {
                            followersAdapter.notifyItemChanged(index);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onComplete() {

                if (isDestroyed) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }

    /**
     * Confirm runs unfollowAction for this user; cancel sends no request and leaves the status as
     * it is.
     */
    private void showUnfollowDialog(SocialUser myFollower) {
        new MessageDialog.Builder(getActivity())
                .setTitle(null)
                .setCancel(R.string.cancel)
                .setMessage("是否取消关注？")
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        unfollowAction(myFollower);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * Builds the query, fetches the list and replaces the adapter's contents; called from
     * onVisible and from the checkbox listener.
     */
    private void getFriends() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "friends_get_fans");
        paramMap.put("status", checkbox_drinking_status.isChecked() ? "1" : "0");
        // In test mode the request goes to test_server_2; otherwise it uses MConfig.server with
        // server2.php replaced by server.php, so the request always targets server.php.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, paramMap, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                try {
                    BaseListJson<SocialUser> listJson = GsonUtils.fromJson(json, new TypeToken<BaseListJson<SocialUser>>() {
                    }.getType());
                    if (listJson != null && listJson.data != null) {

                        long currentTime = System.currentTimeMillis();
                        for (SocialUser item : listJson.data) {
                            long lastTime = MyUtils.formatTimeToLong(item.last_drink_time);
                            // A user counts as drinking when the last drink is less than 5 * 60 *
                            // 1000 = 300000 ms ago; a drink 120000 ms ago sets the flag, one
                            // exactly 300000 ms ago does not.
                            if (currentTime - lastTime < 5 * 60 * 1000) {
                                item.setDrinking(true);
                            }
                        }

                        // Checked after parsing so a destroyed fragment never receives the list; a
                        // null result or an exception while parsing leaves the shown list as it
                        // was.
                        if (isDestroyed) return;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setList swaps in the new list, so row objects held by pending
                                // follow callbacks may no longer be in it.
                                followersAdapter.setList(listJson.data);
                            }
                        });

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                // Every finished fetch hides the loading indicator, including on the onVisible
                // path where none was shown.
                if (isDestroyed) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }

}
