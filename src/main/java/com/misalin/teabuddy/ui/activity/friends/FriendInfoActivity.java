/*
 * Shows a friend's profile: nickname and remark, avatar, tea-art grade, cup counts, current and
 * usual tea and brewing method, and links to drink history, comment history, remark editing and
 * permissions. initData either takes a complete FriendDetail from the intent or fetches one by
 * user id through getFriendInfo. Both paths end in updateUI, which fills the views that initView
 * first hid. The loaded FriendDetail is kept in a field and read by every click handler, so clicks
 * do nothing until it arrives. The title bar's right action opens a menu whose only entry deletes
 * the friend on the server and then closes this screen along with FriendTagActivity and
 * SelectFriendActivity.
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
import com.misalin.teabuddy.App;
import com.misalin.teabuddy.R;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.base.MyActivity;
import com.misalin.teabuddy.object.friend.FriendDetail;
import com.misalin.teabuddy.object.friend.FriendObj;
import com.misalin.teabuddy.object.json.BaseObjJson;
import com.misalin.teabuddy.object.json.BaseResponse;
import com.misalin.teabuddy.ui.activity.learning_mode.ShareTeaInfoActivity;
import com.misalin.teabuddy.ui.activity.tea.TealeafDetailActivity;
import com.misalin.teabuddy.ui.dialog.MenuDialog;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.vise.log.ViseLog;
import com.xiaogetun.base.BaseActivity;
import com.xiaogetun.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友个人资料页
 */
public class FriendInfoActivity extends MyActivity {

    /**
     * Shown by updateUI only when the last drink was under five minutes ago and today's cup count
     * is above zero.
     */
    @BindView(R.id.tv_drinking_state)
    TextView tv_drinking_state;

    /**
     * Holds the grade text; stays invisible when art_grade is anything other than "0" to "4".
     */
    @BindView(R.id.tv_art_grade)
    TextView tv_art_grade;
    @BindView(R.id.tv_vip_level)
    TextView tv_vip_level;

    /**
     * Hidden at start; updateUI shows it for one's own profile or when the friend allows drink
     * logs (is_allow_drink_log == 1).
     */
    @BindView(R.id.layout_brew_history)
    View layout_brew_history;

    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;

    @BindView(R.id.image_grade)
    ImageView image_grade;

    /**
     * Made visible by updateUI only when friends_status is 1 and source is non-empty.
     */
    @BindView(R.id.tv_from)
    TextView tv_from;

    @BindView(R.id.tv_signature)
    TextView tv_signature;

    /**
     * Secondary line holding the real name, shown only when a remark exists and differs from it.
     */
    @BindView(R.id.tv_nickname2)
    TextView tv_nickname2;
    @BindView(R.id.layout_nickname2)
    View layout_nickname2;


    /**
     * Holds today's count as text, and updateUI later parses it back as an integer for the
     * drinking-now check, so it is always set, to "0" when the field is empty.
     */
    @BindView(R.id.tv_cups_today)
    TextView tv_cups_today;
    @BindView(R.id.tv_cups_week)
    TextView tv_cups_week;
    @BindView(R.id.tv_cups_total)
    TextView tv_cups_total;

    @BindView(R.id.tv_drinking_tea)
    TextView tv_drinking_tea;
    @BindView(R.id.tv_drinking_pf)
    TextView tv_drinking_pf;
    @BindView(R.id.tv_common_tea)
    TextView tv_common_tea;
    @BindView(R.id.tv_common_pf)
    TextView tv_common_pf;


    /**
     * Id of the profile shown; taken from the intent or the detail, and sent with the delete,
     * remark, permission and retry requests.
     */
    String userid;
    /**
     * True when the profile belongs to the signed-in user id stored in MySharedPreferences; set in
     * updateUI.
     */
    boolean isSelf;
    /**
     * Null until a detail is passed in or loaded; onClick returns early while it is null.
     */
    FriendDetail friendDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendinfo;
    }

    /**
     * Hides every view whose content depends on the loaded detail, so nothing half-filled shows
     * while getFriendInfo runs.
     */
    @Override
    protected void initView() {
        setStatusBarTransparent();
        image_grade.setVisibility(View.INVISIBLE);
        tv_drinking_state.setVisibility(View.GONE);
        tv_art_grade.setVisibility(View.INVISIBLE);
        tv_nickname.setVisibility(View.INVISIBLE);
        tv_signature.setVisibility(View.INVISIBLE);
        tv_from.setVisibility(View.INVISIBLE);
        layout_brew_history.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // A full FriendDetail in the intent is used as is, with no network request.
        friendDetail = (FriendDetail) getIntent().getSerializableExtra("Extra_FriendDetail");
        if (friendDetail != null) {
            userid = friendDetail.userid;
            updateUI(friendDetail);
            return;
        }

        FriendObj friendObj = (FriendObj) getIntent().getSerializableExtra("Extra_FriendObj");
        // Extra_FriendID is read first and then replaced by the FriendObj's userid when a
        // FriendObj is present, so the object wins when both are given.
        userid = getIntent().getStringExtra("Extra_FriendID");
        if (friendObj != null) {
            userid = friendObj.userid;
        }
        // With neither extra, userid stays null, no request is made and the screen keeps its
        // hidden initial state.
        if (userid != null) {
            getFriendInfo(userid);
        }
    }

    /**
     * Fills every view from one FriendDetail and replaces the stored detail, so later clicks use
     * this copy. It is called directly from initData, or through runOnUiThread from getFriendInfo.
     */
    private void updateUI(FriendDetail friendDetail) {

        this.friendDetail = friendDetail;

        updateNicknameUI(friendDetail.name, friendDetail.remarks);

        Glide.with(this).load(friendDetail.headimgurl).apply(RequestOptions.circleCropTransform()).into(iv_head);

        // friendDetail.userid must be non-null here; getFriendInfo sets it before calling, and the
        // intent path relies on the passed detail carrying it.
        isSelf = friendDetail.userid.equals(MySharedPreferences.getInstance(App.getInstance()).getuserId());

        // One's own profile always shows the brew history, hides the permission, remark and source
        // rows, and passes a null right icon; the right-side click is what opens the delete menu.
        if (isSelf) {
            layout_brew_history.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_permission).setVisibility(View.GONE);
            findViewById(R.id.layout_mark_tag).setVisibility(View.GONE);
            tv_from.setVisibility(View.GONE);
            setRightIcon(null);
        }

        // 茶艺等级
        String art_grade = friendDetail.art_grade == null ? "" : friendDetail.art_grade;
        // "0" has text but no icon, so the icon is GONE; "1" to "4" pick the matching icon and
        // text. Any other value, including the empty string used for null, leaves both views
        // invisible as initView set them.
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

        // 饮茶日志授权
        if (friendDetail.is_allow_drink_log == 1) {
            layout_brew_history.setVisibility(View.VISIBLE);
        }

        // The signature is wrapped in curly quotes; when it is empty the view stays invisible.
        if (!TextUtils.isEmpty(friendDetail.introduce)) {
            tv_signature.setText("“" + friendDetail.introduce + "”");
            tv_signature.setVisibility(View.VISIBLE);
        }

        // Empty or null counts are shown as "0", so the integer parse of tv_cups_today below never
        // sees an empty string.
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

        // 正在饮用
        if (!TextUtils.isEmpty(friendDetail.drinking_cz_name)) {
            tv_drinking_tea.setText(friendDetail.drinking_cz_name);
        }
        if (!TextUtils.isEmpty(friendDetail.drinking_pf_name)) {
            tv_drinking_pf.setText(friendDetail.drinking_pf_name);
        }
        if (!TextUtils.isEmpty(friendDetail.often_cz_name)) {
            tv_common_tea.setText(friendDetail.often_cz_name);
        }
        if (!TextUtils.isEmpty(friendDetail.often_pf_name)) {
            tv_common_pf.setText(friendDetail.often_pf_name);
        }
        // 5分钟内有饮用记录且今日杯数大于0时显示饮用中
        long drinktime = MyUtils.formatTimeToLong(friendDetail.last_drink_time);
        long now = System.currentTimeMillis();
        ViseLog.e("---- drinktime:" + drinktime + "  now:" + now);
        long diff = now - drinktime;
        if (diff < 5 * 60 * 1000 && Integer.valueOf(tv_cups_today.getText().toString()) > 0) {
            tv_drinking_state.setVisibility(View.VISIBLE);
        }

        // The source is inserted into the friend_added_from format string.
        if (friendDetail.friends_status == 1 && !TextUtils.isEmpty(friendDetail.source)) {
            tv_from.setVisibility(View.VISIBLE);
            tv_from.setText(String.format(getString(R.string.friend_added_from), friendDetail.source));
        }
    }

    /**
     * Chooses which of name and remark is the main line. When both are equal, or the remark is
     * null or empty, the name alone is shown; otherwise the remark leads and the name goes to the
     * secondary row. Example: name "A" with remark "A" shows one line, while remark "B" shows "B"
     * above "A".
     */
    private void updateNicknameUI(String name, String remarks) {
        tv_nickname.setVisibility(View.VISIBLE);
        if (remarks != null && name != null && remarks.equals(name)) {
            tv_nickname.setText(name);
            layout_nickname2.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(remarks)) {
            tv_nickname.setText(remarks);
            layout_nickname2.setVisibility(View.VISIBLE);
            tv_nickname2.setText(name);
        } else {
            tv_nickname.setText(name);
            layout_nickname2.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the eight views bound to it. Each branch reads friendDetail, so the early return
     * keeps taps made before loading from doing anything.
     */
    @Override
    @OnClick({R.id.layout_brew_history, R.id.layout_comment_history, R.id.layout_mark_tag, R.id.layout_permission,
              R.id.tv_common_pf, R.id.tv_common_tea, R.id.tv_drinking_pf, R.id.tv_drinking_tea})
    public void onClick(View v) {
        if (friendDetail == null) return;
        switch (v.getId()) {
            case R.id.layout_brew_history:  // 冲泡历史

                if (friendDetail != null) {
                    Intent intent = new Intent(getActivity(), FriendsDrinkHistoryActivity.class);
                    intent.putExtra("Extra_FriendDetail", friendDetail);
                    startActivity(intent);
                }
                break;
            case R.id.layout_comment_history:

                if (friendDetail != null) {
                    Intent intent = new Intent(getActivity(), FriendsCommentHistoryActivity.class);
                    intent.putExtra("Extra_FriendDetail", friendDetail);
                    startActivity(intent);
                }
                break;
            case R.id.layout_mark_tag:  // 设置备注 点击备注进入设置界面

                // The remark editor gets a FriendObj copied from the detail, with userid taken
                // from the field, and opens in result mode.
                FriendObj friendObj = new FriendObj(friendDetail.name, false);
                friendObj.userid = userid;
                friendObj.headimgurl = friendDetail.headimgurl;
                friendObj.remarks = friendDetail.remarks;

                Intent intent = new Intent(getActivity(), MarkTagActivity.class);
                intent.putExtra("Extra_FriendObj", friendObj);
                intent.putExtra("Extra_isForResult", true);
                startActivityForResult(intent, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {

                        // Only a non-empty remark is applied, so clearing the remark there leaves
                        // the old one shown here. The detail is updated too, so later FriendObj
                        // copies carry the new remark.
                        if (resultCode == RESULT_OK && data != null) {
                            String remark = data.getStringExtra("Extra_Remark");
                            if (!TextUtils.isEmpty(remark) && friendDetail != null) {
                                friendDetail.remarks = remark;
                                updateNicknameUI(friendDetail.name, friendDetail.remarks);
                            }
                        }
                    }
                });
                break;
            case R.id.layout_permission:    // 权限设置
                // Builds the same FriendObj as for the remark editor, but no result is awaited.
                friendObj = new FriendObj(friendDetail.name, false);
                friendObj.userid = userid;
                friendObj.headimgurl = friendDetail.headimgurl;
                friendObj.remarks = friendDetail.remarks;

                intent = new Intent(getActivity(), FriendPermissionActivity.class);
                intent.putExtra("Extra_FriendObj", friendObj);
                startActivity(intent);
                break;
            case R.id.tv_common_pf: // 经常使用 跳转泡法名称
                // Each of the four name links opens only when MyUtils.isValidString accepts its
                // id. Tea links go to TealeafDetailActivity with a popup animation; brewing-method
                // links go to ShareTeaInfoActivity.
                if (MyUtils.isValidString(friendDetail.often_pf_id)) {
                    intent = new Intent(getActivity(), ShareTeaInfoActivity.class);
                    intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId, friendDetail.often_pf_id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_common_tea:    // 经常使用 跳转茶叶名称
                if (MyUtils.isValidString(friendDetail.often_cz_id)) {
                    intent = new Intent(getActivity(), TealeafDetailActivity.class);
                    intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, friendDetail.often_cz_id);
                    intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
                }
                break;
            case R.id.tv_drinking_pf:   // 正在使用 跳转泡法名称
                if (MyUtils.isValidString(friendDetail.drinking_pf_id)) {
                    intent = new Intent(getActivity(), ShareTeaInfoActivity.class);
                    intent.putExtra(ShareTeaInfoActivity.Extra_PaofaId, friendDetail.drinking_pf_id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_drinking_tea:  // 正在使用 跳转茶叶名称
                if (MyUtils.isValidString(friendDetail.drinking_cz_id)) {
                    intent = new Intent(getActivity(), TealeafDetailActivity.class);
                    intent.putExtra(TealeafDetailActivity.EXTRA_cz_id, friendDetail.drinking_cz_id);
                    intent.putExtra(TealeafDetailActivity.EXTRA_fromAPP, true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.popshow_anim, R.anim.pophidden_anim);
                }
                break;
        }
    }

    @Override
    public void onRightClick(View v) {
        showActionSheet();
    }

    /**
     * A one-entry menu in which position 0 is the delete-friend entry.
     */
    private void showActionSheet() {
        new MenuDialog.Builder(this)
                .setList(new int[]{R.string.delete_friend})
                .setListener(new MenuDialog.OnListener() {

                    @Override
                    public void onSelected(BaseDialog dialog, int position, Object object) {
                        switch (position) {
                            case 0:
                                deleteFriend();
                                break;
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * 删除好友
     */
    private void deleteFriend() {
        // Sends the delete as a POST, with userid in the body and the type in the query string,
        // unlike getFriendInfo, which sends both as GET parameters.
        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);

        // In test mode the test server is used; otherwise MConfig.server with "server2.php"
        // swapped for "server.php", the same rule getFriendInfo uses.
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");
        url += "?type=friends_del";
        MyHttpUtil.doPost(url, map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {

                if (content == null) return;

                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                // Only rcode 1 closes the screen; other codes, no network and failures leave it
                // open with no message, and onComplete still hides the loading view.
                if (response.rcode == 1) {
                    // isFinishing is checked before posting UI work, because the response can
                    // arrive after the user has left the screen.
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            // 删除联系人后，结束这两个界面
                            ActivityStackManager.getInstance().finishAllActivities(FriendTagActivity.class,
                                    SelectFriendActivity.class);
                        }
                    });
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

    /**
     * Fetches the detail with type and userid as query parameters and hands it to updateUI on the
     * UI thread. Network errors show the error view, from which retryData calls this again;
     * onComplete hides the loading view unless the activity is finishing.
     */
    private void getFriendInfo(final String userid) {
        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("type", "friends_get_info");
        map.put("userid", userid);

        //判断是否服务器或测试服务器
        String url = MConfig.TEST_Server ? MConfig.test_server_2 : MConfig.server.replace("server2.php", "server.php");

        MyHttpUtil.doGet(url, map, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String content) {

                if (content == null) return;

                // The body is parsed twice: first as BaseResponse to read rcode, then as
                // BaseObjJson<FriendDetail> to get the info object.
                BaseResponse response = GsonUtils.fromJson(content, BaseResponse.class);
                if (response.rcode == 1) {
                    BaseObjJson<FriendDetail> json =
                            GsonUtils.fromJson(content, new TypeToken<BaseObjJson<FriendDetail>>() {
                            }.getType());
                    if (json != null) {
                        final FriendDetail friendDetail = json.info;
                        if (friendDetail == null) return;
                        // The requested id is written onto the detail, so isSelf and the screens
                        // opened from this one use the id that was asked for.
                        friendDetail.userid = userid;
                        if (isFinishing()) return;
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
            public void noNetwork() {
                showNetworkErrorFromCallback();
            }

            @Override
            public void onFailure(Exception e) {
                showNetworkErrorFromCallback();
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

    /**
     * Called from the network error view; hides it and refetches with the stored userid.
     */
    @Override
    public void retryData() {
        hideNetworkError();
        getFriendInfo(userid);
    }
}
