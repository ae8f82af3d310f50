/*
 * Shows a pending friend request and lets the user accept it with a remark, tags and three
 * permission flags. initView fills the name and avatar from the FriendRequestInfo extra and hides
 * the grade, drinking, signature and source views. initData then starts two GET requests, one for
 * the request's source and message and one for the sender's profile. The permission screen and the
 * remark/tag screen report back through onActivityResult into the history, push, receive, remark
 * and tagArray fields, and approveAction posts those fields to the server. If the profile shows
 * the two users are already friends, the screen opens FriendInfoActivity and closes itself.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendDetail;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.friend.FriendRequestDetail;
import com.misalin.teabuddy.object.friend.FriendRequestInfo;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveFriendActivity extends MyActivity {

    @BindView(R.id.iv_head)
    ImageView iv_head;

    @BindView(R.id.tv_nickname)
    TextView tv_nickname;

    @BindView(R.id.tv_request)
    TextView tv_request;

    @BindView(R.id.tv_from)
    TextView tv_from;

    @BindView(R.id.tv_drinking_state)
    TextView tv_drinking_state;

    @BindView(R.id.tv_art_grade)
    TextView tv_art_grade;

    @BindView(R.id.tv_vip_level)
    TextView tv_vip_level;
    @BindView(R.id.image_grade)
    ImageView image_grade;
    @BindView(R.id.tv_signature)
    TextView tv_signature;


    @BindView(R.id.tv_nickname2)
    TextView tv_nickname2;

    @BindView(R.id.layout_nickname2)
    View layout_nickname2;

    @BindView(R.id.tv_cups_today)
    TextView tv_cups_today;

    @BindView(R.id.tv_cups_week)
    TextView tv_cups_week;

    @BindView(R.id.tv_cups_total)
    TextView tv_cups_total;

    /**
     * Read from the intent in initView; when it is null, initData starts no requests and every
     * later step that reads it is never reached through loading.
     */
    FriendRequestInfo friendRequestInfo;
    /**
     * Set only by updateUI, so the comment-history entry does nothing until the profile request
     * has succeeded.
     */
    FriendDetail friendDetail;
    /**
     * Filled by getRequestDetail; approveAction returns early while this is still null.
     */
    FriendRequestDetail requestDetail;

    /**
     * Null until MarkTagActivity returns tags; sent as a JSON object keyed by index when
     * approving.
     */
    String[] tagArray;

    /**
     * Each permission starts as true and is sent to the server as "1" or "0".
     */
    boolean history = true;
    boolean push = true;
    boolean receive = true;
    /**
     * Starts as the requester's nickname and falls back to it whenever it is empty or cleared.
     */
    String remark;

    /**
     * These two codes tell onActivityResult which child screen returned.
     */
    int Request_Code_Friend_Permission = 20000;
    int Request_Code_Friend_Remark = 20001;


    @Override
    protected void initView() {
        setStatusBarTransparent();
        // The key has to match the one used by the screen that starts this activity.
        friendRequestInfo = (FriendRequestInfo) getIntent().getSerializableExtra("Extra_FriendRequestInfo");
        if (friendRequestInfo != null) {
            tv_nickname.setText(friendRequestInfo.nickname);
            remark = friendRequestInfo.nickname;
            Glide.with(this)
                    .load(friendRequestInfo.headimgurl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(iv_head);
        }

        // These views stay hidden until the two responses fill them; INVISIBLE keeps their space
        // in the layout, while GONE collapses the drinking badge.
        image_grade.setVisibility(View.INVISIBLE);
        tv_drinking_state.setVisibility(View.GONE);
        tv_art_grade.setVisibility(View.INVISIBLE);
        tv_signature.setVisibility(View.INVISIBLE);
        tv_from.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        // Both requests run at the same time, and each one shows and clears the loading view on
        // its own.
        if (friendRequestInfo != null) {
            getRequestDetail();
            getFriendInfo();
        }
    }

    /**
     * Runs on the UI thread with the profile from getFriendInfo, and either redirects away or
     * fills grade, signature, cup counts and the drinking badge.
     */
    private void updateUI(FriendDetail detail) {
        friendDetail = detail;
        //已经是好友了，直接返回好友信息页面
        if (detail.friends_status == 1) {
            FriendObj friendObj = new FriendObj(detail.name, false);
            friendObj.remarks = detail.remarks;
            // The user id comes from the request, not from the profile response.
            friendObj.userid = friendRequestInfo.userid;
            friendObj.headimgurl = detail.headimgurl;
            Intent intent = new Intent(this, FriendInfoActivity.class);
            intent.putExtra("Extra_FriendObj", friendObj);
            startActivity(intent);
            finish();
            return;
        }
        // A null grade becomes "", which matches no branch, so the grade icon and text keep the
        // INVISIBLE state from initView; for example "2" shows icon_grade_2 together with the
        // art_grade_2 text.
        String art_grade = detail.art_grade == null ? "" : detail.art_grade;
        if (art_grade.equals("0")) {
            image_grade.setVisibility(View.GONE);
            tv_art_grade.setText(getString(R.string.art_grade_0));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (art_grade.equals("1")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_1);
            tv_art_grade.setText(getString(R.string.art_grade_1));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (art_grade.equals("2")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_2);
            tv_art_grade.setText(getString(R.string.art_grade_2));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (art_grade.equals("3")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_3);
            tv_art_grade.setText(getString(R.string.art_grade_3));
            tv_art_grade.setVisibility(View.VISIBLE);
        } else if (art_grade.equals("4")) {
            image_grade.setVisibility(View.VISIBLE);
            image_grade.setImageResource(R.drawable.icon_grade_4);
            tv_art_grade.setText(getString(R.string.art_grade_4));
            tv_art_grade.setVisibility(View.VISIBLE);
        }

        // An empty introduction leaves the signature view invisible; otherwise the text is wrapped
        // in curly quotes.
        if (!TextUtils.isEmpty(detail.introduce)) {
            tv_signature.setText("“" + detail.introduce + "”");
            tv_signature.setVisibility(View.VISIBLE);
        }

        // An empty count shows "0", which also keeps the today value parseable for the drinking
        // check below.
        if (!TextUtils.isEmpty(detail.today_cup)) {
            tv_cups_today.setText(detail.today_cup);
        } else {
            tv_cups_today.setText("0");
        }
        if (!TextUtils.isEmpty(detail.week_cup)) {
            tv_cups_week.setText(detail.week_cup);
        } else {
            tv_cups_week.setText("0");
        }
        if (!TextUtils.isEmpty(detail.total_cup)) {
            tv_cups_total.setText(detail.total_cup);
        } else {
            tv_cups_total.setText("0");
        }

        //判断是否正在喝茶
        long drinktime = MyUtils.formatTimeToLong(detail.last_drink_time);
        long now = System.currentTimeMillis();
        ViseLog.e("---- drinktime:" + drinktime + "  now:" + now);
        // The window is 30 * 60 * 1000 = 1,800,000 ms; a last drink 10 minutes ago gives 600,000,
        // which is inside it.
        if ((now - drinktime) < 30 * 60 * 1000) {
            // Reads back the today count already shown, so the badge appears only if the user
            // drank recently and has at least one cup today.
            if (Integer.valueOf(tv_cups_today.getText().toString()) > 0) {
                tv_drinking_state.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    @OnClick({R.id.layout_permission, R.id.layout_mark_tag, R.id.btn_approve, R.id.layout_comment_history})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_approve:
                approveAction();
                break;
            case R.id.layout_permission:
                // Passes the current flags so the permission screen opens with them; the new
                // values come back under Request_Code_Friend_Permission.
                intent = new Intent(this, FriendPermissionActivity.class);
                intent.putExtra("Extra_Friend_Permission_History", history);
                intent.putExtra("Extra_Friend_Permission_Push", push);
                intent.putExtra("Extra_Friend_Permission_Receive", receive);
                intent.putExtra("Extra_isForResult", true);
                startActivityForResult(intent, Request_Code_Friend_Permission);
                break;
            case R.id.layout_mark_tag:
                intent = new Intent(this, MarkTagActivity.class);
                // The remark and tags are sent only when they are set, so MarkTagActivity opens
                // with the values chosen so far.
                if (!TextUtils.isEmpty(remark)) {
                    intent.putExtra("Extra_Remark", remark);
                }
                if (tagArray != null) {
                    intent.putExtra("Extra_TagArray", tagArray);
                }
                intent.putExtra("Extra_isForResult", true);
                startActivityForResult(intent, Request_Code_Friend_Remark);
                break;
            case R.id.layout_comment_history:
                // Ignored until the profile has loaded.
                if (friendDetail != null) {
                    intent = new Intent(getActivity(), FriendsCommentHistoryActivity.class);
                    intent.putExtra("Extra_FriendDetail", friendDetail);
                    startActivity(intent);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Request_Code_Friend_Permission) {
            // Flags change only on RESULT_OK with data; a missing extra reads as false.
            if (resultCode == RESULT_OK && data != null) {
                history = data.getBooleanExtra("Extra_Friend_Permission_History", false);
                push = data.getBooleanExtra("Extra_Friend_Permission_Push", false);
                receive = data.getBooleanExtra("Extra_Friend_Permission_Receive", false);
            }
        } else if (requestCode == Request_Code_Friend_Remark) {
            // Any non-null data replaces the remark and tags whatever the resultCode; tagArray may
            // become null, and a null remark falls back to the nickname.
            if (data != null) {
                remark = data.getStringExtra("Extra_Remark");
                tagArray = data.getStringArrayExtra("Extra_TagArray");
                ViseLog.e("---- remark:" + remark);
                ViseLog.e(tagArray);
                if (remark == null) {
                    remark = friendRequestInfo.nickname;
                }
            }
        }
    }

    /***
     * 获取好友申请详情
     */
    private void getRequestDetail() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_get_apply_info");
        params.put("id", friendRequestInfo.id);
        // In test mode the test server is used; otherwise "server2.php" in the configured URL is
        // swapped for "server.php". The request type goes in as a query parameter.
        MyHttpUtil.doGet(MConfig.TEST_Server?MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"),
                params,
                new MyHttpUtil.MyHttpCallBack() {
                    // A failure here shows the network error view, as getFriendInfo does.
                    @Override
                    public void noNetwork() {
                        showNetworkErrorFromCallback();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        showNetworkErrorFromCallback();
                    }

                    @Override
                    public void onResponse(String response) {
                        // A null body leaves the source and message views unchanged.
                        if (response == null) {
                            return;
                        }
                        BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                        // Only an rcode of 1 is treated as success; the body is then parsed a
                        // second time with its generic payload type.
                        if (baseResponse.rcode == 1) {
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // can build FriendRequestDetail inside BaseObjJson.
                            Type type = new TypeToken<BaseObjJson<FriendRequestDetail>>() {
                            }.getType();
                            BaseObjJson<FriendRequestDetail> json = GsonUtils.fromJson(response, type);
                            if (json != null && json.info != null) {
                                requestDetail = json.info;
                                // Returns early when the activity is finishing, so no views of a
                                // closing screen are updated.
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The source is formatted into the friend_added_from
                                        // string, and the request message is shown as it is.
                                        tv_from.setText(String.format(getString(R.string.friend_added_from), requestDetail.source));
                                        tv_request.setText(requestDetail.message);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Clears the loading view on the UI thread once the call ends, unless the
                        // screen is closing.
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });

    }

    /***
     * 同意好友申请
     */
    private void approveAction() {
        // Tapping approve before the request detail has loaded does nothing.
        if (requestDetail == null) {
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id", friendRequestInfo.id);
        //备注
        if (TextUtils.isEmpty(remark)) {
            // The nickname fallback is also stored in the field, not only in the request.
            remark = friendRequestInfo.nickname;
        }
        params.put("remarks", remark);
        //标签
        if (tagArray == null || tagArray.length == 0) {
            params.put("tag", "");
        } else {
            // Tags become an object keyed by index; for example {"green","oolong"} gives keys "0"
            // and "1" mapped to those names.
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < tagArray.length; i++) {
                try {
                    // If a put throws, that tag is skipped and the loop goes on.
                    jsonObject.put(i + "", tagArray[i]);
                } catch (JSONException e) {

                }
            }
            params.put("tag", jsonObject.toString());
        }
        //所允许的各种权限
        params.put("is_allow_drink_log", history ? "1" : "0");
        // All three flags are always sent, each as "1" or "0".
        params.put("is_push_drink_status", push ? "1" : "0");
        params.put("is_receive_drink_status", receive ? "1" : "0");
        // Unlike the GET calls, the request type is put in the URL query, and the form fields
        // carry the approval data.
        MyHttpUtil.doPost((MConfig.TEST_Server?MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php")) +
                        "?type=friends_agree_apply",
                params, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {
                        showNetworkErrorFromCallback();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        showNetworkErrorFromCallback();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            return;
                        }
                        BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                        // On success a 2000 ms toast is shown and the screen closes; any other
                        // rcode leaves the screen open.
                        if (baseResponse.rcode == 1) {
                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getActivity(), getString(R.string.friend_request_approved_tip),
                                            2000);
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
    }

    /***
     * 获取对方的详细信息
     */
    private void getFriendInfo() {
        // A network failure here shows the error view, and retryData repeats this request.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("type", "friends_get_info");
        // The profile is looked up by the requester's user id, while the other two calls use the
        // request id.
        params.put("userid", friendRequestInfo.userid);
        MyHttpUtil.doGet(MConfig.TEST_Server?MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php"),
                params, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {
                        showNetworkErrorFromCallback();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        showNetworkErrorFromCallback();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            return;
                        }
                        BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
                        if (baseResponse.rcode == 1) {
                            Type type = new TypeToken<BaseObjJson<FriendDetail>>() {
                            }.getType();
                            BaseObjJson<FriendDetail> json = GsonUtils.fromJson(response, type);
                            if (json != null) {
                                //成功
                                final FriendDetail detail = json.info;
                                // A response without info leaves the screen as initView set it.
                                if (detail != null) {
                                    if (isFinishing()) return;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUI(detail);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
    }

    @Override
    public void retryData() {
        // getRequestDetail is repeated here, since approveAction needs its result.
        hideNetworkError();
        getRequestDetail();
        // The profile is fetched again as well, so the grade, signature and cup counts are filled
        // after a failure.
        getFriendInfo();
    }

    @Override
    protected int getLayoutId() {
        // The base class inflates this layout; every view bound below has to exist in it.
        return R.layout.activity_approve_friend;
    }
}
