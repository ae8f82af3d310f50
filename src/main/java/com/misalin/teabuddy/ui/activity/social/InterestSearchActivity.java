/*
 * Runs a follow search for typed text and lets the user follow or unfollow each result. The
 * keyboard's search action calls startSearch, which requests matching users over HTTP, flags those
 * who drank recently and passes the list to the adapter on the UI thread; failures show a toast.
 * Status buttons go through statusClickAction to followAction or, after a confirmation dialog, to
 * unfollowAction. Both update the row in place and post FollowStatusChangedEvent.
 * onFollowStatusChangedEvent applies such events from any screen to matching rows while the
 * activity stays registered from initView to onDestroy.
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
import com.misalin.teabuddy.ui.adapter.social.IntrestAdapter;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.xiaogetun.base.BaseDialog;
import com.xiaogetun.widget.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***********************************************************************
 * 关注搜索页面
 ***********************************************************************/
public class InterestSearchActivity extends MyActivity implements OnItemChildClickListener, OnItemClickListener {

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.edit_search) ClearEditText edit_search;
    /**
     * Holds the search results; their followStatus and drinking flags are set on the SocialUser
     * objects themselves.
     */
    IntrestAdapter intrestAdapter;

    /** 初始化页面 */
    @Override protected int getLayoutId() { return R.layout.activity_interest_search; }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().unregister(this); }
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        // The isRegistered guard avoids registering the same subscriber twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().register(this); }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        intrestAdapter = new IntrestAdapter();
        intrestAdapter.setRemarkStress(true);
        recyclerView.setAdapter(intrestAdapter);
        intrestAdapter.setRecyclerView(recyclerView);
        intrestAdapter.setOnItemChildClickListener(this);
        intrestAdapter.setOnItemClickListener(this);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. The text is trimmed and blank
                // input sends no request, but the keyboard is hidden either way.
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    String search = edit_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(search)){ startSearch(search); }
                    hideSoftKeyboard();
                }
                // Returning false lets the editor go on with its default handling of the action.
                return false;
            }
        });
    }


    /**
     * The binding class forwards btn_cancel clicks here, and cancelling simply closes the screen.
     */
    @OnClick({R.id.btn_cancel})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            finish();
        }
    }

    /** 响应关注状态的变化时间 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChangedEvent(FollowStatusChangedEvent event){
        if (intrestAdapter.getData()==null){return;}
        int size = intrestAdapter.getData().size();
        // Copies the new status into the first row with the same userid. This screen's own posts
        // also return here and rewrite the same value.
        for (int i = 0; i < size; i++) {
            SocialUser item = intrestAdapter.getItem(i);
            if (item.userid.equals(event.getUserId())){
                item.followStatus = event.getFollowStatus();
                intrestAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the status button among an item's child views starts a follow change.
        if (view.getId()==R.id.btn_status){ statusClickAction(intrestAdapter.getItem(position)); }
    }

    @Override public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Opens the tapped user's profile by userid.
        SocialUser item = intrestAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SocialUserActivity.class);
        intent.putExtra("Extra_FriendID", item.userid);
        startActivity(intent);
    }

    /**********************************************************************
     * 点击  关注状态修改
     **********************************************************************/
    private void statusClickAction(SocialUser user){
        // 该好友 已关注
        if (user.followStatus==2){
            // Statuses 2 and 3 need confirmation before unfollowing, 0 and 1 follow at once, and
            // any other value is ignored.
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
        showLoading();
        new FollowHelper(socialUser.userid).start(new FollowHelper.Callback() {
            @Override public void onSuccess() {
                // Skips the update once the activity is finishing, so the adapter is not touched.
                if (isFinishing()){ return; }
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Following turns 0 into 2 and 1 into 3, and other values stay as they
                        // are.
                        if (socialUser.followStatus==0){
                            socialUser.followStatus = 2;
                        }else if (socialUser.followStatus==1){
                            socialUser.followStatus = 3;
                        }
                        // The row is found again because a new search may have replaced the list.
                        // When it is not found (-1), there is no redraw and no event.
                        int i = intrestAdapter.getData().indexOf(socialUser);
                        if (i>=0){
                            intrestAdapter.notifyItemChanged(i);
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
     * Confirmation is asked only before unfollowing; cancelling changes nothing.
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

    private void unfollowAction(SocialUser socialUser){
        showLoading();
        new UnFollowHelper(socialUser.userid).start(new UnFollowHelper.Callback() {
            @Override public void onSuccess() {
                if (isFinishing()){ return; }
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Unfollowing reverses followAction: 2 becomes 0 and 3 becomes 1.
                        if (socialUser.followStatus==2){
                            socialUser.followStatus = 0;
                        }else if (socialUser.followStatus==3){
                            socialUser.followStatus = 1;
                        }
                        // As in followAction, a row that a newer search has replaced gets neither
                        // a redraw nor an event.
                        int i = intrestAdapter.getData().indexOf(socialUser);
                        if (i>=0){
                            intrestAdapter.notifyItemChanged(i);
                            EventBus.getDefault().post(new FollowStatusChangedEvent(socialUser.userid,socialUser.followStatus));
                        }
                    }
                });
            }
            @Override public void onFailed() { }
            @Override public void onComplete() {
                if (isFinishing()){ return; }
                runOnUiThread(new Runnable() {
                    @Override public void run() { showComplete(); }
                });
            }
        });
    }

    //-----------------------------------------------关注搜索-------------------------------------
    private void startSearch(String search){
        showLoading();
        Map<String,String> params = new HashMap<>();
        params.put("type","friends_get_follow");
        params.put("search",search);
        params.put("status","0");
        // Test builds use test_server_2. Otherwise the configured URL is used with server2.php
        // replaced by server.php.
        String api = MConfig.TEST_Server? MConfig.test_server_2:MConfig.server.replace("server2.php","server.php");
        MyHttpUtil.doGet(api, params, new MyHttpUtil.MyHttpCallBack() {
            @Override public void onResponse(String json) {
                try {
                    // A null result or null data returns quietly with the old list kept. A thrown
                    // exception instead reaches the catch and shows the search-failed toast.
                    BaseListJson<SocialUser> listJson = GsonUtils.fromJson(json, new TypeToken<BaseListJson<SocialUser>>(){}.getType());
                    if (listJson == null || listJson.data==null){return;}
                    // 判断是否正在喝茶
                    long currentTimeMillis = System.currentTimeMillis();
                    // A user counts as drinking when their last_drink_time, in milliseconds, is
                    // less than 300000 ms (five minutes) before now. For example, 120000 ms ago
                    // sets the flag, while 400000 ms ago leaves it unset. The flag is only ever
                    // set here, never cleared.
                    for (SocialUser user : listJson.data) {
                        long lastDrinkTime = MyUtils.formatTimeToLong(user.last_drink_time);
                        if (currentTimeMillis-lastDrinkTime<300000){
                            user.setDrinking(true);
                        }
                    }
                    if (isFinishing()){ return; }
                    runOnUiThread(new Runnable() {
                        @Override public void run() { intrestAdapter.setList(listJson.data); }
                    });
                }catch (Exception e){ showSearchError(); }
            }
            // A failed request shows the same toast as a parse error.
            @Override public void onFailure(Exception e) { showSearchError(); }
            @Override public void onComplete() {
                if (isFinishing()){ return; }
                runOnUiThread(new Runnable() {
                    @Override public void run() { showComplete(); }
                });
            }
            @Override public void noNetwork() { }
        });

    }

    /** 搜索失败提示 */
    private void showSearchError(){
        // Can be called from network callbacks on any thread because the toast is posted with
        // runOnUiThread. Nothing is shown once the activity is finishing.
        if (isFinishing()){ return; }
        runOnUiThread(new Runnable() {
            @Override public void run() { Toast.makeText(getActivity(), "搜索失败", Toast.LENGTH_SHORT).show(); }
        });
    }
}
