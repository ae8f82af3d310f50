/*
 * Shows two lists of recommended users from one GET request and lets the user open a profile,
 * follow or unfollow from either list. initView builds both adapters and hides both sections.
 * initData then calls getFriends, whose callback parses "art_data" into the upper list and
 * "user_data" into the lower one, and reveals only the non-empty sections on the UI thread. A
 * follow-button tap goes through statusClickAction to followAction, or to unfollowAction after a
 * confirm dialog; a success updates the item's followStatus, refreshes its row and posts a
 * FollowStatusChangedEvent. The activity subscribes to that event itself, so status changes are
 * mirrored into any matching row of both lists.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.FollowStatusChangedEvent;
import com.misalin.teabuddy.object.social.RecommendUser;
import com.misalin.teabuddy.object.social.SocialUser;
import com.misalin.teabuddy.ui.adapter.social.MayKnowFriendAdapter;
import com.misalin.teabuddy.ui.adapter.social.SuggestFriendAdapter;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.xiaogetun.base.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item and item-child click listener for both adapters and tells them apart by
 * comparing the adapter reference.
 */
public class SocialSuggestActivity extends MyActivity implements OnItemClickListener, CancelAdapt, OnItemChildClickListener {

    @BindView(R.id.recyclerView_suggest) RecyclerView recyclerView_suggest;
    @BindView(R.id.recyclerView_may) RecyclerView recyclerView_may;
    /**
     * Parent of the upper list; stays GONE until getFriends receives at least one "art_data"
     * entry.
     */
    @BindView(R.id.layout_suggest) View layout_suggest;
    /**
     * Parent of the lower list; stays GONE until getFriends receives at least one "user_data"
     * entry.
     */
    @BindView(R.id.layout_may) View layout_may;

    //可能你认识的朋友
    MayKnowFriendAdapter mayKnowFriendAdapter;
    /**
     * Holds the SocialUser rows built from "art_data".
     */
    SuggestFriendAdapter suggestFriendAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_social_suggest;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered checks here and in initView pair registration with this activity's
        // lifetime, so the subscriber is never registered twice or unregistered when absent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        // Registers before any request is made, so the event posted by followAction or
        // unfollowAction comes back to onFollowStatusChangedEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setStatusBarWhite();
        suggestFriendAdapter = new SuggestFriendAdapter();
        recyclerView_suggest.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_suggest.setAdapter(suggestFriendAdapter);
        suggestFriendAdapter.setRecyclerView(recyclerView_suggest);
        suggestFriendAdapter.setOnItemClickListener(this);
        suggestFriendAdapter.setOnItemChildClickListener(this);

        recyclerView_may.setLayoutManager(new LinearLayoutManager(this));
        mayKnowFriendAdapter = new MayKnowFriendAdapter();
        mayKnowFriendAdapter.setOnItemClickListener(this);
        mayKnowFriendAdapter.setOnItemChildClickListener(this);
        recyclerView_may.setAdapter(mayKnowFriendAdapter);
        mayKnowFriendAdapter.setRecyclerView(recyclerView_may);

        // Both sections start hidden; getFriends shows a section only when its parsed list is
        // non-empty, so a response with no entries leaves both hidden.
        layout_suggest.setVisibility(View.GONE);
        layout_may.setVisibility(View.GONE);
    }

    @OnClick({R.id.layout_mobile_contact, R.id.layout_search})
    @Override
    public void onClick(View v) {
        // Bound to the two layouts by the view binding; each case opens its own screen with no
        // extras.
        switch (v.getId()) {
            case R.id.layout_mobile_contact:
                startActivity(MobileContactActivity.class);
                break;
            case R.id.layout_search:
                startActivity(SocialSearchActivity.class);
                break;
        }
    }

    @Override
    protected void initData() {
        // Only loads data; the adapters and listeners that the response fills were set up in
        // initView.
        getFriends();
    }

    /**
     * Runs on the main thread, so it can touch the adapters directly. It scans each list for a row
     * whose userid equals the event's and copies the new status in; an event for one user with
     * status 2 updates that user's row in both lists if it appears in both. It also receives the
     * events this activity posts, when the row already holds the new status and the change is only
     * a repeat refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChangedEvent(FollowStatusChangedEvent event) {
        if (suggestFriendAdapter.getData() != null) {
            int num = suggestFriendAdapter.getData().size();
            for (int i = 0; i < num; i++) {
                SocialUser friendObj = suggestFriendAdapter.getItem(i);
                if (friendObj.userid.equals(event.getUserId())) {
                    friendObj.followStatus = event.getFollowStatus();
                    suggestFriendAdapter.notifyItemChanged(i);
                    // Stops at the first match, so only the first row with that userid is updated
                    // in each list.
                    break;
                }
            }
        }

        if (mayKnowFriendAdapter.getData() != null) {
            int num = mayKnowFriendAdapter.getData().size();
            for (int i = 0; i < num; i++) {
                SocialUser friendObj = mayKnowFriendAdapter.getItem(i);
                if (friendObj.userid.equals(event.getUserId())) {
                    friendObj.followStatus = event.getFollowStatus();
                    mayKnowFriendAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Picks the item from whichever list was tapped; header rows are not opened.
        SocialUser clickObj = null;
        if (adapter == suggestFriendAdapter) {
            clickObj = suggestFriendAdapter.getItem(position);
        } else if (adapter == mayKnowFriendAdapter) {
            clickObj = mayKnowFriendAdapter.getItem(position);
        }
        if (!clickObj.isHeader()) {
            Intent intent = new Intent(getActivity(), SocialUserActivity.class);
            // The profile screen receives the user id under the "Extra_FriendID" key.
            intent.putExtra("Extra_FriendID", clickObj.userid);
            startActivity(intent);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // btn_status follows or unfollows; layout_mutual opens the screen of shared users.
        switch (view.getId()) {
            case R.id.btn_status:
                SocialUser clickObj = null;
                if (adapter == suggestFriendAdapter) {
                    // Records which list the tap came from, so the later success callback
                    // refreshes the matching adapter.
                    clickSuggest = true;
                    clickObj = suggestFriendAdapter.getItem(position);
                } else {
                    clickSuggest = false;
                    clickObj = mayKnowFriendAdapter.getItem(position);
                }
                if (!clickObj.isHeader()) {
                    statusClickAction(clickObj);
                }
                break;
            case R.id.layout_mutual:
                // The tapped item is read from the lower list as a RecommendUser; the screen opens
                // only when its mutual user count is above zero, and the whole object is passed
                // under "Extra_FriendDetail".
                RecommendUser recommendUser = mayKnowFriendAdapter.getItem(position);
                if (recommendUser.getMutualUserCount() > 0) {
                    Intent intent = new Intent(getActivity(), MutualFriendActivity.class);
                    intent.putExtra("Extra_FriendDetail", recommendUser);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Written on each status tap and read inside the follow and unfollow success callbacks, which
     * run later on the UI thread.
     */
    boolean clickSuggest;

    /**
     * Maps the current status to an action: 0 and 1 follow at once, 2 and 3 ask for confirmation
     * before unfollowing, and any other value does nothing.
     */
    private void statusClickAction(SocialUser clickObj) {
        if (clickObj.followStatus == 0) {
            followAction(clickObj);
        } else if (clickObj.followStatus == 2) {
            showUnfollowDialog(clickObj);
        } else if (clickObj.followStatus == 1) {
            followAction(clickObj);
        } else if (clickObj.followStatus == 3) {
            showUnfollowDialog(clickObj);
        }
    }

    /**
     * Shows the loading view and asks FollowHelper to follow the user id. On success the status
     * moves from 0 to 2 or from 1 to 3, then the row is refreshed and the change is broadcast.
     */
    private void followAction(final SocialUser socialUser) {
        showLoading();
        FollowHelper followHelper = new FollowHelper(socialUser.userid);
        followHelper.start(new FollowHelper.Callback() {
            @Override
            public void onSuccess() {
                // Skips all UI work once the activity is finishing, leaving the item's status
                // unchanged.
                if (isFinishing())return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (socialUser.followStatus == 0) {
                            socialUser.followStatus = 2;
                        } else if (socialUser.followStatus == 1) {
                            socialUser.followStatus = 3;
                        }
                        if (clickSuggest) {
                            // Looks the row up again instead of reusing the tapped position; a
                            // result of -1 leaves the adapter untouched.
                            int indexObj = suggestFriendAdapter.getData().indexOf(socialUser);
                            if (indexObj >= 0) {
                                suggestFriendAdapter.notifyItemChanged(indexObj);
                            }
                        } else {
                            int indexObj = mayKnowFriendAdapter.getData().indexOf(socialUser);
                            if (indexObj >= 0) {
                                mayKnowFriendAdapter.notifyItemChanged(indexObj);
                            }
                        }
                        // Delivers the new status to every subscriber, including this activity's
                        // own onFollowStatusChangedEvent.
                        EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid, socialUser.followStatus));
                    }
                });
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onComplete() {
                // Hides the loading view whether the request succeeded or not.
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
     * Mirrors followAction through UnFollowHelper; on success status 2 goes back to 0 and 3 back
     * to 1.
     */
    private void unfollowAction(final SocialUser socialUser) {
        showLoading();
        UnFollowHelper followHelper = new UnFollowHelper(socialUser.userid);
        followHelper.start(new UnFollowHelper.Callback() {
            @Override
            public void onSuccess() {
                if (isFinishing())return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (socialUser.followStatus == 2) {
                            socialUser.followStatus = 0;
                        } else if (socialUser.followStatus == 3) {
                            socialUser.followStatus = 1;
                        }
                        if (clickSuggest) {
                            int indexObj = suggestFriendAdapter.getData().indexOf(socialUser);
                            if (indexObj >= 0) {
                                suggestFriendAdapter.notifyItemChanged(indexObj);
                            }
                        } else {
                            int indexObj = mayKnowFriendAdapter.getData().indexOf(socialUser);
                            if (indexObj >= 0) {
                                mayKnowFriendAdapter.notifyItemChanged(indexObj);
                            }
                        }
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
     * Asks for confirmation in a dialog with no title; only confirming calls unfollowAction, and
     * cancelling leaves the status as it is.
     */
    private void showUnfollowDialog(final SocialUser socialUser) {
        MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
        builder.setTitle(null);
        builder.setCancel(R.string.cancel);
        builder.setMessage("是否取消关注？");
        builder.setListener(new MessageDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                unfollowAction(socialUser);
            }

            @Override
            public void onCancel(BaseDialog dialog) {

            }
        });
        builder.show();
    }


    /**
     * Requests the recommendation data with type "friends_get_recommend_user" and fills both lists
     * from the one response.
     */
    private void getFriends() {
        showLoading();
        // With MConfig.TEST_Server set, the test address is used; otherwise "server2.php" in the
        // main address is replaced, so an address ending in "/server2.php" ends in "/server.php".
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", "friends_get_recommend_user");
        MyHttpUtil.doGet(url, parameters, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // Both lists are built here; only the visibility and adapter changes are posted
                // with runOnUiThread.
                if (MyUtils.isValidString(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int rcode = jsonObject.optInt("rcode");
                        // Any rcode other than 1, including a missing one that optInt reads as 0,
                        // is ignored and both sections stay hidden.
                        if (rcode == 1) {
                            JSONArray art_data = jsonObject.optJSONArray("art_data");
                            List<SocialUser> friendObjList = new ArrayList<>();
                            List<RecommendUser> mayList = new ArrayList<>();
                            if (art_data != null) {
                                int length = art_data.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item_obj = art_data.optJSONObject(i);
                                    SocialUser friendObj = new SocialUser(item_obj.optString("nickname"), false);
                                    friendObj.userid = item_obj.optString("userid");
                                    friendObj.headimgurl = item_obj.optString("headimgurl");

                                    // An art_grade of "0" to "4" selects the matching string
                                    // resource; any other value leaves the description unset.
                                    String art_grade = item_obj.optString("art_grade");
                                    if (art_grade.equals("0")) {
                                        friendObj.setSuggestDesc(getString(R.string.art_grade_0));
                                    } else if (art_grade.equals("1")) {
                                        friendObj.setSuggestDesc(getString(R.string.art_grade_1));
                                    } else if (art_grade.equals("2")) {
                                        friendObj.setSuggestDesc(getString(R.string.art_grade_2));
                                    } else if (art_grade.equals("3")) {
                                        friendObj.setSuggestDesc(getString(R.string.art_grade_3));
                                    } else if (art_grade.equals("4")) {
                                        friendObj.setSuggestDesc(getString(R.string.art_grade_4));
                                    }

                                    friendObjList.add(friendObj);
                                }

                            }

                            JSONArray user_data = jsonObject.optJSONArray("user_data");
                            if (user_data != null) {
                                int length = user_data.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item_obj = user_data.optJSONObject(i);
                                    RecommendUser friendObj = new RecommendUser(item_obj.optString("nickname"), false);
                                    friendObj.userid = item_obj.optString("userid");
                                    friendObj.headimgurl = item_obj.optString("headimgurl");

                                    // A missing count reads as 0 and shows the from_mobile_contact
                                    // text. A positive count is formatted into the mutual_friends
                                    // pattern, so 3 fills it with 3. A negative count leaves the
                                    // description unset.
                                    int count = item_obj.optInt("count");
                                    if (count == 0) {
                                        friendObj.setSuggestDesc(getString(R.string.from_mobile_contact));
                                    } else if (count > 0) {
                                        friendObj.setSuggestDesc(String.format(getString(R.string.mutual_friends), count));
                                    }

                                    // Each entry becomes a SocialUser carrying id, avatar and
                                    // nickname, added to this recommendation through
                                    // addMutualUser.
                                    JSONArray headimgurl_list = item_obj.optJSONArray("headimgurl_list");
                                    if (headimgurl_list != null) {
                                        int max_length = headimgurl_list.length();
                                        for (int j = 0; j < max_length; j++) {
                                            JSONObject new_item = headimgurl_list.optJSONObject(j);
                                            SocialUser socialUser = new SocialUser("", false);
                                            socialUser.userid = new_item.optString("userid");
                                            socialUser.headimgurl = new_item.optString("headimgurl");
                                            socialUser.name = new_item.optString("nickname");
                                            friendObj.addMutualUser(socialUser);
                                        }
                                    }


                                    mayList.add(friendObj);
                                }

                            }

                            // Drops the result when the activity is finishing, so no views are
                            // touched.
                            if (isFinishing())return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty list reveals its section, and setList replaces
                                    // that adapter's data.
                                    if (!friendObjList.isEmpty()) {
                                        layout_suggest.setVisibility(View.VISIBLE);
                                        suggestFriendAdapter.setList(friendObjList);
                                    }
                                    if (!mayList.isEmpty()) {
                                        layout_may.setVisibility(View.VISIBLE);
                                        mayKnowFriendAdapter.setList(mayList);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                    }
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
                // Hides the loading view shown at the start of getFriends, unless the activity is
                // finishing.
                if (isFinishing())return;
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
