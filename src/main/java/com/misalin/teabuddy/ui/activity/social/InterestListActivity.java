/*
 * Shows the users that one given user follows, passed in as a SocialUserDetail extra, and lets the
 * viewer follow or unfollow each entry from its status button. initView sets up the adapter,
 * registers with EventBus and starts getFriends, which fetches the list over HTTP and hands it to
 * the adapter on the UI thread. A status tap goes through statusClickAction, either straight to
 * followAction or through a confirmation dialog to unfollowAction. On server success the item's
 * followStatus is changed in place, the row is redrawn and a FollowStatusChangedEvent is posted.
 * onFollowStatusChangedEvent applies such events, from this or any other screen, to the matching
 * row, so the registration must last from initView to onDestroy.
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
import com.misalin.teabuddy.ui.adapter.social.InterestListAdapter;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.xiaogetun.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***********************************************************************
 * 好友的关注列表
 ***********************************************************************/
public class InterestListActivity extends MyActivity implements OnItemClickListener, OnItemChildClickListener {

    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    /**
     * Set once in initView from the intent; getFriends reads its userid, so getFriends may only
     * run after this is non-null.
     */
    private SocialUserDetail socialUserDetail;

    /**
     * Holds the SocialUser rows; their followStatus fields are changed in place by the follow
     * callbacks and by the event handler.
     */
    InterestListAdapter interestListAdapter;

    /** 初始化页面 */
    @Override protected int getLayoutId() { return R.layout.activity_interest_list; }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, matching the guarded register in initView so the two
        // stay balanced.
        if (EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().unregister(this); }
    }

    @Override protected void initView() {
        setStatusBarTransparent();
        // The isRegistered guard avoids the EventBus error for registering the same subscriber
        // twice if initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().register(this); }
        interestListAdapter = new InterestListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(interestListAdapter);
        interestListAdapter.setRecyclerView(recyclerView);
        interestListAdapter.setOnItemClickListener(this);
        interestListAdapter.setOnItemChildClickListener(this);
        // A missing extra yields null, which leaves the default title and an empty list because
        // nothing is requested.
        socialUserDetail = (SocialUserDetail) getIntent().getSerializableExtra("Extra_FriendDetail");
        if (socialUserDetail != null) {
            setTitle(socialUserDetail.nickname + "的关注");
            getFriends();
        }
    }

    /** 响应关注状态的变化时间 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChangedEvent(FollowStatusChangedEvent event){
        if (interestListAdapter.getData()==null){return;}
        int size = interestListAdapter.getData().size();
        // Updates only the first row whose userid matches the event. A change made by this screen
        // comes back here through its own post and just writes the same value again.
        for (int i = 0; i < size; i++) {
            SocialUser item = interestListAdapter.getItem(i);
            if (item.userid.equals(event.getUserId())){
                item.followStatus = event.getFollowStatus();
                interestListAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Opens the tapped user's profile, passing only the userid.
     */
    @Override public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SocialUser item = interestListAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SocialUserActivity.class);
        intent.putExtra("Extra_FriendID", item.userid);
        startActivity(intent);
    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the status button among an item's child views starts a follow change.
        if (view.getId()==R.id.btn_status){ statusClickAction(interestListAdapter.getItem(position)); }
    }

    @Override public void onClick(View v) { }

    /**********************************************************************
     * 点击  关注状态修改
     **********************************************************************/
    private void statusClickAction(SocialUser user){
        // 该好友 已关注
        if (user.followStatus==2){
            // Statuses 2 and 3 both mean the viewer already follows, so both need confirmation
            // before unfollowing. Statuses 0 and 1 follow at once, and any other value does
            // nothing.
            showUnfollowDialog(user);
        }else if (user.followStatus==3){ // 两项奔赴
            showUnfollowDialog(user);
        }else if (user.followStatus==1){ // 关注我的
            followAction(user);
        }else if (user.followStatus==0){
            followAction(user);
        }
    }

    private void followAction(SocialUser socialUser){
        // The loading view stays up until onComplete calls showComplete. The row's status is not
        // touched until the server reports success.
        showLoading();
        new FollowHelper(socialUser.userid).start(new FollowHelper.Callback() {
            @Override public void onSuccess() {
                // Skips the update once the activity is finishing, so the adapter is not changed
                // for a screen that is going away.
                if (isFinishing()){ return; }
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Following adds the viewer's side: 0 becomes 2 and 1 becomes 3, and any
                        // other value is left as it is.
                        if (socialUser.followStatus==0){
                            socialUser.followStatus = 2;
                        }else if (socialUser.followStatus==1){
                            socialUser.followStatus = 3;
                        }
                        // The row is looked up again because setList may have replaced the list
                        // since the tap. When the object is not found (-1), neither the redraw nor
                        // the event happens.
                        int i = interestListAdapter.getData().indexOf(socialUser);
                        if (i>=0){
                            interestListAdapter.notifyItemChanged(i);
                            EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid,socialUser.followStatus));
                        }
                    }
                });
            }
            // onFailed changes nothing, so the row keeps its old status.
            @Override public void onFailed() { }
            @Override public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override public void run() { showComplete(); }
                });
            }
        });
    }

    /**
     * Mirrors followAction for the server unfollow call and is reached only through the
     * confirmation dialog.
     */
    private void unfollowAction(SocialUser socialUser){
        showLoading();
        new UnFollowHelper(socialUser.userid).start(new UnFollowHelper.Callback() {
            @Override public void onSuccess() {
                if (isFinishing()){ return; }
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Unfollowing removes the viewer's side, reversing followAction: 2 becomes
                        // 0 and 3 becomes 1.
                        if (socialUser.followStatus==2){
                            socialUser.followStatus = 0;
                        }else if (socialUser.followStatus==3){
                            socialUser.followStatus = 1;
                        }
                        int i = interestListAdapter.getData().indexOf(socialUser);
                        if (i>=0){
                            interestListAdapter.notifyItemChanged(i);
                            EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid,socialUser.followStatus));
                        }
                    }
                });
            }
            @Override public void onFailed() { }
            @Override public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override public void run() { showComplete(); }
                });
            }
        });
    }

    /**
     * Only unfollowing asks for confirmation; cancelling leaves the row and the server unchanged.
     */
    private void showUnfollowDialog(SocialUser socialUser) {
        new MessageDialog.Builder(getActivity())
                .setTitle(null)
                .setCancel(R.string.cancel)
                .setMessage("是否取消关注？")
                .setListener(new MessageDialog.OnListener() {
                    @Override public void onConfirm(BaseDialog dialog) { unfollowAction(socialUser); }
                    @Override public void onCancel(BaseDialog dialog) { }
                })
                .show();
    }

    /**********************************************************************
     * 获取关注列表
     **********************************************************************/
    private void getFriends(){
        showLoading();
        Map<String,String> params = new HashMap<>();
        // Asks for another user's follow list, identified by the userid of the user this screen
        // was opened for.
        params.put("type","friends_get_others_follow");
        params.put("userid",socialUserDetail.userid);
        // Test builds use test_server_2. Otherwise the configured server URL is used with
        // server2.php swapped for server.php, so this request targets server.php even when the
        // config names server2.php.
        String api = MConfig.TEST_Server? MConfig.test_server_2:MConfig.server.replace("server2.php","server.php");
        MyHttpUtil.doGet(api, params, new MyHttpUtil.MyHttpCallBack() {
            @Override public void onResponse(String json) {
                try {
                    // A null parse result or null data returns early and keeps the current list. A
                    // parse exception is caught below with the same effect.
                    BaseListJson<SocialUser> listJson = GsonUtils.fromJson(json, new TypeToken<BaseListJson<SocialUser>>() {}.getType());
                    if (listJson == null || listJson.data == null) {
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    if (isFinishing()){ return; }
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // setList replaces the whole list, which is why the follow callbacks
                            // find their row again with indexOf.
                            interestListAdapter.setList(listJson.data);
                        }
                    });
                } catch (Exception e) { }
            }
            @Override public void onFailure(Exception e) { }
            @Override public void onComplete() {
                if (isFinishing()){ return; }
                runOnUiThread(new Runnable() {
                    @Override public void run() { showComplete(); }
                });
            }
            @Override public void noNetwork() { }
        });
    }

}
