/*
 * Runs a keyword search on the server and lists the matching users, each with a status button for
 * following or unfollowing. initView registers for follow-status events, wires the adapter and
 * listens for the keyboard's search action, which passes the trimmed keyword to startSearch.
 * startSearch fetches the matches over HTTP, marks recent drinkers and replaces the adapter's list
 * on the UI thread. Follow and unfollow run through FollowHelper and UnFollowHelper, redraw the
 * changed row and post a FollowStatusChangedEvent, which this activity and other subscribers apply
 * to rows with the same userid.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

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
import com.misalin.teabuddy.message_event.FollowStatusChangedEvent;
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
import com.xiaogetun.widget.view.ClearEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowerSearchActivity extends MyActivity implements OnItemChildClickListener, OnItemClickListener {


    /**
     * The field where the user types the search keyword.
     */
    @BindView(R.id.edit_search)
    ClearEditText edit_search;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    FollowersAdapter followersAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follower_search;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        // Guards against registering twice, which EventBus rejects; onDestroy removes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        followersAdapter = new FollowersAdapter();
        recyclerView.setAdapter(followersAdapter);
        followersAdapter.setRecyclerView(recyclerView);

        followersAdapter.setOnItemChildClickListener(this);
        followersAdapter.setOnItemClickListener(this);

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the search action starts a search. A blank or whitespace-only keyword skips
                // the request, but the keyboard is still hidden. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = edit_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        startSearch(key);
                    }
                    hideSoftKeyboard();
                }
                return false;
            }
        });
    }

    @OnClick({R.id.btn_cancel})
    @Override
    public void onClick(View v) {
        // The cancel button reaches here through the click listener set in the ViewBinding, and
        // closes the screen.
        if (v.getId() == R.id.btn_cancel) {
            finish();
        }
    }

    /**
     * The first row whose userid equals the event's gets the new status and is redrawn; later
     * duplicates are left alone because of the break.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChangedEvent(FollowStatusChangedEvent event) {

        if (followersAdapter.getData() != null) {
            int size = followersAdapter.getData().size();
            for (int i = 0; i < size; i++) {
                SocialUser item = followersAdapter.getItem(i);
                if (item.userid.equals(event.getUserId())) {
                    item.followStatus = event.getFollowStatus();
                    followersAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.btn_status) {
            SocialUser item = followersAdapter.getItem(position);
            statusClickAction(item);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SocialUser item = followersAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SocialUserActivity.class);
        intent.putExtra("Extra_FriendID", item.userid);
        startActivity(intent);
    }

    /**
     * Statuses 0 and 1 follow at once, 2 and 3 open the confirmation dialog, and other values do
     * nothing.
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
                        // A successful follow always sets 3, whatever the previous value, so a row
                        // at 0 also ends at 3.
                        socialUser.followStatus = 3;
                        // The row is found again because a newer search may have replaced the
                        // list; at -1 there is no refresh and no event.
                        int position = followersAdapter.getData().indexOf(socialUser);
                        if (position >= 0) {
                            followersAdapter.notifyItemChanged(position);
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
                        // A successful unfollow always sets 1, whatever the status was before; for
                        // example a row at 2 also ends at 1.
                        socialUser.followStatus = 1;
                        int position = followersAdapter.getData().indexOf(socialUser);
                        if (position >= 0) {
                            followersAdapter.notifyItemChanged(position);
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
                // Hides the loading indicator unless the activity is already finishing.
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

    /**
     * Unfollows only on confirm; cancel leaves the status unchanged.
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
     * Sends the keyword as the search parameter, together with the request type and a fixed status
     * of "0". The server address is chosen from MConfig in the same way as in the follower list
     * screen.
     */
    private void startSearch(String key) {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_fans");
        map.put("search", key);
        map.put("status", "0");

        String url;
        if (MConfig.TEST_Server) {
            url = MConfig.test_server_2;
        } else {
            url = MConfig.server.replace("server2.php", "server.php");
        }

        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                // Parse errors clear the previous results and show a short notice.
                try {
                    Type type = new TypeToken<BaseListJson<SocialUser>>() {
                    }.getType();
                    BaseListJson<SocialUser> baseListJson = GsonUtils.fromJson(json, type);
                    if (baseListJson != null && baseListJson.data != null) {
                        // The time is read once, so every user is compared against the same
                        // instant.
                        long currentTime = System.currentTimeMillis();
                        // users who drank within the last five minutes are shown as drinking
                        for (SocialUser socialUser : baseListJson.data) {
                            // The difference is in the units of System.currentTimeMillis, so the
                            // limit is 300000 ms. A last drink 2 minutes earlier gives 120000 and
                            // sets the flag; 6 minutes earlier gives 360000 and leaves it.
                            if (currentTime - MyUtils.formatTimeToLong(socialUser.last_drink_time) < 5 * 60 * 1000)
                                socialUser.setDrinking(true);

                        }

                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setList replaces the previous results entirely.
                                followersAdapter.setList(baseListJson.data);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Skips the UI update when the screen is closing.
                    if (isFinishing()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list stops stale results from staying on screen next to the
                            // failure toast.
                            followersAdapter.setList(new ArrayList<SocialUser>());
                            Toast.makeText(getActivity(), "搜索失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void noNetwork() {
            }

            // Hides the loading indicator shown at the start of startSearch, unless the activity
            // is finishing.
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
