/*
 * Shows the user's incoming friend requests and opens the right screen for each one. Each time the
 * screen resumes, getRequests asks the server for the whole request list and splits it into two
 * groups, those under three days old and older ones, with a header row before each group. A tap on
 * an approved request calls getFriendInfo, which looks up the current friendship status and opens
 * either the request screen or the friend's profile. A tap on an unapproved request opens the
 * approval screen. Network callbacks may arrive off the UI thread, so every view change goes
 * through runOnUiThread, and none is made once the activity is finishing.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendDetail;
import com.misalin.teabuddy.object.friend.FriendRequestInfo;
import com.misalin.teabuddy.object.friend.FriendSearchResult;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.activity.social.MobileContactActivity;
import com.misalin.teabuddy.ui.activity.social.SocialSearchActivity;
import com.misalin.teabuddy.ui.adapter.NewFriendsAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's item click listener. The search and mobile contact rows are wired through
 * the bound onClick.
 */
public class NewFriendActivity extends MyActivity implements OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created in initView and filled by getRequests, so initView must run before the first
     * onResume fetch delivers data.
     */
    NewFriendsAdapter friendsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        friendsAdapter = new NewFriendsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(friendsAdapter);
        // Gives the adapter the list it is attached to, in addition to the setAdapter call above.
        friendsAdapter.setRecyclerView(recyclerView);
        friendsAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch is in onResume, not initData, so the list reloads every time the user comes
        // back, for example after handling a request on the approval screen.
        getRequests();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRightClick(View view) {

    }

    @Override
    @OnClick({R.id.layout_search, R.id.layout_mobile_contact})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_search:
                startActivity(SocialSearchActivity.class);
                break;
            case R.id.layout_mobile_contact:
                startActivity(MobileContactActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Positions count header rows as well, because the adapter holds the list with headers
        // mixed in.
        FriendRequestInfo requestInfo = friendsAdapter.getItem(position);
        // Header rows are only group titles, so a tap on one does nothing.
        if (!requestInfo.isHeader()) {
            if (requestInfo.isApproved()) {
                getFriendInfo(requestInfo);
            } else {
                Intent intent = new Intent(this, ApproveFriendActivity.class);
                intent.putExtra("Extra_FriendRequestInfo", requestInfo);
                startActivity(intent);
            }
        }
    }

    /**
     * Sends one GET for the request list and turns the response into the adapter's list. The
     * result is either two groups or one, depending on the request ages, and each group is
     * introduced by a header built with the second constructor argument set to true.
     */
    private void getRequests() {

        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_apply_list");
        map.put("start", "0");
        // Asks for every entry in one page: start at 0 and request at most Integer.MAX_VALUE
        // items.
        map.put("count", Integer.MAX_VALUE + "");

        // Uses the test endpoint when MConfig.TEST_Server is set. Otherwise it takes the
        // configured server URL with "server2.php" swapped for "server.php".
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }

                BaseResponse res = GsonUtils.fromJson(result, BaseResponse.class);
                // Only rcode 1 goes on to parse the data list. Any other code leaves the current
                // list unchanged.
                if (res.rcode == 1) {
                    Type type = new TypeToken<BaseListJson<FriendRequestInfo>>() {
                    }.getType();
                    BaseListJson<FriendRequestInfo> json = GsonUtils.fromJson(result, type);
                    if (json != null && json.data != null) {
                        // Read once so that every item's age is measured against the same moment.
                        long now = System.currentTimeMillis();
                        List<FriendRequestInfo> list = new ArrayList<>();

                        // Each flag makes sure its group's header is added only once, just before
                        // the first item that falls into that group. After that, items keep the
                        // order the server sent them in.
                        boolean isRecentAdded = false, isThreeDaysAdded = false;

                        for (FriendRequestInfo friendRequestInfo : json.data) {
                            // Age in milliseconds. For example, a request created two days ago
                            // gives about 172,800,000, which is below 259,200,000, so it goes in
                            // the recent group. One created four days ago gives about 345,600,000
                            // and goes in the older group.
                            long time = now - MyUtils.formatTimeToLong(friendRequestInfo.create_time);

                            // three days in milliseconds
                            if (time < 259200000L) {
                                if (!isRecentAdded) {
                                    FriendRequestInfo info = new FriendRequestInfo(getString(R.string.near_three_days), true);
                                    list.add(info);
                                    isRecentAdded = true;
                                }
                                list.add(friendRequestInfo);
                            }else {
                                if (!isThreeDaysAdded) {
                                    FriendRequestInfo info = new FriendRequestInfo(getString(R.string.three_days_ago), true);
                                    list.add(info);
                                    isThreeDaysAdded = true;
                                }
                                list.add(friendRequestInfo);
                            }
                        }

                        // Stops if the activity is closing while the response was in flight, so no
                        // adapter update is posted to a dying screen.
                        if (isFinishing()){
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the whole list on the UI thread, so rows from an
                                // earlier fetch never stay behind.
                                friendsAdapter.setList(list);
                            }
                        });


                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            // Clears the loading state whatever the outcome, again only while the activity is not
            // finishing.
            @Override
            public void onComplete() {
                if (isFinishing()){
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
     * Looks up one requester's details by userid and chooses where to go from friends_status. A
     * status of 0 opens RequestFriendActivity with a FriendSearchResult built from the details,
     * through startActivityFinish. A status of 1 opens FriendInfoActivity. Any other status opens
     * nothing.
     */
    private void getFriendInfo(FriendRequestInfo friendRequestInfo) {
        showLoading();


        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_info");
        map.put("userid", friendRequestInfo.userid);


        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }

                BaseResponse res = GsonUtils.fromJson(result, BaseResponse.class);
                if (res.rcode == 1) {
                    Type type = new TypeToken<BaseObjJson<FriendDetail>>() {
                    }.getType();
                    BaseObjJson<FriendDetail> json = GsonUtils.fromJson(result, type);
                    if (json != null) {
                        FriendDetail friendDetail = json.info;
                        if (friendDetail != null) {
                            // Copies the userid from the tapped request onto the parsed details,
                            // so the screens opened below receive the same id that was looked up.
                            friendDetail.userid = friendRequestInfo.userid;

                            if (isFinishing()) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (friendDetail.friends_status == 0) {
                                        FriendSearchResult searchResult = new FriendSearchResult();
                                        // RequestFriendActivity reads only userid, nickname and
                                        // headimgurl from this object, so just those three are
                                        // filled.
                                        searchResult.userid = friendDetail.userid;
                                        searchResult.nickname = friendDetail.name;
                                        searchResult.headimgurl = friendDetail.headimgurl;


                                        Intent intent = new Intent(getActivity(), RequestFriendActivity.class);
                                        intent.putExtra("FriendSearchResult", searchResult);
                                        startActivityFinish(intent);

                                    } else if (friendDetail.friends_status == 1) {
                                        Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                                        intent.putExtra("Extra_FriendDetail", friendDetail);
                                        startActivity(intent);
                                    }

                                }
                            });

                        }
                    }
                }
            }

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

            @Override
            public void noNetwork() {
                showNetworkErrorFromCallback();
            }

            @Override
            public void onFailure(Exception e) {
                showNetworkErrorFromCallback();
            }
        });

    }
}
