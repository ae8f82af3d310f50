/*
 * Searches for users by text and lists the results; tapping a result that is not a header opens
 * SocialUserActivity with that user's id. A search runs when the keyboard's search action is
 * pressed with non-blank text. It sends a GET request, and the JSON data it returns replaces the
 * adapter's list on the UI thread. The activity stays registered on EventBus from initView until
 * onDestroy, so each FollowStatusChangedEvent updates the followStatus of the matching row in
 * place.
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
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.FollowStatusChangedEvent;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.object.social.SocialUser;
import com.misalin.teabuddy.ui.adapter.social.SocialSearchAdapter;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.xiaogetun.widget.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocialSearchActivity extends MyActivity implements OnItemClickListener {

    @BindView(R.id.edit_search)
    ClearEditText edit_search;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    SocialSearchAdapter friendsAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running when no registration took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        friendsAdapter = new SocialSearchAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(friendsAdapter);
        friendsAdapter.setRecyclerView(recyclerView);
        friendsAdapter.setOnItemClickListener(this);

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Blank text just hides the keyboard, and
                // returning false also leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTxt = edit_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchTxt)) {
                        startSimpleSearch(searchTxt);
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
        if (v.getId() == R.id.btn_cancel) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChangedEvent(FollowStatusChangedEvent event) {
        if (friendsAdapter.getData() == null) {
            return;
        }
        // Rows are matched by userid. Only the first match is updated and redrawn, and an event
        // for a user not in the list changes nothing.
        int size = friendsAdapter.getData().size();
        for (int i = 0; i < size; i++) {
            SocialUser friendObj = friendsAdapter.getItem(i);
            if (friendObj.userid.equals(event.getUserId())) {
                friendObj.followStatus = event.getFollowStatus();
                friendsAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SocialUser friendObj = friendsAdapter.getItem(position);
        // Header rows in the list do nothing when clicked.
        if (friendObj.isHeader()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SocialUserActivity.class);
        intent.putExtra("Extra_FriendID", friendObj.userid);
        startActivity(intent);
    }

    private void startSimpleSearch(String searchTxt) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_search_user");
        params.put("search", searchTxt);
        // The URL is chosen as in the permission screen: test_server_2 for test builds, otherwise
        // the server URL with server2.php replaced by server.php. Here type and search are sent as
        // query parameters.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }
                BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                // The body is parsed twice: first as BaseResponse to read rcode, then as
                // BaseListJson<SocialUser> for its data list. Any rcode other than 1 leaves the
                // current list unchanged.
                if (response.rcode == 1) {
                    BaseListJson<SocialUser> listJson = GsonUtils.fromJson(result, new TypeToken<BaseListJson<SocialUser>>() {
                    }.getType());
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setList replaces the list instead of appending to it, so each search
                            // shows only its own results.
                            friendsAdapter.setList(listJson.data);
                        }
                    });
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
            public void onFailure(Exception e) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SocialSearchActivity.this, "Search failed, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_search;
    }

    @Override
    protected void initData() {

    }


}
