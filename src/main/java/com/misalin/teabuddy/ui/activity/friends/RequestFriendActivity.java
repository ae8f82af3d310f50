/*
 * Sends a friend request to the user passed in as a FriendSearchResult extra. initView shows that
 * user's name and avatar, prefills the message with the current user's name and hides the profile
 * fields. initData then fetches the user's details, and updateUI either fills in grade, signature
 * and cup counts or, if the two are already friends, moves on to the friend's profile and closes.
 * The remark and tags, and three permission flags, are changed on child screens and come back
 * through onActivityResult. sendRequest posts them with the message. Every network callback clears
 * the loading state or shows a network error, and makes no UI change once the activity is
 * finishing.
 */
package com.misalin.teabuddy.ui.activity.friends;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.misalin.teabuddy.object.friend.FriendSearchResult;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFriendActivity extends MyActivity {

    /**
     * Taken from the intent in initView. Everything that reads userid or nickname uses this
     * object.
     */
    FriendSearchResult friendSearchResult;
    @BindView(R.id.image_grade)
    ImageView image_grade;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.tv_vip_level)
    TextView tv_vip_level;
    @BindView(R.id.tv_drinking_state)
    TextView tv_drinking_state;
    @BindView(R.id.tv_art_grade)
    TextView tv_art_grade;
    @BindView(R.id.tv_signature)
    TextView tv_signature;
    @BindView(R.id.tv_cups_today)
    TextView tv_cups_today;
    @BindView(R.id.tv_cups_week)
    TextView tv_cups_week;
    @BindView(R.id.tv_cups_total)
    TextView tv_cups_total;
    @BindView(R.id.edit_request)
    EditText edit_request;
    @BindView(R.id.tv_nickname2)
    TextView tv_nickname2;
    @BindView(R.id.layout_nickname2)
    View layout_nickname2;

    /**
     * These permission flags start as true and are sent as "1" or "0" in sendRequest.
     * FriendPermissionActivity can replace them.
     */
    boolean history = true;
    boolean push = true;
    boolean receive = true;
    /**
     * These two codes tell the permission result apart from the remark and tag result in
     * onActivityResult.
     */
    int Request_Code_Friend_Permission = 20000;
    int Request_Code_Friend_Remark = 20001;

    /**
     * Starts as the target's nickname. MarkTagActivity can replace it, and a null or empty value
     * falls back to the nickname again.
     */
    String remark;
    String[] tagArray;
    FriendDetail friendDetail;
    /**
     * Sent as the request's "source" field. It stays "app" unless the starting intent carries
     * Extra_RequestSource.
     */
    String requestSource = "app";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_friend;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        Intent intent = getIntent();
        friendSearchResult = (FriendSearchResult) intent.getSerializableExtra("FriendSearchResult");
        if (friendSearchResult != null) {
            tv_nickname.setText(friendSearchResult.nickname);
            remark = friendSearchResult.nickname;
            Glide.with(this).load(friendSearchResult.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);
        }
        // The profile fields stay hidden until updateUI has real data. INVISIBLE keeps the space
        // they take up, while GONE removes the drinking indicator from the layout.
        image_grade.setVisibility(View.INVISIBLE);
        tv_drinking_state.setVisibility(View.GONE);
        tv_art_grade.setVisibility(View.INVISIBLE);
        tv_signature.setVisibility(View.INVISIBLE);

        // Prefills the request message by formatting the saved user name into the R.string.i_am
        // pattern.
        edit_request.setText(String.format(getString(R.string.i_am), MySharedPreferences.getInstance(this).getuserName()));

        String source = getIntent().getStringExtra("Extra_RequestSource");
        if (source != null) {
            requestSource = source;
        }

    }


    @Override
    protected void initData() {
        // Without the search result extra there is no userid to look up, so no fetch is made.
        if (friendSearchResult != null) {
            getFriendInfo();
        }
    }

    /**
     * Runs on the UI thread with the fetched details and keeps them for the comment history
     * button. A friends_status of 1 means the users are already friends, so it opens
     * FriendInfoActivity with a FriendObj and closes this screen without filling any fields.
     */
    private void updateUI(FriendDetail friendDetail) {


        this.friendDetail = friendDetail;
        if (friendDetail.friends_status == 1) {
            FriendObj friend = new FriendObj(friendDetail.name, false);
            friend.remarks = friendDetail.remarks;
            // The userid comes from the search result that was looked up, not from the fetched
            // details.
            friend.userid = friendSearchResult.userid;
            friend.headimgurl = friendDetail.headimgurl;
            Intent intent = new Intent(this, FriendInfoActivity.class);
            intent.putExtra("Extra_FriendObj", friend);
            startActivity(intent);

            finish();
            return;
        }

        String art_grade = friendDetail.art_grade;
        // Grade "0" has text but no icon, so the icon is removed with GONE. Grades "1" to "4" each
        // show their own icon and text. Any other value leaves both hidden, as initView set them.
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
        if (!TextUtils.isEmpty(friendDetail.introduce)) {
            // The signature is wrapped in curly quotes and shown only when it is non-empty.
            tv_signature.setText("“" + friendDetail.introduce + "”");
            tv_signature.setVisibility(View.VISIBLE);
        }

        // An empty count shows as "0", so the Integer.valueOf below always reads the text set
        // here.
        if (!TextUtils.isEmpty(friendDetail.today_cup)) {
            tv_cups_today.setText(friendDetail.today_cup);
        } else {
            tv_cups_today.setText("0");
        }
        if (!TextUtils.isEmpty(friendDetail.week_cup)) {
            tv_cups_week.setText(friendDetail.week_cup);
        } else {
            tv_cups_week.setText("0");
        }
        if (!TextUtils.isEmpty(friendDetail.total_cup)) {
            tv_cups_total.setText(friendDetail.total_cup);
        } else {
            tv_cups_total.setText("0");
        }

        long drinktime = MyUtils.formatTimeToLong(friendDetail.last_drink_time);//喝茶正常间隔，30min
        long now = System.currentTimeMillis();

        ViseLog.e("---- drinktime:" + drinktime + "  now:" + now);
        // The indicator shows only if the last drink was under 1,800,000 ms ago and today's count
        // is above zero. For example, a drink 10 minutes ago (600,000 ms) with today's count at 2
        // shows it. A drink 40 minutes ago (2,400,000 ms) does not.
        if (now - drinktime < 1800000L && Integer.valueOf(tv_cups_today.getText().toString()) > 0) {
            tv_drinking_state.setVisibility(View.VISIBLE);
        }

    }


    @Override
    @OnClick({R.id.btn_request, R.id.layout_comment_history, R.id.layout_mark_tag, R.id.layout_permission})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_request:
                sendRequest();
                break;
            case R.id.layout_comment_history:
                // Does nothing until updateUI has stored the fetched details.
                if (friendDetail != null) {
                    Intent intent = new Intent(getActivity(), FriendsCommentHistoryActivity.class);
                    intent.putExtra("Extra_FriendDetail", friendDetail);
                    startActivity(intent);
                }
                break;
            case R.id.layout_mark_tag:
                // Passes the current remark and tags when they are set, so the editor opens with
                // them. Its result returns to onActivityResult under Request_Code_Friend_Remark.
                Intent intent1 = new Intent(this, MarkTagActivity.class);
                if (!TextUtils.isEmpty(remark)) {
                    intent1.putExtra("Extra_Remark", remark);
                }
                if (tagArray != null) {
                    intent1.putExtra("Extra_TagArray", tagArray);
                }
                intent1.putExtra("Extra_isForResult", true);
                startActivityForResult(intent1, Request_Code_Friend_Remark);
                break;
            case R.id.layout_permission:
                // Passes the current flags to FriendPermissionActivity, so it opens with them
                // already set.
                Intent intent = new Intent(this, FriendPermissionActivity.class);
                intent.putExtra("Extra_Friend_Permission_History", history);
                intent.putExtra("Extra_Friend_Permission_Push", push);
                intent.putExtra("Extra_Friend_Permission_Receive", receive);
                intent.putExtra("Extra_isForResult", true);
                startActivityForResult(intent, Request_Code_Friend_Permission);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Request_Code_Friend_Permission) {
            // The flags change only on RESULT_OK with data. An extra that is missing from the
            // result reads as false.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    history = data.getBooleanExtra("Extra_Friend_Permission_History", false);
                    push = data.getBooleanExtra("Extra_Friend_Permission_Push", false);
                    receive = data.getBooleanExtra("Extra_Friend_Permission_Receive", false);
                }
            }
        } else if (requestCode == Request_Code_Friend_Remark) {
            // This branch does not check resultCode. Any returned data replaces both the remark
            // and the tag array, and the tag array may become null.
            if (data != null) {
                remark = data.getStringExtra("Extra_Remark");
                tagArray = data.getStringArrayExtra("Extra_TagArray");
                ViseLog.e("---- remark:" + remark);
                ViseLog.e(tagArray);
                // Keeps a usable remark by falling back to the target's nickname.
                if (remark == null) {
                    remark = friendSearchResult.nickname;
                }
            }
        }
    }

    //发送添加好友请求
    private void sendRequest() {

        // Builds the form fields from the message box, source, remark, tags and the three
        // permission flags, then POSTs them.
        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("to_userid", friendSearchResult.userid);

        String s = edit_request.getText().toString();
        map.put("message", s == null ? "" : s);
        map.put("source", requestSource);
        if (TextUtils.isEmpty(remark)) {
            remark = friendSearchResult.nickname;
        }
        map.put("remarks", remark);

        // Tags are sent as a JSON object keyed by index. For example, ["tea","work"] becomes
        // {"0":"tea","1":"work"}. A null or empty array sends an empty string.
        if (tagArray != null && tagArray.length != 0) {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < tagArray.length; i++) {
                try {
                    // An exception from a single put is ignored, so that tag is left out and the
                    // rest are still added.
                    jsonObject.put(i+"",tagArray[i]);
                } catch (JSONException e) {
                }
            }
            map.put("tag",jsonObject.toString());
        } else {
            map.put("tag", "");
        }

        map.put("is_allow_drink_log", history ? "1" : "0");
        map.put("is_push_drink_status", push ? "1" : "0");
        map.put("is_receive_drink_status", receive ? "1" : "0");

        // The request type goes in the URL's query string, while the other fields go in the POST
        // body.
        String api = "?type=friends_send_apply";
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doPost(url + api, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }

                BaseResponse baseResponse = GsonUtils.fromJson(result, BaseResponse.class);
                // Success only shows a toast and the screen stays open. Other rcodes are silent
                // apart from the loading being cleared in onComplete.
                if (baseResponse.rcode == 1) {
                    if (isFinishing()){
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getActivity(), getString(R.string.friend_request_sent_tip), 2000);
                        }
                    });
                }

            }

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


    /**
     * Fetches the target's details by the search result's userid and passes them to updateUI on
     * the UI thread. A null response, a non-1 rcode, an unparsable object or a missing info object
     * leaves the screen as initView set it.
     */
    private void getFriendInfo() {
        showLoading();


        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_info");
        map.put("userid", friendSearchResult.userid);


        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (result == null) {
                    return;
                }

                BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                if (response.rcode == 1) {
                    Type type = new TypeToken<BaseObjJson<FriendDetail>>() {
                    }.getType();
                    BaseObjJson<FriendDetail> objJson = GsonUtils.fromJson(result, type);
                    if (objJson == null) {
                        return;
                    }
                    FriendDetail friendDetail = objJson.info;

                    if (friendDetail != null) {

                        if (isFinishing()){
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUI(friendDetail);
                            }
                        });
                    }
                }

            }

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

    @Override
    public void retryData() {
        hideNetworkError();
        getFriendInfo();
    }
}
