/*
 * Lists the device's phone contacts that the server matches to users, and lets the user follow or
 * unfollow each of them. initData checks the READ_CONTACTS permission and sends the user to
 * RequestPermissionActivity when it is missing. Once the permission is granted, uploadMobiles
 * posts every contact's number and name, and a successful reply makes getFriends load the matched
 * list into the adapter. Each edit of the search box calls getFriends again, and a sequence
 * counter lets only the newest reply replace the list. Follow changes go through FollowHelper or
 * UnFollowHelper, update the row in place and are broadcast as FollowStatusChangedEvent, which
 * this activity also receives while it is registered.
 */
package com.misalin.teabuddy.ui.activity.social;

import android.Manifest;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.message_event.FollowStatusChangedEvent;
import com.misalin.teabuddy.object.MobileContact;
import com.misalin.teabuddy.object.json.BaseListJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.object.social.MobileFriend;
import com.misalin.teabuddy.ui.activity.RequestPermissionActivity;
import com.misalin.teabuddy.ui.adapter.social.MobileFriendAdapter;
import com.misalin.teabuddy.ui.dialog.MessageDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MobileContactUtils;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.misalin.teabuddy.utils.social.FollowHelper;
import com.misalin.teabuddy.utils.social.UnFollowHelper;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseDialog;
import com.xiaogetun.widget.view.ClearEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileContactActivity extends MyActivity implements OnItemClickListener, OnItemChildClickListener {

    /**
     * Holds the MobileFriend rows. It is created in initView, and each accepted getFriends reply
     * replaces its whole list.
     */
    MobileFriendAdapter friendAdapter;
    /**
     * Each getFriends call increments this, and a reply only replaces the list if its captured
     * value is still the latest. For example, typing "a" and then "ab" issues requests 1 and 2, so
     * a late reply to request 1 is dropped.
     */
    private final AtomicInteger friendsRequestSeq = new AtomicInteger();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.edit_search)
    ClearEditText edit_search;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_contact;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the guarded register in initView, so unregistering only happens for a
        // subscriber that is actually registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        friendAdapter = new MobileFriendAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(friendAdapter);
        friendAdapter.setRecyclerView(recyclerView);
        friendAdapter.setOnItemClickListener(this);
        friendAdapter.setOnItemChildClickListener(this);

        // The search key only hides the keyboard, and returning false leaves the default editor
        // handling in place. The query itself is sent by the text watcher below.
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a request, including clearing the box. getFriends only adds the
                // search parameter when MyUtils.isValidString accepts the text.
                String content = edit_search.getText().toString().trim();
                getFriends(content.trim());
            }
        });
    }

    @Override
    protected void initData() {
        // Everything on this screen starts from the permission check. If it never passes, no list
        // is loaded.
        checkPermission();
    }


    private void checkPermission() {
        // A missing permission opens RequestPermissionActivity for a result, and onActivityResult
        // acts on its reply.
        if (!isAllPermissionGrant()) {
            Intent intent = new Intent(this, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.Extra_Request_Content, getString(R.string.permission_required_content_contact));
            intent.putExtra(RequestPermissionActivity.Extra_Request_Contact, true);
            startActivityForResult(intent, RequestPermissionActivity.Request_Code);
            overridePendingTransition(R.anim.enter_in_directly, R.anim.enter_out_directly);
        } else {
            uploadMobiles();
        }
    }

    /**
     * 检查权限是否允许
     */
    private boolean isAllPermissionGrant() {
        // Only contact access is checked, because this screen reads only contacts.
        return PermissionUtils.isGranted(Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result_Code_Exit closes this screen and Result_Code_AllGranted starts the upload. Any
        // other result code leaves the list empty.
        if (requestCode == RequestPermissionActivity.Request_Code) {
            if (resultCode == RequestPermissionActivity.Result_Code_Exit) {
                finish();
            } else if (resultCode == RequestPermissionActivity.Result_Code_AllGranted) {
                uploadMobiles();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on the main thread. It updates the first row whose userid matches the event, and that
     * comparison requires each row's userid to be non-null. It also receives the events this
     * activity posts itself, and in that case the row already holds the new status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStatusChangedEvent(FollowStatusChangedEvent event) {
        if (friendAdapter.getData() != null) {
            int count = friendAdapter.getData().size();
            for (int i = 0; i < count; i++) {
                MobileFriend friend = friendAdapter.getItem(i);
                if (friend.userid.equals(event.getUserId())) {
                    friend.followStatus = event.getFollowStatus();
                    friendAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Opens the tapped contact's profile and passes the userid as "Extra_FriendID".
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MobileFriend mobileFriend = friendAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SocialUserActivity.class);
        intent.putExtra("Extra_FriendID", mobileFriend.userid);
        startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the status button act. Other child views are ignored.
        if (view.getId() == R.id.btn_status) {
            MobileFriend friend = friendAdapter.getItem(position);
            statusClickAction(friend);
        }
    }

    /**
     * Statuses 0 and 1 follow at once, while 2 and 3 ask for confirmation before unfollowing. Any
     * other value does nothing.
     */
    private void statusClickAction(MobileFriend friend) {
        if (friend.followStatus == 0) {
            followAction(friend);
        } else if (friend.followStatus == 2) {
            showUnfollowDialog(friend);
        } else if (friend.followStatus == 1) {
            followAction(friend);
        } else if (friend.followStatus == 3) {
            showUnfollowDialog(friend);
        }
    }

    /**
     * The showLoading call here is balanced by showComplete in onComplete, which runs even when
     * the activity is finishing.
     */
    private void followAction(MobileFriend socialUser) {
        showLoading();
        FollowHelper followHelper = new FollowHelper(socialUser.userid);
        followHelper.start(new FollowHelper.Callback() {
            @Override
            public void onSuccess() {
                // Skips updating rows once the activity is closing.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A follow moves status 0 to 2 and status 1 to 3. Any other value is left
                        // as it is.
                        if (socialUser.followStatus == 0) {
                            socialUser.followStatus = 2;
                        } else if (socialUser.followStatus == 1) {
                            socialUser.followStatus = 3;
                        }
                        // If a newer getFriends reply has replaced the list, this row may not be
                        // found. In that case the position is -1, and neither the refresh nor the
                        // event happens.
                        int position = friendAdapter.getData().indexOf(socialUser);
                        if (position >= 0) {
                            friendAdapter.notifyItemChanged(position);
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
     * Mirrors followAction with the reverse moves, 2 to 0 and 3 to 1. As there, the row is only
     * refreshed and the event only posted if the row is still in the adapter.
     */
    private void unfollowAction(MobileFriend socialUser) {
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
                        int position = friendAdapter.getData().indexOf(socialUser);
                        if (position >= 0) {
                            friendAdapter.notifyItemChanged(position);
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
     * Confirming runs unfollowAction, and cancelling leaves the status untouched.
     */
    private void showUnfollowDialog(MobileFriend socialUser) {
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
     * Reads the contacts and posts them as a JSON array of objects with "mobile" and "truename" in
     * the form field "data". An empty or null contact list returns before showLoading, so no
     * loader appears and no list is requested.
     */
    private void uploadMobiles() {
        ViseLog.e(" uploadMobiles ");
        MobileContactUtils utils = new MobileContactUtils(this);
        List<MobileContact> mobileContacts = utils.getPhone();
        if (mobileContacts == null || mobileContacts.isEmpty()) {
            return;
        }
        ViseLog.e(" 手机联系人:" + mobileContacts.size());
        showLoading();
        Map<String, String> datas = new HashMap<>();
        JSONArray dataArray = new JSONArray();
        // If building one contact's object throws, that contact is left out and the rest are still
        // sent.
        for (MobileContact contact : mobileContacts) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mobile", contact.mobile);
                obj.put("truename", contact.name);
                dataArray.put(obj);
            } catch (JSONException e) {

            }
        }
        datas.put("data", dataArray.toString());
        // With the test flag set, the test server is used. Otherwise "server2.php" in the
        // configured address is swapped for "server.php", so ".../server2.php" becomes
        // ".../server.php".
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doPost(url + "?type=friends_upload_mail_list", datas, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                // Only an rcode of 1 leads on to loading the list. Any other code leaves the
                // screen as it is.
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                if (baseResponse.rcode == 1) {
                    if (isFinishing()) {
                        return;
                    }
                    // A null search omits the search parameter, so the request carries no filter.
                    getFriends(null);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            // Hides the loader shown before the post unless the activity is finishing.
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

    /**
     * Sends a GET with type "friends_get_mail_list" to the same server choice as uploadMobiles,
     * and adds "search" when the text is valid.
     */
    private void getFriends(String search) {
        // The value is captured before the request so the reply can check whether a newer call has
        // been made since.
        final int requestSeq = friendsRequestSeq.incrementAndGet();
        Map<String, String> datas = new HashMap<>();
        datas.put("type", "friends_get_mail_list");
        if (MyUtils.isValidString(search)) {
            datas.put("search", search);
        }
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, datas, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                if (baseResponse.rcode == 1) {
                    if (isFinishing()) {
                        return;
                    }
                    // The same response is parsed twice: first as BaseResponse for rcode, then as
                    // BaseListJson for the typed data list.
                    BaseListJson<MobileFriend> listJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<MobileFriend>>() {
                    }.getType());
                    if (listJson != null && listJson.data != null) {
                        if (isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the reply if another getFriends call started after this
                                // one, which keeps a slow older search from overwriting newer
                                // results.
                                if (requestSeq == friendsRequestSeq.get()) {
                                    friendAdapter.setList(listJson.data);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            // Unlike showLoading, nothing here is tied to a specific call, so every finished
            // request calls showComplete.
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
